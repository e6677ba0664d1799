/*
 * The channel login outcome: the user info on success, or an error code, message and extra text on
 * failure.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {

    /**
     * 渠道登录成功回调
     * @param userInfo
     */
    public void onLoginSuccess(ChannelUserInfo userInfo);
    /**
     * 渠道登录失败回调
     */
    public void onLoginFailed(String errorCode, String errorMsg, String errorExt);
}
