/*
 * Opens the default camera on a bare SurfaceView and feeds each preview frame's luminance to a
 * ZXing multi-format reader. On the first frame that decodes, it closes the camera, beeps, and
 * finishes with the text under codedContent and RESULT_OK. Frames with no code are dropped
 * silently. The camera is released on pause or when the surface is destroyed. If the camera cannot
 * be opened, the activity finishes without setting a result.
 */
package com.main.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Camera preview that decodes each frame; the first code found is returned to the caller under
 * "codedContent" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /**
     * Left package-visible, and the scan test drives preview frames through it; it is null
     * whenever the camera is closed, which lets closeCamera run safely more than once.
     */
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            //相机打不开时无法扫码
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so that no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //预览帧是NV21格式，前面width*height字节就是亮度
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from offset 0, and the false flag means the frame is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            //这一帧没有条码，等下一帧
            return;
        } finally {
            // Reset runs on both outcomes, so no reader state carries from one frame into the
            // next.
            multiFormatReader.reset();
        }
        // Closing first removes the preview callback, so a result is delivered only once even
        // though decoding runs on every frame.
        closeCamera();
        BeepManager.playBeepSoundAndVibrate();
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
