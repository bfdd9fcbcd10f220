/*
 * Tests the province lookup in PhoneUtil and the Tools helpers. It covers a first init that asks
 * the services and saves the result, a later init that answers from the saved value, each service
 * on its own, the path taken when the three service addresses are closed, and the table functions.
 */
package com.mitanix.sdk.data.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.mitanix.sdk.dataAnalyse.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.GeoIpServer;
import servers.Stubs;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    /**
     * Port 1 on loopback refuses connections, so requests there fail at once.
     */
    static final String CLOSED = "http://127.0.0.1:1/";
    /**
     * Reports are queued so the test thread can wait for one from a background thread with a
     * timeout.
     */
    final LinkedBlockingQueue<String[]> reports = new LinkedBlockingQueue<>();
    final GetRegionCallBackInterface callback = (province, id) -> reports.add(new String[] {province, id});
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // "region" is the preferences file where the result is saved, as the first test checks.
        SaveManager.init(activity, "region");
        Stubs.start();
        PhoneUtil.setDebugType(0);
    }

    @Test
    public void initReportsTheRegionSavesItAndReportsTheCacheAtOnceNextTime() throws Exception {
        PhoneUtil.getInstance().init(activity, callback);
        // The first report comes from a background thread, so poll waits up to 10 s.
        assertArrayEquals(new String[] {"广东", "44"}, reports.poll(10, TimeUnit.SECONDS));
        assertEquals("44", activity.getSharedPreferences("region", Context.MODE_PRIVATE).getString("provinceId", ""));
        assertEquals("广东", Constant.data_province[1]);

        // Clearing the in-memory name and the record field shows that the second report comes from
        // the saved preferences.
        PhoneUtil.m_province = "";
        Constant.data_province[1] = "";
        PhoneUtil.getInstance().init(activity, callback);
        // poll does not wait here, so the report must be made during the init call itself.
        assertArrayEquals(new String[] {"广东", "44"}, reports.poll());
        assertEquals("广东", Constant.data_province[1]);
    }

    @Test
    public void eachServiceGivesTheRegionAndUnknownCallersFallThrough() throws Exception {
        // Setting the callback directly lets GetLocationData run without init.
        PhoneUtil.m_callback = callback;
        for (int type = 1; type <= 3; type++) {
            PhoneUtil.setDebugType(type);
            // poll does not wait, so each typed lookup reports before GetLocationData returns.
            PhoneUtil.getInstance().GetLocationData();
            assertArrayEquals("type " + type, new String[] {"广东", "44"}, reports.poll());
        }
        PhoneUtil.setDebugType(0);
        // With all three addresses closed, a remaining source still answers, with the pinyin name
        // "Guangdong" and ID 44.
        PhoneUtil.sGetAddrUrl_sina = PhoneUtil.sGetAddrUrl_ipcn = PhoneUtil.sGetAddrUrl_chaz = CLOSED;
        PhoneUtil.getInstance().GetLocationData();
        assertArrayEquals(new String[] {"Guangdong", "44"}, reports.poll());

        Stubs.start();
        List<String[]> rows = new ArrayList<>(GeoIpServer.TABLE);
        // With the geo-IP server's table emptied, no service finds a known province; the finally
        // puts the rows back even if the call throws.
        GeoIpServer.TABLE.clear();
        try {
            PhoneUtil.getInstance().GetLocationData();
        } finally {
            GeoIpServer.TABLE.addAll(rows);
        }
        assertEquals("0", reports.poll()[1]);          // only ip-api's reply counts as found, as "other"
        // Exactly one report is made.
        assertNull(reports.poll());
    }

    @Test
    public void toolsFindNormaliseAndNumberProvinces() {
        assertEquals("Shaanxi", Tools.GetProvinceFind("Xian, Shaanxi, China", 3));
        assertEquals("湖北", Tools.GetProvinceFind("湖北省武汉市 电信", 4));
        assertEquals("广东", Tools.GetProvinceFind("IP 来自 广东省深圳市 与 香港 相邻", 4));
        // assertSame checks for the very object, so a caller can detect "not found" by identity.
        assertSame(Constants.PROVINCE_OTHER[1], Tools.GetProvinceFind("IANA保留地址", 4));
        assertSame(Constants.PROVINCE_OTHER[1], Tools.GetProvinceFind("Tokyo, Japan", 3));

        // In mode 2 the escaped name is unescaped before the table lookup.
        assertEquals("广东", Tools.GetFinalProvince("\\u5e7f\\u4e1c", 2));
        assertEquals("陕西", Tools.GetFinalProvince("Shaanxi", 3));
        assertEquals("Tokyo", Tools.GetFinalProvince("Tokyo", 3));

        assertEquals("44", Tools.getIdByProvince("广东省"));
        // Lower-case pinyin still matches because of equalsIgnoreCase; "Shanxi" gets the different
        // ID 14.
        assertEquals("61", Tools.getIdByProvince("shaanxi"));
        assertEquals("14", Tools.getIdByProvince("Shanxi"));
        assertEquals(Constants.PROVINCE_OTHER[0], Tools.getIdByProvince("Tokyo"));
        assertEquals(Constants.PROVINCE_OTHER[0], Tools.getIdByProvince(null));
    }
}
