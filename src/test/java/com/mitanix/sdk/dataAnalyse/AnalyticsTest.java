/*
 * Checks that DataAnalyseManage.init, with 25 other records buffered, uploads the login record and
 * those records exactly once each, and that the login record carries the init values and device
 * fields.
 */
package com.mitanix.sdk.dataAnalyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;

import java.time.Duration;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.CollectServer;
import servers.Stubs;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void initUploadsTheLoginAndBufferedRecordsOnceEach() throws Exception {
        Stubs.start();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DataAnalyseManage.getInstance().init(activity, "hxct", "official", "1.0", "adr", "u42");
        for (int i = 0; i < 25; i++) BuffDataManage.getInstance().insertData("{\"event\":\"level\",\"n\":" + i + "}");
        // Advancing the main looper by 3 s runs the delayed login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the upload thread passes every 30 s; the 25 records fill three files
        for (int i = 0; i < 400 && CollectServer.RECORDS.size() < 26; i++) Thread.sleep(100);
        // The extra 2 s lets any second upload of a record arrive before the counts are checked.
        Thread.sleep(2000);

        assertEquals(26, CollectServer.RECORDS.size());
        // Every record differs (by n, or by being the login), so a set as large as the list shows
        // nothing was uploaded twice.
        assertEquals(26, new HashSet<>(CollectServer.RECORDS).size());
        JSONObject login = null;
        for (String record : CollectServer.RECORDS) {
            if (record.contains("\"login\"")) login = new JSONObject(record);
        }
        assertEquals("hxct", login.getString("appId"));
        assertEquals("official", login.getString("channel"));
        assertEquals("1.0", login.getString("v"));
        assertEquals("adr", login.getString("flag"));
        assertEquals("u42", login.getString("uid"));
        assertEquals(BaseDataTools.getDevice(), login.getString("device"));
        // Matches the yyyy-MM-dd HH:mm:ss form of getClientTime.
        assertTrue(login.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
