/*
 * Adapts the channel's LittleSDK to the IContainer interface used by JuHeSdk. doChannelInit reads
 * the orientation flag from juhe_config.xml and initialises LittleSDK. doChannelLogin hands this
 * object to LittleSDK as the ShyCallBack, and result() parses the returned JSON into member fields
 * before reporting to the stored login callback. Pay and role-login requests reuse the Account,
 * PlatformID, AccountName and Password captured by result(), so init and a successful login must
 * come first. Activity results are forwarded to LittleSDK.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.imp.middle.data.ShiHeYiPayInfo;
import cn.zenvomex.littlesdk.interfaces.OnShyGooglePayCallBack;
import cn.zenvomex.littlesdk.interfaces.SecondLoginCallBack;
import cn.zenvomex.littlesdk.interfaces.ShyCallBack;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnRoleLoginCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShiHeYi 渠道sdk接入
 */

public class JuHeSdkContainer_ShiHeYi implements IContainer,ShyCallBack{
	
	/**
	 * Set by doChannelInit and used by login, pay and second login; it is null until init runs.
	 */
	private Activity activity;
	/**
	 * These eight fields hold the last login response and stay empty strings until result() parses
	 * one.
	 */
	private String user_id = "";
	private String Account = "";
	private String PlatformID = "";
	private String apkId = "";
	private String Password = "";
	private String Token = "";
	private String AccountName = "";
	private String Json = "";

	private OnPayCallBack pcb ;
	/**
	 * Stored by doChannelLogin so that the asynchronous result() callback can report back to the
	 * caller.
	 */
	private OnChannelLoginCallback lcb;
	
	/**
	 * Last game data submitted, kept from doChannelSubmitGameData.
	 */
	private JuHeGameData gameData;
	private String sku = "";
	private String orderNum = "";
	private String productPrice = "";
	private String google_Pay_Token;

	/**
	 * Read once at init and passed to LittleSDK.login to choose the login screen orientation.
	 */
	private boolean isLandScape = false;
	/**
	 * google支付部分
	 */
	private IabHelper mHelper;
	private static final int RC_REQUEST = 10001;
	@Override
	public String getChannelSdkVersion() {
		return "1.0.0";
	}
	
