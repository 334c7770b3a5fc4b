package com.melleria.example;

import android.app.Application;

import com.melleria.MelleRiaSdk;

/**
 * The example game's Application: it starts the SDK, as a game does.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MelleRiaSdk.initApplication(this);
    }
}
