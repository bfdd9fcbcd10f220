/*
 * Turns alarm broadcasts from MessagePush into system notifications. onReceive saves the context,
 * reads the package name, game name and text extras, and hands them to shownotification, which
 * builds a notification that opens MainActivity when tapped.
 */
package com.mitanix.support.msgpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitanix.hxct.MainActivity;
import com.mitanix.support.utils.XLog;

public class NotifyReceiver extends BroadcastReceiver{
	private static final String TAG = NotifyReceiver.class.getSimpleName();  
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// shownotification reads mContext, so it must be set before that call.
		mContext = context;
        String packagename = intent.getStringExtra("packagename");
        String gameName = intent.getStringExtra("gamename");
        String content = intent.getStringExtra("content");
        shownotification(content,packagename,gameName);
	}
	
	@SuppressLint("NewApi")
	public void shownotification(String msg,String packagename,String gameName) {
		XLog.i(TAG,"- notify -");
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 and flags 0 mean every notification shares one PendingIntent for
		// MainActivity.
		Intent messageIntent = new Intent(mContext, MainActivity.class);
		PendingIntent messagePendingIntent = PendingIntent.getActivity(
				mContext, 0, messageIntent, 0);
		Notification notification = new Notification.Builder(mContext)
            .setAutoCancel(true)
            .setContentTitle(gameName)
            .setSmallIcon(mContext.getResources().getIdentifier("app_icon", "drawable", packagename))
            .setContentText(msg)
            .setContentIntent(messagePendingIntent)
            .build(); 
		notification.tickerText = gameName;
		notification.defaults = Notification.DEFAULT_SOUND;
		// The notification id is the hash of the text, so a second alarm with the same text
		// replaces the shown notification instead of adding one.
		notificationManager.notify(msg.hashCode(), notification);
	}

}
