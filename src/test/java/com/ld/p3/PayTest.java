/*
 * Tests Pay from the game page through IabHelper's local store, against the loopback account
 * server. The SDK first places the order with the server, then opens the store's purchase screen
 * with request code 10001, and answers the page once the store's result and any consumption are
 * done. Whether the store reports a payment depends on IabHelper's static flags, which
 * GameHarness.start resets before each test.
 */
package com.ld.p3;

import static com.ld.p3.GameHarness.await;
import static com.ld.p3.GameHarness.invoke;
import static com.ld.p3.GameHarness.lastCallback;
import static com.ld.p3.GameHarness.lastUrl;
import static com.ld.p3.GameHarness.newMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * product_type gem_60 is the store SKU; it matches the owned purchase that one test seeds.
     */
    private static final String PAY = "{\"user_id\":\"u\",\"user_name\":\"n\",\"s_id\":\"S1\",\"s_name\":\"One\",\"role_id\":\"r1\","
            + "\"role_name\":\"Hero\",\"role_level\":3,\"exchange\":10,\"amount\":1,\"total_price\":30,\"money\":30,"
            + "\"product_type\":\"gem_60\",\"product_name\":\"60 gems\",\"mid_order\":\"JH0001\",\"time\":\"0\",\"sign\":\"s\",\"ext_json\":\"\"}";

    private static MainActivity loggedIn() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        GameHarness.login(game, newMember("paypass1"), "paypass1");
        return game;
    }

    /** The page pays; the store's purchase screen opens and answers; returns the page's answer. */
    private static String[] payThroughTheStore(MainActivity game) throws Exception {
        invoke(9, "Pay", PAY);
        // The store screen opens only after the server accepts the order, so the test waits for it
        // to be started.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(IabHelper.PURCHASE_ACTION, store.intent.getAction());
        assertEquals(10001, store.requestCode);
        // The result code passed here does not decide the outcome; IabHelper reports paid or
        // unpaid from its pays flag.
        shadowOf(game).receiveResult(store.intent, Activity.RESULT_OK, null);
        await(() -> lastUrl(game).contains("'9'"));
        return lastCallback(game);
    }

    @Test
    public void unpaidPurchaseAnswersFalse() throws Exception {
        String[] callback = payThroughTheStore(loggedIn());
        assertEquals("false", callback[2]);
        // An unpaid store result gives the page false with code -3.
        assertEquals("-3", new JSONObject(callback[3]).getString("code"));
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() throws Exception {
        MainActivity game = loggedIn();
        // Set after login and before Pay, so that the purchase that follows is reported as paid.
        IabHelper.setPaysForTests(true);
        String[] callback = payThroughTheStore(game);
        assertEquals("true", callback[2]);
    }

    @Test
    public void earlierUnconsumedPurchaseIsDeliveredForTheNewOrder() throws Exception {
        MainActivity game = loggedIn();
        // An owned, unconsumed gem_60 purchase is delivered for the new order without opening the
        // store, which the assertNull confirms.
        IabHelper.addOwnedPurchaseForTests("gem_60", "an-earlier-order");
        invoke(9, "Pay", PAY);
        await(() -> lastUrl(game).contains("'9'"));
        assertEquals("true", lastCallback(game)[2]);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void refusedOrderAnswersFalseWithTheServersCode() throws Exception {
        // With no login, the server refuses the order, the page gets false with the server's code
        // 1003, and the store is never opened.
        MainActivity game = GameHarness.startWithServer();
        invoke(9, "Pay", PAY);
        await(() -> lastUrl(game).contains("'9'"));
        String[] callback = lastCallback(game);
        assertEquals("false", callback[2]);
        assertEquals("1003", new JSONObject(callback[3]).getString("code"));
    }
}
