/*
 * Turns a Facebook login into an account login on the game server. onSuccess asks the Graph API
 * for the user's token_for_business and id while a progress dialog shows. doLoginAfterFB then
 * sends an encrypted Login request using token_for_business as both account and password. Status
 * "0000" reports the login to GGodSdkImp's login callback and finishes with 200. Any other status
 * calls registerAccountSenJia to create the account through CreateMember and, if that succeeds,
 * tries the login again. token_for_business, fbid and sAccountName carry data between these
 * asynchronous steps.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.common.ShyUtil;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.welveren.post.ShiHeYiWebAction;
import com.welveren.post.ShiHeYiWebResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ShyFacebookLoginCallback implements FacebookCallback<LoginResult> {
	
	private ContainerActivity _context = null;
	private AccessToken accessToken = null;
	private ProgressDialog progressDialog = null;
	private String token_for_business,fbid;
	private String sAccountName;
	/**
	 * The activity passed here owns the progress dialog and is the one finished after a successful
	 * login.
	 */
	protected ShyFacebookLoginCallback(ContainerActivity context) {
		_context = context;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError(FacebookException exception) {
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		this.accessToken = loginResult.getAccessToken();
		
		GraphRequest request = GraphRequest.newMeRequest(this.accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject user, GraphResponse response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// Only a non-null user continues. A missing token_for_business or id field throws,
				// is printed, and ends the flow.
				if (user != null) {
					try {
						token_for_business= user.getString("token_for_business");
						fbid = user.getString("id");
						doLoginAfterFB(token_for_business, token_for_business, ""+ShyConstants.PLATFORM_F);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Bundle parameters = new Bundle();
				// Only token_for_business is read from these fields; id is also read, since the
				// Graph API returns it for this request.
				parameters.putString("fields", "token_for_business, first_name, last_name");
				request.setParameters(parameters);
				request.executeAsync();
		
		if (_context != null) {
			// Indeterminate and not cancelable (the last argument is false), so it stays up until
			// onCompleted dismisses it.
			progressDialog = ProgressDialog.show(_context, "Loading...", "Please wait...", true, false);
		}
	}
	
	private void doLoginAfterFB(String username, String password, String platformID){
		sAccountName = username;
		try {
			JSONObject json = new JSONObject();
			json.put("Account", username);
			json.put("Password", password);
			json.put("PlatformID", platformID);
			String Data = ShyUtil.Encrypt(json.toString()); // 加密
			// ServerNo is the fixed text ZZZZ and EquipmentType is 1. IP comes from
			// ShyUtil.getLocalIpAddress, and APKID from the resource read by ShyConstants.init.
			String params = "GameID=" + ShyConstants.GAME_ID
					+ "&ServerNo=ZZZZ&Data=" + Data + "&EquipmentType=1" +
					"&IP="+ShyUtil.getLocalIpAddress()+"&APKID="+ShyConstants.APK_ID;
			ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL
					+ "Login", params, new ShiHeYiWebResult() {
				@Override
				public void result(String res) {
					// 填充返回数据
					try {
						JSONObject json = new JSONObject(res);
						if (json.getString("StatusCode").equals("0000")) {
							// user_id joins account and platform with "_", so Account "abc" and
							// PlatformID "2" give "abc_2". Json carries the whole raw reply
							// Base64-encoded, so the receiver sees every server field.
							String user_id = json.getString("Account") + "_" + json.getString("PlatformID");
							JSONObject callbackObj = new JSONObject();
							callbackObj.put("user_id", user_id);
							callbackObj.put("Account", json.getString("Account"));
							callbackObj.put("PlatformID",
									json.getString("PlatformID"));
							callbackObj.put("apkId", ShyConstants.APK_ID);
							callbackObj.put("Password", json.getString("Password"));
							callbackObj.put("Token", json.getString("Token"));
							callbackObj.put("AccountName", sAccountName);
							callbackObj.put("Json", Base64.encodeToString(res.getBytes(), Base64.DEFAULT));
							GGodSdkImp.instance().getLoginCallback().result(callbackObj.toString());
							_context.setResult(200);
							_context.finish();
						}else{
							// Registration uses an account text of token_for_business and the
							// Facebook id joined by ';', for example "t1;42", with
							// token_for_business as the password.
							String acc = token_for_business + ";" + fbid;
							registerAccountSenJia(acc, token_for_business, ""+ShyConstants.PLATFORM_F);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private void registerAccountSenJia(String username, String password, String platformID){
		try {
			JSONObject json = new JSONObject();
			json.put("Account", username); // 帳號
			json.put("Password", password); // 密碼
			json.put("PlatformID", platformID); // 平台
			String Data = ShyUtil.Encrypt(json.toString()); // 加密
			String params = "GameID=" + ShyConstants.GAME_ID
					+ "&Data=" + Data;
			ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL
					+ "CreateMember", params, new ShiHeYiWebResult() {
				@Override
				public void result(String res) {
					try {
						JSONObject json = new JSONObject(res);
						if (json.getString("StatusCode").equals("0000")) {
							// On success the login is retried with the password and platform that
							// the server returned; any other status or exception stops here with
							// no callback.
							doLoginAfterFB(token_for_business, json.getString("Password"), json.getString("PlatformID"));
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
