package com.melleria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melleria.config.ConfigService;
import com.melleria.overseas.activity.SdkFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        System.out.println("game=" + ConfigService.getService().getGameInfo().getGame());
        System.out.println("sdkDomain=" + ConfigService.getService().getConfigInfo().getSdkDomainConfig());
        Robolectric.buildActivity(SdkFirstActivity.class).setup();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println(org.robolectric.shadows.ShadowDialog.getShownDialogs());
    }
}
