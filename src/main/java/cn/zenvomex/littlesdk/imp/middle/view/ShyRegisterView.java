/*
 * Provides an account-registration screen hosted by a ContainerActivity. The constructor inflates
 * the layout, binds three input fields and asks the server for a random account to pre-fill them.
 * The register button validates the input, then sends an encrypted CreateMember request. On
 * success the account is saved locally alongside a screenshot, a Login request follows, and its
 * result goes to the SDK login callback before the activity finishes with 200. A single lazily
 * built loading dialog is shown before each request and dismissed in the network callbacks.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ShyRegisterView implements IContainerView {
	/**
	 * The account, password and confirm-password fields, bound once in the constructor and read by
	 * the click handler and the network callbacks.
	 */
	private EditText username;
	private EditText password;
	private EditText second;
	private String sAccount;
	private ContainerActivity activity;
	/**
	 * Created on first show and reused afterwards, so show and hide calls from different requests
	 * act on the same dialog.
	 */
	private ShyLoadingDialog loadingDialog = null;

	public ShyRegisterView(ContainerActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// Layout and view ids are resolved by resource name at runtime, so renaming a resource
		// makes getIdentifier return 0 and the lookup fail.
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_register_land", "layout", activity.getPackageName()));
		username = activity.findViewById(activity.getResources().getIdentifier("register_edit_user", "id", activity.getPackageName()));
		// The IME "next" action moves focus to the password field and returns true to consume the
		// action; password is only assigned below, but before any key event can reach this
		// listener.
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					password.requestFocus();
					flag = true;
				}
				return flag;
			}
		});
		password = activity.findViewById(activity.getResources().getIdentifier("register_edit_pwd", "id", activity.getPackageName()));
		// Same chaining to the confirm field, which is bound on the next statement.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					second.requestFocus();
					flag = true;
				}
				return flag;
			}
		});
		second = activity.findViewById(activity.getResources().getIdentifier("register_edit_second", "id", activity.getPackageName()));
		// Runs after all three fields are bound, because its callback writes into them; it also
		// raises the loading dialog.
		getRandomAccount();
		Button register = activity.findViewById(activity.getResources().getIdentifier("register", "id", activity.getPackageName()));
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = ShyRegisterView.this.username.getText().toString();
				String password = ShyRegisterView.this.password.getText().toString();
				String secondpassword = ShyRegisterView.this.second.getText().toString();
				// Checks run in order: emptiness, confirmation match, length, then
				// ShyUtil.matches; the first failure shows its toast and stops, e.g. "abc12"
				// passes the first checks but fails the length check.
				if (username.length() == 0) {
					Toast.makeText(activity, "賬號不能為空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() == 0) {
					Toast.makeText(activity, "密碼不能為空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!password.equals(secondpassword)) {
					Toast.makeText(activity, "確認密碼與密碼不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both lengths must lie in 6..20 inclusive.
				if (username.length() < 6 || username.length() > 20) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_username_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				} else if (password.length() < 6 || password.length() > 20) {
					Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_password_length_too_short", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Registration starts only when ShyUtil.matches accepts both the account and
					// the password.
					if (ShyUtil.matches(username) && ShyUtil.matches(password)) {
						startRegister();
					} else {
						Toast.makeText(activity, "帳號密碼必須為6-20為數字或字母", Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}
		});
		Button back = activity.findViewById(activity.getResources().getIdentifier("back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Result code 100 marks leaving via back, distinct from the 200 set after login.
				activity.setResult(100);
				activity.finish();
			}
		});
	}

	/**
	 * Rereads the fields rather than taking the validated values; the platform constant becomes a
	 * string through concatenation with "".
	 */
	private void startRegister() {
		showProgressBar();
		registerAccountSenJia(username.getText().toString(), password.getText().toString(), ShyConstants.PLATFORM_N + "");
	}

	/**
	 * Returns false for every back and key event, so this view adds no handling of its own.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Encodes the UTF-8 bytes with NO_WRAP so no line breaks appear; null input yields "", e.g.
	 * "ab" gives "YWI=".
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

	/**
	 * Sends a GET to RandomMember with no parameters and hands the raw reply to setRandomAccount.
	 */
	private void getRandomAccount() {
		showProgressBar();
		String para = "";
		ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL + "RandomMember", para, new ShiHeYiWebResult() {
			@Override
			public void result(String response) {
				setRandomAccount(response);
			}
		});
	}

	/**
	 * Serializes the credentials to JSON, encrypts them with ShyUtil.Encrypt and sends them with
	 * the game id to CreateMember.
	 */
	private void registerAccountSenJia(String account, String password, String platformId) {
		try {
			JSONObject json = new JSONObject();
			json.put("Account", account);
			json.put("Password", password);
			json.put("PlatformID", platformId);
			String data = ShyUtil.Encrypt(json.toString());
			String para = "GameID=" + ShyConstants.GAME_ID + "&Data=" + data;
			ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL + "CreateMember", para, new ShiHeYiWebResult() {
				@Override
				public void result(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// Status "0000" saves the account and starts the login; the dialog stays
						// up until the login callback hides it. Any other status hides it here,
						// and the server message is shown in both cases.
						if (json.getString("StatusCode").equals("0000")) {
							saveAccount(json.getString("Account"), json.getString("Password"), json.getString("PlatformID"));
							doLogin(json.getString("Account"), json.getString("Password"), json.getString("PlatformID"));
						} else {
							hideProgressBar();
						}
						Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						hideProgressBar();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the dialog first, so a null or unparsable reply still leaves the screen usable. The
	 * password also fills the confirm field so the match check passes untouched.
	 */
	private void setRandomAccount(String response) {
		hideProgressBar();
		if (response != null) {
			try {
				JSONObject res = new JSONObject(response);
				String account = res.getString("Account");
				String pass = res.getString("Password");
				if (username != null && password != null && second != null) {
					username.setText(account);
					password.setText(pass);
					second.setText(pass);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Captures the screen first, then stores a JSON record under the account name in the "name"
	 * preferences file. Registering the same account again overwrites the entry; commit writes
	 * synchronously.
	 */
	private void saveAccount(String account, String password, String platformId) {
		screenShot();
		SharedPreferences sp = activity.getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", account);
			obj.put("password", password);
			obj.put("logintime", System.currentTimeMillis());
			e.putString(account, obj.toString());
			e.commit();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the current window as a JPEG at quality 100 into DCIM/Camera under the external
	 * storage root, or under a fixed path when storage is not mounted. The file is named by the
	 * millisecond timestamp, and a media-scan broadcast lets the gallery list it.
	 */
	public void screenShot() {
		String SAVE_PIC_PATH = null;
		String SAVE_REAL_PATH = null;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			SAVE_PIC_PATH = "/mnt/sdcard";
		}
		SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera";
		// The drawing cache must be enabled before getDrawingCache returns the rendered bitmap.
		activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
		Bitmap screenBitmap = activity.getWindow().getDecorView().getDrawingCache();
		File folder = new File(SAVE_REAL_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(SAVE_REAL_PATH, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		activity.sendBroadcast(intent);
	}

	/**
	 * Sends the same encrypted credentials to Login with extra fields, including the local IP and
	 * APK id, and converts the reply into the login-callback payload.
	 */
	private void doLogin(String account, String password, String platformId) {
		sAccount = account;
		try {
			JSONObject json = new JSONObject();
			json.put("Account", account);
			json.put("Password", password);
			json.put("PlatformID", platformId);
			String data = ShyUtil.Encrypt(json.toString());
			String para = "GameID=" + ShyConstants.GAME_ID + "&ServerNo=ZZZZ" + "&Data=" + data + "&EquipmentType=1" + "&IP=" + ShyUtil.getLocalIpAddress() + "&APKID=" + ShyConstants.APK_ID;
			ShiHeYiWebAction.getInstance().doGetAction(ShyConstants.SERVER_URL + "Login", para, new ShiHeYiWebResult() {
				@Override
				public void result(String response) {
					hideProgressBar();
					try {
						JSONObject json = new JSONObject(response);
						// Joins account and platform, e.g. "abc123" and "5" give "abc123_5".
						String user_id = json.getString("Account") + "_" + json.getString("PlatformID");
						JSONObject callbackObj = new JSONObject();
						callbackObj.put("user_id", user_id);
						callbackObj.put("Account", json.getString("Account"));
						callbackObj.put("PlatformID", json.getString("PlatformID"));
						callbackObj.put("apkId", ShyConstants.APK_ID);
						callbackObj.put("Password", json.getString("Password"));
						callbackObj.put("Token", json.getString("Token"));
						// AccountName comes from the input field, not the server reply, while Json
						// carries the whole raw reply Base64-encoded.
						callbackObj.put("AccountName", username.getText().toString());
						callbackObj.put("Json", getBase64(response));
						GGodSdkImp.instance().getLoginCallback().result(callbackObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply delivers null to the callback; either way the activity
						// then finishes with 200.
						GGodSdkImp.instance().getLoginCallback().result(null);
					}
					activity.setResult(200);
					activity.finish();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guards against a second show while the dialog is already up; taps outside it do not dismiss
	 * it.
	 */
	private void showProgressBar() {
		if (loadingDialog == null) {
			loadingDialog = new ShyLoadingDialog(activity);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void hideProgressBar() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
