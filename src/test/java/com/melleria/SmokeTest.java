package com.melleria;

import static org.junit.Assert.assertEquals;

import com.melleria.config.ConfigService;
import com.melleria.example.GameActivity;
import com.melleria.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void startsTheGameAfterThePrivacyDialog() {
        GameActivity game = TestHost.startGame();
        assertEquals("7", ConfigService.getService().getGameInfo().getGame());
    }
}
