/*
 * Tests message push: a local time sets one alarm whose notification opens the game, a net push
 * sets alarms only for future messages from a reachable server that knows the app, and the form
 * POST helper returns the reply text or null.
 */
package com.mitanix.support.msgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mitanix.hxct.MainActivity;
import com.mitanix.hxct.R;
import com.mitanix.support.Contants;
import com.mitanix.support.utils.XlcwHttpUtil;
import com.mitanix.support.utils.XlcwUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.Stubs;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Activity activity;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    String content(int alarm) {
        // The "content" extra of the intent behind the alarm at that position.
        return shadowOf(alarms.getScheduledAlarms().get(alarm).operation).getSavedIntent().getStringExtra("content");
    }

    @Test
    public void localPushSetsAnAlarmForEachTimeAheadAndItsNotificationOpensTheGame() {
        // The manifest lists the notify times in HH-mm-ss, separated by "@".
        assertEquals("12-00-00@18-00-00@21-00-00", XlcwUtils.getMetaDataValue(activity, "NOTIFY_TIME"));
        // A time 5 s ahead gets an alarm; "00-00-00" has already passed today, so it gets none.
        String ahead = new SimpleDateFormat("HH-mm-ss").format(new Date(System.currentTimeMillis() + 5000));
        MessagePush.push_local(activity, MessagePush.LOCAL_ACTION, "火线冲突", ahead + "@00-00-00", "体力已回满");
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Firing the alarm and idling the looper delivers its broadcast, which posts the
        // notification.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("火线冲突", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("体力已回满", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, n.icon);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void netPushSetsAnAlarmForEachFutureMessageOnly() throws Exception {
        Stubs.start();
        MessagePush.push_net(activity, MessagePush.NET_ACTION, "hxct", "1.0", "official", "火线冲突");
        // Waits up to 5 s for the first alarm to be set from the background request.
        for (int i = 0; i < 50 && alarms.getScheduledAlarms().isEmpty(); i++) Thread.sleep(100);
        // An unknown app ID, and then a closed address, must add no alarm.
        MessagePush.push_net(activity, MessagePush.NET_ACTION, "unknown", "1.0", "official", "火线冲突");
        Contants.message_push_url = "http://127.0.0.1:1/push";
        MessagePush.push_net(activity, MessagePush.NET_ACTION, "hxct", "1.0", "official", "火线冲突");
        // Gives any late alarm 1.5 s to show up before the count is checked.
        Thread.sleep(1500);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("新赛季开启，登录领取赛季奖励！", content(0));
    }

    @Test
    public void formPostReturnsTheReplyTextOrNull() throws Exception {
        // Port 0 picks a free port; the handler echoes the request body back.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> Stubs.reply(ex, Stubs.readAll(ex.getRequestBody())));
        echo.start();
        List<NameValuePair> fields = Arrays.asList(new BasicNameValuePair("appid", "hxct"), new BasicNameValuePair("name", "火线"));
        // The fields arrive form-encoded, with the Chinese value percent-encoded as UTF-8.
        assertEquals("appid=hxct&name=%E7%81%AB%E7%BA%BF",
            XlcwHttpUtil.request_post("http://127.0.0.1:" + echo.getAddress().getPort() + "/", fields, 5000));
        // A closed port gives null rather than an exception.
        assertNull(XlcwHttpUtil.request_post("http://127.0.0.1:1/", fields, 5000));
        echo.stop(0);
    }
}
