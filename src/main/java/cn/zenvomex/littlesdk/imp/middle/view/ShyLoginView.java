/*
 * Drives a login screen hosted by a ContainerActivity: the constructor loads the layout, binds the
 * widgets, registers a Facebook login callback, fills the fields from the most recently saved
 * account and wires the click handlers. A login click checks the fields, shows a loading dialog
 * and calls doLogin, which sends encrypted credentials to the server's Login endpoint. On status
 * 0000 the account is saved, a JSON summary goes to the SDK's login callback and the activity
 * finishes. Saved accounts sit in the preferences file "name" as JSON values keyed by account;
 * showLastUser and showUsers read them back.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.common.ShyUtil;
import cn.zenvomex.littlesdk.imp.middle.data.ShyUserInfo;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.welveren.post.ShiHeYiWebAction;
import com.welveren.post.ShiHeYiWebResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
@SuppressLint("DefaultLocale") public class ShyLoginView implements IContainerView {
	
	/**
	 * Host activity; every view lookup, toast, dialog and sub-screen launch goes through it.
	 */
	private ContainerActivity activity;

	private SharedPreferences sp;
	private Editor editor;

	private EditText username;
	private EditText password;
	private Button kuaisuzhuce;
	private Button fbdenglu;
	private Button changePwd;
	private ImageView jiantou;
	private RelativeLayout pop;
	/**
	 * Saved accounts sorted newest login first; stays null when the preferences file is empty, and
	 * showUsers then does nothing.
	 */
	private List<ShyUserInfo> userList = null;
	/** Fb登陆回调 */
	private CallbackManager callbackManager;

	// 当前登录的账号
	private String sAccount;
	// 显示进度条
	private ShyLoadingDialog loadingDialog = null;

	public ShyLoginView(ContainerActivity activity, Bundle savedInstanceState) {
		this.activity = activity;

		/* 设置布局 */
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_login_main_port", "layout", activity.getPackageName()));

		// Same preferences file that saveAccount writes, so accounts from earlier logins show up
		// here.
		sp = activity.getSharedPreferences("name", Context.MODE_PRIVATE);
		editor = sp.edit();

		/* 实例化界面控件 */
		username = activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
		password = activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));
		kuaisuzhuce = activity.findViewById(activity.getResources().getIdentifier("kuaisuzhuce", "id", activity.getPackageName()));
		fbdenglu = activity.findViewById(activity.getResources().getIdentifier("fbdenglu", "id", activity.getPackageName()));
		changePwd = activity.findViewById(activity.getResources().getIdentifier("changePasswd", "id", activity.getPackageName()));
		jiantou = activity.findViewById(activity.getResources().getIdentifier("jiantou", "id", activity.getPackageName()));
		pop = activity.findViewById(activity.getResources().getIdentifier("pop", "id", activity.getPackageName()));
		
		/* Fb登录 */
		callbackManager = CallbackManager.Factory.create();
		// Facebook results reach this callback only when onResult hands the activity result to
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
				new ShyFacebookLoginCallback(activity));
		
		// Must run after username and password are bound, because it writes into them.
		showLastUser();

		// 登录
		Button login = activity.findViewById(activity.getResources().getIdentifier("login", "id", activity.getPackageName()));
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sUsername = username.getText().toString();
				String sPassword = password.getText().toString();

				// 判断用户名密码是否为空
				if (sUsername.length() == 0) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_no_account", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				} else if ("".equals(sPassword)) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_no_password", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog is dismissed by hideProgressBar in doLogin's response handler.
				showProgressBar();

				// 登录
				doLogin(sUsername, sPassword, String.valueOf(ShyConstants.PLATFORM_N));
			}
		});

		// 新用户注册
		kuaisuzhuce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putInt(ShyConstants.FUNCTION_CODE, ShyConstants.FUNC_CODE_REGISTER);

				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				// Request code 1; the sub-screen's result code comes back through onResult.
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});

		// Fb登录
		fbdenglu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outcome comes back as an activity result, which onResult forwards to
				// callbackManager and so to ShyFacebookLoginCallback.
				LoginManager.getInstance().logInWithReadPermissions(activity,
						Arrays.asList("public_profile"));
			}
		});

		// 找回密码
		changePwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Whatever is typed, possibly empty, is passed on under the key Account.
				String account = username.getText().toString();
				bundle.putString("Account", account);
				bundle.putInt(ShyConstants.FUNCTION_CODE, ShyConstants.FUNC_CODE_CHANGEPWD);

				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}

		});

		jiantou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showUsers();
			}

		});
	}

	// 将最近登录过的一条账号记录显示到输入框中，用户名和密码
	private void showLastUser() {
		
		if(sp.getAll()!=null){
			// Each value is expected to be the JSON written by saveAccount; an entry that fails to
			// parse is skipped after printing its stack trace.
			Map<String,String> map = (Map<String, String>) sp.getAll();
			if(!map.isEmpty()){
				userList = new ArrayList<ShyUserInfo>();
				for(Iterator<String> iter = map.keySet().iterator(); iter.hasNext();){
					String key = iter.next();
					String value = map.get(key);
					try {
						JSONObject jsonObject = new JSONObject(value);
						ShyUserInfo user = new ShyUserInfo();
						user.setUsername(jsonObject.getString("username"));
						user.setPassword(jsonObject.getString("password"));
						user.setLogintime(jsonObject.getLong("logintime"));
						userList.add(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// After sorting, index 0 is the newest login; login times 300, 500 and 400 end up
				// ordered 500, 400, 300.
				Collections.sort(userList, new order());
				for(int i=0;i<userList.size();i++){
					long time = userList.get(i).getLogintime();
					System.out.println("------------->" + time);
				}
				// Both fields are filled from the newest entry, and only when its username is
				// non-empty.
				String user = userList.get(0).getUsername();
				String pwd = userList.get(0).getPassword();
				if(!user.equals("") && user.length()>0){
						username.setText(user);
						password.setText(pwd);
				}
			}
		}
		else{
			username.setText("");
			password.setText("");
		}
	}

	/**
	 * Offers at most the three newest accounts, taken from the start of the sorted list in order.
	 */
	private void showUsers() {

		if (userList != null) {
			String[] usernames = null;
			switch (userList.size()) {
			case 0:
				return;
			case 1:
				usernames = new String[] { userList.get(0).getUsername() };
				break;
			case 2:
				usernames = new String[] { userList.get(0).getUsername(), userList.get(1).getUsername() };
				break;
			default:
				usernames = new String[] { userList.get(0).getUsername(), userList.get(1).getUsername(), userList.get(2).getUsername() };
				break;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("選擇帳號");

			builder.setItems(usernames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row's position, and it equals the index in userList
					// because the rows are the list's first entries in the same order.
					String user = userList.get(which).getUsername();
					String pwd = userList.get(which).getPassword();
					 if(!user.equals("") && user.length()>0){
							username.setText(user);
							password.setText(pwd);
					}
				}
			});
			builder.show();
		}
	}
	// 按登录时间从近到远排序
	private class order implements Comparator<ShyUserInfo>{

		@Override
		public int compare(ShyUserInfo lhs, ShyUserInfo rhs) {
			// Arguments are swapped so later login times sort first; Long.compare avoids the
			// overflow risk of subtracting two longs.
			return Long.compare(rhs.getLogintime(), lhs.getLogintime());
		}
		
	}


	// 将及密的账号密码发送到服务器验证
	private void doLogin(String account, String password, String sPlat) {

		try {
			// Kept in a field so the asynchronous response handler can save the account under the
			// name that was typed.
			sAccount = account;
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("Account", account);
			jsonSend.put("Password", password);
			jsonSend.put("PlatformID", sPlat);

			// Account, password and platform travel only inside this encrypted Data value;
			// ServerNo and EquipmentType are fixed.
			String sData = ShyUtil.Encrypt(jsonSend.toString());
			String sPost = "GameID=" + ShyConstants.GAME_ID + "&ServerNo=ZZZZ&Data="
					+ sData + "&EquipmentType=1&IP=" + ShyUtil.getLocalIpAddress()
					+ "&APKID=" + ShyConstants.APK_ID;

			// The reply arrives as a raw string in result.
			ShiHeYiWebAction.getInstance().doGetAction(
					ShyConstants.SERVER_URL + "Login", sPost,
					new ShiHeYiWebResult() {

						@Override
						public void result(String sRet) {

							// 请求完成隐藏进度条
							hideProgressBar();

							// A reply that is not JSON, or lacks a field read below, lands in the
							// catch, so nothing is saved and the screen stays open.
							try {
								JSONObject netReceive = new JSONObject(sRet);

								// 发送消息提醒用户
								Toast.makeText(activity,
										netReceive.getString("Message"),
										Toast.LENGTH_SHORT).show();

								// Only status 0000 counts as success; any other code leaves the
								// user here after the server's Message is shown.
								if (netReceive.getString("StatusCode").equals(
										"0000")) {

									// 缓存账号
									saveAccount(sAccount, netReceive.getString("Password"),netReceive.getString("PlatformID"));

									// user_id joins account and platform; account ab on platform 3
									// gives ab_3.
									String id = netReceive.getString("Account") + "_"
											+ netReceive.getString("PlatformID");
									JSONObject jsonReceive = new JSONObject();
									jsonReceive.put("user_id", id);
									jsonReceive.put("Account",
											netReceive.getString("Account"));
									jsonReceive.put("PlatformID",
											netReceive.getString("PlatformID"));
									jsonReceive.put("apkId",ShyConstants.APK_ID);
									jsonReceive.put("Password",netReceive.getString("Password"));
									jsonReceive.put("Token",
											netReceive.getString("Token"));
									jsonReceive.put("AccountName", username
											.getText().toString());
									// The whole server reply is passed along Base64-encoded, so
									// the receiver gets every field unchanged.
									jsonReceive.put("Json", getBase64(sRet));

									// 登录信息通知游戏方
									GGodSdkImp.instance()
											.getLoginCallback()
											.result(jsonReceive.toString());

									// 登陆成功
									activity.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Returns an empty string for null input or an encoding failure; NO_WRAP keeps the output on
	 * one line with no newline characters.
	 */
	public static String getBase64(String str) {  
	    String result = "";  
	    if (str != null) { 
	        try {  
	            result = new String(Base64.encode(str.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"); 
	        } catch (UnsupportedEncodingException e) {  
	           e.printStackTrace();  
	       }  
	   }  
	   return result;  
	}
	 
	 
	
	

	// 缓存用户名密码
	private void saveAccount(String account, String password, String platId) {
		// Keyed by account, so logging in again with the same account replaces its entry and
		// refreshes its logintime rather than adding a second one.
		SharedPreferences sp = activity.getSharedPreferences("name", Context.MODE_PRIVATE);
		Editor e = sp.edit();
		JSONObject json = new JSONObject();
		try {
			json.put("username", account);
			json.put("password",password);
			json.put("logintime", System.currentTimeMillis());
			e.putString(account, json.toString());
			// commit writes synchronously, so the entry is stored before the caller goes on to
			// finish the activity.
			e.commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/* 拦截返回键 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		
		// Consuming the back key keeps the user on this screen; it closes through activity.finish
		// after a successful login or result code 200.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/* 通过onResult传过来的键值进行不同跳转 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.d("kxd", "LoginView.java  resultCode = " + resultCode);
		
		// Result codes 100 and 200 are kept from the Facebook callback manager; every other code,
		// the Facebook login result among them, is forwarded.
		if (resultCode != 100
				&& resultCode != 200) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == 200) {
			activity.finish();
		}
		
		// Code 201 clears only the password field; the saved accounts are left as they are.
		if(resultCode == 201){
			password.setText("");
		}
		
	}

	@Override
	public boolean onBackPressed() {
		// Returning true, as onKeyDown does for the back key, keeps back presses from leaving the
		// login screen.
		return true;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResume() {

	}

	// 显示登录进度条
	private void showProgressBar() {
		// Created once and reused on every later login attempt; touches outside it do not cancel
		// it.
		if (null == loadingDialog) {
			loadingDialog = new ShyLoadingDialog(activity);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	// 隐藏登录界面的进度条
	private void hideProgressBar() {
		// Does nothing if no login attempt has created the dialog yet.
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}

}
