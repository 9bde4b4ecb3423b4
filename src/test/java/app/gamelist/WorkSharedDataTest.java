/*
 * Tests WorkSharedData's persistence and parsing against the Robolectric app data directory. It
 * covers preferences saved by one instance and loaded by another, server address lists and their
 * ping slots, and the ping report JSON. It also covers game info, per-game config files, and the
 * refusal of ids and logo names that step outside their folders. Every test starts with
 * AppHarness.cleanData and freshApp.
 */
package app.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarerix.acdream.AppHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkSharedDataTest {
    /**
     * The app's data root, where the path test checks that nothing lands outside its folders.
     */
    private static final Path ROOT = Paths.get("/data/data/com.drarerix.acdream");
    /**
     * Game info with update time 3, lines l3 then l1, and options z then a, out of alphabetical
     * order so tests can see that the given order is kept.
     */
    private static final String GAME = "{\"update_time\":\"3\",\"lines\":\"l3,l1\",\"options\":["
            + "{\"key\":\"z\",\"name\":\"Zed\",\"type\":\"bool\",\"desc\":\"d1\",\"default\":\"1\"},"
            + "{\"key\":\"a\",\"name\":\"Ay\",\"type\":\"int\",\"desc\":\"d2\",\"default\":\"5\"}]}";

    @Before
    public void setUp() throws Exception {
        AppHarness.cleanData();
        AppHarness.freshApp();
    }

    @Test
    public void preferencesSavedLoadBackIntoAFreshState() {
        WorkSharedData saved = new WorkSharedData();
        saved.user = "demo";
        saved.password = "demo123";
        saved.autoLogin = 1;
        saved.version = 7;
        saved.parseOptions("domain:http://d.example,client:c.example,cache_list:a:1");
        saved.parseXCacheAddrList("slow:1\t90\t90\t90\nfast:2\t5\t5\t5");
        saved.localPort = 9100;
        saved.caInstalled = 1;
        saved.searchHistory.addAll(Arrays.asList("b", "a"));
        saved.localGameIds.addAll(Arrays.asList("1001", "1003"));
        saved.cachedLocalApps = "1002";
        saved.cachedGamesHasMore = 4;
        saved.gamesUpdateTime = 12;
        saved.trafficTotal = 99;
        saved.advsUpdateTime = 256;
        saved.msgsReadTime = 30;
        saved.templateVars.put("x", "1");
        saved.gamesCategory = "{\"disp_order\":\"1002,1001\"}";
        saved.gamesJson = "{\"1001\":{\"name\":\"One\",\"logo\":\"1.png\",\"package\":\"p.one\",\"update_time\":\"5\"}}";
        assertEquals(0, saved.savePreferences());

        WorkSharedData loaded = new WorkSharedData();
        loaded.loadFromPreferences();
        assertEquals("demo demo123 1 7", loaded.user + " " + loaded.password + " " + loaded.autoLogin + " " + loaded.version);
        assertEquals(saved.options, loaded.options);
        assertEquals("http://d.example c.example", loaded.domain + " " + loaded.client);
        // Only the two X-cache entries come back, with fast:2 ahead of slow:1.
        assertEquals("fast:2[5, 5, 5] slow:1[90, 90, 90] ", addrs(loaded.serverAddrs));
        assertEquals("9100 1 4 12 99 256 30", loaded.localPort + " " + loaded.caInstalled + " " + loaded.cachedGamesHasMore + " "
                + loaded.gamesUpdateTime + " " + loaded.trafficTotal + " " + loaded.advsUpdateTime + " " + loaded.msgsReadTime);
        assertEquals(Arrays.asList("b", "a"), loaded.searchHistory);
        assertEquals(Arrays.asList("1001", "1003"), loaded.localGameIds);
        assertEquals("1002", loaded.cachedLocalApps);
        // The load adds cache_space_size=512 beside the saved x. The TreeMap fixes the order for
        // comparison.
        assertEquals("{cache_space_size=512, x=1}", new TreeMap<>(loaded.templateVars).toString());
        // displayOrder comes from the disp_order list in gamesCategory, in the order given there.
        assertEquals(Arrays.asList("1002", "1001"), loaded.displayOrder);
        // The JSON key package maps to packageName, and the string "5" becomes updateTime 5.
        assertEquals("One p.one 5", loaded.games.get("1001").name + " " + loaded.games.get("1001").packageName + " "
                + loaded.games.get("1001").updateTime);

        // Saving a blank state overwrites the preferences written above.
        new WorkSharedData().savePreferences();
        WorkSharedData empty = new WorkSharedData();
        empty.loadFromPreferences();
        // size and user are joined with no space, so "8235 0" also shows that user is empty. 8235
        // is the default localPort.
        assertEquals("8235 0", empty.localPort + " " + empty.serverAddrs.size() + empty.user);
    }

    @Test
    public void addressListsParseSortFastestFirstAndShiftPingTimes() {
        WorkSharedData state = new WorkSharedData();
        state.parseAddrList("old:9");
        // Entries split on '_', and a host may list several ports: "a:1:2" gives a:1 and a:2,
        // while "c" with no port is dropped. The earlier old:9 is gone, and new entries start with
        // three zero ping slots.
        assertEquals(0, state.parseAddrList("a:1:2_b:3_c"));
        assertEquals("a:1[0, 0, 0] a:2[0, 0, 0] b:3[0, 0, 0] ", addrs(state.serverAddrs));
        // An empty list, or a null X-cache list, returns -1.
        assertEquals(-1, state.parseAddrList(""));
        assertEquals(-1, state.parseXCacheAddrList(null));

        state.serverAddrs.clear();
        // Each line is host:port followed by tab-separated ping times. Times past the third are
        // ignored and missing ones are 0, and the list is sorted fastest first.
        assertEquals(0, state.parseXCacheAddrList("slow:1\t30\t40\t50\nfast:2\t5\t5\t5\t900\nmid:3\t20"));
        assertEquals("fast:2[5, 5, 5] mid:3[20, 0, 0] slow:1[30, 40, 50] ", addrs(state.serverAddrs));
        // The first argument is a list index. Index 2 is slow:1, whose times shift right to take 9
        // at the front and drop 50, and the list is not re-sorted. Index 3 is past the end and
        // changes nothing.
        state.shiftPingTime(2, 9);
        state.shiftPingTime(3, 1);
        assertEquals("fast:2[5, 5, 5] mid:3[20, 0, 0] slow:1[9, 30, 40] ", addrs(state.serverAddrs));
    }

    @Test
    public void pingJsonHasOnlyMeasuredRecordsInTheGivenOrder() throws Exception {
        WorkSharedData state = new WorkSharedData();
        // Only pingDelay and httpDelay vary between records, and -1 marks a measurement that was
        // not made.
        ping(state, "10.0.0.1", 10, -1);
        ping(state, "10.0.0.2", -1, -1);
        ping(state, "10.0.0.3", -1, 40);
        Vector<String> ips = new Vector<>(Arrays.asList("10.0.0.3", "10.0.0.2", "10.0.0.4", "10.0.0.1"));
        JSONArray peers = new JSONObject(state.genPingJson(ips)).getJSONArray("peers");
        assertEquals(2, peers.length());
        // packetLoss appears as ping_packet_loss and pingDelay as ping_delay_mean, with -1 kept as
        // it is.
        assertEquals("{\"ip\":\"10.0.0.3\",\"ping_packet_loss\":2,\"ping_delay_mean\":-1,\"http_status\":200,\"http_delay\":40}",
                peers.getJSONObject(0).toString());
        assertEquals("10.0.0.1 10 -1", peers.getJSONObject(1).getString("ip") + " "
                + peers.getJSONObject(1).getInt("ping_delay_mean") + " " + peers.getJSONObject(1).getInt("http_delay"));
    }

    @Test
    public void gameInfo2AndGameConfigJson() {
        GameInfo2 info = new GameInfo2();
        // update_time arrives as a string and parses to 3, and lines split on commas in order.
        // Options keep their JSON order in optionKeys and are mapped by key, with desc and default
        // read as description and defaultValue.
        assertEquals(0, info.deserializeFromJson(GAME));
        assertEquals(3, info.updateTime);
        assertEquals(Arrays.asList("l3", "l1"), info.lineIds);
        assertEquals(Arrays.asList("z", "a"), info.optionKeys);
        GameOption option = info.options.get("a");
        assertEquals("a Ay int d2 5", option.key + " " + option.name + " " + option.type + " " + option.description + " "
                + option.defaultValue);
        // Empty text gives -1, a non-object -2, and an empty lines field -3.
        assertEquals(-1, new GameInfo2().deserializeFromJson(""));
        assertEquals(-2, new GameInfo2().deserializeFromJson("[1]"));
        assertEquals(-3, new GameInfo2().deserializeFromJson("{\"update_time\":\"3\",\"lines\":\"\"}"));

        WorkSharedData state = new WorkSharedData();
        GameConfig config = state.getLocalConfig("1001");
        config.enabled = true;
        config.lineId = "l2";
        config.lineName = "Line 2";
        config.templateUpdateTime = 4;
        config.options.put("k", "1");
        assertTrue(state.saveLocalConfig("1001"));
        GameConfig loaded = new WorkSharedData().getLocalConfig("1001");
        // enabled reads false after the reload, though it was true when saved. The other fields
        // return as set.
        assertEquals("1001 false l2 Line 2 4 {k=1}", loaded.gameId + " " + loaded.enabled + " " + loaded.lineId + " "
                + loaded.lineName + " " + loaded.templateUpdateTime + " " + loaded.options);
        // 1009, never opened through getLocalConfig in this state, cannot be saved.
        assertFalse(state.saveLocalConfig("1009"));
    }

    @Test
    public void pathsLeavingAdataOrLogoAreRefused() throws Exception {
        WorkSharedData state = new WorkSharedData();
        assertTrue(state.saveGameConfig("1001", GAME));
        // A fresh instance reads the saved file back with its option order intact.
        assertEquals(Arrays.asList("z", "a"), new WorkSharedData().loadGameConfig("1001").optionKeys);
        Files.createDirectories(ROOT.resolve("x"));
        // An id that climbs out of adata is refused, and no x.json appears in the root.
        assertFalse(state.saveGameConfig("../x", GAME));
        assertFalse(Files.exists(ROOT.resolve("x.json")));
        // A file in the form that saves use is written directly, so the null below comes from
        // refusing the id rather than from missing content.
        Files.write(ROOT.resolve("x.json"), WorkSharedData.encodeString(GAME).getBytes());
        assertNull(state.loadGameConfig("../x"));

        assertTrue(state.saveLogo("a.png", new byte[] {1}));
        assertTrue(state.hasLogo("a.png"));
        // A logo name leading into a sibling folder is refused, and nothing is created there.
        assertFalse(state.saveLogo("../logo2/b.png", new byte[] {1}));
        assertFalse(Files.exists(ROOT.resolve("logo2/b.png")));
        Files.createDirectories(ROOT.resolve("logo2"));
        Files.write(ROOT.resolve("logo2/b.png"), new byte[] {1});
        // Even once the file exists, hasLogo answers false for a name outside the logo folder.
        assertFalse(state.hasLogo("../logo2/b.png"));
    }

    /**
     * code goes into pingDelay. Packet loss is always 2 and the HTTP status always 200.
     */
    private static void ping(WorkSharedData state, String ip, int code, int httpMs) {
        StatusRecord record = new StatusRecord();
        record.ip = ip;
        record.packetLoss = 2;
        record.pingDelay = code;
        record.httpStatus = 200;
        record.httpDelay = httpMs;
        state.pingResults.put(ip, record);
    }

    /**
     * Renders each entry as host:port[slots] followed by a space.
     */
    private static String addrs(List<SlotRanking> list) {
        StringBuilder text = new StringBuilder();
        for (SlotRanking addr : list) {
            text.append(addr.host).append(':').append(addr.port).append(Arrays.toString(addr.slots)).append(' ');
        }
        return text.toString();
    }
}
