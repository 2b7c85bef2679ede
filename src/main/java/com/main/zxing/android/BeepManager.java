/*
 * Plays a short system beep on the music stream and a brief vibration after a decode. initSound
 * must run first to create both players; until then playBeepSoundAndVibrate does nothing. The
 * players are static, so the last activity to call initSound supplies them.
 */
package com.main.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beep (a system tone, no sound file) and vibration played when a code is decoded.
 */
public final class BeepManager {
    private static final int BEEP_VOLUME = 10;
    private static final int BEEP_DURATION = 150;
    private static final long VIBRATE_DURATION = 200L;
    private static ToneGenerator toneGenerator;
    private static Vibrator vibrator;

    public static void initSound(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // ToneGenerator volume runs from 0 to 100, so 10 is a quiet beep.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void playBeepSoundAndVibrate() {
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
        if (vibrator != null)
            vibrator.vibrate(VIBRATE_DURATION);
    }
}
