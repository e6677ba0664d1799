/*
 * Runs HTTP GET and POST requests in the background and hands the response body to a
 * ShiHeYiWebResult. doPostAction and doGetAction each create a new ShiHeYiAsyncTask and pass it an
 * array of url, param and method. doInBackground appends param as a query string for GET or writes
 * it as the body for POST. onPostExecute calls the callback on the UI thread. The callback fires
 * only when the server answers HTTP 200 and no exception occurs; otherwise it is never called.
 */
package com.welveren.post;

import android.os.AsyncTask;
import android.util.Log;

import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShiHeYiWebAction {
	/**
	 * Created lazily by the first getInstance call.
	 */
	public static ShiHeYiWebAction shiheyiWebAction;

	private ShiHeYiWebAction() {
	}
	
	public static ShiHeYiWebAction getInstance(){
		if(shiheyiWebAction == null){
			shiheyiWebAction = new ShiHeYiWebAction();
		}
		return shiheyiWebAction;
	}
	
	//进行post操作
	public void doPostAction(String url,String param,ShiHeYiWebResult res){
		// The loading flag is always false here; the method string chooses the branch in
		// doInBackground.
		ShiHeYiAsyncTask shyAsyncTask = new ShiHeYiAsyncTask(false, res);
		shyAsyncTask.execute(url, param,ShyConstants.HTTP_REQUEST_POST);
	}
	
	//进行get操作
	public void doGetAction(String url,String param,ShiHeYiWebResult res){
		ShiHeYiAsyncTask shyAsyncTask = new ShiHeYiAsyncTask(false, res);
		shyAsyncTask.execute(url, param,ShyConstants.HTTP_REQUEST_GET);
	}
	
	/*
	 * 参数：
	 * 0：url
	 * 1：param
	 * 2：method
	 * 
	 */
	class ShiHeYiAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Receives the body in onPostExecute; a null value would throw there once a result
		 * arrives.
		 */
		private ShiHeYiWebResult mRes;
		private boolean bShowLoading;

		public ShiHeYiAsyncTask(boolean showLoading,
				ShiHeYiWebResult res) {
			this.mRes = res;
			this.bShowLoading = showLoading;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d("shiheyi", "onPreExecute >>>>>>>>>>>>>>>>>>");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Log.d("shiheyi", "doInBackground >>>>>>>>>>>>>>>>>>" + "Method = " + params[2] + ", url = " + params[0].substring(29) + "  param = " + params[1]);
			String result = null;
			if (params[2].equals(ShyConstants.HTTP_REQUEST_GET)) {
				HttpURLConnection uc = null;
				try {
					String url = params[0] + "?" + params[1];
					//创建URL对象并精确到协议
					URL myURL = new URL(url);
					//创建连接
					uc = (HttpURLConnection)myURL.openConnection();
					uc.setRequestMethod(params[2]);

					int resultCode = uc.getResponseCode();
					// Any non-200 status leaves result null, so the caller is not notified.
					if (resultCode == HttpURLConnection.HTTP_OK) {
						InputStream in = uc.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len;  
						while((len = in.read(buffer)) != -1){  
						    //根据读取的长度写入到baos中  
						    baos.write(buffer,0,len);  
						}
						in.close();
								
						// The bytes are decoded with the platform default charset.
						result = new String(baos.toByteArray());
						if (result != null) {
							Log.e("shiheyi", "GET result = " + result);
						}
					}
				} catch (Exception e) {
					// Any failure leaves result null, and the finally block still disconnects.
					e.printStackTrace();
				} finally {
					// Disconnecting releases the connection and its stream, also when the read throws.
					if (uc != null) {
						uc.disconnect();
					}
				}
			}else if(params[2].equals(ShyConstants.HTTP_REQUEST_POST)){
				HttpURLConnection urlConnection = null;
		        try {
		            //创建URL对象并精确到协议
					URL myURL = new URL(params[0]);
		            //创建连接
		            urlConnection = (HttpURLConnection)myURL.openConnection();
		            // Only the Accept header is set; no Content-Type is sent with the body.
		            urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
		            
			        // 设置请求类型
		            urlConnection.setRequestMethod(params[2]);
		            // 允许向连接写入数据  
		            urlConnection.setDoOutput(true); 
		            
		            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream()); //获取输出流   通过流的方式传数据  
		            os.write(params[1].getBytes());
		            os.flush();
		            // The body must be written and closed before getResponseCode, which sends the
		            // request and waits for the reply.
		            os.close();
		            
		            int statusCode = urlConnection.getResponseCode();
		            if(statusCode == HttpURLConnection.HTTP_OK){
		                //获取返回的数据
		                InputStream inputStream = urlConnection.getInputStream();
		                ByteArrayOutputStream baos=new ByteArrayOutputStream();  
		                byte[] buffer = new byte[1024];  
		                int len;  
		                while((len = inputStream.read(buffer)) != -1){  
		                    //根据读取的长度写入到baos中  
		                    baos.write(buffer,0,len);  
		                }  
		                //释放资源  
		                inputStream.close();  
		                baos.close();  
						result = new String(baos.toByteArray());
						if (result != null) {
							Log.e("shiheyi", "POST result = " + result);
						}
		            }
		            
		        } catch (MalformedURLException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        } finally {
		            if (urlConnection != null) {
		                urlConnection.disconnect();
		            }
		        }				
			}
			
			// Also null when the method is neither GET nor POST.
			return result;
		}


		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			Log.d("shiheyi", "onPostExecute >>>>>>>>>>>>>>>>>");
			// A null result is dropped silently, so callers get no failure signal.
			if (result != null) {
				mRes.result(result);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d("shiheyi", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
		}
	}
}
