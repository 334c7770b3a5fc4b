package com.melleria.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melleria.MelleRiaSdk;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.pellarix.framework.callback.OptCallBack;

/**
 * The example game's main activity, started by SdkFirstActivity once the SDK's start-up chain is done. It hands
 * activity results and permission results to the SDK, as a game does.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("[game] GameActivity started");
        // A game logs in once it has started.
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... ext) {
                System.out.println("[game] login: " + result);
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println("[game] login failed: " + throwable);
            }
        }, MelleRiaOverseasManner.AC_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MelleRiaSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRiaSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
