/*
 * Runs the password change screen inside a ContainerActivity and sends the change to the server.
 * The constructor inflates a layout, looks up views by resource name, and chains the keyboard Next
 * action through the fields. It validates input when the modify button is pressed. Valid input
 * shows the loading dialog and calls startModify; its callback hides the dialog and, on success,
 * finishes the activity with result code 201. The back button finishes with 100.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.common.ShyUtil;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import com.welveren.post.ShiHeYiWebAction;
import com.welveren.post.ShiHeYiWebResult;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShyChangePWDView implements IContainerView {

	@SuppressLint("NewApi")
	public ShyChangePWDView(final ContainerActivity activity,
			Bundle savedInstanceState) {
		this.activity = activity;
		// 設置視圖
		activity.setContentView(activity.getResources().getIdentifier(
				"zenvomex_changepwd", "layout", activity.getPackageName()));

		username = activity.findViewById(activity.getResources()
				.getIdentifier("changepwd_edit_user", "id",
						activity.getPackageName()));
		// The bundle must be non-null and may carry "Account", which prefills the account field.
		String info = savedInstanceState.getString("Account");
		Log.d("kxd", "info = " + info);
		username.setText(info);
		// The listener reads oldpwd only when Next is pressed, after the constructor has assigned
		// it further down, so the forward reference holds a view by then.
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					flag = true;
					oldpwd.requestFocus();
				}

				return flag;
			}
		});

		oldpwd = activity.findViewById(activity.getResources()
				.getIdentifier("changepwd_edit_oldpwd", "id",
						activity.getPackageName()));
		oldpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					flag = true;
					newpwd.requestFocus();
				}

				return flag;
			}
		});

		newpwd = activity.findViewById(activity.getResources()
				.getIdentifier("changepwd_edit_newpwd", "id",
						activity.getPackageName()));
		newpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					flag = true;
					newpwds.requestFocus();
				}

				return flag;
			}
		});
		
		// No editor listener is set on the confirmation field, so Next there keeps the keyboard's
		// default handling.
		newpwds = activity.findViewById(activity.getResources()
				.getIdentifier("changepwd_edit_newpwds", "id",
						activity.getPackageName()));

		Button modify = activity.findViewById(activity.getResources()
				.getIdentifier("modify", "id", activity.getPackageName()));
		modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username_text = username.getText().toString();
				String oldpwd_text = oldpwd.getText().toString();
				String newpwd_text = newpwd.getText().toString();
				String newpwds_text = newpwds.getText().toString();

				// Checks run in this order, and only the first failure is shown: empty account,
				// any empty password, new passwords differing, then account length outside 6 to
				// 20. For example, account "abc" with matching passwords reaches the length check.
				if (username_text.length() == 0) {
					Toast.makeText(activity, "賬號不能為空", Toast.LENGTH_SHORT).show();
				}
				else if (oldpwd_text.length() == 0 || newpwd_text.length() == 0 || newpwds_text.length() == 0 ) {
					Toast.makeText(activity, "密碼不能為空", Toast.LENGTH_SHORT)
							.show();
				}
				else if (!newpwd_text.equals(newpwds_text)) {
					Toast.makeText(activity, "確認密碼與密碼不壹致",
							Toast.LENGTH_SHORT).show();
				}
				else if (username_text.length() < 6 || username_text.length() > 20) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									activity.getResources().getIdentifier(
											"zenvomex_username_length_too_short",
											"string",
											activity.getPackageName())),
							Toast.LENGTH_SHORT).show();
				}
				else {
					showProgressBar();
					// PLATFORM_N becomes the text "1", marking a normal account rather than a
					// Facebook one.
					startModify(username_text, oldpwd_text, newpwd_text,""+ShyConstants.PLATFORM_N);
				}
			}
		}); 
		
		Button back = activity.findViewById(activity.getResources()
				.getIdentifier("back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(100);
				activity.finish();
			}
		});
	}

	private void startModify(final String username, String oldpwd,String newpwd,
			final String platformID) {
		try {
			// The account, old password, new password and platform are packed as JSON, encrypted
			// by ShyUtil.Encrypt and sent as Data beside the plain GameID to SERVER_URL +
			// "EditPassword".
			JSONObject json = new JSONObject();
			json.put("Account", username); //帳號
			json.put("Password", oldpwd); //密碼
			json.put("NewPassword", newpwd); //新密碼
			json.put("PlatformID", platformID); //平台
			
			String Data = ShyUtil.Encrypt(json.toString());	//加密
			
			String params = "GameID="+ShyConstants.GAME_ID+"&Data="+Data;
			
			ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL
					+ "EditPassword", params, new ShiHeYiWebResult() {
				@Override
				public void result(String re) {
					// The dialog is hidden before parsing, so it closes even when the reply is not
					// valid JSON.
					hideProgressBar();
					try {
						JSONObject json = new JSONObject(re);
						Log.d("kxd", "res = " + re);
						// "0000" means success: the screen finishes with result 201. The server's
						// Message is toasted for every parsed reply, success or not. If parsing
						// fails or a key is missing, the exception is printed and no toast
						// appears.
						if(json.getString("StatusCode").equals("0000")){
							activity.setResult(201);
							activity.finish();
						}
						
						Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ContainerActivity activity;
	private EditText username;
	private EditText oldpwd;
	private EditText newpwd;
	private EditText newpwds;

	private ShyLoadingDialog loadingDialog = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Message code 3 finishes the screen with result 200, then passes the message object's
			// text to the SDK login callback.
			case 3:
				activity.setResult(200);
				activity.finish();
				GGodSdkImp.instance().getLoginCallback()
						.result(msg.obj.toString());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Writes a JSON record of username, password and current login time into the private "name"
	 * preferences, keyed by username. The same username overwrites its earlier entry, and commit
	 * writes synchronously.
	 */
	private void saveAccount(String username, String password, String res) {

		SharedPreferences sp = activity
				.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", username);
			obj.put("password", password);
			obj.put("logintime", System.currentTimeMillis());

			e.putString(username, obj.toString());
			e.commit();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Creates the dialog once and reuses it. The isShowing check stops a second tap from showing
	 * it again, and touches outside cannot close it while the request runs.
	 */
	private void showProgressBar() {
		if (loadingDialog == null) {
			loadingDialog = new ShyLoadingDialog(activity);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	private void hideProgressBar() {
		if (loadingDialog != null)
			ShyLoadingDialog.dismissDialog(loadingDialog);
	}

	@Override
	public void onDestory() {
		
	}
}
