/*
 * A Robolectric test of the login screen. After LittleSDK.init and login on a plain activity, the
 * started intent must name ContainerActivity. The screen built from it must show the expected
 * views with an empty account field. Pressing login with that empty field must show the no-account
 * toast.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

import com.ld.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void loginOpensTheLoginScreenWhichAsksForAnAccount() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LittleSDK.init(game, false);
        // The callback is empty, because only the started activity is checked.
        LittleSDK.login(game, false, result -> { });

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it receives the same extras the SDK set.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        for (int id : new int[] { R.id.edit_pwd, R.id.jiantou, R.id.kuaisuzhuce, R.id.fbdenglu, R.id.changePasswd }) {
            assertNotNull(screen.findViewById(id));
        }
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_user)).getText().toString());

        screen.findViewById(R.id.login).performClick();
        assertEquals(screen.getString(R.string.zenvomex_no_account), ShadowToast.getTextOfLatestToast());
    }
}
