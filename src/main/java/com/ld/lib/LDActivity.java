/*
 * Hosts the game in a full-screen WebView and passes Activity lifecycle events to SdkManager.
 * onCreate sets the window flags and stores the instance in a static field that PackageInfo's
 * constructor reads. It then shows a splash page and a spinning loading view, builds the WebView
 * controller and loads the entry page through enterGame. enterGame reads the download, platform
 * and manager URLs from PackageInfo and picks either the platform redirect page or a local shell
 * page. Each lifecycle callback calls super first and then the matching SdkManager method, and
 * back presses go to the SDK exit flow or to a local confirm dialog.
 */
package com.ld.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LDActivity extends Activity
{
	private static String					TAG					= "LDActivity";

	/**
	 * Set in onCreate and never cleared in this class, so it points at the most recently created
	 * instance and is null until the first onCreate runs.
	 */
	private static Activity					s_main_activity		= null;
	/**
	 * Returns the stored instance even when it is null and only logs an error, so callers such as
	 * the PackageInfo constructor must run after onCreate has assigned it.
	 */
	public static Activity getMainActivity()
    {
		if ( null == s_main_activity )
		{
			Log.e(TAG, "[LDActivity::getMainActivity Null]");
		}

		return s_main_activity;
    }

	private WebViewCtrl 					m_webview_ctrl = null;	

	/**
	 * Double-brace initialization builds an anonymous ArrayList subclass holding four runtime
	 * permissions, and onCreate requests all of them in one call.
	 */
	private List<String> permission_array = new ArrayList<String>()
    {{
        add( "android.permission.ACCESS_COARSE_LOCATION" );
        add( "android.permission.CAMERA" );
        add( "android.permission.READ_EXTERNAL_STORAGE" );
        add( "android.permission.READ_PHONE_STATE" );
    }};

	/**
	 * The layout flags let content draw behind the system bars and the hide flags remove them.
	 * IMMERSIVE_STICKY lets a swipe show the bars briefly without leaving the hidden state. The
	 * system can reset these flags, which is why onCreate, onResume and onWindowFocusChanged each
	 * call this again.
	 */
	private void hideVirtualButton()
	{
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		
		getWindow().getDecorView().setSystemUiVisibility( uiOptions );
	}


	/**
	 * Forwards every result to SdkManager after the framework call, whatever its request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.getInstance().onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SdkManager.getInstance().onNewIntent( intent );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		// requestWindowFeature must come before setContentView, or it throws. setContentView is
		// called later in this method, through initWebView.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		hideVirtualButton();
	    this.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.WHITE ) );

	    // This must come before the first PackageInfo.getInstance() call below. The PackageInfo
	    // constructor opens assets through getMainActivity(). If it ran with null, the exception
	    // would be caught and the singleton would keep an empty config for the rest of the
	    // process.
	    s_main_activity = this;		
		
	    // Crash reporting starts only when the configured download URL differs from one fixed URL.
	    // A missing URL_Download key gives "", which also enables it.
	    if( ! PackageInfo.getInstance().GetUrlDownload().equals( "http://dl.develop.studio.example" ) )
	    {
	    	Log.i( TAG, "init bugly crash report" );
	        initBugly( );
	    }

		// SplashPage receives the PublishInfoTime config value as a float, which is 0 when the key
		// is missing or is not a number.
		SplashPage splash_page = new SplashPage(
				this, PackageInfo.getInstance().GetPublishInfoTime() );
		
		splash_page.show();

		showLoadingImg();

		// The first page load starts here, inside initWebView, before initSdk and
		// SdkManager.onCreate run below.
		initWebView();
		Intent x5CoreLoadIntent = new Intent(this, X5CorePreLoadIS.class );
		startService( x5CoreLoadIntent );

		initSdk( );		
		SdkManager.getInstance().onCreate( savedInstanceState );		
		// All four permissions are requested together with request code 0, after the SDK has
		// received onCreate.
		requestPermissions( permission_array.toArray( new String[0] ), 0 );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// m_webview_ctrl is assigned only in onWebViewPreLoadFinish, so it stays null if onCreate
		// stopped before that point; in that case this branch only logs.
		if ( m_webview_ctrl != null )
		{
			m_webview_ctrl.destroy();
		}
		else
		{
			Log.e( TAG, "onDestroy: m_webview_ctrl is null" );
		}

		SdkManager.getInstance().onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		SdkManager.getInstance().onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		SdkManager.getInstance().onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		SdkManager.getInstance().onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		SdkManager.getInstance().onRestart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		hideVirtualButton();
		SdkManager.getInstance().onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Hides the system bars again whenever the window gets focus back, for example after a
		// dialog closes.
		if (hasFocus)
		{
			hideVirtualButton();
		}
	}

	/**
	 * Goes straight to onWebViewPreLoadFinish, so the layout and the first page load both happen
	 * synchronously inside onCreate.
	 */
	private void initWebView()
	{
		onWebViewPreLoadFinish();
	}

	/**
	 * Adds a centered vertical layout to the window's content frame. It holds a loading image, at
	 * most 100 pixels each way, that spins about its center once per second without end, and below
	 * it an 18sp black caption.
	 */
	public void showLoadingImg()
	{
		LinearLayout linear_layout = new LinearLayout( this );
		linear_layout.setOrientation( LinearLayout.VERTICAL );
		linear_layout.setGravity( Gravity.CENTER );
		LinearLayout.LayoutParams linear_layout_params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		linear_layout_params.gravity = Gravity.CENTER;
		linear_layout.setLayoutParams( linear_layout_params );
		( ( ViewGroup ) this.findViewById( android.R.id.content ) ).addView( linear_layout );

		ImageView img_view = new ImageView( this );
		img_view.setImageResource( R.drawable.loading );
		img_view.setAdjustViewBounds( true );
		img_view.setMaxHeight( 100 );
		img_view.setMaxWidth( 100 );
		linear_layout.addView( img_view );		

		RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount( Animation.INFINITE );
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		img_view.setAnimation(animation);		

		TextView text_view = new TextView( this );
		text_view.setText( "加载中..." );
		text_view.setTextSize( 18 );
		text_view.setTextColor( Color.BLACK );
		text_view.setGravity( Gravity.CENTER );
		linear_layout.addView( text_view );
	}

	/**
	 * The WebView from the inflated layout is wrapped in WebViewCtrl before enterGame is called,
	 * because enterGame loads through m_webview_ctrl and needs it non-null.
	 */
	private void onWebViewPreLoadFinish()
	{		
		setContentView( R.layout.ld_x5webview );

		WebView webView = findViewById(R.id.ld_x5webview);
		m_webview_ctrl = new WebViewCtrl( this, webView );
		enterGame();		
	}

	protected void initSdk()
	{
	}
	/**
	 * Loads the entry page with empty user_name, time, ticket and ext_json.
	 */
	public void enterGame()
	{		
		enterGame( "", "", "", "" );
	}
	/**
	 * Each value is appended as given, so a value that needs escaping must arrive already encoded,
	 * as Ret_Login does for ext_json.
	 */
	public void enterGame( String user_name, String time, String ticket, String ext_json )
	{
		String url_download = PackageInfo.getInstance().GetUrlDownload();
		String url_plat = PackageInfo.getInstance().GetUrlPlat();
		String url_manager = PackageInfo.getInstance().GetUrlManager();
		String plat_type = PackageInfo.getInstance().GetPlatformName();
		String plat_sub_id = PackageInfo.getInstance().GetPlatformSubID();
		String sdk_name = PackageInfo.getInstance().GetPlatformSDKName();		
		
		// With URL_Plat "P" and Platform "T" the target is "P/sdk_android/T/redirect.php" plus the
		// query below. The rnd parameter adds Math.random() so that every load gets a different
		// URL.
		String url = url_plat + "/sdk_android/" + plat_type+"/redirect.php";
		String param = "?url_d="+url_download
							+"&url_p="+url_plat
							+"&url_m="+url_manager
							+"&plat_type="+plat_type
							+"&plat_sub_id="+plat_sub_id
							+"&sdk_t=android"
							+"&sdk_name="+sdk_name
							+"&user_name="+user_name
							+"&time="+time
							+"&ticket="+ticket
							+"&ext_json="+ext_json
							+"&rnd="+Math.random();
		
		// local shell page for internal hosts
		if( ( url_download.endsWith("studio.example") && url_plat.endsWith("studio.example") && url_manager.endsWith("studio.example") )
				|| ( url_download.endsWith("-dlcenter-cdn.example")
				&& url_plat.endsWith("-dlcenter-cdn.example") 
				&& url_manager.endsWith("-dlcenter-cdn.example") ) )
		{
			// The local shell page replaces the redirect page only when all three URLs end in the
			// same internal suffix. In that case it gets sdk_t=h5 and empty login fields, whatever
			// values were passed in.
			url = url_download+"/cdnfiles/web/shell/index_local/";
			param = "?url_d="+url_download+"&url_p="+url_plat+"&url_m="+url_manager
								+"&plat_type="+plat_type+"&plat_sub_id="+plat_sub_id+"&sdk_t=h5"
								+"&sdk_name="+sdk_name
								+"&user_name="+""
								+"&time="+""
								+"&ticket="+""
								+"&ext_json="+""
								+"&rnd="+Math.random();
		}

		// No separator is added because param already begins with '?'.
		m_webview_ctrl.loadUrl( url+param );
	}

	/**
	 * 重启应用
	 * */
	public void restart()
	{
	    // Starts the app's own launcher intent. FLAG_ACTIVITY_CLEAR_TOP brings an existing
	    // instance of that activity forward and finishes the activities above it in the task.
	    Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
	    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	    startActivity( intent );
	}

	private void initBugly( )
    {
        // The crash callback attaches an x5crashInfo key with an empty value, plus the bytes of a
        // fixed text as extra data. If UTF-8 encoding throws, no extra data is returned.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy( this );
        // 设置崩溃回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback()
        {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack)
            {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("x5crashInfo", "");
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                try
                {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e)
                {
                    return null;
                }
            }
        });
        // 初始化 Bugly
        CrashReport.initCrashReport( this, "YOUR_BUGLY_APP_ID", false, strategy );
	}

	@Override
	public void onBackPressed()
	{
		// When SdkManager reports that it handles exit, the press goes to its onGameExit;
		// otherwise a local confirm dialog is built and shown.
		if( SdkManager.getInstance().IsSetGameExit() )
		{
			SdkManager.getInstance().onGameExit();
		}
		else
		{
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder( this );
			dialog_builder.setTitle( "提示" );
			dialog_builder.setTitle( "退出遊戲" );
			dialog_builder.setMessage( "你確定要退出遊戲嗎?" );
			dialog_builder.setPositiveButton( "確定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialogInterface, int i )
				{
					// Confirming finishes the activity and then kills the process and calls
					// System.exit, so later callbacks such as onDestroy may not get to run.
					LDActivity.this.finish();
					android.os.Process.killProcess( android.os.Process.myPid() );
					System.exit( 0 );
				}
			});

			dialog_builder.setNegativeButton( "取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialogInterface, int i )
				{
					dialogInterface.dismiss();
				}
			});

			dialog_builder.show();
		}
	}
}
