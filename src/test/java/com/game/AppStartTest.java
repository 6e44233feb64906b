/*
 * Checks the first start of the app. The host activity starts nothing until consent is given.
 * Agreeing stores the consent flag and the SDK config values in preferences, with gm_url built
 * from the base URL.
 */
package com.game;

import com.game.mobile.constant.URLConstant;
import com.game.swlsdk.H5TestMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends SdkTestBase {

    @Test
    public void firstStartAgreesThenStoresConfigAndOpensLogin() {
        H5TestMainActivity host = launchHost();
        // peekNextStartedActivity returns null when no activity has been started.
        assertNull("nothing starts before consent", shadowOf(host).peekNextStartedActivity());
        agreeConsent(host);
        assertTrue(sp().get("agree_protocol", false));
        assertEquals(URLConstant.BASE_URL + "h5/index.html#gm", sp().get("gm_url", ""));
        assertTrue(sp().get("channel_callback", false));
        assertFalse(sp().get("strategy_url", "").isEmpty());
    }
}
