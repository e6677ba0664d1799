/*
 * Holds the process-wide settings that request code reads: the server base URL, the game and APK
 * identifiers, the key and IV strings that ShyUtil hashes for encryption, and the platform and
 * function codes. init fills the string fields from the host app's string resources, so it must
 * run before any request is built or Encrypt is called; until then those fields stay empty.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.content.Context;

public class ShyConstants {

	public static final String VERSION = "1.2";
	public static String SERVER_URL = "";
	public static String HTTP_REQUEST_POST = "POST";
	public static String HTTP_REQUEST_GET = "GET";
	public static boolean TestMode = true;
	public static String GAME_ID = "";
	public static String APK_ID = "";
	public static String GAME_KEY = "";
	public static String GAME_IV = "";
	/**
	 * These are sent as PlatformID text: "1" from the password change screen and "2" for Facebook
	 * logins.
	 */
	public static int PLATFORM_N = 1;
	public static int PLATFORM_F = 2;
	public static String PUBLIC_KEY = "";
	public static String FACEBOOK_ID = "";
	
	public static void init(Context ctx, boolean testMode){
		SERVER_URL = "https://www.pay.payhost.example/SJ_Api/SJApi/";
		// Each name is resolved to a resource id at runtime. A missing name gives id 0, and
		// getString then throws, so the host app must define all six strings.
		APK_ID = ctx.getResources().getString(ctx.getResources().getIdentifier("apk_id", "string", ctx.getPackageName()));
		GAME_ID = ctx.getResources().getString(ctx.getResources().getIdentifier("game_id", "string", ctx.getPackageName()));
		GAME_KEY = ctx.getResources().getString(ctx.getResources().getIdentifier("game_key", "string", ctx.getPackageName()));
		GAME_IV = ctx.getResources().getString(ctx.getResources().getIdentifier("game_iv", "string", ctx.getPackageName()));
		PUBLIC_KEY = ctx.getResources().getString(ctx.getResources().getIdentifier("google_public_key", "string", ctx.getPackageName()));
		FACEBOOK_ID = ctx.getResources().getString(ctx.getResources().getIdentifier("facebook_app_id", "string", ctx.getPackageName()));
	}
	
	public final static String FUNCTION_CODE = "FUNCTION_CODE";
	public final static int FUNC_CODE_LOGIN = 1;
	public final static int FUNC_CODE_REGISTER = 2;
	public final static int FUNC_CODE_CHANGEPWD = 3;
}
