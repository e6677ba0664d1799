/*
 * Loads key/value settings once from the asset res/pack_cnf.json into a lazily created singleton.
 * It serves them to Java callers and, after exportToJS, to page JavaScript under the name
 * N_PackageInfo. Every getter reads through GetConfig, which returns "" for a missing key, and
 * GetPlatformSubID tries SdkManager first. The constructor needs LDActivity's main activity to be
 * set already.
 */
package com.ld.lib;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PackageInfo
{
	private static PackageInfo instance = null;
	public static PackageInfo getInstance()
	{
		if( instance == null ) instance = new PackageInfo();
		return instance;	
	}
	
	public void exportToJS( WebViewCtrl ctrl, WebView webview )
	{
		webview.addJavascriptInterface( this, "N_PackageInfo" );
	}

	private HashMap<String, String> m_config_map = new HashMap<>();

	/**
	 * Reads the whole asset into a single buffer sized by available() and decodes it as UTF-8.
	 * Each top-level key is stored through getString, so numbers are kept as their string form.
	 * Any exception is printed and leaves the map holding only the keys stored before it.
	 */
	private PackageInfo()
	{
		try
		{
			InputStream is = LDActivity.getMainActivity().getAssets().open( "res/pack_cnf.json" );
			int file_len = is.available();
			byte[] buffer = new byte[file_len];
			is.read(buffer);
			is.close();
			String json_str = new String(buffer, "utf-8");
			JSONObject json_map = new JSONObject(json_str);
			Iterator<String> iterator = json_map.keys();
			while( iterator.hasNext() )
			{
			    String tmp_key = iterator.next();
			    String tmp_value = json_map.getString( tmp_key );
			    m_config_map.put(tmp_key, tmp_value);
			}			
		}
		catch( Exception e )
		{
			e.printStackTrace();			
		}		
	}

	/**
	 * Synchronized because JavaScript bridge calls arrive on a WebView thread, while Java code
	 * calls from the main thread.
	 */
	@JavascriptInterface
	public synchronized String GetConfig( String key )
	{
		String ret = "";
		if( m_config_map.containsKey( key ) ) ret = m_config_map.get( key );
		return ret;
	}
		
	@JavascriptInterface
	synchronized public String GetUrlDownload() { return GetConfig("URL_Download"); }	
	@JavascriptInterface
	synchronized public String GetUrlPlat() { return GetConfig("URL_Plat"); }
	@JavascriptInterface
	synchronized public String GetUrlManager() { return GetConfig("URL_Manager"); }
	@JavascriptInterface
	synchronized public String GetPlatformName() { return GetConfig("Platform"); }
	@JavascriptInterface
	synchronized public String GetPlatformSubID() {
		// SDK-provided value takes precedence over the packaged config
		String sub_id = SdkManager.getInstance().GetInfo( "Platform_Sub_ID" );
		if( sub_id.isEmpty() ) sub_id = GetConfig( "Platform_Sub_ID" );
		return sub_id;
	};
	@JavascriptInterface
	synchronized public String GetPlatformSDKName() { return GetConfig("SDK_Name"); }
	@JavascriptInterface
	synchronized public float GetPublishInfoTime()
	{
		// For example, "1.5" gives 1.5f. A missing key ("") or a value that is not a number gives 0.
		String dp_str = GetConfig("PublishInfoTime");
		float dp_time = 0;
		try
		{
			dp_time = Float.valueOf( dp_str );
		}
		catch( NumberFormatException e )
		{
			e.printStackTrace();
		}
		return dp_time;
	}
	@JavascriptInterface
	synchronized public String GetPublishInfoStr()
	{
		String info_str = GetConfig("PublishInfoStr");
		return info_str;
	}
}
