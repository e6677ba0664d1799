/*
 * The logout notice has only a success method, so no failure is reported through it.
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {

    /**
     * 渠道注销成功回调
     * @param info
     */
    public void onLogoutSuccess(String info);
}
