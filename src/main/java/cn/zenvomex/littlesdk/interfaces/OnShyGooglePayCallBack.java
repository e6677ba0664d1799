/*
 * The pay outcome: a success message, or an error code, message and extra text.
 */
package cn.zenvomex.littlesdk.interfaces;

public interface OnShyGooglePayCallBack {

    void onPaySuccess(String msg);

    void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
