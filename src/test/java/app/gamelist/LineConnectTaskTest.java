/*
 * Checks how LineConnectTask reads line delays and line lists from JSON, and how SpeedTestWorker
 * marks a node after a failed fetch. AppHarness builds a fresh app before each test.
 */
package app.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarerix.acdream.AppHarness;
import com.drarerix.acdream.VwsNativeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineConnectTaskTest {
    private LineConnectTask task;

    @Before
    public void setUp() throws Exception {
        AppHarness.freshApp();
        task = new LineConnectTask(VwsNativeModule.getInstance().workContainer, "1002", true);
    }

    @Test
    public void lineDelayIsTheWholeMsBeforeTheBar() {
        // Only the whole milliseconds before the bar count, so "35.7|2" gives 35. Broken JSON
        // gives -1, a missing delay -2, and a non-numeric delay -3.
        assertEquals(35, task.getLineDelayFromJson("{\"delay\":\"35.7|2\"}"));
        assertEquals(-1, task.getLineDelayFromJson("{"));
        assertEquals(-2, task.getLineDelayFromJson("{\"id\":\"l1\"}"));
        assertEquals(-3, task.getLineDelayFromJson("{\"delay\":\"fast|2\"}"));
    }

    @Test
    public void linesGoIntoTheCacheAsLineInfo() {
        String json = "{\"lines\":[{\"id\":\"l2\",\"name\":\"Line 2\",\"access_ping_delay\":\"12.5\",\"access_ping_packet_loss\":\"0\","
                + "\"ping_delay\":\"30\",\"ping_packet_loss\":\"1\"},{\"id\":\"l3\",\"name\":\"Line 3\",\"access_ping_delay\":\"-\","
                + "\"access_ping_packet_loss\":\"0\",\"ping_delay\":\"8\",\"ping_packet_loss\":\"0\"}]}";
        assertEquals(0, task.getLinesFromJson(json));
        // An access delay of "-" leaves l3 at 0.0 for both delays, although its ping_delay is 8,
        // while l2 keeps 12.5 and 30.0. The expected text relies on lineInfos listing l2 before
        // l3.
        assertEquals("l2 Line 2 12.5 30.0 l3 Line 3 0.0 0.0 ", lines());
        assertEquals(-1, task.getLinesFromJson("{"));
        // An entry without the delay and loss fields fails the whole parse with -1 and adds
        // nothing to the cache.
        assertEquals(-1, task.getLinesFromJson("{\"lines\":[{\"id\":\"l9\",\"name\":\"Line 9\"}]}"));
        assertFalse(task.context.state.lineInfos.containsKey("l9"));
    }

    @Test
    public void aFailedSpeedFetchLeavesTheNodeUnmeasured() {
        StatusRecord record = new StatusRecord();
        record.httpStatus = 200;
        record.httpDelay = 5;
        task.context.state.pingResults.put("127.0.0.2", record);
        // The record starts at 200 and 5, so the assertion shows that the worker itself wrote 0
        // and -1 after its fetch failed.
        new SpeedTestWorker(task.context, "127.0.0.2").run();
        assertEquals("0 -1", record.httpStatus + " " + record.httpDelay);
    }

    private String lines() {
        StringBuilder text = new StringBuilder();
        for (LineInfo line : task.context.state.lineInfos.values()) {
            text.append(line.lineId).append(' ').append(line.lineName).append(' ').append(line.accessDelay).append(' ').append(line.delay).append(' ');
        }
        return text.toString();
    }
}
