/*
 * Drives a full start of MainActivity against local servers and prints what happened: the region
 * log lines, how many analytics records arrived, how many alarms were set, and the notifications
 * posted when every alarm is fired.
 */
package com.mitanix.hxct;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import servers.CollectServer;
import servers.Stubs;

/**
 * The app's start under Robolectric, the Android host here, against the stand-ins in stubs/; it
 * plays the device's part and prints what came back. Not a test: run it with
 * {@code mvn -q test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Stubs.start();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Long enough for the delayed login, the write thread and one upload pass.
        for (int s = 0; s < 36 && CollectServer.RECORDS.isEmpty(); s++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Prints the region line that MainActivity's callback logs under "hxct".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hxct")) System.out.println(item.msg);
        System.out.println("records received by the analytics stand-in: " + CollectServer.RECORDS.size());

        AlarmManager alarms = (AlarmManager) app.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager device = shadowOf(alarms);
        System.out.println("alarms set: " + device.getScheduledAlarms().size());
        // Fires every alarm whatever its time, then idles the looper so the broadcasts are
        // delivered and their notifications posted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : device.getScheduledAlarms()) device.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Title, text, and the activity class a tap opens.
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                + n.extras.getString(Notification.EXTRA_TEXT) + " -> "
                + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Runs the rest of the lifecycle, so the activity's pause handling also runs.
        app.pause().stop().destroy();
    }
}
