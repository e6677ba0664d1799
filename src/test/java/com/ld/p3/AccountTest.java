/*
 * Robolectric tests that drive the SDK's account screens the way the game page would: an
 * InvokeByJS call opens a ContainerActivity, the test types into its fields and clicks, and then
 * reads the javascript: callback URL loaded into the game's WebView. Most tests run against the
 * loopback account server that startWithServer starts, create members with newMember and check the
 * server's state with serverCall. Two tests switch to a server that gives one fixed reply. Server
 * answers come back from background tasks, so any step that depends on one waits with await rather
 * than a single idle.
 */
package com.ld.p3;

import static com.ld.p3.GameHarness.await;
import static com.ld.p3.GameHarness.click;
import static com.ld.p3.GameHarness.invoke;
import static com.ld.p3.GameHarness.lastCallback;
import static com.ld.p3.GameHarness.lastUrl;
import static com.ld.p3.GameHarness.newMember;
import static com.ld.p3.GameHarness.next;
import static com.ld.p3.GameHarness.serverCall;
import static com.ld.p3.GameHarness.text;
import static com.ld.p3.GameHarness.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

import com.ld.lib.R;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Statistics report body for StaticsReport; String.format puts the report type into the "type"
     * field (create_role, role_levelup or role_login below) and every other field stays fixed.
     */
    private static final String STATICS = "{\"type\":\"%s\",\"user_id\":\"u\",\"user_name\":\"n\",\"s_id\":\"S1\",\"s_name\":\"One\","
            + "\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_create_time\":0,\"role_level\":3,\"vip\":0,\"remain_diamonds\":0,\"ext_json\":\"\"}";

    /**
     * The toasts checked here appear only after the server's answer arrives, so this polls the
     * latest toast text until it matches; await gives up with an AssertionError after 500 rounds
     * of about 20 ms.
     */
    private static void assertToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginAnswersThePageAndRemembersTheAccount() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        String account = newMember("secret01");
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity screen = next(game, ContainerActivity.class);

        type(screen, R.id.edit_user, account);
        // An empty password is rejected on the screen itself: the toast is already there right
        // after click's idle, with no await, so no server call is needed for it.
        click(screen, R.id.login);
        assertEquals(screen.getString(R.string.zenvomex_no_password), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edit_pwd, "wrong-password");
        click(screen, R.id.login);
        // A wrong password gives a server-side failure: the screen stays open and no javascript:
        // URL is loaded, so the page receives no callback for the attempt.
        assertToast("Wrong password");
        assertFalse(screen.isFinishing());
        assertFalse(lastUrl(game).startsWith("javascript:"));

        type(screen, R.id.edit_pwd, "secret01");
        click(screen, R.id.login);
        await(screen::isFinishing);
        String[] callback = lastCallback(game);
        // Only op, method and result are compared as fixed strings; the fourth argument is the
        // JSON answer and is checked field by field below.
        assertArrayEquals(new String[] { "1", "ShowUserLoginPanel", "true" }, new String[] { callback[0], callback[1], callback[2] });
        JSONObject ret = new JSONObject(callback[3]);
        // The page's user_name is the account with "_1" appended, so an account player1 becomes
        // player1_1.
        assertEquals(account + "_1", ret.getString("user_name"));
        assertTrue(ret.getString("time").matches("\\d+"));
        // The ticket is the Base64 form of the server's login answer; decoding it gives JSON whose
        // Account is the member that logged in.
        String answer = new String(Base64.decode(ret.getString("ticket"), Base64.DEFAULT), "UTF-8");
        assertEquals(account, new JSONObject(answer).getString("Account"));
        // After a successful login, the account is stored as a key in the "name" preferences file,
        // which the login screen reads back in the next test.
        assertTrue(screen.getSharedPreferences("name", Context.MODE_PRIVATE).contains(account));
    }

    @Test
    public void loginScreenOffersTheThreeNewestRememberedAccounts() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        // Seeds four remembered accounts whose logintime values are 1000, 2000, 3000 and 4000, so
        // account4 is the newest and account1 the oldest.
        for (int i = 1; i <= 4; i++) {
            game.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("account" + i,
                    new JSONObject().put("username", "account" + i).put("password", "pass" + i).put("logintime", i * 1000L).toString()).commit();
        }
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity screen = next(game, ContainerActivity.class);
        // The entry with the highest logintime (4000) fills both the user field and the password
        // field when the screen opens.
        assertEquals("account4", text(screen, R.id.edit_user));
        assertEquals("pass4", text(screen, R.id.edit_pwd));

        click(screen, R.id.jiantou);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Only three of the four stored accounts are listed: account4, account3 and account2 in
        // newest-first order, and account1 is dropped. Position 0 is not asserted.
        assertEquals(3, list.getCount());
        assertEquals("account3", list.getItemAtPosition(1));
        assertEquals("account2", list.getItemAtPosition(2));
        // Picking an entry fills in that entry's stored password as well as its name.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("account2", text(screen, R.id.edit_user));
        assertEquals("pass2", text(screen, R.id.edit_pwd));
    }

    @Test
    public void registerChecksTheFormThenCreatesTheMemberAndLogsIn() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity login = next(game, ContainerActivity.class);
        click(login, R.id.kuaisuzhuce);
        // The register screen is started for a result; the request Intent is kept so the register
        // screen's result can be handed back to the login screen at the end.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        ContainerActivity register = next(login, ContainerActivity.class);
        // The register screen fills in a generated account after opening, so the test waits until
        // the field holds 6 to 20 letters or digits. The password and confirmation fields come
        // prefilled with the same value.
        await(() -> text(register, R.id.register_edit_user).matches("[A-Za-z0-9]{6,20}"));
        String account = text(register, R.id.register_edit_user);
        String password = text(register, R.id.register_edit_pwd);
        assertEquals(password, text(register, R.id.register_edit_second));

        // The checks fire in this order, each one before any server call: a confirmation that
        // differs from the password, an account that is too short ("short" has 5 characters), and
        // a character outside letters and digits ("bad$name").
        type(register, R.id.register_edit_second, password + "x");
        click(register, R.id.register);
        assertEquals("確認密碼與密碼不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_edit_second, password);
        type(register, R.id.register_edit_user, "short");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.zenvomex_username_length_too_short), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_edit_user, "bad$name");
        click(register, R.id.register);
        assertEquals("帳號密碼必須為6-20為數字或字母", ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_edit_user, account);
        click(register, R.id.register);
        await(register::isFinishing);
        // A successful registration finishes the register screen with result code 200, after the
        // page has already received a login callback.
        assertEquals(200, shadowOf(register).getResultCode());
        assertEquals(account + "_1", new JSONObject(lastCallback(game)[3]).getString("user_name"));
        // Logging in directly with the generated password returns 0000, which shows the member was
        // created with the password shown on the form.
        assertEquals("0000", serverCall("Login", new JSONObject().put("Account", account).put("Password", password)).getString("StatusCode"));
        // Passing result 200 back to the login screen makes that screen finish as well.
        shadowOf(login).receiveResult(request, 200, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerTellsTheGameWhenTheLoginReplyLacksAField() throws Exception {
        MainActivity game = GameHarness.start();
        // Every request gets this same body, including the one that fills the register form, which
        // is why the account field becomes player1.
        GameHarness.serverReplies("{\"StatusCode\":\"0000\",\"Message\":\"OK\",\"Account\":\"player1\",\"Password\":\"secret1\",\"PlatformID\":\"1\"}");
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity login = next(game, ContainerActivity.class);
        click(login, R.id.kuaisuzhuce);
        ContainerActivity register = next(login, ContainerActivity.class);
        await(() -> text(register, R.id.register_edit_user).equals("player1"));
        click(register, R.id.register);
        await(register::isFinishing);
        // Even with StatusCode 0000 in the reply, the page's callback reports false.
        assertArrayEquals(new String[] { "1", "ShowUserLoginPanel", "false" }, java.util.Arrays.copyOf(lastCallback(game), 3));
    }

    @Test
    public void registerBackReturnsToLogin() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity login = next(game, ContainerActivity.class);
        click(login, R.id.kuaisuzhuce);
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        ContainerActivity register = next(login, ContainerActivity.class);
        click(register, R.id.back);
        assertTrue(register.isFinishing());
        // Whatever result the register screen set when Back was pressed is passed to the login
        // screen, and unlike result 200 it leaves the login screen open.
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFormThenSetsTheNewPassword() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        String account = newMember("oldpass1");
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity login = next(game, ContainerActivity.class);
        type(login, R.id.edit_user, account);
        type(login, R.id.edit_pwd, "oldpass1");
        click(login, R.id.changePasswd);
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        ContainerActivity change = next(login, ContainerActivity.class);
        // The change-password screen opens with the account already copied from the login screen's
        // user field.
        assertEquals(account, text(change, R.id.changepwd_edit_user));

        // Checks run in this order: empty password fields first, then a new password that differs
        // from its confirmation, and only then an account that is too short ("abc").
        click(change, R.id.modify);
        assertEquals("密碼不能為空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.changepwd_edit_oldpwd, "oldpass1");
        type(change, R.id.changepwd_edit_newpwd, "newpass1");
        type(change, R.id.changepwd_edit_newpwds, "newpass2");
        click(change, R.id.modify);
        assertEquals("確認密碼與密碼不壹致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.changepwd_edit_newpwds, "newpass1");
        type(change, R.id.changepwd_edit_user, "abc");
        click(change, R.id.modify);
        assertEquals(change.getString(R.string.zenvomex_username_length_too_short), ShadowToast.getTextOfLatestToast());

        type(change, R.id.changepwd_edit_user, account);
        click(change, R.id.modify);
        await(change::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(change).getResultCode(), null);
        // When the change screen's result comes back, the login screen clears its password field.
        assertEquals("", text(login, R.id.edit_pwd));

        // The old password now fails and the new one logs in, which shows the change reached the
        // server.
        type(login, R.id.edit_pwd, "oldpass1");
        click(login, R.id.login);
        assertToast("Wrong password");
        type(login, R.id.edit_pwd, "newpass1");
        click(login, R.id.login);
        await(login::isFinishing);
    }

    @Test
    public void roleLoginLogsInToTheGameServer() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        String account = newMember("rolepass");
        GameHarness.login(game, account, "rolepass");

        // create_role and role_levelup are answered without the server: the callback is read right
        // after invoke's idle, with no await.
        invoke(2, "StaticsReport", String.format(STATICS, "create_role"));
        assertArrayEquals(new String[] { "2", "StaticsReport", "true" }, java.util.Arrays.copyOf(lastCallback(game), 3));
        invoke(3, "StaticsReport", String.format(STATICS, "role_levelup"));
        assertEquals("true", lastCallback(game)[2]);

        invoke(4, "StaticsReport", String.format(STATICS, "role_login"));
        // The op id appears quoted in the callback URL, so waiting for '4' waits for this
        // role_login's own answer and not an earlier one.
        await(() -> lastUrl(game).contains("'4'"));
        String[] callback = lastCallback(game);
        assertEquals("true", callback[2]);
        // On success, the answer's msg field is a JSON string that holds the server's login reply,
        // including the Account.
        assertEquals(account, new JSONObject(new JSONObject(callback[3]).getString("msg")).getString("Account"));

        // Changing the password directly on the server makes the next role_login answer false,
        // since the password used at login no longer matches.
        serverCall("EditPassword", new JSONObject().put("Account", account).put("Password", "rolepass").put("NewPassword", "otherpass"));
        invoke(5, "StaticsReport", String.format(STATICS, "role_login"));
        await(() -> lastUrl(game).contains("'5'"));
        assertEquals("false", lastCallback(game)[2]);

        // A reply that is not JSON also makes role_login answer false.
        GameHarness.serverReplies("Service Unavailable");
        invoke(6, "StaticsReport", String.format(STATICS, "role_login"));
        await(() -> lastUrl(game).contains("'6'"));
        assertEquals("false", lastCallback(game)[2]);
    }

    @Test
    public void logoutReentersTheGameWithNoUser() throws Exception {
        MainActivity game = GameHarness.startWithServer();
        GameHarness.login(game, newMember("outpass1"), "outpass1");
        invoke(6, "Logout", "");
        String url = URLDecoder.decode(lastUrl(game), "UTF-8");
        // Logout reloads the redirect page with the user fields empty, just as a fresh start does
        // before anyone has logged in.
        assertTrue(url, url.contains("/redirect.php?") && url.contains("&user_name=&time=&ticket=&ext_json=&"));
    }
}
