package com.gartavia.callback;

public interface OnInitCallBack {

    /**
     * 渠道初始化成功回调
     * @param info
     */
    public void onInitSuccess(String info);
}
