/*
 * Drives the app through MainActivity under Robolectric. launch sets ANDROID_ID to dev01 and
 * builds MainActivity, startPage builds the BrowserActivity that MainActivity requested, and page
 * reads the URL the WebView last loaded. The tests cover the URLs handed to the page, how the
 * login setting and test flag choose among them, the five-tap corner gesture that opens settings,
 * the back key and the network dialog. CheckUpdateTest and CaptureActivityTest reuse launch and
 * startPage.
 */
package com.main.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.main.myutils.CheckUpdate;
import com.main.myutils.ConstUrlMgr;
import com.main.myutils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Query suffix expected on every page URL for device dev01.
     */
    static final String QUERY = "?uid=dev01&v=1";
    MainActivity main;

    /** Starts the app as its launcher does, on a device whose ANDROID_ID is dev01. */
    public static MainActivity launch() {
        // Must come before building MainActivity so that its URLs carry dev01.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev01");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the page the way MainActivity asked for it. */
    public static BrowserActivity startPage(MainActivity main) {
        // Pops the intent off the started-activity queue, so it can be taken only once.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
    }

    @Before
    public void setUp() {
        main = launch();
    }

    static String page(BrowserActivity web) {
        ViewGroup content = web.findViewById(android.R.id.content);
        // The WebView is the only child of the content frame because BrowserActivity sets it as
        // the whole content view.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void startOpensPosPageWithDeviceUrls() {
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals("https://e.pos.example/expand/posIpad/k/1" + QUERY, started.getStringExtra("url"));
        assertEquals("https://e.pos.example/expand/posIpad/k/0" + QUERY, started.getStringExtra("b_url"));
        assertEquals("https://tse.pos.example/expand/posIpad/k/0" + QUERY, started.getStringExtra("tse_url"));
        BrowserActivity web = startPage(main);
        assertSame(main, Utils.mainActivity);
        assertSame(web, Utils.webActivity);
        assertEquals("dev01", CheckUpdate.now_Appuid);
        assertEquals("https://e.pos.example/expand/posIpad/k/1" + QUERY, page(web));
        // An absent settings file reads back as an empty string, which loadHome treats like any
        // value other than beforelogin.
        assertEquals("", web.loginSetttingStr);
    }

    @Test
    public void pageFollowsLoginSettingAndTestFlag() {
        ConstUrlMgr.writeFileData(main, SettingActivity.settingFileName, "beforelogin");
        BrowserActivity web = startPage(main);
        // beforelogin selects b_url. After the test flag is saved, loadHome rereads the settings
        // and switches to tse_url without restarting the page.
        assertEquals("https://e.pos.example/expand/posIpad/k/0" + QUERY, page(web));
        ConstUrlMgr.saveVerSetting(0, true, null);
        web.loadHome("");
        assertEquals("https://tse.pos.example/expand/posIpad/k/0" + QUERY, page(web));
    }

    static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as one tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void fiveCornerTapsOpenSettingsWhichSavesAndCancels() {
        BrowserActivity web = startPage(main);
        // The tap counter is static and shared across tests, so it is reset first.
        MainActivity.touchCount = 0;
        for (int i = 0; i < 4; i++)
            tap(web, 10, 10);
        // Four corner taps, one tap elsewhere and one more corner tap must not open settings, so
        // an outside tap restarts the run; the next four corner taps make five in a row.
        tap(web, 500, 500);
        tap(web, 10, 10);
        assertNull(shadowOf(main).peekNextStartedActivity());
        for (int i = 0; i < 4; i++)
            tap(web, 10, 10);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // radioButton1 is checked while beforelogin is not saved. Choosing radioButton0 and
        // pressing button saves beforelogin and also moves the open page to b_url.
        assertTrue(((android.widget.RadioButton) setting.findViewById(R.id.radioButton1)).isChecked());
        setting.findViewById(R.id.radioButton0).performClick();
        setting.findViewById(R.id.button).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("beforelogin", ConstUrlMgr.readFileData(main, SettingActivity.settingFileName));
        assertEquals("https://e.pos.example/expand/posIpad/k/0" + QUERY, page(web));

        setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertTrue(((android.widget.RadioButton) setting.findViewById(R.id.radioButton0)).isChecked());
        // button2 opens Wi-Fi settings, and button3 closes the screen without changing the saved
        // beforelogin.
        setting.findViewById(R.id.button2).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
        setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.button3).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("beforelogin", ConstUrlMgr.readFileData(main, SettingActivity.settingFileName));
    }

    @Test
    public void backKeyIsConsumed() {
        // Both halves of a back press are sent, and MainActivity must stay open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void networkDialogOpensWifiSettingsAndCloses() {
        BrowserActivity web = startPage(main);
        // Idling the main looper after each static call runs whatever that call queued, so the
        // dialog's state can be checked.
        CheckUpdate.AlterSetting();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens Wi-Fi settings. A second dialog is then closed through
        // CloseAlert, which must also clear the static settingDialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
        CheckUpdate.AlterSetting();
        ShadowLooper.idleMainLooper();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckUpdate.CloseAlert();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(CheckUpdate.settingDialog);
    }
}
