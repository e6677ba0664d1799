/*
 * Connects the shell's SDK calls to the ShiHeYi channel's JuHe container. Login, pay, statistics
 * report and logout each store the caller's CallBackInfo in SdkManager under its method name,
 * start the channel call with an anonymous callback, and return false. That callback later sends
 * success or failure back through CallBackToGame under the same name. App identity values come
 * from string resources looked up by name. Lifecycle events pass straight through to the
 * container, and onCreate starts channel init.
 */
package com.ld.p3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnRoleLoginCallBack;
import com.gartavia.container.JuHeSdkContainer_ShiHeYi;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.ld.lib.LDActivity;
import com.ld.lib.SdkBase;
import com.ld.lib.SdkManager;

/**
 * Joins the page's SDK calls to the JuHe container of the ShiHeYi channel. A call answered later
 * keeps its CallBackInfo in SdkManager and returns false.
 */
public class ShiHeYiSdk extends SdkBase
{
	/**
	 * The log tag for the init message.
	 */
	private static String TAG = "ShiHeYiSdk";

	/**
	 * One container per instance, created with the object. Every channel call and lifecycle event
	 * goes to it.
	 */
	private JuHeSdkContainer_ShiHeYi m_container = new JuHeSdkContainer_ShiHeYi();

	/**
	 * A channel's answer: its code and message.
	 */
	public class Ret_Channel extends RetBase
	{
		/**
		 * Both values go into the inherited parameter map under the keys code and msg.
		 */
		public Ret_Channel( String code, String msg )
		{
			super();
			m_map_params.put( "code", code );
			m_map_params.put( "msg", msg );
		}
	};

	public ShiHeYiSdk( LDActivity activity )
	{
		super( activity );
	}

	private String GetString( String name )
	{
		// Looks the resource up by name in the app's own package at runtime. An unknown name
		// yields id 0, and getString(0) throws Resources.NotFoundException.
		return m_activity.getString( m_activity.getResources().getIdentifier( name, "string", m_activity.getPackageName() ) );
	}

	@Override
	public String GetPlatformSubID() { return GetString( "apk_id" ); }
	@Override
	public String GetAppID() { return GetString( "game_id" ); }
	@Override
	public String GetAppKey() { return GetString( "game_key" ); }
	@Override
	public String GetSDKName() { return GetString( "sdk_name" ); }
	@Override
	public String GetSDKVersion() { return m_container.getChannelSdkVersion(); }

