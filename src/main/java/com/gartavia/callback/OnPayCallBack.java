/*
 * The channel pay outcome. ShiHeYiSdk forwards the code and message to the game and drops
 * errorExt.
 */
package com.gartavia.callback;

public interface OnPayCallBack {

    /**
     * 支付成功回调
     * @param info
     */
    public void onPaySuccess(String info);
    /**
     * 支付失败回调
     */
    public void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
