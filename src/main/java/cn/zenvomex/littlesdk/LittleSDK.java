/*
 * Static entry points for the host game. init sets up CommonUtils and ShyConstants with the
 * activity and test flag, then starts the Facebook SDK with the id ShyConstants provides. login,
 * secondLogin, startGooglePay and onresult pass their arguments unchanged to the object returned
 * by SDKLoader.instance().getSDK().
 */
package cn.zenvomex.littlesdk;

import android.app.Activity;
import android.content.Intent;

import cn.zenvomex.littlesdk.imp.middle.common.CommonUtils;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.data.ShiHeYiPayInfo;
import cn.zenvomex.littlesdk.interfaces.OnShyGooglePayCallBack;
import cn.zenvomex.littlesdk.interfaces.SecondLoginCallBack;
import cn.zenvomex.littlesdk.interfaces.ShyCallBack;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class LittleSDK {

    /**
     * 登入
     *
     * @param activity
     * @param isLandscape
     */
    public static void login(Activity activity, boolean isLandscape, ShyCallBack cb) {
        SDKLoader.instance().getSDK().login(activity, isLandscape, cb);
    }

    /**
     * 二次登入
     *
     * @param activity
     * @param account
     * @param password
     * @param platformId
     * @param serverId
     */
    public static void secondLogin(Activity activity, String account, String password, String platformId, String serverId, SecondLoginCallBack slc) {
        SDKLoader.instance().getSDK().secondLogin(activity, account, password, platformId, serverId, slc);
    }

    /**
     * 支付
     *
     * @param shyPayInfo
     */
    public static void startGooglePay(Activity act, ShiHeYiPayInfo shyPayInfo, OnShyGooglePayCallBack pcb) {
        SDKLoader.instance().getSDK().startGooglePay(act, shyPayInfo, pcb);
    }

    /**
     * Forwards activity results to the SDK implementation.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onresult(int requestCode, int resultCode, Intent data) {
        // Host activities pass their onActivityResult arguments here. For GGodSdkImp this is how a
        // Google Play purchase flow launched by the SDK reports back to its billing helper;
        // without it the purchase never completes.
        SDKLoader.instance().getSDK().onResult(requestCode, resultCode, data);
    }

    public static void init(Activity activity, boolean testMode) {
        // 时和易初始化
        CommonUtils.instance().init(activity);
        // ShyConstants must be initialised before the Facebook calls below, because FACEBOOK_ID is
        // read right after it. testMode is handed only to ShyConstants.
        ShyConstants.init(activity, testMode);
        // fb 初始化
        FacebookSdk.setApplicationId(ShyConstants.FACEBOOK_ID);
        // setApplicationId runs before sdkInitialize so the SDK starts with that id. The
        // application context is passed so the Facebook SDK does not hold the given activity.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplicationContext());
    }

}
