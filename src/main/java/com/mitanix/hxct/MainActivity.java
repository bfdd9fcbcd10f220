/*
 * Starts the game's three services when the activity is created: the province lookup, whose result
 * is only logged under the "hxct" tag, the analytics collector, and message push. The analytics
 * collector is also told each time the activity pauses and resumes.
 */
package com.mitanix.hxct;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mitanix.sdk.data.util.GetRegionCallBackInterface;
import com.mitanix.sdk.data.util.PhoneUtil;
import com.mitanix.sdk.data.util.SaveManager;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;
import com.mitanix.support.msgpush.MessagePush;

// 游戏入口：启动省份查询、数据统计和消息推送
public class MainActivity extends Activity 
{
	public static final String APP_ID = "hxct";
	public static final String CHANNEL = "official";
	public static final String VERSION = "1.0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Names the preferences file where the province lookup keeps its result, so it is called
		// before the PhoneUtil init that reads and writes that file.
		SaveManager.init(this, "hxct_region");
		PhoneUtil.getInstance().init(this, new GetRegionCallBackInterface() 
		{
			public void GetRegionCallBack(String province, String provinceId) 
			{
				Log.i("hxct", "region: " + province + " " + provinceId);
			}
		});
		// "adr" becomes the flag field and "guest" the uid field of every login record, as
		// AnalyticsTest shows with its own values.
		DataAnalyseManage.getInstance().init(this, APP_ID, CHANNEL, VERSION, "adr", "guest");
		MessagePush.init(this, APP_ID, VERSION, CHANNEL);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		DataAnalyseManage.getInstance().pause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// A resume that comes at least 30 seconds after the pause buffers a new login record.
		DataAnalyseManage.getInstance().resume();
	}
}
