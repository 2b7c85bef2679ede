/*
 * Shows a settings dialog that acts on the BrowserActivity held in Utils.webActivity. One button
 * saves the login mode picked with two radio buttons to a file and reloads the browser's home
 * page, one starts an update check, one opens Wi-Fi settings, and one only closes; each button
 * finishes the activity after its action.
 */
package com.main.xpad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.main.myutils.ConstUrlMgr;
import com.main.myutils.Utils;

public class SettingActivity extends Activity {

    private Button closeBtn,saveBtn,updateBtn,wifiSetBtn;
    private RadioButton rb1,rb2;
    public static String settingFileName="xPosLoginSetting.set";
    private Activity myActivity;
    private BrowserActivity webActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        myActivity = this;
        // Utils.webActivity must already be set, because initView dereferences it and a null value
        // would crash here.
        webActivity = Utils.webActivity;
        // 设置点击activity外部不取消对话框
        setFinishOnTouchOutside(false);
        // 初始化信息
        initView();
    }

    private void initView() {
        saveBtn = findViewById(R.id.button);
        updateBtn = findViewById(R.id.button1);
        wifiSetBtn = findViewById(R.id.button2);
        closeBtn = findViewById(R.id.button3);
        rb1=findViewById(R.id.radioButton0);
        rb2=findViewById(R.id.radioButton1);

        //设置可点击
        saveBtn.setClickable(true);
        wifiSetBtn.setClickable(true);
        updateBtn.setClickable(true);
        closeBtn.setClickable(true);
        //保存生成的设置文件
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rb1 maps to "beforelogin" and rb2 to "afterlogin"; if neither is checked, the
                // previous string is kept and still written.
                if(rb1.isChecked()){
                    webActivity.loginSetttingStr = "beforelogin";
                }else if(rb2.isChecked()){
                    webActivity.loginSetttingStr = "afterlogin";
                }
                // The choice is written to xPosLoginSetting.set first, and then the browser
                // reloads its home page with an empty argument.
                ConstUrlMgr.writeFileData(myActivity,settingFileName,webActivity.loginSetttingStr);
                webActivity.loadHome("");
                SettingActivity.this.finish();
            }
        });
        //更新apk设置
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstUrlMgr.ShowCheckUpdate(webActivity,true);
                SettingActivity.this.finish();
            }
        });
        //启动wifi参数设置界面
        wifiSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstUrlMgr.ShowWifiSet(webActivity);
                SettingActivity.this.finish();
            }
        });


        //取消按鈕被點擊
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });


        // Any value other than "beforelogin", including "afterlogin", preselects rb2.
        if(webActivity.loginSetttingStr.equals("beforelogin"))
            rb1.setChecked(true);
        else
            rb2.setChecked(true);
    }


}
