/*
 * Loads a table of bundled file versions from res/_version.json, then overlays values from
 * res/js_md5.json. It answers whether a file path matches a given version string. Both assets are
 * read in the private constructor, which runs once through getInstance. Any failure is logged and
 * keeps whatever entries were added before it.
 */
package com.ld.lib;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionManger{
	private static String TAG = "VersionManger";
	private static VersionManger instance = null;
	/**
	 * Maps each file path to its fields v, s, l and m; m is replaced by the js_md5.json value
	 * where one exists.
	 */
	private HashMap<String, HashMap<String,String>> m_version_map = new HashMap<String, HashMap<String,String>>();
	
	private VersionManger(){
		try {

			// 加载 _version.json 文件
			InputStream is = LDActivity.getMainActivity().getAssets().open("res/_version.json");
			int is_len = is.available();
			byte[] is_buff = new byte[is_len];
			is.read(is_buff);
			is.close();
					
			String version_json_str = new String(is_buff, "utf-8");
			JSONObject version_json_obj = new JSONObject(version_json_str);
			JSONObject files_json = version_json_obj.getJSONObject("files");
			Iterator<String> it = files_json.keys();
			while (it.hasNext()) {// 遍历JSONObject
				String key = it.next();
				JSONObject file_json = files_json.getJSONObject(key);
				HashMap<String,String> tmp_map = new HashMap<String,String>();
			    String v  = file_json.getString("v");
			    String s = file_json.getString("s");
			    String l = file_json.getString("l");
			    String m = file_json.getString("m");
			    tmp_map.put("v",v);
			    tmp_map.put("s",s);
			    tmp_map.put("l",l);
			    tmp_map.put("m",m);
			    m_version_map.put(key,tmp_map);
			}	
			
			// 加载校验数据 js_md5.json 文件
			InputStream js_md5_is = LDActivity.getMainActivity().getAssets().open("res/js_md5.json");
			int js_md5_is_len = js_md5_is.available();
			byte[] js_md5_is_buff = new byte[js_md5_is_len];
			js_md5_is.read(js_md5_is_buff);
			js_md5_is.close();
					
			String js_md5_json_str = new String(js_md5_is_buff, "utf-8");
			JSONArray json_array = new JSONArray(js_md5_json_str);			
			for(int i = 0; i < json_array.length(); i++){
				String info = (String) json_array.get(i);
				// Each entry is "path|value", split at the first bar only; "main.js|a1b2" sets the
				// m field of "web/main.js". A path absent from files throws here, which stops
				// loading the entries after it.
				String [] param = info.split("\\|", 2);
				String tmp_key = "web/" + param[0];
				String tmp_value = param[1];
				HashMap<String,String> tmp_map = m_version_map.get(tmp_key);
				tmp_map.put("m", tmp_value);
				m_version_map.put(tmp_key, tmp_map);
			}
		} catch (Exception e) {
			Log.i(TAG, "VersionManger Load version.ldf fail.");
		}
	}
	
	public static VersionManger getInstance(){
		if(instance == null){
			instance = new VersionManger();
		}
		
		return instance;
	}
	
	// 文件的 v 或 m 与 version 相同时视为已缓存
	synchronized boolean IsFileCached(String file_path, String version){
		// Example: with v "12" and m "a1b2", both "12" and "a1b2" count as cached while "13" does
		// not; a path not in the table is never cached.
		boolean is_cached = false;
		if(m_version_map.containsKey(file_path)){
			HashMap<String,String> tmp_map = m_version_map.get(file_path);			
			if(tmp_map.get("v").equals(version)){
				is_cached = true;
			} else if(tmp_map.get("m").equals(version)) {
				is_cached = true;
			} else {
				is_cached = false;
			}
		}		
		
		return is_cached;		
	}
	
}
