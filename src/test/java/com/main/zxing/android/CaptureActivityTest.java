/*
 * Runs a scan end to end. ScanQR on a launched MainActivity with camera permission starts
 * CaptureActivity for a result. The test feeds two preview frames through the camera shadow, then
 * hands the result back to MainActivity, which is expected to log it under the SCAN tag. A second
 * test refuses the permission and expects a toast.
 */
package com.main.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.main.xpad.AppTest;
import com.main.xpad.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    MainActivity main;

    @Before
    public void setUp() {
        main = AppTest.launch();
    }

    /** An NV21 640x480 preview frame with a QR code of text in its middle. */
    static byte[] frame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame holds width*height luminance bytes plus half that again for chroma:
        // 640*480*3/2 = 460800.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 0x80 is the neutral chroma value; the luminance plane is overwritten below.
        java.util.Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // The 300-pixel code is placed at (170, 90), which centres it: (640-300)/2 = 170
                // and (480-300)/2 = 90. Each dark module pixel becomes 0 and every other pixel
                // becomes 0xff.
                int qx = x - 170, qy = y - 90;
                boolean dark = qx >= 0 && qx < 300 && qy >= 0 && qy < 300 && qr.get(qx, qy);
                nv21[y * 640 + x] = dark ? 0 : (byte) 0xff;
            }
        return nv21;
    }

    @Test
    public void scannedQrCodeComesBackAsCodedContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.ScanQR();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Called directly so that the camera opens with this preview's holder.
        capture.surfaceCreated(preview.getHolder());

        // An all-zero frame holds no code, so the activity must keep running.
        shadowOf(capture.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(capture.camera).invokePreviewCallback(frame("xpad-0001"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent data = shadowOf(capture).getResultIntent();
        assertEquals("xpad-0001", data.getStringExtra("codedContent"));
        // Exactly one tone and an active vibration show that BeepManager ran once.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Delivers the result to MainActivity as though the capture had returned it.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, data);
        assertEquals("你扫描到的内容是：xpad-0001", ShadowLog.getLogsForTag("SCAN").get(0).msg);
    }

    @Test
    public void refusedCameraPermissionIsTold() {
        main.ScanQR();
        // Without the permission granted, ScanQR asks for CAMERA instead of starting the scanner.
        // A denial delivered with request code 1 must produce the refusal toast.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了相机权限，可能无法扫码！", ShadowToast.getTextOfLatestToast());
    }
}
