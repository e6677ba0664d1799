/*
 * Wraps a WebView so Java code can call page JavaScript functions, after the constructor registers
 * the SdkManager and PackageInfo bridges on the view. runJSMethod turns a method name and
 * arguments into a "javascript:" URL and loads it.
 */
package com.ld.lib;

import android.util.Log;
import android.webkit.WebView;

import java.net.URLEncoder;

public class WebViewCtrl {
    private static String TAG = "WebViewCtrl";
    private  LDActivity m_activity = null;
    private WebView m_webview = null;

    public WebViewCtrl(LDActivity activity, WebView webview){
        m_activity = activity;
        m_webview = webview;
        SdkManager.getInstance().exportToJS(this,m_webview);
        PackageInfo.getInstance().exportToJS(this,m_webview);
    }
    public void destroy(){
        Log.i("WebViewCtrl","destroy");
        m_webview.destroy();
        // After destroy, loadUrl and runJSMethod throw NullPointerException because the field is
        // cleared.
        m_webview = null;
    }

    public void loadUrl(String url){
        m_webview.loadUrl(url);
    }

    /**
     * Example: runJSMethod("f", 1, "a b") loads "javascript:f('1','a+b')"; each argument is
     * URL-encoded via toString, so a null element throws.
     */
    public void runJSMethod(String method_name, Object...params){
        String params_format_str = "";
        Object[] new_param = null;
        if(params==null)
        {
            // Reached only when an explicit null array is passed; a call with no arguments gets an
            // empty array and also yields "javascript:f()".
            new_param = new Object[]{method_name};
        }
        else {
            new_param = new Object[params.length + 1];
            new_param[0] = method_name;
            for (int i = 0; i < params.length; ++i) {
                new_param[i + 1] = URLEncoder.encode(params[i].toString());
                if(!params_format_str.equals(""))
                    params_format_str += ",";
                params_format_str += "'%s'";
            }
        }
        // The method name is inserted unencoded, so it must be a valid JavaScript callee.
        String js_str = String.format("javascript:%s(" +params_format_str+")",new_param);

        Log.i(TAG,"runJSMethod: "+js_str);
        m_webview.loadUrl(js_str);
    }
}
