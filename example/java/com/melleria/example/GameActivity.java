package com.melleria.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melleria.MelleRiaSdk;

/**
 * The example game's main activity, started by SdkFirstActivity once the SDK's start-up chain is done. It hands
 * activity results and permission results to the SDK, as a game does.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("[game] GameActivity started");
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
