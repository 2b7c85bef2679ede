package com.main.xpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.main.myutils.CheckUpdate;
import com.main.myutils.ConstUrlMgr;
import com.main.myutils.Utils;

/**
 * Full-screen POS page started by MainActivity with the extras url, uid, b_url and tse_url.
 */
public class BrowserActivity extends Activity {
    //登录设置："beforelogin" 或 "afterlogin"
    public String loginSetttingStr = "";
    private WebView webView;
    private String url, bUrl, tseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadHome so the settings screen can reach this page and reload the home URL.
        Utils.webActivity = this;
        ConstUrlMgr.setFullScreen(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        bUrl = intent.getStringExtra("b_url");
        tseUrl = intent.getStringExtra("tse_url");
        // now_Appuid is static, so the last page created overwrites it.
        CheckUpdate.now_Appuid = intent.getStringExtra("uid");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本界面内打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        loadHome("");
        //静默检查更新
        ConstUrlMgr.ShowCheckUpdate(this, false);
    }

    /**
     * Reads the login setting file again, then loads b_url for "beforelogin" (tse_url when the
     * test flag is set) and url for anything else.
     */
    public void loadHome(String msg) {
        // On first start there is no saved setting and this reads as "" (see AppTest), which loads
        // url.
        loginSetttingStr = ConstUrlMgr.readFileData(this, SettingActivity.settingFileName);
        // The test flag is read on every call, so saving it and calling loadHome switches between
        // tse_url and b_url without a restart.
        if (loginSetttingStr.equals("beforelogin"))
            webView.loadUrl(ConstUrlMgr.getVerTestFlag(false) ? tseUrl : bUrl);
        else
            webView.loadUrl(url);
    }

    /**
     * Utils.mainActivity must already be set, since it is called with no null check.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //左上角的点击交给MainActivity计数，连续5次打开设置界面
        Utils.mainActivity.dispatchTouchEvent(ev);
        // The event still goes on to the WebView; the counting in MainActivity does not consume
        // it.
        return super.dispatchTouchEvent(ev);
    }
}
