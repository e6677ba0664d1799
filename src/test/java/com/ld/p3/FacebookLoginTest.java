/*
 * Tests the Facebook button on the login screen. The helper opens the panel, checks that the
 * Facebook login Intent was started, and answers it with a result code and a user id. On RESULT_OK
 * the SDK logs in on the loopback server under a member with PlatformID 2, and the same Facebook
 * id maps to the same member on later logins. On a cancel, the screen stays open and the page
 * receives nothing.
 */
package com.ld.p3;

import static com.ld.p3.GameHarness.await;
import static com.ld.p3.GameHarness.click;
import static com.ld.p3.GameHarness.invoke;
import static com.ld.p3.GameHarness.lastCallback;
import static com.ld.p3.GameHarness.lastUrl;
import static com.ld.p3.GameHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

import com.facebook.login.LoginManager;
import com.ld.lib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** Opens the login panel from the page, presses the Facebook button and answers its screen. */
    private static ContainerActivity facebookLogin(MainActivity game, int resultCode, String userId) {
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity screen = next(game, ContainerActivity.class);
        click(screen, R.id.fbdenglu);
        // Taking the started Intent consumes it, so each call of the helper handles exactly one
        // Facebook request.
        ShadowActivity.IntentForResult facebook = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, facebook.intent.getAction());
        // The Facebook id reaches the SDK only through EXTRA_USER_ID in the result Intent; for the
        // cancelled case it is null.
        shadowOf(screen).receiveResult(facebook.intent, resultCode, new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId));
        return screen;
    }

    /** The server's login answer that the page got as its ticket. */
    private static JSONObject loginAnswer(MainActivity game) throws Exception {
        String[] callback = lastCallback(game);
        assertEquals("true", callback[2]);
        String ticket = new JSONObject(callback[3]).getString("ticket");
        return new JSONObject(new String(Base64.decode(ticket, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void newFacebookUserIsCreatedOnTheServerAndLoggedIn() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        ContainerActivity screen = facebookLogin(game, Activity.RESULT_OK, "fb-new-user");
        // A progress dialog is shown while the server call runs and is dismissed once the screen
        // finishes.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        await(screen::isFinishing);
        assertFalse(loading.isShowing());
        JSONObject answer = loginAnswer(game);
        assertEquals("2", answer.getString("PlatformID"));
        String member = answer.getString("Account");
        // Asks the server to create a member named by the login's Account, a semicolon and the
        // Facebook id; the test expects status 1002 for that name.
        JSONObject again = GameHarness.serverCall("CreateMember",
                new JSONObject().put("Account", member + ";fb-new-user").put("Password", "x").put("PlatformID", "2"));
        assertEquals("1002", again.getString("StatusCode"));
    }

    @Test
    public void sameFacebookUserLogsInToTheSameMember() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        await(facebookLogin(game, Activity.RESULT_OK, "fb-regular")::isFinishing);
        String member = loginAnswer(game).getString("Account");

        // A second login with the same Facebook id must return the same Account, not create
        // another member.
        await(facebookLogin(game, Activity.RESULT_OK, "fb-regular")::isFinishing);
        assertEquals(member, loginAnswer(game).getString("Account"));
    }

    @Test
    public void cancelledFacebookLoginAnswersNothing() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        ContainerActivity screen = facebookLogin(game, Activity.RESULT_CANCELED, null);
        // One idle runs any pending work; since there was no result to act on, no javascript: URL
        // was loaded and the screen stays open.
        GameHarness.idle();
        assertFalse(screen.isFinishing());
        assertFalse(lastUrl(game).startsWith("javascript:"));
    }
}
