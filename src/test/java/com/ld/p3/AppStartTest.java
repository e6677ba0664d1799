/*
 * Checks what MainActivity sets up at launch and how the two JavaScript interfaces answer, mostly
 * without the account server: the splash dialog, the redirect URL that loads the game, the
 * registered interface objects, the SDK constants copied from resources, and the immediate false
 * answers for calls the channel does not support.
 */
package com.ld.p3;

import static com.ld.p3.GameHarness.invoke;
import static com.ld.p3.GameHarness.lastCallback;
import static com.ld.p3.GameHarness.lastUrl;
import static com.ld.p3.GameHarness.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;

import com.ld.lib.PackageInfo;
import com.ld.lib.R;
import com.ld.lib.SdkManager;
import com.ld.lib.SplashPage;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheSplashLoadsTheGameAndInitialisesTheSdk() {
        MainActivity activity = GameHarness.start();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashPage && splash.isShowing());
        ViewGroup splashLayout = (ViewGroup) splash.findViewById(android.R.id.content);
        // The splash dialog's first content child carries a bitmap background.
        assertTrue(splashLayout.getChildAt(0).getBackground() instanceof BitmapDrawable);

        String url = lastUrl(activity);
        // Only the prefix up to rnd= is fixed, because rnd takes a new value on each launch. The
        // user fields are empty because no one has logged in yet.
        assertTrue(url, url.startsWith("https://plat.kingtheone.example/sdk_android/shiheyi/redirect.php?url_d=https://dl.kingtheone.example"
                + "&url_p=https://plat.kingtheone.example&url_m=https://manager.kingtheone.example&plat_type=shiheyi&plat_sub_id=1"
                + "&sdk_t=android&sdk_name=ShiHeYi&user_name=&time=&ticket=&ext_json=&rnd="));
        // assertSame shows that the page sees the process singletons themselves, which
        // GameHarness.start clears before each launch.
        assertSame(SdkManager.getInstance(), shadowOf(webView(activity)).getJavascriptInterface("N_SDKManager"));
        assertSame(PackageInfo.getInstance(), shadowOf(webView(activity)).getJavascriptInterface("N_PackageInfo"));

        // The SDK constants are filled from string resources. SERVER_URL is only checked to be
        // https, because startWithServer later overwrites it with the loopback address.
        assertEquals(activity.getString(R.string.game_id), ShyConstants.GAME_ID);
        assertEquals(activity.getString(R.string.apk_id), ShyConstants.APK_ID);
        assertEquals(activity.getString(R.string.facebook_app_id), ShyConstants.FACEBOOK_ID);
        assertTrue(ShyConstants.SERVER_URL, ShyConstants.SERVER_URL.startsWith("https://"));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageReadsThePackageInfoAndTheSdkInfo() throws Exception {
        MainActivity activity = GameHarness.start();
        PackageInfo info = (PackageInfo) shadowOf(webView(activity)).getJavascriptInterface("N_PackageInfo");
        SdkManager sdk = (SdkManager) shadowOf(webView(activity)).getJavascriptInterface("N_SDKManager");

        assertEquals("https://dl.kingtheone.example", info.GetUrlDownload());
        assertEquals("shiheyi", info.GetPlatformName());
        assertEquals(2.0f, info.GetPublishInfoTime(), 0f);
        // GetPublishInfoTime reads PublishInfoTime from the private m_config_map; after the key is
        // removed by reflection it gives 0 instead of failing. This change only affects the
        // current singleton, which the next start() replaces.
        Field config = PackageInfo.class.getDeclaredField("m_config_map");
        config.setAccessible(true);
        ((Map<String, String>) config.get(info)).remove("PublishInfoTime");
        assertEquals(0f, info.GetPublishInfoTime(), 0f);
        assertEquals(activity.getString(R.string.apk_id), info.GetPlatformSubID());
        assertEquals(activity.getString(R.string.game_id), sdk.GetInfo("AppID"));
        assertEquals(activity.getString(R.string.game_key), sdk.GetInfo("AppKey"));
        assertEquals("ShiHeYi", sdk.GetInfo("SDKName"));
        assertEquals("1.0.0", sdk.GetInfo("SDKVersion"));
        // An unknown GetInfo key gives an empty string, not null.
        assertEquals("", sdk.GetInfo("NoSuchInfo"));
    }

    @Test
    public void showUserLoginPanelOpensTheShiHeYiLoginScreen() {
        MainActivity activity = GameHarness.start();
        invoke(7, "ShowUserLoginPanel", "");

        ContainerActivity screen = GameHarness.next(activity, ContainerActivity.class);
        assertTrue(screen.findViewById(R.id.login).isShown());
    }

    @Test
    public void callsTheChannelCannotDoAnswerFalseAtOnce() throws Exception {
        MainActivity activity = GameHarness.start();
        // Each unsupported method is answered false with an empty JSON argument right away; op 3
        // is reused because each answer replaces the last loaded URL.
        for (String method : new String[] { "PlatShare", "JoinFansTeam", "NoSuchMethod" }) {
            invoke(3, method, "{}");
            assertArrayEquals(new String[] { "3", method, "false", "" }, lastCallback(activity));
        }
        // Pay made before any login and with no server set up answers false in the same way.
        invoke(4, "Pay", "{\"user_id\":\"u\"}");
        assertArrayEquals(new String[] { "4", "Pay", "false", "" }, lastCallback(activity));
        // ExInvoke is called directly without an idle, yet its answer is already loaded, so it
        // answers without going through the main looper.
        SdkManager.getInstance().ExInvoke(5, "Anything", "{}", "");
        assertArrayEquals(new String[] { "5", "Anything", "false", "" }, lastCallback(activity));
    }
}
