/*
 * Collects fixed web and asset addresses, preference key names and small static helpers used by
 * activities. getUrl maps an index and a test flag to one of the web URL pairs, and
 * saveVerSetting, getVerIndex and getVerTestFlag persist that choice through SharedPreferencesMgr,
 * which must be initialised first. The other helpers open system settings screens, set full-screen
 * mode, request storage permission, launch another app by package, start a CheckUpdate run and
 * read or write a private file. Helpers that touch the UI take the Activity as a parameter.
 */
package com.main.myutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ConstUrlMgr{

    public static final String https = "https:";
    public static final String URL_GET_APP_UPDATE_REMOTE_PATH = "http://" + "192.168.3.46:8080/" + "xs/admin/appVer/getVersion/ldpos";
    public static final String APK_NAME = "ldpos.apk"; //你想保存的apk名字
    public static final String posmanKey = "posman.key";
    /**
     * Each production URL has a _test twin on a separate test host; getUrl picks between them by
     * testFlag.
     */
    public static final String posmanUrl = https + "//e.vendor.example/expand/posman";
    public static final String posmanUrl_test = https + "//tse.vendor.example/expand/posman";
    public static final String homeUrl = https + "//e.vendor.example/Expand/posIpad";
    public static final String homeUrl_test = https + "//tse.vendor.example/Expand/posIpad";
    public static final String roomUrl = https + "//e.vendor.example/selfservice/order";
    public static final String roomUrl_test = https + "//tse.vendor.example/selfservice/order";
    public static final String roomUrl_local_test = "http://" + "192.168.3.46:8080/";
    /**
     * ktvUrl and jbUrl, and their test twins, hold the same address, so getUrl returns the same
     * URL for index 1 and 2.
     */
    public static final String ktvUrl = https + "//e.vendor.example/Expand/posIpad/k/1";
    public static final String ktvUrl_test = https + "//tse.vendor.example/Expand/posIpad/k/1";
    public static final String jbUrl = https + "//e.vendor.example/Expand/posIpad/k/1";
    public static final String jbUrl_test = https + "//tse.vendor.example/Expand/posIpad/k/1";
    public static final String aboutLdcxUrl = https + "//www.vendor.example";
    /**
     * Evaluated once when the class loads; later changes to external storage do not update these
     * paths.
     */
    public static String PATH_OF_SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String PATH_OF_APK_FILE_DOWNLOADED_DIR = PATH_OF_SD_CARD + "/ldcx/update/";
    /**
     * Each of these key fields holds a string equal to its own name.
     */
    public static String hideNavFlag = "hideNavFlag";
    public static String mag_flag = "mag_flag";
    public static String ic_flag = "ic_flag";
    public static String nfc_flag = "nfc_flag";
    public static String mi_fare_flag = "mi_fare_flag";
    public static String p_sam0_flag = "p_sam0_flag";
    public static String readTimeOut = "readTimeOut";
    public static String first_network_set = "first_network_set";
    public static String roomt_app_web_url = "file:///android_asset/webset/index.html";
    public static String ldpos_app_set_url = "file:///android_asset/index.html";
    /**
     * Preference key under which saveVerSetting stores the test flag and getVerTestFlag reads it.
     */
    private static String testFlagKey = "test_flag_key";
    /**
     * Index 0, 1, 2, 3 or 99 picks a URL pair and any other index falls back to the home pair;
     * testFlag then picks the test or production member. Example: getUrl(99, true) returns
     * posmanUrl_test and getUrl(7, false) returns homeUrl. testFlag must not be null, since
     * unboxing null throws NullPointerException.
     */
    public static String getUrl(int index,Boolean testFlag) {
    // index: 0 餐饮, 1 KTV, 2 酒吧, 3 房态图, 99 人员管理
       String posUrl = homeUrl;
       switch (index){
          case 0:
              if (testFlag)
                  posUrl = homeUrl_test;
              else
                  posUrl = homeUrl;
              break;
          case 1:
              if (testFlag)
                  posUrl = ktvUrl_test;
              else
                  posUrl = ktvUrl;
              break;
          case 2:
              if (testFlag)
                  posUrl = jbUrl_test;
              else
                  posUrl = jbUrl;
              break;
          case 3:
              if (testFlag)
                  posUrl = roomUrl_test;
              else
                  posUrl = roomUrl;
            break;
          case 99:
              if (testFlag)
                  posUrl = posmanUrl_test;
              else
                  posUrl = posmanUrl;
              break;
          default:

              if (testFlag)
                  posUrl = homeUrl_test;
              else
                  posUrl = homeUrl;
              break;
    }
        return  posUrl;
    }

    /**
     * True when Build.BRAND equals a fixed brand string, ignoring case.
     */
    public static Boolean isSunmi() {
        if (Build.BRAND.equalsIgnoreCase("sunmi")){
            return true;
        }else {
            return  false;
        }
    }
    public static void checkUpdate(Activity mActContext) {
    }
    public static void setSystem(Activity mActContext) {
    }
// 设置全屏
    public static void setFullScreen(Activity mActContext) {    //做全屏显示时执行本方法
        // API levels 12 to 18 hide the navigation bar; level 19 and up hide it in sticky immersive
        // mode. Level 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = mActContext.getWindow().getDecorView();
            // On these levels the hide-navigation flag is cleared by the first user touch and the
            // bar comes back.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = mActContext.getWindow().getDecorView();
            // Sticky immersive keeps the bar hidden: a swipe shows it briefly and it hides again
            // without clearing the flags.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;    //隐藏导航栏，沉浸式粘滞
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Opens the top-level settings screen, not the Wi-Fi page; request code 0 returns to the
     * caller's onActivityResult, and a settings screen that does not read the extras ignores them.
     */
    public static void setWifi(Activity mActContext) {
        Intent newIntent = new Intent(Settings.ACTION_SETTINGS);
        newIntent.putExtra("extra_prefs_show_button_bar", true);
        newIntent.putExtra("extra_prefs_set_next_text", "完成");
        newIntent.putExtra("extra_prefs_set_back_text", "返回");
        newIntent.putExtra("wifi_enable_next_on_connect", true);
        mActContext.startActivityForResult(newIntent, 0);
    }
    /**
     * Writes index, optional key and test flag as three separate commits; a null posmanKey keeps
     * the stored key. SharedPreferencesMgr.init must run first, since every call goes through its
     * static SharedPreferences.
     */
    public static void saveVerSetting(int index,Boolean testFlag,String posmanKey) {
        SharedPreferencesMgr.getInstance().saveInt("index",index);
        if (posmanKey != null)
            SharedPreferencesMgr.getInstance().saveString(ConstUrlMgr.posmanKey,posmanKey);
        SharedPreferencesMgr.getInstance().saveBoolean(testFlagKey,testFlag);
    }
    /**
     * The argument is the default returned when no index has been saved; after saveVerSetting(3,
     * ...) this returns 3.
     */
    public static int getVerIndex(int index) {
       return SharedPreferencesMgr.getInstance().getInt("index",index);
    }
    /**
     * Same default rule for the test flag; a null default is unboxed and throws
     * NullPointerException.
     */
    public static Boolean getVerTestFlag(Boolean testFlag) {
       return SharedPreferencesMgr.getInstance().getBool(testFlagKey,testFlag);
    }

    /**
     * Opens APN settings for a result with request code 0; the next-button label is set to empty
     * text.
     */
    public static void setAPN(Activity mActContext) {

        Intent intent = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
        intent.putExtra("extra_prefs_show_button_bar", true);

        intent.putExtra("extra_prefs_set_back_text", "返回");
        intent.putExtra("extra_prefs_set_next_text", "");
        mActContext.startActivityForResult(intent,0);
    }

    /**
     * Checks only write permission but requests read and write together with request code 1; the
     * answer arrives later in the activity's onRequestPermissionsResult, so the permission may
     * still be absent when this returns.
     */
    public static void verifyStoragePermissions(Activity mActContext) {

        String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };
        int REQUEST_EXTERNAL_STORAGE = 1;
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(mActContext,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(mActContext, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the versionName cached by CheckUpdate.getAppVersion, "" if that has not run yet.
     */
    public static String getAppV(Activity mActContext){
        return CheckUpdate.VerName;

    }

    /**
     * Starts the launcher activity of another installed package; a package that is not installed
     * is logged and nothing starts.
     */
    public static void  doStartApplicationWithPackageName(Activity context,String packagename) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Takes the first launcher activity; an installed package with no launcher activity starts
        // nothing.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            // An explicit component starts that exact activity; launched from an Activity, no
            // new-task flag is needed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    /**
     * Opens Wi-Fi settings without waiting for a result, with the same extras as
     * CheckUpdate.AlterSetting.
     */
    public static void ShowWifiSet(Activity mActContext){
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_next_text", "完成");
        intent.putExtra("extra_prefs_set_back_text", "返回");
        intent.putExtra("wifi_enable_next_on_connect", true);
        mActContext.startActivity(intent);

    }

    /**
     * Starts a new CheckUpdate with a callback that ignores its result. isShow true runs the
     * manual check with its up-to-date toast; false waits 4 s and reads the automatic version
     * file. Each call starts its own thread, and concurrent runs share CheckUpdate's static
     * fields.
     */
    public static void ShowCheckUpdate(Activity mActContext,boolean isShow){
        new CheckUpdate().ThreadCheckUpdate(mActContext,isShow,new Callback() {
                    public void invoke(Object... arg) {
                        }
                });
    }

    /**
     * Negative opens Wi-Fi settings, neutral runs a manual update check, positive closes with no
     * action.
     */
    public static void ShowSettingDialog(Activity mActContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActContext);
        builder.setIcon(android.R.drawable.sym_def_app_icon);
        builder.setTitle("提示");
        builder.setMessage("设置");
        builder.setNegativeButton("网络设置",
                                  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ShowWifiSet(mActContext);
                            }
                           });
        builder.setNeutralButton("检查更新",
                             new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ShowCheckUpdate(mActContext,true);
                                }
                             });

        builder.setPositiveButton("取消",
                             new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                             });

        // show builds and displays the dialog in one call; no reference is kept, so nothing else
        // can dismiss it.
        builder.show();

    }
    /**
     * MODE_PRIVATE replaces any existing content with message. getBytes uses the platform default
     * charset, UTF-8 on Android, which matches readFileData's decoding. Errors, including a null
     * message, are only logged.
     */
    public static void writeFileData(Activity mActContext, String fileName,String message){
        //此处的参数是本地存储和程序绑定
        try(FileOutputStream fout =mActContext.openFileOutput(fileName, Context.MODE_PRIVATE)){
            byte [] bytes = message.getBytes();
            fout.write(bytes);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when the file does not exist or any read fails. The buffer is sized by
     * available(), which for a local file stream is its remaining length.
     */
    public static String  readFileData(Activity mActContext, String fileName) {
        String res="";
        try(FileInputStream fin = mActContext.openFileInput(fileName)){
            //此处的文件名是要读取的文件名
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
