package com.ld.p3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.common.ShyUtil;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.ld.lib.R;
import com.ld.lib.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.welveren.server.ShiHeYiServer;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does and plays the game page's part: it calls the objects the
 * page sees and reads the javascript: URLs loaded back.
 */
public class GameHarness {

    private static ShiHeYiServer server;
    private static String serverUrl;
    private static int members = 0;

    /** Starts MainActivity with the process's singletons new, as on a fresh launch. */
    public static MainActivity start() {
        try {
            for (String[] f : new String[][] { { "com.ld.lib.SdkManager", "instance" }, { "com.ld.lib.PackageInfo", "instance" },
                    { "com.ld.lib.VersionManger", "instance" }, { "com.ld.lib.SystemUtil", "instance" },
                    { "com.ld.lib.WebViewProgressBarUtil", "m_relativeLayout" }, { "com.ld.lib.WebViewProgressBarUtil", "m_textview" },
                    { "cn.zenvomex.littlesdk.SDKLoader", "loader" } }) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        IabHelper.resetForTests();
        // Bugly's reports go to this machine, where nothing listens.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request made at start
        return activity;
    }

    /** Starts the app with the ShiHeYi SDK pointed at the account server replacement on loopback. */
    public static MainActivity startWithServer() throws Exception {
        MainActivity activity = start();
        if (server == null) {
            server = new ShiHeYiServer(ShyConstants.GAME_KEY, ShyConstants.GAME_IV);
            serverUrl = server.start(0);
        }
        ShyConstants.SERVER_URL = serverUrl;
        return activity;
    }

    /** Points the SDK at a loopback server that answers every call with this body, as a broken server might. */
    public static void serverReplies(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        ShyConstants.SERVER_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/SJ_Api/SJApi/";
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.ld_x5webview);
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page's call N_SDKManager.InvokeByJS, run as the UI thread runs it. */
    public static void invoke(int op, String method, String paramJson) {
        SdkManager.getInstance().InvokeByJS(op, method, paramJson, "");
        idle();
    }

    /** The arguments of the last window.N_onNativeCallback(op, method, ret, json), decoded. */
    public static String[] lastCallback(Activity activity) throws Exception {
        String url = lastUrl(activity);
        String prefix = "javascript:window.N_onNativeCallback('";
        assertTrue(url, url.startsWith(prefix));
        String[] args = url.substring(prefix.length(), url.length() - 2).split("','", -1);
        for (int i = 0; i < args.length; i++) {
            args[i] = URLDecoder.decode(args[i], "UTF-8");
        }
        return args;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the server's answers arrive from AsyncTasks. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls the account server replacement as the SDK does, with Data encrypted by ShyUtil. */
    public static JSONObject serverCall(String method, JSONObject data) throws Exception {
        URL url = new URL(serverUrl + method + "?GameID=" + ShyConstants.GAME_ID + "&Data=" + ShyUtil.Encrypt(data.toString()));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A member new to the server, with the given password. */
    public static String newMember(String password) throws Exception {
        String account = "player" + (++members);
        serverCall("CreateMember", new JSONObject().put("Account", account).put("Password", password).put("PlatformID", "1"));
        return account;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The page asks for the login panel and the player logs in there; returns the login screen. */
    public static ContainerActivity login(MainActivity game, String account, String password) throws Exception {
        invoke(1, "ShowUserLoginPanel", "");
        ContainerActivity screen = next(game, ContainerActivity.class);
        type(screen, R.id.edit_user, account);
        type(screen, R.id.edit_pwd, password);
        click(screen, R.id.login);
        await(screen::isFinishing);
        return screen;
    }
}
