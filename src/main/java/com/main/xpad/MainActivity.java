/*
 * Acts as a launcher: on creation it registers itself with Utils, prepares the beep sound and
 * shared preferences, builds three server URLs tagged with the device UID and app version, and
 * starts BrowserActivity with them as extras. It also swallows Back and Home presses and counts
 * taps so that five in a row in the top-left corner open SettingActivity. For QR scanning, ScanQR
 * checks the camera permission and asks for it if needed, goScan starts CaptureActivity, and
 * onActivityResult receives the decoded text.
 */
package com.main.xpad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.main.myutils.SharedPreferencesMgr;
import com.main.myutils.Utils;
import com.main.zxing.android.BeepManager;
import com.main.zxing.android.CaptureActivity;

public class MainActivity extends AppCompatActivity {
    static final String[] PERMISSION = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.VIBRATE", "android.permission.INTERNET",
            "android.permission.DISABLE_KEYGUARD", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE", "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.CAMERA",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_NUMBERS", "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PRECISE_PHONE_STATE"};
    public String tag="MainActivity----->";
    public String posmanKey="";
    public String appUid="";

    //正式使用时的url
    public String mainUrl="";
    private static final float BEEP_VOLUME = 0.10f;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private BrowserActivity walkView;
    private BrowserActivity mXwalkView;
    Runnable mLongPressRunnable;
    int mLastMotionX = 0;
    int mLastMotionY = 0;
    boolean isLongPress = false;
    boolean crossWalkReadyFlag = false;
    boolean isMoved = false;
    public Activity mainActivity = null;
    public boolean top_run_ones = true;
    public boolean initOnes = true;

    public String beforeLoginUrl;
    public String tseLoginUrl;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Assigned and registered with Utils first, before any other setup step runs.
        mainActivity=this;
        Utils.setMainActivity(mainActivity);
        super.onCreate(savedInstanceState);
        BeepManager.initSound(mainActivity);
        appUid =Utils.getUDID(mainActivity);
        // Each URL appends the device UID and app version as query parameters; mainUrl ends in
        // path segment 1, the other two in segment 0, and tseLoginUrl uses a different host.
        mainUrl = "https://e.pos.example/expand/posIpad/k/1?uid="+appUid+"&v="+Utils.getAppVersion(getApplicationContext());
        beforeLoginUrl = "https://e.pos.example/expand/posIpad/k/0?uid="+appUid+"&v="+Utils.getAppVersion(getApplicationContext());
        tseLoginUrl = "https://tse.pos.example/expand/posIpad/k/0?uid="+appUid+"&v="+Utils.getAppVersion(getApplicationContext());
        Log.e("udid",mainUrl);
        if(initOnes==true){
            initOnes=false;
            // Opens the "xpad_setting" preferences store through the shared singleton.
            SharedPreferencesMgr.getInstance().init(getApplicationContext(),"xpad_setting");
        }
        // BrowserActivity receives the three URLs and the UID as extras keyed url, b_url, tse_url
        // and uid; this activity is not finished and stays beneath it.
        Intent mainIntent = new Intent(mainActivity,BrowserActivity.class);
        mainIntent.putExtra("url",mainUrl);
        mainIntent.putExtra("uid",appUid);
        mainIntent.putExtra("b_url",beforeLoginUrl);
        mainIntent.putExtra("tse_url",tseLoginUrl);
        startActivity(mainIntent);
    }
    public void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again on
            // their own.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back and Home so they do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_HOME ) {
            return true;
        }

        // Keys other than Back and Home go to the superclass.
        return super.onKeyDown(keyCode, event);
    }


    //统计点击的次数，当位于屏幕的左上角有5次时
    public static int touchCount=0;
    public static float downX=0.0f;
    public static float downY=0.0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // No break: ACTION_DOWN records the coordinates and then falls into the ACTION_MOVE
            // break.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Only the lift position is tested; a tap ending inside the 100 by 100 pixel
                // corner counts, and any lift elsewhere resets the counter to 0.
                if (event.getX() < 100 && event.getY() < 100) {
                    // The counter wraps after five: the sixth corner tap resets it to 0 and
                    // increments it to 1, so SettingActivity opens on taps 5, 10, 15 of an
                    // unbroken run.
                    if(touchCount>=5){
                        touchCount=0;
                    }
                    touchCount++;
                    //连续5次打开设置界面
                    if(touchCount==5){
                        startActivity(new Intent(this,SettingActivity.class));
                    }
                }else{
                    touchCount=0;
                }
                break;
        }
        // Every event still reaches the superclass, so the corner counting does not block normal
        // touch handling.
        return super.dispatchTouchEvent(event);
    }

    public static int LONG_PRESS =9;
    public static int TOUCH_RANGE =50;
    public static Boolean openHomeFlag =false;
    public void ScanQR(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED){
            // Request code 1 ties this prompt to the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }else{
            goScan();
        }
    }
    public void goScan(){
        Intent openCameraIntent = new Intent(MainActivity.this,CaptureActivity.class);
        startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        if(requestCode ==1){
            // An empty grantResults array, as on a cancelled request, counts as a denial.
            if(grantResults.length>0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                goScan();
            }else{
                Toast.makeText(this,"您拒绝了相机权限，可能无法扫码！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (null != data) {
                Log.e("SCAN","你扫描到的内容是：" +data.getStringExtra(DECODED_CONTENT_KEY));
            }
        }
    }


}
