/*
 * Sends HTTP POST requests through the Apache client and returns the body, plus a helper that
 * trims a reply. One request_post form-encodes name/value pairs and returns the body as a String;
 * the other sends raw bytes and returns raw bytes. Both build a fresh client per call, return null
 * on a non-200 status or any exception after logging it, and shut the client down in finally.
 * handleByte drops the last byte of a reply, which MessagePush does before decryption.
 */
package com.mitanix.support.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class XlcwHttpUtil {
	private static final String TAG = XlcwHttpUtil.class.getSimpleName();
	/**
	 * Pairs are sent as a UTF-8 form body.
	 */
	public static String request_post(String uri,List<NameValuePair> params,int timeout){
		String result = null;
		//定义HttpPost   
        HttpPost httpRequest = new HttpPost(uri);
        DefaultHttpClient httpClient = null;
        // The HttpPost is built before this try, so a malformed uri throws out of the method
        // instead of returning null.
        try{   
        	//设置HTTP POST请求参数
        	httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        	//设置httpParameters
        	HttpParams httpParameters = new BasicHttpParams();
        	// Only the connection timeout comes from the caller; the read timeout is fixed at 5000
        	// ms.
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        	HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        	HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        	//发送POST请求，并返回HttpResponse对象  
        	httpClient = new  DefaultHttpClient(httpParameters);
        	HttpResponse  httpResponse = httpClient.execute(httpRequest);
        	//如果请求成功
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        		//获得响应信息  
        		HttpEntity httpEntity=httpResponse.getEntity();
        		//获得HttpEntity中的数据  
	        	byte[] b=EntityUtils.toByteArray(httpEntity);
	        	// The body is decoded with the platform default charset.
	        	result = new String(b);
        	}else
        		XLog.i(TAG,"error code:"+httpResponse.getStatusLine().getStatusCode());
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	XLog.i(TAG,"error1:"+e.getMessage());
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			XLog.i(TAG,"error2:"+e.getMessage());
		} catch (IOException e) {  
			e.printStackTrace();
			XLog.i(TAG,"error3:"+e.getMessage());
		}catch (Exception e){
			e.printStackTrace();
			XLog.i(TAG,"error4:"+e.getMessage());
		}finally{
			// Closes the connection, also when a non-200 body was never read
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * The bytes are sent as given, with no content type set and no encoding applied.
	 */
	public static byte[] request_post(String uri,byte[] entity,int connectionTimeout){
		byte[] result = null;
		//定义HttpPost   
        HttpPost httpRequest = new HttpPost(uri);
        DefaultHttpClient httpClient = null;
        try{   
        	httpRequest.setEntity(new ByteArrayEntity(entity));
        	//设置httpParameters
        	HttpParams httpParameters = new BasicHttpParams();
        	// connectionTimeout limits only connecting; reading still times out after a fixed 5000
        	// ms.
        	HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        	HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        	HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        	//发送POST请求，并返回HttpResponse对象  
        	httpClient = new  DefaultHttpClient(httpParameters);
        	HttpResponse  httpResponse = httpClient.execute(httpRequest);
        	//如果请求成功
        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        		//获得响应信息  
        		HttpEntity httpEntity=httpResponse.getEntity();
        		//获得HttpEntity中的数据  
	        	result = EntityUtils.toByteArray(httpEntity);
        	}else
        		XLog.i(TAG,"error code:"+httpResponse.getStatusLine().getStatusCode());
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	XLog.i(TAG,"error1:"+e.getMessage());
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			XLog.i(TAG,"error2:"+e.getMessage());
		} catch (IOException e) {  
			e.printStackTrace();
			XLog.i(TAG,"error3:"+e.getMessage());
		}catch (Exception e){
			e.printStackTrace();
			XLog.i(TAG,"error4:"+e.getMessage());
		}finally{
			// Closes the connection, also when a non-200 body was never read
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Copies all but the last byte: {1,2,3} becomes {1,2}. Null input returns null, and an empty
	 * array gives a length of -1 and throws NegativeArraySizeException.
	 */
	public static byte[] handleByte(byte[] b){
		byte[] result = null;
		if(b==null)
			return result;
		else{
			// 去掉最后一个字节
			result = new byte[b.length-1];
			for(int i=0;i<b.length-1;i++)
				result[i] = b[i];
		}
		return result;
	}
}
