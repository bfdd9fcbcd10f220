/*
 * Schedules one-shot notification alarms from two sources: clock times read from app metadata, and
 * date-times returned by a server. init runs both paths. push_local splits an "@"-separated list
 * of times, while push_net posts encrypted parameters on a background thread, then strips,
 * decrypts and parses the reply into a time-to-text map. Each time still in the future becomes an
 * AlarmManager alarm through addAlarm, which broadcasts to NotifyReceiver with the text and game
 * name as extras. Times already past are dropped.
 */
package com.mitanix.support.msgpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mitanix.support.Contants;
import com.mitanix.support.utils.XlcwHttpUtil;
import com.mitanix.support.utils.XlcwUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xxtea.XXTEA;

@SuppressLint("SimpleDateFormat")
public class MessagePush {
	public static final String LOCAL_ACTION = "com.mitanix.sdk.MY_SERVICE";
	public static final String NET_ACTION = "com.mitanix.sdk.MY_NET_SERVICE";
	private static AlarmManager mAlarmManager;
	
	public static void init(Activity activity, String gameid,String version,String channelid){
		String gamename =  "火线冲突";
		MessagePush.push_local(activity, LOCAL_ACTION,gamename, XlcwUtils.getMetaDataValue(activity, "NOTIFY_TIME"), XlcwUtils.getMetaDataValue(activity, "NOTIFY_CONTENT"));
		MessagePush.push_net(activity, NET_ACTION,gameid,version,channelid,gamename);
	}
	
	public static void push_local(Activity activity, String action, String gamename, String time,String content){
		// For example, "12-00-00@20-30-00" yields two items, each handled on its own so one bad
		// item does not stop the rest.
		String[] timeParts = time.split("@");
		for(String item:timeParts){
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			try {
				// Formatting and reparsing now with the same pattern puts both dates on the same
				// day, so the difference measures time of day only: now 19:00:00 and item 20:30:00
				// give 5,400,000 ms.
				Date base = df.parse(df.format(new Date()));
				// Items use "-" as separator, so "20-30-00" becomes "20:30:00" before parsing.
				Date date = df.parse(item.replace("-", ":"));
				long between = date.getTime() - base.getTime();
				System.out.println("-11111--->>>>"+between);
				// Times at or before the current clock time are skipped, not moved to the next
				// day.
				if(between>0)
					addAlarm(activity, action,between,content,gamename);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The request runs on a new thread, so this returns at once and alarms are set later from that
	 * thread.
	 */
	public static void push_net(final Activity activity, final String action,final String gameid,final String version,final String channelid,final String gamename){
		new Thread(){
        	@Override
        	public void run() {
			String params = "appid="+gameid+"&os=Android&gameversion="+version+"&chan_merchant="+channelid;
			byte[] encrypt_parm = XXTEA.encrypt(params, Contants.key);
			// A 5000 ms connection timeout; the helper returns null on any failure or non-200
			// status.
			byte[] result = XlcwHttpUtil.request_post(Contants.message_push_url, encrypt_parm, 5000);
			if(result!=null){
				Log.i("xlcw", "net notify success >");
				// The last byte of the reply is dropped before decryption.
				result = XlcwHttpUtil.handleByte(result);
				result = XXTEA.decrypt(result, Contants.key);
				if(result!=null){
					Log.i("xlcw", "net notify success >>>>");
					try {
						JSONObject object = new JSONObject(new String(result));
						int status = object.getInt("status");
						// Only status 0 with a non-empty data array sets alarms.
						if(status==0){
							JSONArray data = object.getJSONArray("data");
							if(data.length()>0){
								Log.i("xlcw", "net notify success >>>>>>>>");
								// Entries are keyed by time, so two entries with the same time
								// keep only the later one's text.
								Map<String,String> map = initMap(data);
								for(String time:map.keySet()){
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									try {
										// Reparsing truncates now to whole seconds, matching the
										// precision of the server times.
										Date base = df.parse(df.format(new Date()));
										Date date = df.parse(time);
										long between = date.getTime() - base.getTime();
										System.out.println("-22222--->>>>"+between);
										if(between>0)
											addAlarm(activity, action,between,map.get(time),gamename);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("xlcw", "http net_push Exception:"+e.getMessage());
					}
				}else
					Log.i("xlcw", "http net_push info-2: null");
			}else
				Log.i("xlcw", "http net_push-1: null");
			}
		}.start();
	}
	
	/**
	 * The delay is added to the current wall clock, so the alarm fires millisecond ms from this
	 * call, waking the device.
	 */
	public static void addAlarm(Activity activity, String action,long millisecond,String content,String gamename){
		Intent intent=new Intent(action);
        //通过Intent启动Receiver
		intent.setClass(activity, NotifyReceiver.class);
        intent.putExtra("packagename",activity.getPackageName());
        intent.putExtra("content",content);
        intent.putExtra("gamename",gamename);
        mAlarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A random request code gives each alarm its own PendingIntent, so FLAG_CANCEL_CURRENT
        // does not replace earlier alarms unless two codes collide.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //在当前时间之后millisecond毫秒触发一次
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisecond,pendingIntent); 
	}
	
	/**
	 * Reads the "time" and "contact" fields; a missing field throws, and push_net then sets no
	 * alarms for the whole reply.
	 */
	private static Map<String,String> initMap(JSONArray data) throws JSONException{
		Map<String,String> maps = new HashMap<String,String>(); 
		for(int i=0;i<data.length();i++){
			JSONObject item = data.getJSONObject(i);
			String time = item.getString("time");
			String content = item.getString("contact");
			maps.put(time, content);
		}
		return maps;
	}
}
