package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlato.sdk.ui.activity.WebBrowsingActivity;

import game.GameActivity;
import game.SDKManager;
import localserver.AccountRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    @Test
    public void guestAgreesOnFirstStartAndLogsInWithItsTokenOnTheNext() throws Exception {
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        WebBrowsingActivity popup = AccountBoot.openPopup(game, 0);
        AccountBoot.click("Agree");
        JSONObject first = AccountBoot.loginResult();
        String token = first.getString("access_token");
        assertTrue(first.toString(), AccountRoutes.isLive(token));
        assertEquals(1, first.getInt("account_type"));
        assertTrue("the popup closes", popup.isFinishing());

        AccountBoot.newProcess();
        GameActivity again = AccountBoot.launch();
        SDKManager.Login();
        JSONObject second = AccountBoot.loginResult();
        assertEquals(token, second.getString("access_token"));
        assertFalse("no popup on the next start", AccountBoot.startedPopup(again));
    }
}
