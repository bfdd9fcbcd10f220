/*
 * Collects analytics records in a buffer, moves them into rotating disk files, and uploads those
 * files to a server. init fills login and device fields in Constant. Outside debug mode it also
 * starts two endless threads: one moves buffered records to disk about every 2 seconds, and the
 * other uploads files about every 30 seconds. Both threads skip their work while m_isPause is set.
 * pause and resume toggle that flag, and resume records a fresh login after a long absence.
 * m_isSend passes an upload request to the upload thread; setDataDefault sets it during init, and
 * seedDataToServer sets it when the disk config reports files ready to send.
 */
package com.mitanix.sdk.dataAnalyse;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskData;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskFileConfigManage;
import com.mitanix.support.utils.XlcwHttpUtil;
import com.mitanix.support.utils.ZlibUtil;

import org.json.JSONObject;

public class DataAnalyseManage 
{
	private static DataAnalyseManage instance = null;
	static Activity m_activity;
	long startTime = 0;

	public boolean m_isPause = false;
	public boolean m_isSend = false;
	
	public static DataAnalyseManage getInstance() 
	{
		if (instance == null) 
		{
			instance = new DataAnalyseManage();
		}
    	return instance;
	}
	
	// @act : 当前activity
	// @appId      : AppId
	// @channel    : 渠道（您的游戏投放渠道）
	// @v          : 游戏版本号（游戏版本号）
	// @flag       : 系统标识（安卓、苹果用{adr ,ios }）
	// @uid 	   : CP方生成的用户ID
	public void init(Activity act , String appId , String channel , String v , String flag , String uid)	
	{
		// Login fields go into GatherDataManage before login builds its record from them three
		// seconds later.
		GatherDataManage.setLoginData(appId,channel,v,flag);
		Constant.data_uid[1] = uid;
		m_activity = act;
		// With m_isSend already true, the upload thread sends on its first pass instead of waiting
		// 30 seconds.
		setDataDefault();
		BaseDataTools.init(act);
		setDataValue();
		// In debug mode neither worker thread starts and no login is recorded, so nothing is
		// written to disk or uploaded by this class.
		if(!Constant.isDebug) 
		{
			startWriteUpdate();
			startUpdateServer();
		}
		DiskData.init(act);
		DiskFileConfigManage.getInstance().readConfig();
		showLogV("登录游戏-----游戏初始化");
		// 游戏加载完毕调用
		if(!Constant.isDebug)							// 3秒后记录登录数据
		{
			// new Handler() binds to the calling thread's looper, so init must run on a thread
			// that has one, normally the UI thread; login then runs on that thread after 3000 ms.
			new Handler().postDelayed(new Runnable() 
			{
	            public void run() 
	            {
	            	login();
	            }
			}, 3000); 
		}
	}
	
	public void setHttpAddress(String str)
	{
		Constant.sendHttpAddress = str;
	}
	
	public void login()
	{
		String data = GatherDataManage.getLoginData();
		showLogV("login data=" + data);
		BuffDataManage.getInstance().insertData(data);
	}
	
