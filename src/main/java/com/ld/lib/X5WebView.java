/*
 * WebView subclass that, when inflated from a layout, installs its chrome and view clients and
 * configures JavaScript, storage and cache settings. It wraps WebViewProgressBarUtil as a loading
 * overlay and manages an error view inserted into the ld_x5webview_layout container.
 * m_is_show_error_page prevents inserting the error view twice, and tapping that view reloads the
 * page and hides it.
 */
package com.ld.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class X5WebView extends WebView {

    public final String TAG = X5WebView.class.getSimpleName();

    private Context m_context=null;
    private Activity m_activity = null;
    private WebViewClientImpl m_webview_client = null;
    private WebChromeClientImpl m_webchrome_client = null;
    private boolean m_is_show_error_page  = false;
    private View m_error_view = null;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initX5WebView(context);
    }

    private void initX5WebView(Context context){
        m_context = context;
        // The cast requires an Activity context and throws ClassCastException otherwise.
        m_activity = (Activity)context;

        setBackgroundColor(Color.BLACK);
        m_webchrome_client = new WebChromeClientImpl(this);
        // m_activity is already set here, which WebViewClientImpl keeps for its callbacks.
        m_webview_client = new WebViewClientImpl(m_activity,this);

        setWebChromeClient(m_webchrome_client);
        setWebViewClient(m_webview_client);
        initSetting();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initSetting(){
        WebSettings webSetting = this.getSettings();
        //支持JavaScript
        webSetting.setJavaScriptEnabled(true);
        //允许JavaScript自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许访问文件
        webSetting.setAllowFileAccess(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持缩放
        webSetting.setSupportZoom(false);
        //支持内置控制器
        webSetting.setBuiltInZoomControls(true);
        //设置WebView的屏幕现实方式
        webSetting.setUseWideViewPort(true);
        //支持多窗口
        webSetting.setSupportMultipleWindows(true);
        //启用支持应用缓冲
        webSetting.setAppCacheEnabled(true);
        //设置缓存最大
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //默认缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // This is static and applies to every WebView in the process; only debuggable builds enable it.
        setWebContentsDebuggingEnabled((m_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //开启DOM缓存
        webSetting.setDomStorageEnabled(true);
        //开启数据库缓存
        webSetting.setDatabaseEnabled(true);
        //开启定位
        webSetting.setGeolocationEnabled(true);
    }

    //////////////////////////////////////////////////////loading页面相关/////////////////////////////////

    public void showLoadingDialog(){

        WebViewProgressBarUtil.showProgressBar(m_activity);
        // Each page start resets the text to "正在进入0%".
        WebViewProgressBarUtil.setProgressChange("正在进入",0);
    }

    public void LoadingDialogChange(int progress){
        WebViewProgressBarUtil.setProgressChange("正在进入", progress);
    }

    public void closeLoadingDialog() {
        WebViewProgressBarUtil.hideProgressBar(m_activity);
    }

    private void createErrorView(){
        if(m_error_view==null) {
            // Inflated once and reused on every later showErrorPage.
            m_error_view = inflate(m_context, R.layout.ld_x5webview_error, null);
            m_error_view.setOnClickListener(null);
            RelativeLayout layout = m_error_view.findViewById(R.id.ld_x5webview_error);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reload starts before the error view is removed, and the flag is cleared
                    // so later errors can show it again.
                    reload();
                    hideErrorPage();
                }
            });
        }
    }

    public void showErrorPage(){
        try {
            if (!m_is_show_error_page) {
                //移除其他页面，只保留最后一个页面
                LinearLayout webview_layout = m_activity.findViewById(R.id.ld_x5webview_layout);
                // Children are removed from the front until only the last one remains, then the
                // error view is inserted before it at index 0.
                while (webview_layout.getChildCount() > 1)
                    webview_layout.removeViewAt(0);

                createErrorView();
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                webview_layout.addView(m_error_view, 0, layout_params);
                m_is_show_error_page = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void hideErrorPage(){
        try {
            LinearLayout webview_layout = m_activity.findViewById(R.id.ld_x5webview_layout);
            // Removing a view that is not a child does nothing, so calling this while no error is
            // shown only resets the flag.
            webview_layout.removeView(m_error_view);
            m_is_show_error_page = false;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
