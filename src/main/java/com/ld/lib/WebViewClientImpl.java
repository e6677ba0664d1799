/*
 * Serves selected WebView requests from bundled assets instead of the network, and drives the
 * loading overlay and error page of its X5WebView. shouldInterceptRequest only acts on URLs that
 * contain "cdnfiles/" followed by a "?v=" query. Loader images are mapped to fixed files under
 * res/. Other paths are served from res/ only when VersionManger reports that path and version as
 * cached. createResponse opens the asset and picks a MIME type through GetMime, and any request it
 * cannot answer falls back to the default WebViewClient handling.
 */
package com.ld.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.HashMap;

public class WebViewClientImpl extends WebViewClient {

    private static  String TAG =  "WebViewClientImpl";

    Activity m_activity=null;
    X5WebView m_webview = null;
    /**
     * Built lazily on the first GetMime call; keys include the leading dot, matching what
     * createResponse extracts.
     */
    HashMap<String,String> m_mime_map=null;
    public WebViewClientImpl(Activity activity, X5WebView webview) {
        m_activity=activity;
        m_webview = webview;
    }

    private String GetMime(String ext)
    {
        if(m_mime_map==null) {
            m_mime_map = new HashMap<>();
            m_mime_map.put(".png", "image/png");
            m_mime_map.put(".jpg", "image/jpeg");
            m_mime_map.put(".gif", "image/gif");
            m_mime_map.put(".jpeg", "image/jpeg");
            m_mime_map.put(".mp3", "audio/mpeg");
            m_mime_map.put(".ldjs", "application/x-javascript");
            m_mime_map.put(".ldf", "application/octet-stream");
            m_mime_map.put(".js", "text/javascript");
            m_mime_map.put(".fnt", "text/json");
            m_mime_map.put(".json", "text/json");
            m_mime_map.put(".css", "text/css");
            m_mime_map.put(".html", "text/html");
        }

        // The lookup is case-sensitive, so ".PNG" or any unlisted extension is served as
        // application/octet-stream.
        return (m_mime_map.containsKey(ext) ? m_mime_map.get(ext):"application/octet-stream");
    }

    private WebResourceResponse createResponse(String file_path)
    {
        WebResourceResponse response = null;
        try{
            // Assets come from the main activity rather than m_activity; a missing asset throws,
            // the catch below swallows it, and null is returned so the caller falls back to the
            // network.
            InputStream is = LDActivity.getMainActivity().getAssets().open(file_path);
            if(is!=null) {
                // The extension starts at the last dot, e.g. "res/web/a.min.js" gives ".js"; with
                // no dot the index is -1, substring throws, and the catch yields null.
                int index = file_path.lastIndexOf(".");
                String ext = file_path.substring(index);
                String mime_str = GetMime(ext);
                // UTF-8 is declared for every type, binary ones included.
                response = new WebResourceResponse(mime_str, "UTF-8", is);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        Log.d(TAG,"shouldOverrideUrlLoading："+s);
        // Returning true after loading the URL here keeps every navigation inside this same
        // WebView.
        webView.loadUrl(s);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url){
        boolean is_cdnfiles_url = false;
        WebResourceResponse response = null;

        String[] paths = url.split("cdnfiles/",2);
        if(paths.length==2){
            String file_path = "";
            String version_str = "";
            String[] param = paths[1].split("\\?v=",2);
            if(param.length==2)
            {
                file_path = param[0];
                version_str = param[1];
                is_cdnfiles_url = true;
            }
            else{
                // URLs under cdnfiles/ without a version query skip local lookup and the
                // "nocached" log entirely.
                return super.shouldInterceptRequest(webView, url);
            }
            // 加载页图片由本地资源替换，不再查缓存
            boolean is_loader_res = false;
            if(file_path.startsWith("web/shell/loader/")) {
                 is_loader_res = true;
                 // The \d* allows numbered variants, so "web/shell/loader/bg_login3.jpg" is served
                 // from res/bg_login.jpg; the underscore keeps bg_login files from matching the
                 // plain bg pattern.
                 if (file_path.matches("web\\/shell\\/loader\\/bg_login\\d*\\.jpg")) {
                    response = createResponse("res/bg_login.jpg");
                 }
                 else if (file_path.matches("web\\/shell\\/loader\\/bg\\d*\\.jpg")) {
                    response = createResponse("res/bg.jpg");
                }
                else if (file_path.matches("web\\/shell\\/loader\\/loading\\d*\\.jpg")) {
                    response = createResponse("res/loading.jpg");
                } else if (file_path.matches("web\\/shell\\/loader\\/logo\\d*\\.png")) {
                    response = createResponse("res/logo.png");
                } else {
                    // Loader paths matching none of the four images are treated as ordinary files
                    // and go through the cache check below.
                    is_loader_res = false;
                }
            }
            if(!is_loader_res) {
                boolean is_cached = VersionManger.getInstance().IsFileCached(file_path, version_str);
                if (is_cached) {
                    // Cached files are looked up under the same relative path inside the res/
                    // asset folder.
                    response = createResponse("res/" + file_path);
                }
            }
        }
        // Null here also covers a cached or loader file whose asset failed to open, which is then
        // fetched normally.
        if(response==null){
            if(is_cdnfiles_url)
                Log.d(TAG,"shouldInterceptRequest nocached："+url);
            response = super.shouldInterceptRequest(webView, url);
        }

        return response;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Log.d(TAG,"onPageStarted："+s);
        // 显示进度条
        m_webview.showLoadingDialog();
    }

    @Override
    public void onPageFinished(WebView webView, String s) {

        super.onPageFinished(webView, s);
        Log.d(TAG,"onPageFinished："+s);
        // 关闭进度条
        m_webview.closeLoadingDialog();
    }

    @Override
    public void onReceivedError(WebView webView, int error_code, String description, String url) {
        super.onReceivedError(webView, error_code, description, url);
        Log.e(TAG,"onReceivedError"+error_code+"|"+description+"|"+url);
        // Every reported load error replaces the page with the error view; showErrorPage itself
        // ignores repeats.
        m_webview.showErrorPage();
    }
}
