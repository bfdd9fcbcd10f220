/*
 * Checks that creating MainActivity under Robolectric starts the region lookup, analytics and push
 * together, and that pause and resume reach the analytics collector.
 */
package com.mitanix.hxct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.mitanix.sdk.data.util.PhoneUtil;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskFileConfigManage;
import com.mitanix.support.msgpush.MessagePush;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import servers.Stubs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void creatingMainActivitySetsTheThreePartsGoing() throws Exception {
        // Starts the local servers that the lookup, upload and push requests go to.
        Stubs.start();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the paused main looper by 3 s runs tasks posted with a delay, such as the
        // delayed login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlarmManager alarms = (AlarmManager) app.get().getSystemService(Context.ALARM_SERVICE);
        // The three results arrive from background threads, so the loop polls up to 50 times at
        // 100 ms (5 s) until all hold; the asserts after it then name whichever one failed.
        for (int i = 0; i < 50 && !(PhoneUtil.m_provinceId.equals("44")
                && DiskFileConfigManage.getInstance().isCanNeedServer()
                && netPushAlarmSet(alarms)); i++) {
            Thread.sleep(100);
        }
        assertEquals("广东", PhoneUtil.getInstance().getProvinceStr());
        assertTrue("login record written", DiskFileConfigManage.getInstance().isCanNeedServer());
        assertTrue("net push alarm set", netPushAlarmSet(alarms));

        app.pause();
        // m_isPause follows the activity's pause and resume.
        assertTrue(DataAnalyseManage.getInstance().m_isPause);
        app.resume();
        assertFalse(DataAnalyseManage.getInstance().m_isPause);
    }

    // the local alarms depend on the time of day; the stand-in's future message is always ahead
    static boolean netPushAlarmSet(AlarmManager alarms) {
        // Returns true as soon as one scheduled alarm's saved intent has the NET_ACTION action.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (MessagePush.NET_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return true;
        }
        return false;
    }
}
