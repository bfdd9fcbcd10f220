/*
 * Reads device facts for analytics records, mostly through the activity stored by init. getMac,
 * getImei and getImsi turn any exception or null value into "". getResolution and phone need init
 * to have run first.
 */
package com.mitanix.sdk.dataAnalyse;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

// 设备信息；设备不给的一项为 ""
public class BaseDataTools 
{
	/**
	 * getMac, getResolution and phone use this; the other methods read only Build or the clock.
	 */
	static Activity m_activity;
	
	public static void init(Activity act)
	{
		m_activity = act;
	}
	
	public static String getMac()
	{
		try
		{
			WifiManager wifi = (WifiManager) m_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any exception, including a missing service or a null activity, ends in the catch and
			// yields "".
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public static String getClientTime()
	{
		// Local time in the default time zone, to the second.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	public static String getOsVer()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getDevice()
	{
		return Build.MODEL;
	}
	
	public static String getResolution()
	{
		DisplayMetrics dm = m_activity.getResources().getDisplayMetrics();
		// Width and height in pixels, joined by "*": 1080 and 1920 give "1080*1920". This call is
		// not in a try, so a null m_activity throws here.
		return dm.widthPixels + "*" + dm.heightPixels;
	}
	
	public static String getImei()
	{
		try
		{
			// phone() is called inside the try, so a failure to get the service also gives "".
			return orEmpty(phone().getDeviceId());
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public static String getImsi()
	{
		try
		{
			return orEmpty(phone().getSubscriberId());
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	// 毫秒
	public static long getTime()
	{
		return System.currentTimeMillis();
	}
	
	static TelephonyManager phone()
	{
		return (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	static String orEmpty(String value)
	{
		return value == null ? "" : value;
	}
}
