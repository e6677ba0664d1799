/*
 * Robolectric tests of the shell activity, each started fresh through GameHarness. They cover the
 * splash dialog, asset-served CDN requests, the loading overlay, the load-error page, JavaScript
 * dialogs, the exit dialog, the preload service, permission requests, the market call and restart.
 * Each test drives the web view's clients or the activity directly, then checks views, dialogs,
 * started intents, toasts or the last page callback.
 */
package com.ld.lib;

import static com.ld.p3.GameHarness.invoke;
import static com.ld.p3.GameHarness.lastCallback;
import static com.ld.p3.GameHarness.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.p3.GameHarness;
import com.ld.p3.MainActivity;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The prefix of every intercepted request. The path and version query that follow it decide
     * whether an asset answers.
     */
    private static final String CDN = "https://dl.kingtheone.example/cdnfiles/";

    /**
     * Reads a stream to its end and closes it even when reading throws. readAllBytes needs Java 9
     * or later.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    @Test
    public void splashClosesAfterThePublishInfoTime() {
        GameHarness.start();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Advancing the main looper two seconds runs any delayed close the splash posted, and the
        // dialog must be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isShowing());
    }

    @Test
    public void cachedFilesAreServedFromTheAssets() throws Exception {
        MainActivity activity = GameHarness.start();
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each pair maps a requested loader file name to the asset that must answer it. The names
        // can differ: bg_login2.jpg is served from res/bg_login.jpg.
        String[][] loader = { { "bg_login2.jpg", "res/bg_login.jpg" }, { "bg.jpg", "res/bg.jpg" },
                { "loading3.jpg", "res/loading.jpg" }, { "logo.png", "res/logo.png" } };
        for (String[] file : loader) {
            // These requests carry ?v=9 and still get the asset.
            WebResourceResponse response = client.shouldInterceptRequest(view, CDN + "web/shell/loader/" + file[0] + "?v=9");
            // The MIME type follows the asset's extension: .png gives image/png, and the jpg files
            // here give image/jpeg.
            assertEquals(file[1].endsWith(".png") ? "image/png" : "image/jpeg", response.getMimeType());
            assertArrayEquals(file[0], bytes(activity.getAssets().open(file[1])), bytes(response.getData()));
        }
        byte[] script = bytes(activity.getAssets().open("res/web/shell/index.js"));
        // The expected version is the word after the last pipe in js_md5.json. The greedy .* skips
        // to that pipe, so a|b|9f3c} gives 9f3c.
        String md5 = new String(bytes(activity.getAssets().open("res/js_md5.json"))).replaceAll("(?s).*\\|(\\w+).*", "$1");
        // index.js must be served from the asset both for version 1 and for the recorded hash.
        for (String version : new String[] { "1", md5 }) {
            WebResourceResponse response = client.shouldInterceptRequest(view, CDN + "web/shell/index.js?v=" + version);
            assertEquals("text/javascript", response.getMimeType());
            assertArrayEquals(script, bytes(response.getData()));
        }
        // Version 2, or no version query at all, is not intercepted and returns null, which leaves
        // the request to the network.
        assertNull(client.shouldInterceptRequest(view, CDN + "web/shell/index.js?v=2"));
        assertNull(client.shouldInterceptRequest(view, CDN + "web/shell/index.js"));
    }

    @Test
    public void loadingOverlayFollowsThePageLoad() {
        MainActivity activity = GameHarness.start();
        WebView view = webView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before the load, so the overlay is found at index children.
        int children = content.getChildCount();

        // Page start adds one overlay whose first child is the progress text, starting at 0%.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://plat.kingtheone.example/", null);
        assertEquals(children + 1, content.getChildCount());
        TextView progress = (TextView) ((ViewGroup) content.getChildAt(children)).getChildAt(0);
        assertEquals("正在进入0%", progress.getText().toString());
        // Chrome progress updates that same text, so 40 shows as 40%.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals("正在进入40%", progress.getText().toString());
        // Page finish removes the overlay and restores the earlier count.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://plat.kingtheone.example/");
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void loadErrorShowsTheErrorPageOnceAndATapReloads() {
        MainActivity activity = GameHarness.start();
        WebView view = webView(activity);
        LinearLayout layout = activity.findViewById(R.id.ld_x5webview_layout);
        // After two errors for the same load the layout holds two children, so the error view at
        // index 0 was added only once.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no network", "https://plat.kingtheone.example/");
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no network", "https://plat.kingtheone.example/");
        assertEquals(2, layout.getChildCount());
        View error = layout.getChildAt(0);
        assertEquals(R.id.ld_x5webview_error, error.getId());

        // A tap removes the error view and reloads the page exactly once.
        error.performClick();
        assertEquals(1, layout.getChildCount());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void pageAlertAndConfirmShowDialogs() {
        MainActivity activity = GameHarness.start();
        WebView view = webView(activity);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // answers[0] records the alert result, and answers[1] records the confirm result.
        boolean[] answers = new boolean[2];
        JsResult alert = new JsResult(result -> answers[0] = result.getResult());
        // The alert shows a dialog, and its JsResult is confirmed right away without a button
        // press.
        chrome.onJsAlert(view, "", "hello", alert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers[0]);

        JsResult confirm = new JsResult(result -> answers[1] = result.getResult());
        // The positive button confirms. idle lets the click's posted work run before the check.
        chrome.onJsConfirm(view, "", "sure?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHarness.idle();
        assertTrue(answers[1]);
        // The neutral button cancels this JsResult. The check reads Robolectric's cancel flag, not
        // answers[1].
        JsResult cancel = new JsResult(result -> answers[1] = false);
        chrome.onJsConfirm(view, "", "sure?", cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        GameHarness.idle();
        assertTrue(shadowOf(cancel).wasCancelled());
    }

    @Test
    public void backShowsTheExitDialogWhichCancels() {
        MainActivity activity = GameHarness.start();
        // Back opens the exit dialog instead of finishing the activity.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle().toString());
        // The negative button closes the dialog and leaves the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHarness.idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void preloadServiceStartedAtLaunchBroadcastsItsFinish() {
        MainActivity activity = GameHarness.start();
        // The launch starts X5CorePreLoadIS. The test runs its intent by hand, since Robolectric
        // records started services without running them.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(X5CorePreLoadIS.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(X5CorePreLoadIS.class, started).create().handleIntent();

        // The service's first broadcast carries its action name and the app's package name.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(X5CorePreLoadIS.ActionName, broadcast.getAction());
        assertEquals(activity.getPackageName(), broadcast.getStringExtra("package_name"));
    }

    @Test
    public void startRequestsThePermissionsTheManifestDeclares() throws Exception {
        MainActivity activity = GameHarness.start();
        // The last request asks for exactly four permissions, and each one must be declared in the
        // manifest.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        String[] declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(asked)));
    }

    @Test
    public void userCommentOpensTheMarketOrSaysThereIsNone() throws Exception {
        MainActivity activity = GameHarness.start();
        // The first call starts a market details intent for this package and answers the page with
        // true in slot 2 of the last callback.
        invoke(8, "UserComment", "");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertEquals("true", lastCallback(activity)[2]);

        // checkActivities(true) makes starting an activity that no app resolves fail, so the
        // second call falls back to a toast. The expected text begins with a space.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        invoke(8, "UserComment", "");
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartStartsTheLauncherOnTop() {
        MainActivity activity = GameHarness.start();
        // restart launches MainActivity again with FLAG_ACTIVITY_CLEAR_TOP, so it comes up on top
        // of the task.
        activity.restart();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
