/*
 * Implements the SDK operations. login opens ContainerActivity with the login function code.
 * secondLogin sends an encrypted account, password and platform JSON to the server's Login
 * endpoint. Payment is a chain of asynchronous callbacks: CreateOrder request, then the OrderNo
 * stored in orderNum, IabHelper setup on the UI thread, and an inventory query. The query either
 * consumes a leftover purchase of the same sku or launches the purchase flow with orderNum as
 * payload; after the consume, a GoToPay notification follows. Every outcome is reported to the
 * stored pcb. sku, orderNum, mHelper, pcb and the static activity are shared across these
 * callbacks, so a second startGooglePay before the chain ends overwrites them, and the host must
 * forward activity results through onResult.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.CommonUtils;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.common.ShyUtil;
import cn.zenvomex.littlesdk.imp.middle.data.ShiHeYiPayInfo;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;
import cn.zenvomex.littlesdk.interfaces.OnShyGooglePayCallBack;
import cn.zenvomex.littlesdk.interfaces.SecondLoginCallBack;
import cn.zenvomex.littlesdk.interfaces.ShyCallBack;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.facebook.CallbackManager;
import com.welveren.post.ShiHeYiWebAction;
import com.welveren.post.ShiHeYiWebResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GGodSdkImp implements ISDKApi {
    static final String LOG_TAG = "GGodSdkImp";
    /**
     * Request code given to launchPurchaseFlow; the purchase result comes back through onResult,
     * which hands every request code to mHelper.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Set by the constructor, so instance() returns the most recently constructed object and is
     * null before any is built.
     */
    private static GGodSdkImp imp = null;

    public String[] skus;

    /**
     * Saved by login and exposed through getLoginCallback; login itself never invokes it.
     */
    public ShyCallBack loginCallback = null;

    /**
     * Activity from the latest login or secondLogin call; it is the Toast context when a second
     * login succeeds.
     */
    public Activity m_activity = null;

    /**
     * Activity of the latest startGooglePay call. It is static, so all instances share it; it
     * supplies the UI thread, the resources holding the public key, the purchase flow host, and is
     * finished on some order errors.
     */
    private static Activity activity;
    /**
     * Created anew on each googlePay run; onResult forwards to it only once it exists.
     */
    private IabHelper mHelper;

    /**
     * Product id of the current payment; while it is still the empty default, the inventory
     * listener does nothing.
     */
    private String sku = "";

    private SecondLoginCallBack secondLoginCallBack = null;
    private CallbackManager callbackManager = null;

    // 订单号
    private String orderNum = "";

    public GGodSdkImp() {
        imp = this;
    }

    @Override
    public void login(Activity activity, boolean isLandscape, ShyCallBack cb) {
        m_activity = activity;
        loginCallback = cb;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(ShyConstants.FUNCTION_CODE, ShyConstants.FUNC_CODE_LOGIN);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        // Passing 0 and 0 removes the transition animation, so the container screen appears
        // without one.
        activity.overridePendingTransition(0, 0);
    }

    public static GGodSdkImp instance() {
        return imp;
    }

    public ShyCallBack getLoginCallback() {
        return loginCallback;
    }

    @Override
    public void secondLogin(final Activity activity, final String account, final String password, final String platformId, final String serverId, final SecondLoginCallBack slc) {
        this.m_activity = activity;
        this.secondLoginCallBack = slc;

        // Account, password and platform id travel only inside the ShyUtil.Encrypt output in Data;
        // GameID, ServerNo, APKID and EquipmentType=1 are plain query parameters.
        try {
            JSONObject json = new JSONObject();
            json.put("Account", account);
            json.put("Password", password);
            json.put("PlatformID", platformId);
            String data = ShyUtil.Encrypt(json.toString());

            String params = "GameID=" + ShyConstants.GAME_ID + "&ServerNo=" + serverId + "&Data=" + data + "&EquipmentType=1&APKID=" + ShyConstants.APK_ID;
            // 登入
            ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL + "Login", params, new ShiHeYiWebResult() {

                @Override
                public void result(String res) {
                    try {
                        JSONObject json = new JSONObject(res);
                        // Only StatusCode "0000" counts as success, and success receives the whole
                        // raw response. Any other code, or any exception while parsing (including
                        // a null response), calls fail("fail").
                        if (json.getString("StatusCode").equals("0000")) {
                            Toast.makeText(m_activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                            secondLoginCallBack.success(res);
                        } else {
                            secondLoginCallBack.fail("fail");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        secondLoginCallBack.fail("fail");
                    }

                }
            });

        } catch (Exception e) {
            // Errors while building the request are printed only, and slc is not called for them.
            e.printStackTrace();
        }
    }

    private OnShyGooglePayCallBack pcb;

    // 开始支付
    @Override
    public void startGooglePay(Activity act, ShiHeYiPayInfo shyPayInfo, OnShyGooglePayCallBack pcb) {
        // Stored before the order request so the asynchronous callbacks below can reach them.
        activity = act;
        this.pcb = pcb;

        CreateOrderNum(shyPayInfo);
    }

    private void CreateOrderNum(final ShiHeYiPayInfo shyPayInfo) {

        try {
            String account = shyPayInfo.getAccount();
            String platformId = shyPayInfo.getPlatformId();
            sku = shyPayInfo.getProductId();
            String serverNo = shyPayInfo.getServerId();

            // The signature is the MD5 of GAME_KEY, account, platformId, sku, GAME_ID, serverNo,
            // APK_ID and GAME_IV concatenated in exactly this order. Reordering or dropping a part
            // yields a different digest.
            String key = ShyConstants.GAME_KEY + account + platformId + sku + ShyConstants.GAME_ID + serverNo + ShyConstants.APK_ID
                    + ShyConstants.GAME_IV;
            key = CommonUtils.instance().md5(key);
            // IP is the device's local address from ShyUtil, and the caller's order id is sent as
            // jh.
            String params = "Account=" + account + "&PlatformID=" + platformId + "&Product=" + sku + "&GameID=" + ShyConstants.GAME_ID + "&ServerNo=" + serverNo
                            + "&IP=" + ShyUtil.getLocalIpAddress() + "&Key=" + key + "&APKID=" + ShyConstants.APK_ID + "&jh=" + shyPayInfo.getCpOrderId();

            ShiHeYiWebAction.getInstance().doPostAction(ShyConstants.SERVER_URL + "CreateOrder", params,
                    new ShiHeYiWebResult() {
                        @Override
                        public void result(String res) {
                            // A null response fails with code -3 and finishes the activity passed
                            // to startGooglePay.
                            if (res == null) {
                                pcb.onPayFailed("-3", "create order failed", "");
                                activity.finish();
                                return;
                            }

                            try {
                                JSONObject json = new JSONObject(res);
                                // On "0000" the OrderNo is stored before googlePay so it can serve
                                // as the purchase payload. Any other status is passed to
                                // onPayFailed with the server's code and message, and the activity
                                // stays open.
                                if (json.getString("StatusCode").equals("0000")) {
                                    orderNum = json.getString("OrderNo");
                                    googlePay();
                                } else {
                                    pcb.onPayFailed(json.getString("StatusCode"), json.getString("Message"), "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pcb.onPayFailed("-3", "JSON異常", "");
                                activity.finish();
                            }
                        }
                    });

        } catch (Exception ex) {
            // Reached when building the request throws, for example when shyPayInfo is null; it
            // reports -3 and finishes the activity.
            ex.printStackTrace();
            pcb.onPayFailed("-3", "網絡異常", "");
            activity.finish();
        }
    }

    private void googlePay() {
        Log.d("kxd", "do ShiHeYi Pay" );

        // runOnUiThread moves the helper setup onto the main thread, whatever thread the
        // CreateOrder callback arrives on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key is looked up by resource name google_public_key in the host app's
                // package. If that string is missing, getIdentifier returns 0 and getString
                // throws.
                String google_public_key = activity.getResources().getString(activity.getResources().getIdentifier("google_public_key", "string", activity.getPackageName()));
                Log.d("kxd", "google_public_key = " + google_public_key);
                mHelper = new IabHelper(activity, google_public_key);

                // 开启debug模式
                mHelper.enableDebugLogging(true);

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Log.d("kxd", "1 ==== ");
                        // When setup fails, nothing further happens and pcb is not called.
                        if (!result.isSuccess()) {
                            Log.d("kxd", "2 ==== ");
                            // 初始化失败
                        } else {
                            // After a successful setup, owned items are queried;
                            // mGotInventoryListener then decides between consuming and buying.
                            try {
                                // 查询订单信息
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        });

    }

    // 查询订单监听器
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("kxd", "3 ==== ");
            // 查询失败
            if (result.isFailure()) {

            } else {
                Log.d("kxd", "4 ==== ");
                // An empty sku ends the chain here without any callback.
                if (!sku.equals("")) {
                    Log.d("kxd", "5 ==== ");
                    // 如果这个商品，已购买，但是未消耗，就直接消耗
                    Purchase gasPurchase = inventory.getPurchase(sku);
                    // If the sku is already owned but not consumed, it is consumed instead of
                    // bought again. The consume listener then reports it to GoToPay under the
                    // current orderNum.
                    if (null != gasPurchase) {
                        try {
                            Log.d("kxd", "6 ==== ");
                            mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // 转向googlepay去购买
                        Log.d("kxd", "7 ==== ");
                        try {
                            Log.d("kxd", "sku = " + sku);
                            Log.d("kxd", "orderNum = " + orderNum);
                            // orderNum is the developer payload, so verifyDeveloperPayload can
                            // match the returned purchase to this order. The result arrives
                            // through onResult with request code RC_REQUEST.
                            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST,
                                    mPurchaseFinishedListener, orderNum);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    // GooglePay购买监听器
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("kxd", "8 ==== ");
            // Failure codes: -3 when the purchase result is a failure, -4 when the payload does
            // not match orderNum, -5 when the returned sku differs from the requested one.
            // Consumption follows only when all three checks pass.
            if (result.isFailure()) {
                Log.d("kxd", "9 ==== ");
                pcb.onPayFailed("-3", "channel ShiHeYisdk pay failed", "");
                return;
            } else {
                Log.d("kxd", "10 ==== ");
                if (!verifyDeveloperPayload(purchase)) {
                    Log.d("kxd", "11 ==== ");
                    pcb.onPayFailed("-4", "channel ShiHeYisdk pay failed", "");
                    return;
                } else {
                    Log.d("kxd", "12 ==== " + "purchase.getSku() = " + purchase.getSku());
                    if (purchase.getSku().equals(sku)) {
                        try {
                            Log.d("kxd", "13 ==== ");
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.d("kxd", "14 ==== ");
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("kxd", "15 ==== ");
                        // 说明购买的商品型号跟传进来的不一样
                        pcb.onPayFailed("-5", "channel ShiHeYisdk pay failed", "");
                    }

                }
            }
        }
    };

    // 消耗完毕之后的监听
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(final Purchase purchase, IabResult result) {
            Log.d("kxd", "OnConsumeFinishedListener = " + result.getMessage() + ", " + result.getResponse() + ", " + result.isSuccess());

            // The server is told only after a successful consume. OrderNo, PayType=1, the
            // purchase's original JSON and the local IP go to GoToPay.
            if (result.isSuccess()) {
                Log.d("kxd", "16 ==== ");
                try {
                    String param_google = "OrderNo=" + orderNum + "&PayType=" + "1" + "&Contents=" + purchase.getOriginalJson() + "&IP=" + ShyUtil.getLocalIpAddress();
                    // 通知服务器，商品购买成功
                    ShiHeYiWebAction.getInstance().doPostAction(ShyConstants.SERVER_URL + "GoToPay", param_google, new ShiHeYiWebResult() {
                        @Override
                        public void result(String res) {
                            Log.w("kxd", "10in1 gooogle notify : " + res);
                            try {
                                JSONObject j = new JSONObject(res);
                                Object jsonOb = j.get("StatusCode");

                                // StatusCode is parsed as an integer, so "0000" becomes case 0 and
                                // counts as success. Any other number reports -6 with the server's
                                // message.
                                switch (Integer.parseInt(jsonOb.toString())) {
                                    case 0://成功
                                        pcb.onPaySuccess("google pay success");
                                        break;
                                    default:
                                        pcb.onPayFailed("-6", j.get("Message").toString(), "");
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.d("kxd", "17 ==== ");
                // A failed consume reports -6, and GoToPay is not called.
                pcb.onPayFailed("-6", "channel ShiHeYisdk pay failed", "");
            }
        }
    };

    /**
     * Accepts a purchase only when its payload is non-null, an order number exists and the two are
     * equal. For example, orderNum "A1" with payload "A1" passes, while an empty orderNum always
     * fails.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        Log.e("kxd", "verifyDeveloperPayload." + payload);

        return payload != null && !orderNum.equals("") && payload.equals(orderNum);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to every handler that exists; the Facebook manager and the billing
        // helper are checked independently.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mHelper != null) {
            Log.d("kxd", "container onActivityResult  1");
            // handleActivityResult returns false for results that do not belong to its pending
            // purchase, so other activity results pass through with only a log line.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d("kxd", "mHelper onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
            } else {
                Log.d("kxd", "container onActivityResult  3");
            }
        } else {
            Log.d("kxd", "container onActivityResult  2");
        }
    }

    /**
     * Built with the looper of the thread that constructs this object. For what == 1 it parses
     * msg.obj as a Login response with the same "0000" rule as secondLogin; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d("tag", "msg.obj = " + msg.obj);
                    try {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        if (res.getString("StatusCode").equals("0000")) {
                            Toast.makeText(m_activity, res.getString("Message"), Toast.LENGTH_SHORT).show();
                            secondLoginCallBack.success(msg.obj.toString());
                        } else {
                            secondLoginCallBack.fail("fail");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