	@Override
	public boolean ShowUserLoginPanel( String try_login, final CallBackInfo call_back_info, String ext_config_json )
	{
		// The info is stored under its method name before the channel call starts, so it is
		// already present if the channel answers during doChannelLogin.
		SdkManager.getInstance().AddCallBackInfo( call_back_info.method_name, call_back_info );
		m_container.doChannelLogin( new OnChannelLoginCallback()
		{
			@Override
			public void onLoginSuccess( ChannelUserInfo user_info )
			{
				// The login time in whole seconds, so 12345678 ms becomes "12345".
				String time = String.valueOf( System.currentTimeMillis() / 1000 );
				// The channel user id and token go into the login result, and the fourth field is
				// left null.
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, true,
						new Ret_Login( user_info.getChannel_userid(), time, user_info.getChannel_token(), null ) );
			}

			@Override
			public void onLoginFailed( String error_code, String error_msg, String error_ext )
			{
				// The channel's error_ext is dropped, so only the code and message reach the game.
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, false, new Ret_Channel( error_code, error_msg ) );
			}
		});
		return false;
	}

	@Override
	public boolean Pay( String ex_func_name, SdkBase.ParamPay param, final CallBackInfo call_back_info, String ext_config_json )
	{
		JuHePayInfo pay_info = new JuHePayInfo();
		// Copies the page's pay parameters field by field. product_name fills both the name and
		// the description, money becomes the price, and amount becomes the count.
		pay_info.setJuHeOrderId( param.mid_order );
		pay_info.setProductId( param.product_type );
		pay_info.setProductName( param.product_name );
		pay_info.setProductDesc( param.product_name );
		pay_info.setProductPrice( param.money );
		pay_info.setProductNumber( param.amount );
		pay_info.setRoleId( param.role_id );
		pay_info.setRoleName( param.role_name );
		pay_info.setRoleLevel( param.role_level );
		pay_info.setServerId( param.s_id );
		pay_info.setServerName( param.s_name );

		SdkManager.getInstance().AddCallBackInfo( call_back_info.method_name, call_back_info );
		m_container.doChannelPay( pay_info, new OnPayCallBack()
		{
			@Override
			public void onPaySuccess( String info )
			{
				// Success carries code "0", with the channel's info text as the message.
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, true, new Ret_Channel( "0", info ) );
			}

			@Override
			public void onPayFailed( String error_code, String error_msg, String error_ext )
			{
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, false, new Ret_Channel( error_code, error_msg ) );
			}
		});
		return false;
	}

	@Override
	public boolean StaticsReport( String ex_func_name, SdkBase.ParamStatics param, final CallBackInfo call_back_info, String ext_config_json )
	{
		JuHeGameData game_data = new JuHeGameData();
		game_data.setServerId( param.s_id );
		game_data.setRoleId( param.role_id );
		game_data.setRoleName( param.role_name );
		game_data.setRoleLevel( param.role_level );

		SdkManager.getInstance().AddCallBackInfo( call_back_info.method_name, call_back_info );
		// param.type is passed unchanged as the channel's data type.
		m_container.doChannelSubmitGameData( game_data, param.type, new OnRoleLoginCallBack()
		{
			@Override
			public void onRoleLoginSuccess( String info )
			{
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, true, new Ret_Channel( "0", info ) );
			}

			@Override
			public void onRoleLoginFailed( String error )
			{
				// The role callback gives only an error text, so the code is fixed at "-1".
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, false, new Ret_Channel( "-1", error ) );
			}
		});
		return false;
	}

	@Override
	public boolean Logout( String try_login, final CallBackInfo call_back_info, String ext_config_json )
	{
		SdkManager.getInstance().AddCallBackInfo( call_back_info.method_name, call_back_info );
		// OnLogoutCallBack has only a success method, so this call never sends a failure answer.
		m_container.doChannelLogout( new OnLogoutCallBack()
		{
			@Override
			public void onLogoutSuccess( String info )
			{
				// The game gets its answer first, with no result object. Then the shell's own
				// logout handling runs with every field empty.
				SdkManager.getInstance().CallBackToGame( call_back_info.method_name, true, null );
				SdkManager.getInstance().OnLogout( "", "", "", "" );
			}
		});
		return false;
	}

	@Override
	public boolean UserComment( String params, CallBackInfo call_back_info, String ext_config_json )
	{
		// launchMarket belongs to the concrete container, not to IContainer. The call answers at
		// once: invoke_ret is set true and the method returns true, so nothing is stored in
		// SdkManager.
		m_container.launchMarket( m_activity );
		call_back_info.invoke_ret = true;
		return true;
	}

	// The channel has no share, fans team or extra calls: each answers false at once.
	@Override
	public boolean PlatShare( String params, CallBackInfo call_back_info, String ext_config_json ) { return true; }
	/**
	 * Like PlatShare and ExInvoke, this returns true at once without touching the container or
	 * call_back_info.
	 */
	@Override
	public boolean JoinFansTeam( String params, CallBackInfo call_back_info, String ext_config_json ) { return true; }
	@Override
	public boolean ExInvoke( String func_name, String params, CallBackInfo call_back_info, String ext_config_json ) { return true; }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// The activity is recorded on the shared JuHeSdk holder before channel init starts.
		JuHeSdk.getInstance().setCurrentActivity( m_activity );
		m_container.doChannelInit( m_activity, new OnInitCallBack()
		{
			@Override
			public void onInitSuccess( String info )
			{
				// Init success is only logged. OnInitCallBack has no failure method.
				Log.i( TAG, "channel init success" );
			}
		});
	}

	/**
	 * Activity lifecycle events are forwarded one to one to the container.
	 */
	@Override
	public void onResume() { m_container.onResume(); }
	@Override
	public void onPause() { m_container.onPause(); }
	@Override
	public void onStop() { m_container.onStop(); }
	@Override
	public void onRestart() { m_container.onRestart(); }
	@Override
	public void onStart() { m_container.onStart(); }
	@Override
	public void onDestroy() { m_container.onDestroy(); }
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) { m_container.onActivityResult( requestCode, resultCode, data ); }
	@Override
	public void onNewIntent( Intent intent ) { m_container.onNewIntent( intent ); }
}
