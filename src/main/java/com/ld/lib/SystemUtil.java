/*
 * Answers device, app and environment queries from Build, the package manager, the connectivity
 * service and /proc/meminfo. It uses the main activity captured when the instance is created.
 * getNetWorkState maps the active network onto the NETWORK_STATE constants, and getMemorySize
 * reports total RAM in megabytes.
 */
package com.ld.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemUtil{
	private static SystemUtil instance = null;
	/**
	 * Static, but assigned in the constructor, so it holds whichever activity
	 * LDActivity.getMainActivity returned when getInstance first ran.
	 */
	private static Activity m_activity = null;
	
	/**
	 * Values returned by getNetWorkState; NONE also covers any failure during the query.
	 */
	static int NETWORK_STATE_NONE = 0;
	static int NETWORK_STATE_WIFI = 1;
	static int NETWORK_STATE_MOBILE = 2;
	static int NETWORK_STATE_UNKNOW = 3;
	
	public static SystemUtil getInstance(){
		if(instance == null){
			instance = new SystemUtil();
		}
		
		return instance;
	}
	
	public SystemUtil(){
		m_activity = LDActivity.getMainActivity();
	}
	
	public String getSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public String getDeviceModel(){
		return Build.MODEL;
	}
	
	public String getRuntimePath(){
		return m_activity.getFilesDir().getAbsolutePath();
	}
	
	public String getInstallPath(){
		return m_activity.getApplicationInfo().sourceDir;
	}
	
	public String getProductName(){
		ApplicationInfo applicationInfo = m_activity.getApplicationInfo();		
		String product_name = applicationInfo.processName;
	    return product_name;
	}
	
	public String getAppName(){
		ApplicationInfo applicationInfo = m_activity.getApplicationInfo();		
		PackageManager pm = m_activity.getPackageManager();
		String app_name = (String)pm.getApplicationLabel(applicationInfo);	
		return app_name;
	}
	
	public String getPackageName(){
		ApplicationInfo applicationInfo = m_activity.getApplicationInfo();		
		String package_name = applicationInfo.packageName;
		return package_name;
	}

	public String getAppVersion(){
		ApplicationInfo applicationInfo = m_activity.getApplicationInfo();		
		String app_version = "";
		PackageManager pm = m_activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(m_activity.getPackageName(), 0);
			app_version = info.versionName;
		} catch (NameNotFoundException e) {
			// On NameNotFoundException the empty string is returned.
			e.printStackTrace();
		}
		return app_version;
	}

	public int getNetWorkState(){
		int network_state;

		try {
			ConnectivityManager manager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the exception that
			// follows lands in the catch and yields NETWORK_STATE_NONE.
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			int network_type = networkInfo.getType();

			switch (network_type) {
			case ConnectivityManager.TYPE_WIFI:
				network_state = NETWORK_STATE_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				network_state = NETWORK_STATE_MOBILE;
				break;
			default:
				network_state = NETWORK_STATE_UNKNOW;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			network_state = NETWORK_STATE_NONE;
		}
		
		return network_state;
	}
	
	public int getMemorySize(){
		int ram_size = 0;

		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// The first line has the form "MemTotal: 2048000 kB"; splitting on whitespace puts the
			// kilobyte count at index 1, and dividing by 1024 gives 2000 megabytes. Any failure
			// leaves 0.
			String firstLine = br.readLine().split("\\s+")[1];
			br.close();
			ram_size = (int)(Long.valueOf(firstLine)/1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ram_size;
	}
}