	/**
	 * Writes getBuffWriteFileNumber() buffered records, one at a time, into the current write
	 * file, removing each from the buffer after it is written. It then lets the config mark the
	 * file full and saves the config. If the previous pass marked the end file full, its record
	 * count is reset to 0 first. Exceptions are caught here, so the write thread keeps looping.
	 */
	public void buffDataWrite() 
	{
		try
		{
			if(!BuffDataManage.getInstance().isHaveData())
				return;
			if(DiskFileConfigManage.getInstance().isEndFileFull())
				DiskFileConfigManage.getInstance().m_endFileDataNumber = 0;
			
			int number = BuffDataManage.getInstance().getBuffWriteFileNumber();
			for (int i = 0; i < number; i++) 
			{
				DiskData.writeBuffDataToDisk
				( DiskFileConfigManage.getInstance().getWriteFileName() , 
						BuffDataManage.getInstance().getBuffData(), true);
				BuffDataManage.getInstance().deleBuffData();
				showLogV("m_endFileDataNumber 1= " + DiskFileConfigManage.getInstance().m_endFileDataNumber);
			}
			
			DiskFileConfigManage.getInstance().checkFileIsFull();
			DiskFileConfigManage.getInstance().writeConfig();
			showLogV("m_endFileDataNumber 2= " + DiskFileConfigManage.getInstance().m_endFileDataNumber);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 发送消息给更新线程
	public void seedDataToServer() throws Exception
	{

		if(DiskFileConfigManage.getInstance().isCanNeedServer())
		{
			m_isSend = true;
		}
	}
	
	/**
	 * Runs until an exception escapes the loop; buffDataWrite catches its own, so only an
	 * interruption of Thread.sleep ends it.
	 */
	public void startWriteUpdate()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					while(true)
					{
						if(!m_isPause)
						{
							DataAnalyseManage.getInstance().buffDataWrite();
							Thread.sleep(2000);
						}
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public static void setTeseHttpStr(String str)
	{
		Constant.sendHttpAddress = str ;
	}
	
	/**
	 * Sends getFileNumber() files, starting at m_startFileIndex. Each file is read,
	 * zlib-compressed and posted with a 5000 ms timeout. A file is deleted through deleteSendFile
	 * only when the JSON reply has status 0, and an empty file is deleted without sending. A
	 * failed post keeps the file for the next round. The end file is flagged full for the whole
	 * send and cleared at the end.
	 */
	public void sendDataServer()
	{
		showLogV("m_endFileDataNumber 3= " + DiskFileConfigManage.getInstance().m_endFileDataNumber);
		if(DiskFileConfigManage.getInstance().isCanNeedServer())
		{
			showLogV("m_endFileDataNumber 4= " + DiskFileConfigManage.getInstance().m_endFileDataNumber);
			int size = DiskFileConfigManage.getInstance().getFileNumber();
			showLogV("size = " + size);
			int startIndex = DiskFileConfigManage.getInstance().m_startFileIndex;
			DiskFileConfigManage.getInstance().setEndFileFull(true);
			
			for (int i = 0; i < size; i++) 
			{
				String sendFileName = DiskFileConfigManage.getInstance().getFileName(startIndex + i);
				String sendData = DiskData.readBuffDataToDisk(sendFileName);
				if(sendData.equals("")) 
				{
					DiskFileConfigManage.getInstance().deleteSendFile();
					DiskFileConfigManage.getInstance().writeConfig();
					continue;
				}
				else showLogV("seedData = " + sendData);
				
				showLogV("seed file name = " + sendFileName);
				try
				{
					
					byte[] bytes = ZlibUtil.compress(sendData.getBytes());
					
					String backStr = new String(XlcwHttpUtil.request_post(Constant.sendHttpAddress, bytes, 5000));
					showLogV("result = " + backStr);
					
					JSONObject backObj = new JSONObject(backStr);
					// A status that is not an Integer throws here; the catch below logs it and the
					// file is kept.
					int status = (Integer) backObj.get("status");
					// 服务器返回 status 为 0 时删除已发送的文件
					if(status == 0)
					{
						DiskFileConfigManage.getInstance().deleteSendFile();
						DiskFileConfigManage.getInstance().writeConfig();
					}
					
				}
				catch(Exception e)
				{
					showLogV("seed file name = error");
					e.printStackTrace();
				}
			}
			
			DiskFileConfigManage.getInstance().setEndFileFull(false);
		}
	}
	
	/**
	 * After each 30-second sleep the thread sets m_isSend itself, so an upload is attempted once
	 * per wake, plus on the first pass when setDataDefault has already set the flag.
	 */
	public void startUpdateServer()
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					while(true)
					{
						if(!m_isPause)
						{
							if(m_isSend)
							{
								m_isSend = false;
								sendDataServer();
							}
							
							Thread.sleep(30000);
							m_isSend = true;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void setDataDefault()
	{
		m_isSend = true;
	}
	
	public void setDataValue()
	{
		// Index 1 of each Constant pair holds the value, as with data_uid in init.
		Constant.data_mac[1] = BaseDataTools.getMac();
		Constant.data_time[1] = BaseDataTools.getClientTime();
		Constant.data_osVer[1] = BaseDataTools.getOsVer();
		Constant.data_device[1] = BaseDataTools.getDevice();
		Constant.data_resolution[1] = BaseDataTools.getResolution();
		Constant.data_imei[1] = BaseDataTools.getImei();
		Constant.data_imsi[1] = BaseDataTools.getImsi();
	}
	
	/**
	 * Shows nothing outside debug mode; in debug mode it needs m_activity set by init.
	 */
	public static void showMakeText(String msg)
	{
		if(Constant.isDebug) 
		{
			Toast.makeText(m_activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showLogV(String msg)
	{
		if(Constant.isDebug) 
		{
			Log.v("dataAnalyse", msg);
		}
	}
	
	public static void showLogE(String msg)
	{
		if(Constant.isDebug) 
		{
			Log.e("dataAnalyse", msg);
		}
	}
	
	public void pause()
	{
		m_isPause = true;
		startTime = BaseDataTools.getTime();
		showLogV("pause");
	}
	
	public void resume()
	{
		// startTime stays 0 until pause runs, so a resume without an earlier pause changes
		// nothing.
		if(startTime!=0)
		{
			m_isPause = false;
			long endTime = BaseDataTools.getTime();
			// Integer division truncates: a difference of 29,999 gives 29 and records no login,
			// while 30,000 gives 30 and records one.
			long backgroundSeconds = (endTime - startTime)/1000;
			showLogV("从后台返回间隔时间 = " + backgroundSeconds);
			// 后台停留 30 秒以上视为重新登录
			if(backgroundSeconds >= 30)
			{
				showLogV("登录游戏-----从后台返回");
				if(!Constant.isDebug) 
				{
					login();
				}
			}
		}
		showLogV("resume");
	}
}
