/*
 * Checks a remote version file for a newer build of this app and, when one applies, downloads and
 * installs it. ThreadCheckUpdate runs on its own thread: it waits until the update host answers
 * ping, fetches the version JSON with getUpdateVersion and compares it with getAppVersion. It then
 * either reports "ok" through the callback or posts showDownloadProgressDialog to the UI thread.
 * That dialog starts DownloadAPK, which saves the APK to external storage and hands it to the
 * package installer only after size, package and signature checks. All of this shares static
 * state, above all mActContext, which ThreadCheckUpdate sets and the static helpers need before
 * they are called.
 */
package com.main.myutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate {
    /**
     * Shared by every instance and by the static helpers; the latest ThreadCheckUpdate call
     * overwrites it, and CloseAlert, AlterSetting and getAppVersion(null) dereference it, so they
     * need that call to have run first.
     */
    static Activity mActContext;
    Callback mCallback = null;
    /**
     * Server versionCode from the last check; 0 when the fetch or parse failed.
     */
    public static int upVerCode = 0;
    /**
     * VerCode and VerName cache the installed versionCode and versionName; they stay 0 and ""
     * until getAppVersion runs.
     */
    public static int VerCode = 0;
    public static String VerName = "";
    /**
     * now_Appuid is compared with down_hdkey to decide whether an update targets this install;
     * getUpdateVersion sets down_hdkey and down_url, and down_url starts as null.
     */
    public static String now_Appuid ="",down_hdkey = "",down_url;
    /**
     * Set to null by CloseAlert; each AlterSetting call replaces the reference.
     */
    public static AlertDialog settingDialog = null;
    public static String apkFileName;


    /**
     * Returns at once; the work runs on a new thread. showUpMsg true marks a manual check: no
     * initial delay, the manual version file, and a toast when already current. cb receives only
     * "ok", and only when no update applies; starting a download does not call it.
     */
    public void ThreadCheckUpdate(final Activity  actContext, final Boolean showUpMsg, Callback cb) {
        mActContext = actContext;
        mCallback = cb;
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // Automatic checks wait 4 s before the first ping.
                    if(false == showUpMsg)
                        sleep(4000);
                    // Polls once a minute until the update host answers; the thread stays in this
                    // loop as long as the host is unreachable.
                    while(ping6dcx() == false)
                        sleep(60000);

                    // Manual checks read the plain version file and automatic ones the autoup
                    // file, so the two can offer different versions.
                    upVerCode = getUpdateVersion(!showUpMsg);
                    // No update applies when the server version is not above the installed
                    // versionCode, or when down_hdkey is neither "all" nor equal to now_Appuid.
                    // Example: installed 12, server 13, key "all" goes to the download branch;
                    // server 12, or server 13 with key "A1" and now_Appuid "", reports "ok".
                    if (upVerCode <= getAppVersion(null) || //no update version
                            (down_hdkey.compareTo("all") != 0 &&
                                    now_Appuid.compareTo(down_hdkey) != 0) //not meant for this AppUid
                            ){
                        if (mCallback != null)
                            mCallback.invoke("ok");
                        // A toast must be shown from the UI thread, hence runOnUiThread.
                        if (showUpMsg)
                            mActContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mActContext, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                    else {
                        boolean flag = true;
                        // Pings again before downloading, waiting a minute between failures; the
                        // dialog is posted to the UI thread because AsyncTask.execute must be
                        // called there.
                        while (flag) {
                            if(ping6dcx()) {
                                flag = false;
                                mActContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        showDownloadProgressDialog(mActContext);
                                    }
                                });
                            }
                            else
                                sleep(60000);
                        }
                    }
                    Log.e("VerCode", "VerCode=" + VerCode + "  url=" + down_url);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }
    /**
     * ping6dcx adds one per failed ping; a successful ping does not reset it.
     */
    public static int connectErr = 0;
    /**
     * Returns 0 when the request fails, the first line is missing or not a JSON object, or the
     * version text is not an integer, which the caller treats as "no update".
     */
    private int getUpdateVersion(boolean isAutoup) throws IOException, JSONException {
        String versionCode = "0";
        // Both files must hold the JSON object on their first line.
        String path = "https://api.vendor.example/xj/xpad_app_ver.txt";
        if(isAutoup)
            path = "https://api.vendor.example/xj/xpad_app_ver_autoup.txt";

        HttpURLConnection client = null;
        try {

            URL url = new URL(path);
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("GET");
            // 15 s limits for connecting and for reading, so a stalled server ends in version 0
            // instead of hanging.
            client.setConnectTimeout(15000);
            client.setReadTimeout(15000);
            client.setRequestProperty("Content-type", "application/json");
            // A 3xx response is not followed; its own body is what gets parsed.
            client.setInstanceFollowRedirects(false);
            InputStream is = client.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Only the first line is used; anything after it is ignored.
            String text = reader.readLine();
            reader.close();

            // A response with no line becomes "", which JSONObject rejects with JSONException,
            // giving version 0.
            JSONObject obj = new JSONObject(text == null ? "" : text);
            // Keys are read in this order, so if a later key is absent the earlier fields are
            // already set and the rest keep their values from the previous check.
            versionCode = obj.getString("type01_ver");
            down_hdkey = obj.getString("type01_hdkey");
            down_url = obj.getString("type01_url");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (client != null)
                client.disconnect();
        }

        int vercode = 0;
        try {
            vercode = Integer.parseInt(versionCode);
        } catch (Exception e) {

        }
        return vercode;
    }
    /**
     * Reachability test for the update host using the system ping command; true only when ping
     * exits with status 0, and any exception counts as a failure.
     */
    public static boolean ping6dcx() {
        BufferedReader in = null;
        Process p = null;
        Runtime r = Runtime.getRuntime();
        // One echo request (-c 1) with ping's -w deadline of 100; only the exit code decides the
        // result.
        String pingCommand = "ping -c " + 1 + " -w " + 100 + " " + "e.vendor.example";
        try {// 执行命令并获取输出
            p = r.exec(pingCommand);
            InputStream is = p.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));
            // The output is drained before waitFor so ping cannot block on a full pipe; the
            // collected text is not inspected.
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            int status = p.waitFor();
            if (status == 0) {
                return true;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            // Ends the process and closes its streams, the one that in reads included.
            if (p != null)
                p.destroy();
        }
        if(connectErr >= 1 && CheckUpdate.settingDialog != null ){
        }
        // Reached on every failure path, including the caught exceptions.
        connectErr ++;

        return false;
    }
    /**
     * Posts to the UI thread because the dialog is dismissed there; clearing the field makes a
     * second call do nothing.
     */
    public static void CloseAlert() {
        mActContext.runOnUiThread(new Runnable() {
            public void run() {
                if (CheckUpdate.settingDialog !=null) {
                    CheckUpdate.settingDialog.dismiss();
                    CheckUpdate.settingDialog = null;
                }
            }
        });
    }
    /**
     * Shows a dialog that offers to open Wi-Fi settings and keeps it in settingDialog so
     * CloseAlert can dismiss it.
     */
    public static void AlterSetting() {
        mActContext.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builderSetting  = new AlertDialog.Builder(mActContext);
                builderSetting.setIcon(android.R.drawable.sym_def_app_icon);
                builderSetting.setTitle("提示");
                builderSetting.setMessage("无法连接到网络，是否进入设置界面？");
                builderSetting.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same Wi-Fi settings intent as ConstUrlMgr.ShowWifiSet; the extras ask
                        // for a button bar with next and back labels, and a settings screen that
                        // does not read these keys ignores them.
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        intent.putExtra("extra_prefs_show_button_bar", true);
                        intent.putExtra("extra_prefs_set_next_text", "完成");
                        intent.putExtra("extra_prefs_set_back_text", "返回");
                        intent.putExtra("wifi_enable_next_on_connect", true);
                        mActContext.startActivity(intent);
                    }
                });
                // An empty listener still closes the dialog, since AlertDialog buttons dismiss it
                // after the click.
                builderSetting.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // A second call replaces this reference, so CloseAlert can reach only the newest
                // dialog.
                settingDialog = builderSetting.create();
                settingDialog.show();
            }
        });
    }
    /**
     * Reads versionCode and versionName from the package manager and caches them in VerCode and
     * VerName; a null ctx falls back to mActContext. If the lookup fails, the previous VerCode is
     * returned, 0 before any success.
     */
    public static int getAppVersion (Context ctx) {
        if(ctx == null) {
            ctx = mActContext;
        }
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            VerCode=pInfo.versionCode;
            VerName=pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VerCode;
    }
    /**
     * Runs on the UI thread. An empty down_url returns without a dialog; otherwise the dialog
     * cannot be cancelled and stays until DownloadAPK dismisses it.
     */
    private void showDownloadProgressDialog(Context context) {

        if("".equals(down_url))
            return;
        try {
            ProgressDialog progressDialog = new ProgressDialog(mActContext);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在下载更新包...");
            progressDialog.setIndeterminate(false);
            // doInBackground replaces this max with the content length, so progress is counted in
            // bytes.
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // Fixed name, so each download overwrites the file from the previous one.
            apkFileName ="xpos_type01_app.apk";
            // params[0] is the URL and params[1] the file name.
            new DownloadAPK(progressDialog).execute(down_url, apkFileName);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "下载更新包时发生错误!", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Downloads on a worker thread, reports byte progress, then checks and installs on the UI
     * thread; file stays null when the download is refused before the stream opens.
     */
    private class DownloadAPK extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        File file ;
        public DownloadAPK(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }
        @Override
        protected String doInBackground(String... params) {
            FileOutputStream out = null;
            BufferedInputStream in = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                int filesize = connection.getContentLength();
                // A content length under 10000 bytes, including -1 when the server sends none,
                // aborts before any file is touched; file stays null, so onPostExecute shows the
                // failure toast.
                if (filesize < 10000) {
                    progressDialog.dismiss();
                    return null;
                }
                progressDialog.setMax(filesize);
                in = new BufferedInputStream(connection.getInputStream());
                // Saved under Download in the external storage root, which needs the storage
                // permission that ConstUrlMgr.verifyStoragePermissions requests.
                String path = Environment.getExternalStorageDirectory().getPath()+"/Download/"+ params[1];
                file = new File(path);

                // FileOutputStream below truncates an existing file, so an older copy is
                // overwritten from the start.
                if (!file.exists()) {
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                out = new FileOutputStream(file);

                byte[] buffer = new byte[4096];
                int len = 0;
                long count = 0;
                // Progress is the running byte total: for a 2,000,000-byte file the first
                // 4096-byte read publishes 4096 against the max set above.
                while ((len = in.read(buffer)) != -1) {
                    count += len;
                    publishProgress((int) count);
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Installs only a file over 10000 bytes whose archive matches the installed app's
            // package and signatures; anything else gets the failure toast.
            if(file != null && file.length() > 10000 && matchesInstalledSignature(file))
                openFile(file);
            else
                Toast.makeText(mActContext.getApplicationContext(), "更新包下载失败!", Toast.LENGTH_LONG).show();
            // Dismissed in both cases, after the install intent or the toast.
            progressDialog.dismiss();
        }
        /**
         * True only when the APK names this app's package and its set of signatures equals the
         * installed set, so order and duplicates don't matter; archive {A,B} against installed {A}
         * gives false. Any exception or empty signature list also gives false.
         */
        private boolean matchesInstalledSignature(File apk) {
            try {
                Context context = mActContext.getApplicationContext();
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || !context.getPackageName().equals(archive.packageName))
                    return false;
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (installed.signatures == null || installed.signatures.length == 0)
                    return false;
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        /**
         * Hands the file to the package installer with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK is
         * needed because the start comes from the application context.
         */
        private void openFile(File file) {

            try {
                Context context =mActContext.getApplicationContext();
                if(file!=null){
                    Toast.makeText(context,"开始安装更新...", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        context.startActivity(install);
                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri,"application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else{
                    Toast.makeText(context,"安装包下载失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
