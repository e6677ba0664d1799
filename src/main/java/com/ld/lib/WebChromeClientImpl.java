/*
 * Handles page-level events for an X5WebView. It drives the view's loading dialog from load
 * progress, forwards warning, error and debug console messages to the Android log, and raises
 * storage quotas. It also shows native dialogs for JavaScript alert and confirm. The constructor
 * builds a Bugly CrashReport.WebViewInterface over the same view, which onProgressChanged hands to
 * CrashReport.setJavascriptMonitor.
 */
package com.ld.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;

public class WebChromeClientImpl extends WebChromeClient {
	private static String TAG = "WebViewClientImpl";
	
	X5WebView m_webview = null;
	private CrashReport.WebViewInterface m_webview_interface_for_bugly = null;
	
	public WebChromeClientImpl(X5WebView view) {
		m_webview = view;
		
		// Each method forwards to m_webview, so Bugly can read the URL, toggle JavaScript, load
		// URLs and add its own script interface without knowing the view class.
		m_webview_interface_for_bugly = new CrashReport.WebViewInterface() {  
			public String getUrl() {  
				return m_webview.getUrl();  
			}  
			public void setJavaScriptEnabled(boolean flag) {  
				WebSettings webSettings = m_webview.getSettings();  
				webSettings.setJavaScriptEnabled(flag);  
			}  
			public void loadUrl(String url) {  
				m_webview.loadUrl(url);  
			}  
			public void addJavascriptInterface(H5JavaScriptInterface jsInterface, String name) {  
				m_webview.addJavascriptInterface(jsInterface, name);  
			}  
			public CharSequence getContentDescription() {  
				return m_webview.getContentDescription();  
			}
		}; 
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {
		// Runs on every progress event, so the monitor is set again for each page that loads.
		CrashReport.setJavascriptMonitor(m_webview_interface_for_bugly,true);
		
		// A progress of 100 marks the load as finished and closes the dialog; lower values update
		// it.
		if(progress >= 100){
			m_webview.closeLoadingDialog();
		}else{
			m_webview.LoadingDialogChange(progress);
		}
		
		super.onProgressChanged(webView, progress);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		ConsoleMessage.MessageLevel msg_level = consoleMessage.messageLevel();
		
		// LOG and TIP messages are dropped; the rest are logged at error level with their source
		// and line.
		if(msg_level == ConsoleMessage.MessageLevel.WARNING || 
		   msg_level == ConsoleMessage.MessageLevel.ERROR || 
		   msg_level == ConsoleMessage.MessageLevel.DEBUG){
			String msg = String.format("[js console:%s][%s][line %d in %s]", msg_level.toString(),consoleMessage.message(),consoleMessage.lineNumber(),consoleMessage.sourceId());
			Log.e(TAG, msg);
		}
		
		// Returning true marks each message as handled.
		return true;
	}
	
    @Override
    public void onExceededDatabaseQuota (String url,String databaseIdentifier,long quota,long estimatedDatabaseSize,long totalQuota,WebStorage.QuotaUpdater quotaUpdater){
    	String msg = String.format("[onExceededDatabaseQuota][%s %s %d %d %d]", url,databaseIdentifier,quota,estimatedDatabaseSize,totalQuota);
		Log.e(TAG, msg);
		// Grants the size the page's database needs, so its operation goes on.
		quotaUpdater.updateQuota(estimatedDatabaseSize);
    }
 
    @Override
    public void onReachedMaxAppCacheSize (long requiredStorage,long quota,WebStorage.QuotaUpdater quotaUpdater){
    	String msg = String.format("[onReachedMaxAppCacheSize][%d %d]", requiredStorage,quota);
		// Grants twenty times the required size, so 1 MB needed raises the quota to 20 MB.
		quotaUpdater.updateQuota(20*requiredStorage);
		Log.e(TAG, msg);
    }
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult js_result) {		
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
		localBuilder.setTitle("提示");// 设置Title的内容
		localBuilder.setMessage(message);// 设置Content的内容
		localBuilder.setPositiveButton("确定", null);//设置“确定”按钮，不设置点击事件
		// The key listener consumes every key, Back included, and with setCancelable(false) the OK
		// button is the only way to close the dialog.
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog_interface, int key_code, KeyEvent event) 
					{
						Log.v(TAG, "onJsAlert keyCode:"+key_code+" event_action:"+event.getAction());
						return true;
					} 
				});
		localBuilder.setCancelable(false);
		localBuilder.create().show();// 创建对话框
 
		// The result is confirmed as soon as the dialog is shown, so page script goes on without
		// waiting for OK.
		js_result.confirm();
		return true;
	}

	@Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
		localBuilder.setTitle("提示");// 设置Title的内容
		localBuilder.setMessage(message);// 设置Content的内容
		localBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog_interface, int key_code)
			{
				result.confirm();
			}
		});
		localBuilder.setNeutralButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog_interface, int key_code)
			{
				result.cancel();
			}
		});
		// A cancel of the dialog reaches the page as a cancel, the same as the Cancel button.
		localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog_interface)
			{
				result.cancel();
			}
		});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog_interface, int key_code, KeyEvent event) 
					{
						Log.v(TAG, "onJsConfirm keyCode:"+key_code+" event_action:"+event.getAction());
						return true;
					} 
				});
		localBuilder.create().show();// 创建对话框
		
        // Returning true tells WebView the app shows the dialog itself; page script waits until a
        // button completes the result.
        return true;
    }
	
}
