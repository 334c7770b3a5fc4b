/*
 * Runs as a dispatch screen before the game starts. If the launch intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes at once. Otherwise it locks the screen orientation
 * from the game config, then hands itself to the interceptor dispatcher. When the dispatcher
 * reports completion or an error, it starts the main activity whose class name is in the config
 * and then finishes. If that class cannot be loaded or started, the process exits.
 */
package com.melleria.overseas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.melleria.config.ConfigService;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;

/**
 * 智能分发页面
 */
public class SdkFirstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int setVal;
        // 判断是否已在分发页面
        if((this.getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            // The flag means an existing task was brought forward, so finishing here avoids
            // running a second dispatch pass on top of it.
            finish();
            return;
        }
        // 横竖屏设定 容错处理
        try {
            // Only the exact string "1" selects portrait; any other value, including null, selects
            // landscape. An exception while reading the config falls back to portrait.
            if("1".equals(ConfigService.getService().getGameInfo().getScreenOrientation())) {
                setVal = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                setVal = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            this.setRequestedOrientation(setVal);
        } catch (Exception e) {
            MLog.e("SdkFirstActivity获取manifest横竖屏配置失败",e);
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ex) {
                MLog.e("SdkFirstActivity横竖屏兜底设置失败",ex);
            }
        }
        /**
         * intercept: 拦截器处理，完成或失败后都启动游戏
         */
        InterceptDepatch.intercept().depatch(this, new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... args) {
                // Both callbacks post startGame to the UI thread, so the game starts whether the
                // interceptors succeed or fail, whichever thread they call back on.
                runOnUiThread(() -> startGame());
            }
            @Override
            public void onError(Throwable e) {
                runOnUiThread(() -> startGame());
            }
        });

    }

    private void startGame() {
        try {
            // The target class is loaded by name from config. finish runs only if startActivity
            // returns without throwing.
            Intent intent = new Intent(SdkFirstActivity.this,Class.forName(ConfigService.getService().getGameInfo().getMainactivity()));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // A bad or missing class name ends up here.
            MLog.e(e);
            // 如果发生错误直接退出
            System.exit(0);
        }
    }

}
