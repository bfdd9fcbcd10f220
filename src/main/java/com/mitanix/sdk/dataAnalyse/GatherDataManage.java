/*
 * Builds the login event as JSON from the shared pairs in Constant: setLoginData stores the
 * caller's IDs, and getLoginData stamps the time and serializes every pair.
 */
package com.mitanix.sdk.dataAnalyse;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherDataManage 
{
	public static void setLoginData(String appId, String channel, String v, String flag)
	{
		// These go into shared arrays, so they stay in every later login record until they are set
		// again.
		Constant.data_appId[1] = appId;
		Constant.data_channel[1] = channel;
		Constant.data_v[1] = v;
		Constant.data_flag[1] = flag;
	}
	
	// 一条登录记录（JSON），时间为记录时的客户端时间
	public static String getLoginData()
	{
		// The time is also stored in the shared array, so it remains there after this call.
		Constant.data_time[1] = BaseDataTools.getClientTime();
		// Each JSON key is the first element of its pair. The fixed "event":"login" pair is how
		// AnalyticsTest finds this record.
		String[][] fields = {{"event", "login"}, Constant.data_appId, Constant.data_channel,
				Constant.data_v, Constant.data_flag, Constant.data_uid, Constant.data_mac,
				Constant.data_time, Constant.data_osVer, Constant.data_device,
				Constant.data_resolution, Constant.data_imei, Constant.data_imsi,
				Constant.data_province};
		JSONObject json = new JSONObject();
		try 
		{
			for (String[] field : fields)
				json.put(field[0], field[1]);
		} 
		catch (JSONException e) 
		{
			// The error is only printed, and the fields added so far are still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
