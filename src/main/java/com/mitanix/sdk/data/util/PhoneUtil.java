/*
 * Finds the device's province through a chain of IP-location web services, reports it through a
 * callback, and caches it in shared preferences. init loads the cached province through
 * SaveManager and reports it right away if it is usable. It then starts a worker thread that runs
 * GetLocationData. That method tries each lookup URL in turn, parses the reply with the matching
 * helper, normalises the name in getProvince, saves it and calls back, and it stops at the first
 * province whose id is not the "other" id. All state is kept in static fields that SaveManager
 * also reads and writes, so m_activity must be set before any save or read.
 */
package com.mitanix.sdk.data.util;

import android.app.Activity;
import android.os.Looper;

import com.mitanix.sdk.dataAnalyse.Constant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// 获取省份信息走网络，在后台线程中执行
public class PhoneUtil 
{
	/**
	 * Type codes stored in m_type to record which lookup produced the current result; they also
	 * act as exclusive loop bounds in GetLocationData, where loop index i handles the service
	 * whose code is i+1.
	 */
	public static final int m_sina = 1;
	public static final int m_ipcn = 2;
	public static final int m_chaz = 3;
	public static final int m_ipapi = 4;
	
	/**
	 * May be called twice for one init: once with the cached value and again with the network
	 * result.
	 */
	public static GetRegionCallBackInterface m_callback = null ;
	public static Activity m_activity = null;
	
	/**
	 * Parsed reply of the sGetAddrUrl_ipapi lookup; getProvince reads its "regionName" entry
	 * whenever m_type is m_ipapi.
	 */
	static Map<String,String> mapInfo = null;
	public static String m_province = "";
	public static String m_provinceId = "";
	
	/**
	 * Stays -1 until GetLocationData runs; getProvince switches on it and returns "" for a code
	 * outside its cases.
	 */
	public static int m_type = -1;
	private static PhoneUtil instance = null;
	public static JSONObject m_json = null;
	public PhoneUtil()
	{
		
	}
	
	public static PhoneUtil getInstance() 
	{
		if (instance == null) 
		{
			instance = new PhoneUtil();
		}
    	return instance;
	}
	
	// activity :调用时传this
	// m_callback:回调接口
	public void init(Activity activity,GetRegionCallBackInterface callback)
	{
		m_callback = callback;
		m_activity = activity;
		SaveManager.getInstance().read();
		// The cache is used only when a name was stored and its id is not the "other" id; read
		// falls back to PROVINCE_OTHER[0] when nothing was saved, so a first run skips this.
		if(!m_province.equals("") 
				&& !Constants.PROVINCE_OTHER[0].equals(m_provinceId))
		{
			Constant.data_province[1] = m_province;
			m_callback.GetRegionCallBack(m_province,m_provinceId);
		}
		// Looper.prepare gives the worker thread a message queue before the lookup and any
		// callback run on it; Looper.loop then blocks, so the thread stays alive after
		// GetLocationData returns.
		new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					Looper.prepare();
					GetLocationData();
					Looper.loop();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// typeID:「 1:只用新浪接口 2:只用ip.cn 3:只用chinaz 4:前两个接口改为无效地址 其他：依次尝试所有接口」
	public static void setDebugType(int typeID)
	{
		// GetLocationData reads this only when it runs, so it must be set before init to affect
		// that lookup.
		Constants.m_debugID = typeID;
	}
	

/// 异步方法
	public void GetLocationData()
	{
		boolean isOK = false;
		// The default range i = 0..3 tries all four services in order; debug ids 1 to 3 each
		// narrow it to one index, e.g. id 2 gives startIndex 1 and endIndex 2, so only
		// sGetAddrUrl_ipcn is tried.
		int startIndex = 0;
		int endIndex = m_ipapi;
		
		switch (Constants.m_debugID) 
		{
		case 1:
			startIndex = 0;
			endIndex = m_sina;
			break;
		case 2:
			startIndex = 1;
			endIndex = m_ipcn;
			break;
		case 3:
			startIndex = 2;
			endIndex = m_chaz;
			break;
		case 4:
			// Keeps the full range but rewrites two static URLs, so their parsers find nothing and
			// the loop moves on to the later services; the change lasts for the rest of the
			// process.
			PhoneUtil.sGetAddrUrl_sina = "http://www.baidu.com";
			PhoneUtil.sGetAddrUrl_ipcn = "http://www.baidu.com";
			break;
		default:
			break;
		}
		
		for (int i = startIndex; i < endIndex; i++) 
		{
			String url = "";
			switch (i) 
			{
			  case 0: 
				url = sGetAddrUrl_sina;
				m_type = m_sina;
				break;
			  case 1:
				url = sGetAddrUrl_ipcn;
				m_type = m_ipcn;
				break;
			  case 2:
				url = sGetAddrUrl_chaz;
				m_type = m_chaz;
				break;
			  case 3:
				url = sGetAddrUrl_ipapi;
				m_type = m_ipapi;
				break;
			}
			
			// Each branch sets isOK only when its parser produced something usable: a non-null
			// map, a non-empty name, or a found name that is not the "other" marker.
			if(m_type == m_ipapi) 																// 外国地址
			{
				mapInfo = PhoneUtil.getLocation(url);
				if(null != mapInfo) isOK = true;
			}
			else if(m_type == m_sina)
			{
				m_province = PhoneUtil.getLocationDataY(url);
				if(!m_province.equals("")) isOK = true;
			}
			else if(m_type == m_ipcn)
			{
				String text = PhoneUtil.GetProvinceToText(url);
				if(!text.equals(""))														// 返回内容不为空
				{
					m_province = Tools.GetProvinceFind(text,3);
					if(m_province != Constants.PROVINCE_OTHER[1]) isOK = true;			// 不是其他
				}
			}
			else if(m_type == m_chaz)
			{
				String text = PhoneUtil.getLocation3(url);
				if(!text.equals(""))														// 返回内容不为空
				{
					m_province = Tools.GetProvinceFind(text,4);
					if(m_province != Constants.PROVINCE_OTHER[1]) isOK = true;			// 不是其他
				}
			}
			
			// A result is normalised, given an id, saved, published to Constant.data_province and
			// reported before the id check, so an "other" result still reaches the callback and
			// the loop then tries the next service.
			if(isOK)
			{	
				m_province = PhoneUtil.getProvince();
				m_provinceId = Tools.getIdByProvince(m_province);
				
				SaveManager.getInstance().save();
				Constant.data_province[1] = m_province;
				m_callback.GetRegionCallBack(m_province,m_provinceId);
				if(!Constants.PROVINCE_OTHER[0].equals(m_provinceId)) return ;
			}
			// Cleared after every pass, including a reported "other" result, so the next service
			// starts unconfirmed.
			isOK = false;
		}
	}
		
	public String getProvinceStr()
	{
		return m_province;
	}


	public String getProvinceIdStr()
	{
		return m_provinceId;
	}							// 获取Id

    
	/**
	 * Only an HTTP 200 reply is parsed through HttpUtil.getMapParamsByString; any other status or
	 * an exception gives null, and the client is shut down in the finally block either way.
	 */
	public static Map<String, String> getLocation(String urlStr)                               	// 地址
	{  
		Map<String,String> infoMap = null;
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			int rspCode = response.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == rspCode) 
			{  
				String infoStr = EntityUtils.toString(response.getEntity());  
				infoMap = HttpUtil.getMapParamsByString(infoStr);
			}
		}
		catch(Exception e)
		{
			infoMap = null;
			e.printStackTrace();
		}
		finally
		{
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
	   return infoMap;  
	}  
	