	@Override
	public void doChannelInit(final Activity activity,OnInitCallBack icb) {//渠道初始化
		this.activity = activity;
		Log.d("kxd", "do ShiHeYi init");
		String isLandscape = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml",
				"JuHe_Landscape");
		// Only the exact string "false" selects portrait; any other value, such as "true" or
		// "False", selects landscape.
		if (isLandscape.equals("false")) {
			// 竖屏
			isLandScape = false;
		} else {
			// 横屏
			isLandScape = true;			
		}
		LittleSDK.init(activity,false);
		// Success is reported as soon as LittleSDK.init returns, with no info string.
		icb.onInitSuccess(null);
	}

	@Override
	public void doChannelLogin(final OnChannelLoginCallback lcb) {//渠道登录
		this.lcb = lcb ;//赋值成员变量
		Log.d("kxd", "do ShiHeYi login");
		// Passing this means LittleSDK delivers the login outcome through result().
		LittleSDK.login(activity,isLandScape,this);							
	}
	@Override
	public void result(String result) {
		// A null or empty response is reported as a login failure with code "-3".
		if(result != null && result.length() > 0){
            try {
                // getString throws JSONException when any of the eight keys is missing, which
                // turns into the "-3" failure below; fields read before the missing key keep their
                // new values.
                JSONObject obj = new JSONObject(result);
                user_id = obj.getString("user_id");
                Account = obj.getString("Account");
                PlatformID = obj.getString("PlatformID");
                apkId = obj.getString("apkId");
                Password = obj.getString("Password");
                Token = obj.getString("Token");
                AccountName = obj.getString("AccountName");
                Json = obj.getString("Json");
                Log.d("kxd", "user_id = " + user_id);
                Log.d("kxd", "Account = " + Account);
                Log.d("kxd", "PlatformID = " + PlatformID);
                Log.d("kxd", "Password = ***");
                Log.d("kxd", "apkId = " + apkId);
                Log.d("kxd", "AccountName = " + AccountName);
                Log.d("kxd", "Token = ***");
                Log.d("kxd", "Json = " + Json);
    			ChannelUserInfo userInfo = new ChannelUserInfo();
    			// The device id is a fixed marker, the channel token is the nested Json string,
    			// and user_id serves as both user id and username.
    			userInfo.setChannel_deviceid("ShiHeYisdk");
    			userInfo.setChannel_token(Json);
    			userInfo.setChannel_userid(user_id);
    			userInfo.setChannel_username(user_id);
    			lcb.onLoginSuccess(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                lcb.onLoginFailed("-3", "channel ShiHeYisdk login failed", "-3");
            }

		}else{
			lcb.onLoginFailed("-3", "channel ShiHeYisdk login failed", "-3");
		}					
	}
	
	/**
	 * No-op; the logout callback is never invoked.
	 */
	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {// 切换帐号

	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) {// 渠道注销
		Log.d("kxd", "do ShiHeYi logout");
		// Success is reported without calling LittleSDK, and the stored login fields are left as
		// they were.
		logoutcb.onLogoutSuccess("channel ShiHeYisdk logout");
	}

	@Override
	public void doChannelAppExit(OnAppExitCallBack exit) {//渠道退出

	}

	@Override
	public void doChannelShowGameCenter() {//渠道游戏中心
		
	}


	@Override
	public void doChannelShowFloat() {//渠道显示悬浮框
		Log.d("kxd", "do ShiHeYi ShowFloat");
	}

	@Override
	public void doChannelShowFloat(Activity activity) {
		
	}
	
	@Override
	public void doChannelHideFloat() {//渠道隐藏悬浮框
		Log.d("kxd", "do ShiHeYi HideFloat");
	}
	
	@Override
	public void doChannelPay(final JuHePayInfo payInfo,
			final OnPayCallBack pcb) {
		Log.d("kxd", "do ShiHeYi Pay");
		// The JuHe order id is sent both as the CP order id and as the extra field; account and
		// platform come from the last login.
		final ShiHeYiPayInfo info = new ShiHeYiPayInfo();
		info.setCpOrderId(payInfo.getJuHeOrderId());
		info.setExtra(payInfo.getJuHeOrderId());
		info.setAccount(Account);
		info.setPlatformId(PlatformID);
		info.setProductDesc(payInfo.getProductDesc());
		info.setProductId(payInfo.getProductId());
		info.setProductName(payInfo.getProductName());
		info.setProductPrice(payInfo.getProductPrice());
		info.setProductNumber(payInfo.getProductNumber());
		info.setRoleId(payInfo.getRoleId());
		info.setRoleLevel(payInfo.getRoleLevel());
		info.setRoleName(payInfo.getRoleName());
		info.setServerId(payInfo.getServerId());
		info.setServerName(payInfo.getServerName());
		// Both outcomes are passed through to the caller's callback unchanged.
		LittleSDK.startGooglePay(activity, info, new OnShyGooglePayCallBack() {
			
			@Override
			public void onPaySuccess(String msg) {
				pcb.onPaySuccess(msg);
			}
			
			@Override
			public void onPayFailed(String errorCode, String errorMsg,
					String errorExt) {
				pcb.onPayFailed(errorCode, errorMsg, errorExt);
			}
		});
	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData gameData, //渠道提交数据
			String dataType,final OnRoleLoginCallBack rlcb) {
		Log.d("kxd", "do ShiHeYi SubmitGameData " + dataType);
		this.gameData = gameData;
		// Role creation and level-up report success without contacting the channel; role login
		// triggers a channel second login. Any other dataType invokes no callback at all.
		if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {// 创建角色

			rlcb.onRoleLoginSuccess("succeed");
		} 
		else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {//角色升级

			rlcb.onRoleLoginSuccess("succeed");
		}
		else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {//角色登陆
			// Uses the credentials captured by result() plus the server id from the submitted game
			// data; before a login they are empty strings.
			LittleSDK.secondLogin(activity, AccountName, Password, PlatformID, gameData.getServerId(), new SecondLoginCallBack() {
				@Override
				public void success(String result) {
					rlcb.onRoleLoginSuccess(result);				
				}

				@Override
				public void fail(String result) {
					rlcb.onRoleLoginFailed(result);								
				}
			});
		}

	}
	/**
	 * The lifecycle hooks below do nothing for this channel.
	 */
	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}
	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {


	}
	@Override
	public void onNewIntent(Intent intent) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded, whatever its requestCode.
		LittleSDK.onresult(requestCode, resultCode, data);
		Log.d("kxd", "container onActivityResult");
	}

	public void launchMarket(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {

	}
	
}
