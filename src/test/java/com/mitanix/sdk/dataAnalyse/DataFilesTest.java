/*
 * Tests the disk side of analytics: records filling numbered files of 10, the config restoring the
 * counters after a restart, files kept until an upload succeeds, a new login after a long pause,
 * and zlib round trips and failures.
 */
package com.mitanix.sdk.dataAnalyse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskData;
import com.mitanix.sdk.dataAnalyse.DataManage.DiskFileConfigManage;
import com.mitanix.support.utils.ZlibUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.CollectServer;
import servers.Stubs;

@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
    final DataAnalyseManage manage = DataAnalyseManage.getInstance();
    final DiskFileConfigManage config = DiskFileConfigManage.getInstance();

    @Before
    public void setUp() {
        DiskData.init(Robolectric.buildActivity(Activity.class).create().get());
        // The singletons keep their state between tests, so the counters, the full flag and the
        // buffer are reset.
        config.m_startFileIndex = config.m_endFileIndex = config.m_endFileDataNumber = 0;
        config.setEndFileFull(false);
        while (BuffDataManage.getInstance().isHaveData()) BuffDataManage.getInstance().deleBuffData();
    }

    void bufferAndWrite(int records) {
        // Buffers records "r0" to "r(n-1)", then calls buffDataWrite until the buffer is empty.
        for (int i = 0; i < records; i++) BuffDataManage.getInstance().insertData("r" + i);
        while (BuffDataManage.getInstance().isHaveData()) manage.buffDataWrite();
    }

    @Test
    public void recordsFillNumberedFilesAndTheConfigSurvivesARestart() {
        bufferAndWrite(12);
        assertEquals(10, DiskData.readBuffDataToDisk(config.getFileName(0)).split("\n").length);
        assertEquals("r10\nr11\n", DiskData.readBuffDataToDisk(config.getFileName(1)));
        assertEquals(2, config.getFileNumber());

        // Zeroing the in-memory counters acts as a restart; readConfig must restore them from the
        // config written during the writes.
        config.m_startFileIndex = config.m_endFileIndex = config.m_endFileDataNumber = 0;
        config.readConfig();
        assertEquals(2, config.getFileNumber());
        assertEquals(2, config.m_endFileDataNumber);
        bufferAndWrite(1);
        // The new "r0" goes after "r11" in file 1, so writing carries on where it stopped.
        assertEquals("r10\nr11\nr0\n", DiskData.readBuffDataToDisk(config.getFileName(1)));
    }

    @Test
    public void filesStayUntilTheServerAnswersStatusZero() throws Exception {
        bufferAndWrite(11);
        // The first upload goes to a closed port, and the second to a server set to refuse;
        // neither removes a file.
        Constant.sendHttpAddress = "http://127.0.0.1:1/collect";
        manage.sendDataServer();
        Stubs.start();
        CollectServer.refuse = true;
        manage.sendDataServer();
        CollectServer.refuse = false;
        // The 11 records are still in two files: 10 in the first and 1 in the second.
        assertEquals(2, config.getFileNumber());
        assertEquals(0, CollectServer.RECORDS.size());

        manage.sendDataServer();
        assertEquals(11, CollectServer.RECORDS.size());
        assertFalse(config.isCanNeedServer());
        // The first file was deleted after its upload, so it reads as "".
        assertEquals("", DiskData.readBuffDataToDisk(config.getFileName(0)));
        bufferAndWrite(1);
        // The next record goes into the file at the new start index.
        assertEquals("r0\n", DiskData.readBuffDataToDisk(config.getFileName(config.m_startFileIndex)));
    }

    @Test
    public void resumeAfterThirtySecondsLogsANewLogin() {
        manage.pause();
        // Back-dating the start 29 s before the resume buffers no login; 30 s does.
        manage.startTime = BaseDataTools.getTime() - 29000;
        manage.resume();
        assertFalse(BuffDataManage.getInstance().isHaveData());
        manage.pause();
        manage.startTime = BaseDataTools.getTime() - 30000;
        manage.resume();
        assertTrue(BuffDataManage.getInstance().getBuffData().contains("\"login\""));
    }

    /** Runs on a daemon thread, so a zlib loop that never ends fails the test instead of hanging it. */
    static byte[] within10s(Callable<byte[]> call) throws Exception {
        FutureTask<byte[]> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException after 10 s; being a daemon, a stuck thread does not keep the
        // JVM alive.
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void zlibRoundTripsEvenEmptyInputAndFailsOnBrokenData() throws Exception {
        // 5000 'x' chars plus Chinese text, so the input compresses and spans several buffers.
        byte[] data = new String(new char[5000]).replace('\0', 'x').concat("火线冲突").getBytes();
        final byte[] packed = ZlibUtil.compress(data);
        assertArrayEquals(data, ZlibUtil.decompress(packed));
        // An empty input must round-trip to an empty array.
        assertArrayEquals(new byte[0], within10s(() -> ZlibUtil.decompress(ZlibUtil.compress(new byte[0]))));
        // Data cut in half, empty input and non-zlib bytes must all give null.
        assertNull(within10s(() -> ZlibUtil.decompress(Arrays.copyOf(packed, packed.length / 2))));
        assertNull(within10s(() -> ZlibUtil.decompress(new byte[0])));
        assertNull(ZlibUtil.decompress("not zlib data".getBytes()));
    }
}