	/**
	 * Any other status or any error gives "" without logging.
	 */
	public static String getLocationDataY(String urlStr)                                     	// 新浪接口
	{  
		String province = "";
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			int rspCode = response.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == rspCode) 
			{  
				String infoStr = EntityUtils.toString(response.getEntity());  
				// The province is the text between "province":" and ","city"; a reply without the
				// first marker makes parts[1] throw, and the catch turns that into an empty
				// result.
				String[] parts = infoStr.split("\"province\":\"");
				parts = parts[1].split("\",\"city\"");
				province = parts[0];
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
	   return province;  
	}  
	
	/**
	 * Returns the raw body of a 200 reply for Tools.GetProvinceFind to search, and "" on any other
	 * status or error.
	 */
	public static String getLocation3(String urlStr)                                     	// 中国接口
	{  
		String text = "";
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			int rspCode = response.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == rspCode) 
			{  
				text = EntityUtils.toString(response.getEntity());
			}
		}
		catch(Exception e)
		{
			text = "";
			e.printStackTrace();
		}
		finally
		{
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
	   return text; 
	}  
	
	/**
	 * For m_ipapi the name comes from the map. For the other types m_province is passed to
	 * Tools.GetFinalProvince with mode 2, 3 or 4, and the result is written back into m_province
	 * as well as returned.
	 */
	public static String getProvince()
	{
		String name = "";
		switch (m_type) 
		{
		  case m_ipapi:
			name = mapInfo.get("regionName");
			break;
		  case m_sina:
			m_province = Tools.GetFinalProvince(m_province, 2);
			name = m_province;
			break;
		  case m_ipcn:
			m_province = Tools.GetFinalProvince(m_province, 3);
			name = m_province;
			break;
		  case m_chaz:
			m_province = Tools.GetFinalProvince(m_province, 4);
			name = m_province;
			break;
		}
		return name;
	}
	
	/**
	 * Public and non-final; debug case 4 in GetLocationData overwrites two of them.
	 */
	public static String sGetAddrUrl_ipcn = "http://www.ip.cn/";
	public static String sGetAddrUrl_chaz = "http://ip.chinaz.com/getip.aspx";
	public static String sGetAddrUrl_sina = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=js";  
	public static String sGetAddrUrl_ipapi = "http://ip-api.com/json/";
	
	// url : 「看上面其中一个接口」
	// 返回 : 页面中 "GeoIP: " 之后的文字，失败时为空串
	public static String GetProvinceToText(String urlString)                					 // ip.cn
	{
		String ipLine = "";
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		try 
		{
			httpConnection = (HttpURLConnection) new URL(urlString).openConnection();
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) 
			{
				in = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				
				// Captures letters, commas and spaces after "GeoIP: ", so "GeoIP: Sichuan, China"
				// yields "Sichuan, China"; the first other character ends the capture, and only
				// the first match counts.
				Pattern p = Pattern.compile("GeoIP: ([a-zA-Z, ]*)");
				Matcher m = p.matcher(strber.toString());
				if (m.find()) {
					ipLine = m.group(1);
				}
			}


		} 
		catch (Exception e) 
		{
			ipLine = "";
			e.printStackTrace();
		}
		finally
		{
			// If the connection failed before the stream opened, in is null and only the connection
			// is released; a result found earlier is discarded whenever close or disconnect fails.
			try {
				if(in != null) in.close();
				httpConnection.disconnect();
	        } catch (Exception e) {
	        	ipLine = "";
	        	e.printStackTrace();
	        }
		}
		return ipLine;
	}
}
