package com.gartavia.callback;

/**
 * The container also reports create-role and level-up submissions through onRoleLoginSuccess.
 */
public interface OnRoleLoginCallBack {

    /**
     * 角色登录成功回调
     * @param info  
     */
    public void onRoleLoginSuccess(String info);
    /**
     * 角色登录失败回调
     * @param error  
     */
    public void onRoleLoginFailed(String error);
}
