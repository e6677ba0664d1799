/*
 * Entry points that one SDK implementation provides: login, a second login with account and
 * password, Google pay with a ShiHeYiPayInfo, and activity results. The calls that take a callback
 * answer through it.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.app.Activity;
import android.content.Intent;

import cn.zenvomex.littlesdk.imp.middle.data.ShiHeYiPayInfo;

public interface ISDKApi {

    void login(Activity activity, boolean isLandscape, ShyCallBack cb);

    void secondLogin(Activity activity, String account, String password, String platformId, String serverId, SecondLoginCallBack slc);

    void startGooglePay(Activity act, ShiHeYiPayInfo shyPayInfo, OnShyGooglePayCallBack pcb);

    void onResult(int requestCode, int resultCode, Intent data);
}
