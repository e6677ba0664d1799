package com.gartavia.callback;

/**
 * 渠道退出回调: handed to IContainer.doChannelAppExit.
 */
public interface OnAppExitCallBack {
}
