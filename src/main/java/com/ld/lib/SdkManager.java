/*
 * Bridges a web page running in a WebView to a native SDK implementation. InitWithSdkBase stores
 * the activity and the SdkBase and caches its identity strings. exportToJS stores the WebViewCtrl
 * and registers this object as N_SDKManager, so page script can read those strings with GetInfo
 * and request operations with InvokeByJS or ExInvokeByJS. Requests move to the UI thread and go to
 * SdkBase, and results return through window.N_onNativeCallback. They return at once, or later
 * when the SDK calls CallBackToGame for callbacks it stored through AddCallBackInfo.
 */
package com.ld.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkManager{
	private static String TAG = "SdkManager";
	private static SdkManager instance = null;
	private LDActivity m_activity = null;
	private SdkBase m_sdk_base = null;
	/**
	 * Filled by InitWithSdkBase and read by GetInfo; the keys are SDKName, SDKVersion, AppID,
	 * AppKey and Platform_Sub_ID.
	 */
	private HashMap<String,String> m_info_map = new HashMap<String,String>();
	private WebViewCtrl m_webview_ctrl = null;// 与网页交互对象
	/**
	 * Pending asynchronous callbacks keyed by method name; several requests for the same method
	 * queue in one list until CallBackToGame drains it.
	 */
	private HashMap<String,ArrayList<SdkBase.CallBackInfo>> m_callback_info_map = new HashMap<String,ArrayList<SdkBase.CallBackInfo>>();
	
	/**
	 * Lazily creates the shared instance on first use; the JS entry points reach Invoke and
	 * ExInvoke through it.
	 */
	public static SdkManager getInstance(){
		if(instance == null){
			instance = new SdkManager();
		}
		return instance;
	}
	
	public void InitWithSdkBase(LDActivity activity,SdkBase base){
		m_activity = activity;
		m_sdk_base = base;
		
		m_info_map.put("SDKName", m_sdk_base.GetSDKName());//SDKName 				: string 	: sdk名称
		m_info_map.put("SDKVersion", m_sdk_base.GetSDKVersion());//SDKVersion 	: string 	: sdk版本
		m_info_map.put("AppID", m_sdk_base.GetAppID());//AppID 					: string
		m_info_map.put("AppKey", m_sdk_base.GetAppKey());//AppKey 				: string
		// The platform sub ID is stored as its decimal string, so for example 3 becomes "3".
		m_info_map.put("Platform_Sub_ID", String.valueOf(m_sdk_base.GetPlatformSubID()));//Platform_Sub_ID 	: string
	}

	/**
	 * Each lifecycle forwarder does nothing until InitWithSdkBase has set the SdkBase, so the
	 * activity may call them earlier.
	 */
	public void onCreate(Bundle savedInstanceState){
		if(m_sdk_base != null){
			m_sdk_base.onCreate(savedInstanceState);
		}
	}

	public void onResume(){
		if(m_sdk_base != null){
			m_sdk_base.onResume();
		}
	}

	public void onPause(){
		if(m_sdk_base != null){
			m_sdk_base.onPause();
		}
	}
	
	public void onStart(){
		if(m_sdk_base != null){
			m_sdk_base.onStart();
		}
	}

	public void onStop(){
		if(m_sdk_base != null){
			m_sdk_base.onStop();
		}
	}
	
	public void onRestart(){
		if(m_sdk_base != null){
			m_sdk_base.onRestart();
		}
	}

	public void onDestroy(){
		if(m_sdk_base != null){
			m_sdk_base.onDestroy();
		}
	}

	public void onNewIntent(Intent data){
		if(m_sdk_base != null){
			m_sdk_base.onNewIntent(data);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(m_sdk_base != null){
			m_sdk_base.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// onGameExit 接口
	public boolean IsSetGameExit(){
		// Unlike the lifecycle forwarders, this method and onGameExit do not check for a missing
		// SdkBase, so InitWithSdkBase has to run before either is called.
		return m_sdk_base.IsSetGameExit();
	}

	public void onGameExit() {
		m_sdk_base.onGameExit();
	}
	
	// 通用接口
	public void AddCallBackInfo(String method_name,SdkBase.CallBackInfo callback_info){
		
		// Gets or creates the list for this method; the put below is needed when a new list was
		// created and just stores the same list again otherwise.
		ArrayList<SdkBase.CallBackInfo> method_callback_item_list = m_callback_info_map.get(method_name);
		if(method_callback_item_list == null){
			method_callback_item_list = new ArrayList<SdkBase.CallBackInfo>();
		}
		method_callback_item_list.add(callback_info);
		
		m_callback_info_map.put(method_name, method_callback_item_list);
		
	}
	
	//sdk层返回给 游戏的回调接口,在 sdk 内使用的
	//ret: 为了使用方便,统一为true/false,表示方法是否执行成功
	//若有返回参数,返回值放在基类为RetBase的call_back_ret_json中
	public void CallBackToGame(String method_name,boolean ret,SdkBase.RetBase ret_base) {
		// Removing the list makes each stored callback fire once: all requests waiting on this
		// method get the same ret and ret_base, and a later call finds nothing until new callbacks
		// are added.
		ArrayList<SdkBase.CallBackInfo> method_callback_item_list = m_callback_info_map.remove(method_name);
		if(method_callback_item_list != null){
			for(SdkBase.CallBackInfo callback_info : method_callback_item_list){
				callback_info.invoke_ret = ret;
				callback_info.call_back_ret_json = ret_base;
				DoCallBackToJS(callback_info);
			}
		}
	}
	
	//切换帐号回调,切换帐号需要切换游戏界面(调用游戏的enter_game方法)
	public void OnLogout(String new_user_name,String time,String ticket,String ext_json) {
		// Apart from a log entry the logout is ignored until exportToJS has set the controller;
		// otherwise the activity re-enters the game with the new account's data.
		if (m_webview_ctrl == null) {
			Log.e(TAG, "OnLogout: m_webview_ctrl not set");
		}else{
			m_activity.enterGame(new_user_name,time,ticket,ext_json);
		}
	}
	

	//设置网页控制对象并导出js接口
	public void exportToJS(WebViewCtrl ctrl, WebView view){
		// A second call is logged but still replaces the controller, so callbacks then go to the
		// newest one.
		if(m_webview_ctrl != null){
			Log.e(TAG, "exportToJS: m_webview_ctrl set repeat");
		}
		
		m_webview_ctrl = ctrl;
		
		// Page script sees this object as N_SDKManager; on API 17 and later only the
		// @JavascriptInterface methods can be called from it.
		view.addJavascriptInterface(this, "N_SDKManager");
		
	}
	
	//回调函数 
	private void DoCallBackToJS(SdkBase.CallBackInfo callback_info) {
		if (m_webview_ctrl == null) {
			Log.e(TAG, "DoCallBackToJS: m_webview_ctrl not set");
		}else{
			// A callback without a result object sends an empty string as the JSON argument.
			String ret_json_srt = "";
			if(callback_info.call_back_ret_json != null){
				ret_json_srt = callback_info.call_back_ret_json.ToJsonStr();
			}
			m_webview_ctrl.runJSMethod("window.N_onNativeCallback", callback_info.op_id,callback_info.method_name,callback_info.invoke_ret,ret_json_srt);
		}
	}

	// 与 网页交互 的接口
	// 注意注释，在网页js环境中调用
	@JavascriptInterface
	public synchronized String GetInfo(String info_name){
		String info_value = "";
		// An unknown name yields an empty string rather than null.
		if(!m_info_map.containsKey(info_name)){
			Log.e(TAG, "GetInfo: info_name ["+info_name+"] no found!");
		}else{
			info_value = m_info_map.get(info_name);
		}
		
		return info_value;
	}

	//op_id : int    					: webview操作的id，主要是用于回调
	//method_name : string  			: 方法名称
	//param_json : string				: 参数，json格式
	//special_callback_json_str : string	: 特殊回调参数，json格式
	// 内部调用，不在js环境内调用
	public void Invoke(int op_id,String method_name,String param_json,String special_callback_json_str){
		// The CallBackInfo carries op_id and method_name so the page can match the reply to its
		// request; with no SdkBase set the request is answered at once with invoke_ret false.
		SdkBase.CallBackInfo callback_info = new SdkBase.CallBackInfo(op_id,method_name);
		//判断
		if(m_sdk_base == null){
			Log.e(TAG, "Invoke: m_sdk_base not set");
			callback_info.invoke_ret = false;
			callback_info.call_back_ret_json = null;
			DoCallBackToJS(callback_info);
		}else{
			// An SdkBase method that returns false leaves the answer to a later CallBackToGame;
			// the unknown-method and bad-JSON branches keep this true and are answered
			// immediately.
			boolean is_callback_right_now = true;
			
			switch (method_name) {
			case "ShowUserLoginPanel" :
				is_callback_right_now = m_sdk_base.ShowUserLoginPanel(param_json,callback_info, special_callback_json_str);
				break;
			case "Logout"  :
				is_callback_right_now = m_sdk_base.Logout(param_json,callback_info, special_callback_json_str);
				break;
			case "Pay"     :{
					SdkBase.ParamPay param = new SdkBase.ParamPay();
					boolean ret = param.fromJsonStr(param_json);
					// Example: a Pay request whose param_json fails to parse never reaches
					// SdkBase; the flag is still true, so the page gets invoke_ret false straight
					// away.
					if(!ret){
						callback_info.invoke_ret = false;
						Log.e(TAG, "Invoke: Pay param_json is wrong");
						break;
					}
					is_callback_right_now = m_sdk_base.Pay(param_json,param,callback_info, special_callback_json_str);
					break;
				}
			case "StaticsReport" :{
					SdkBase.ParamStatics param = new SdkBase.ParamStatics();
					boolean ret = param.fromJsonStr(param_json);
					if(!ret){
						callback_info.invoke_ret = false;
						Log.e(TAG, "Invoke: StaticsReport param_json is wrong");
						break;
					}
					is_callback_right_now = m_sdk_base.StaticsReport(param_json, param,callback_info, special_callback_json_str);
					break;
				}
			case "PlatShare" :
				is_callback_right_now = m_sdk_base.PlatShare(param_json,callback_info, special_callback_json_str);
				break;
			case "UserComment"  :
				is_callback_right_now = m_sdk_base.UserComment(param_json,callback_info, special_callback_json_str);
				break;
			case "JoinFansTeam" :
				is_callback_right_now = m_sdk_base.JoinFansTeam(param_json,callback_info, special_callback_json_str);
				break;
			default :
				callback_info.invoke_ret = false;
				Log.e(TAG, "Invoke: method_name["+method_name+"] no found!");
				break;
			}
			
			if(is_callback_right_now){
				DoCallBackToJS(callback_info);
			}
		}
	}
	
	//op_id : int    					: webview操作的id，主要是用于回调
	//method_name : string  			: 方法名称
	//param_json : string				: 参数，json格式
	//special_callback_json_str : string	: 特殊回调参数，json格式
	// 内部调用，不在js环境内调用
	public void ExInvoke(int op_id,String method_name,String param_json,String special_callback_json_str){
		SdkBase.CallBackInfo callback_info = new SdkBase.CallBackInfo(op_id,method_name);
		//判断
		if(m_sdk_base == null){
			Log.e(TAG, "ExInvoke: m_sdk_base not set");
			callback_info.invoke_ret = false;
			callback_info.call_back_ret_json = null;
			DoCallBackToJS(callback_info);
		}else{
			// Unlike Invoke, any method name is passed straight to SdkBase, which decides both the
			// result and whether to answer now.
			boolean is_call_back_now = m_sdk_base.ExInvoke(method_name,param_json,callback_info, special_callback_json_str);

			if(is_call_back_now){
				DoCallBackToJS(callback_info);
			}
		}
	}
	
	@JavascriptInterface
	public void InvokeByJS(final int op_id,final String method_name,final String param_json,final String special_callback_json_str){
		// JavaScript interface calls arrive on a WebView background thread, so the request is
		// posted to the UI thread and this method returns to the page before the request runs.
		m_activity.runOnUiThread(new Runnable(){
			public void run(){	SdkManager.getInstance().Invoke(op_id,method_name,param_json,special_callback_json_str); }
		});
	}

	@JavascriptInterface
	public void ExInvokeByJS(final int op_id,final String method_name,final String param_json,final String special_callback_json_str){
		m_activity.runOnUiThread(new Runnable(){
			public void run(){	SdkManager.getInstance().ExInvoke(op_id,method_name,param_json,special_callback_json_str); }
		});
	}

}
