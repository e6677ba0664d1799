/*
 * Declares the calls one channel container must answer: setup, login, account switch, logout,
 * exit, game center and float display, pay, role data submission, and the activity lifecycle
 * events passed down to it. Outcomes come back through the callback objects handed in. Only the
 * SDK version is returned directly.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnRoleLoginCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/**
 * 聚合渠道容器: one channel SDK behind the JuHe calls.
 */
public interface IContainer {

	public String getChannelSdkVersion();

	public void doChannelInit(Activity activity, OnInitCallBack icb);

	public void doChannelLogin(OnChannelLoginCallback lcb);

	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

	public void doChannelLogout(OnLogoutCallBack logoutcb);

	public void doChannelAppExit(OnAppExitCallBack exit);

	public void doChannelShowGameCenter();

	public void doChannelShowFloat();

	/**
	 * This overload names the activity to show the float on. The other form takes none.
	 */
	public void doChannelShowFloat(Activity activity);

	public void doChannelHideFloat();

	public void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb);

	/**
	 * dataType names the kind of role data. ShiHeYiSdk passes the page's type string here
	 * unchanged.
	 */
	public void doChannelSubmitGameData(JuHeGameData gameData, String dataType, OnRoleLoginCallBack rlcb);

	public void onDestroy();

	public void onPause();

	public void onStop();

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onNewIntent(Intent intent);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onBackPressed();
}
