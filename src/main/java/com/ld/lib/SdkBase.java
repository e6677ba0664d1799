/*
 * Defines the contract that a platform SDK adapter implements, together with the data types passed
 * across it. Parameter classes fill their public fields from a JSON string and report success as a
 * boolean. Result classes collect values in a map and turn them into a JSON string. Each operation
 * takes a CallBackInfo, holding an operation id and a callback name, plus an extra config JSON
 * string, and returns a boolean. The lifecycle methods mirror the ones LDActivity hands to
 * SdkManager, and the default exit handling shows a confirm dialog.
 */
package com.ld.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SdkBase
{
	/**
	 * An inner class, not a static one, so instances can only be created through an SdkBase
	 * instance. ToJsonStr serializes the map as it is, and an empty map gives {}.
	 */
	public class RetBase
	{
		protected Map<String, Object> m_map_params = null;
		public RetBase() { m_map_params = new HashMap<String, Object>(); }
		
		public String ToJsonStr()
		{
			JSONObject ret_json = new JSONObject( m_map_params );
			return ret_json.toString();
		}
	};
	public class Ret_Login extends RetBase
	{
		/**
		 * A non-null ext_json becomes JSON text and is then URL-encoded, so {"a":1} turns into
		 * %7B%22a%22%3A1%7D and can sit inside a query string like the one LDActivity.enterGame
		 * builds. A null ext_json is stored as an empty string.
		 */
		public Ret_Login( String user_name, String time, String ticket, Map<String, Object> ext_json )
		{
			super();
			m_map_params.put( "user_name", user_name );
			m_map_params.put( "time", time );
			m_map_params.put( "ticket", ticket );
			if( ext_json == null )
			{
				m_map_params.put( "ext_json", "" );
			}
			else
			{
				m_map_params.put( "ext_json", URLEncoder.encode( new JSONObject( ext_json ).toString() ) );
			}
		}
	};
	
	
	public static abstract class ParamBase
	{
		public abstract boolean fromJsonStr( String param_json );
	};
	public static class ParamPay extends ParamBase
	{
		public String 		user_id = "";
		public String 		user_name = "";
		public String 		s_id = "";
		public String 		s_name = "";
		public String 		role_id = "";
		public String 		role_name = "";
		public int 			role_level = 0;
		public int 		 	exchange = 0;
		public int 			amount = 0;
		public int 			total_price = 0;
		public int 			money = 0;
		public String 		product_type = "";
		public String 		product_name = "";
		public String 		mid_order = "";
		public String 		time = "";
		public String 		sign = "";
		public String 		ext_json = "";		
		
		/**
		 * Every key is required. A missing key, or a value that getInt cannot turn into an int,
		 * throws and makes this return false. Fields read before the failing key keep their new
		 * values and the rest keep their old ones, so a false result can leave the object half
		 * filled.
		 */
		@Override
		public boolean fromJsonStr( String param_json )
		{
			try
			{
				JSONObject o = new JSONObject( param_json );				
				this.user_id 		= o.getString( "user_id" );
				this.user_name 		= o.getString( "user_name" );
				this.s_id 			= o.getString( "s_id" );
				this.s_name 		= o.getString( "s_name" );
				this.role_id 		= o.getString( "role_id" );                    			
				this.role_name 		= o.getString( "role_name" );                    			
				this.role_level 	= o.getInt( "role_level" );                 		
				this.exchange 		= o.getInt( "exchange" );
				this.amount 		= o.getInt( "amount" );
				this.total_price    = o.getInt( "total_price" );
				this.money      	= o.getInt( "money" );                   			
				this.product_type 	= o.getString( "product_type" );   
				this.product_name 	= o.getString( "product_name" ); 
				this.mid_order 		= o.getString( "mid_order" );
				this.time 			= o.getString( "time" );
				this.sign 			= o.getString( "sign" );
				this.ext_json 		= o.getString( "ext_json" );
				return true;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		
			Log.e( "ParamPay", "fromJsonStr: json decode error!" );
			return false;
		}
	};
	

	public static class ParamStatics extends ParamBase
	{
		public String type = "";
		public String user_id = "";
		public String user_name = "";
		public String s_id = "";
		public String s_name = "";
		public String role_id = "";
		public String role_name = "";		
		public int role_create_time = 0;
		public int role_level = 0;
		public int vip = 0;
		public int remain_diamonds = 0;
		public String ext_json = "";
		
		/**
		 * Same rules as ParamPay.fromJsonStr: all twelve keys are required, and a failure can
		 * leave earlier fields already overwritten.
		 */
		@Override
		public boolean fromJsonStr( String param_json )
		{
			try
			{
				JSONObject o = new JSONObject( param_json );
				this.type 				= o.getString( "type" );
				this.user_id 			= o.getString( "user_id" );
				this.user_name 			= o.getString( "user_name" );
				this.s_id 				= o.getString( "s_id" );
				this.s_name 			= o.getString( "s_name" );
				this.role_id 			= o.getString( "role_id" );                    			
				this.role_name 			= o.getString( "role_name" );
				this.role_create_time 	= o.getInt( "role_create_time" );
				this.role_level 		= o.getInt( "role_level" );                 		
				this.vip 				= o.getInt( "vip" );
				this.remain_diamonds 	= o.getInt( "remain_diamonds" );
				this.ext_json 			= o.getString( "ext_json" );
				return true;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

			Log.e( "ParamStatics", "fromJsonStr: json decode error!" );
			return false;
		}

	}
	


	/**
	 * Supplies the context for dialogs such as the one in onGameExit, and is the activity that
	 * gets finished on exit.
	 */
	protected LDActivity m_activity = null;
	public SdkBase( LDActivity activity )
	{
		m_activity = activity;
	}	
	
	
	public abstract String GetPlatformSubID();
	public abstract String GetAppID();
	public abstract String GetAppKey();
	public abstract String GetSDKName();
	public abstract String GetSDKVersion();


	public boolean IsSetGameExit()
	{
		return true;
	}

	/**
	 * Default exit flow: a confirm dialog whose positive button finishes the activity, kills the
	 * process and calls System.exit, while the negative button only dismisses the dialog.
	 */
	public void onGameExit()
	{
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder( m_activity );
		dialog_builder.setTitle( "提示" );
		dialog_builder.setTitle( "退出游戏" );
		dialog_builder.setMessage( "您确定要退出游戏么?" );
		dialog_builder.setPositiveButton( "确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialogInterface, int i )
			{
				m_activity.finish();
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
	
		


	/**
	 * Built with an operation id and a callback name. invoke_ret and call_back_ret_json start as
	 * false and null, and nothing in this class sets them.
	 */
	public static class CallBackInfo
	{
		public int 			op_id = 0;
		public String		method_name = "";
		public boolean 		invoke_ret = false;
		public RetBase		call_back_ret_json = null;
		
		
		public CallBackInfo( int opId, String callBackName )
		{
			op_id = opId;
			method_name = callBackName;
		}
	};
	
	/**
	 * Each operation returns a boolean and receives a CallBackInfo and an extra config JSON
	 * string. Pay and StaticsReport take parameter objects that have already been parsed.
	 */
	public abstract boolean StaticsReport( String ex_func_name, SdkBase.ParamStatics param_type_statics, CallBackInfo call_back_info, String ext_config_json );
	public abstract boolean ShowUserLoginPanel( String try_login, CallBackInfo call_back_info, String ext_config_json );
	public abstract boolean Pay( String ex_func_name, SdkBase.ParamPay param, CallBackInfo call_back_info, String ext_config_json );
	public abstract boolean Logout( String try_login, CallBackInfo call_back_info, String ext_config_json );
	public abstract boolean ExInvoke( String func_name, String params, CallBackInfo call_back_info, String ext_config_json );

	public abstract boolean PlatShare( String params, CallBackInfo call_back_info, String ext_config_json );
	public abstract boolean JoinFansTeam( String params, CallBackInfo call_back_info, String ext_config_json );


	public abstract boolean UserComment( String params, CallBackInfo call_back_info, String ext_config_json );
	
	/**
	 * These match one for one the lifecycle calls LDActivity makes on SdkManager, with the same
	 * parameters.
	 */
	public abstract void onCreate(Bundle savedInstanceState);	
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onRestart();
	public abstract void onStart();
	public abstract void onDestroy();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent intent);
	
	
}
