package com.melleria.example;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.melleria.MelleRiaSdk;

/**
 * The example game's Application: it starts the SDK, as a game does.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MelleRiaSdk.initApplication(this);
        // The game's store listing (the billing stand-in's catalogue).
        BillingClient.addProduct("com.melleria.example.gems60", "60 Gems", "HK$8.00", 8_000_000L, "HKD");
        BillingClient.addProduct("com.melleria.example.gems300", "300 Gems", "HK$38.00", 38_000_000L, "HKD");
    }
}
