/*
 * Tests LoginKeepRun's parsing of line delays and its polling of the local exe status endpoint.
 * Each test builds a fresh app through AppHarness and points WorkSharedData.localPort at a local
 * HTTP server, whose /_exe_status_ reply is set per test. Events sent to JavaScript are captured
 * as "name type value" strings. One test restarts the app over the same data tree to check what
 * survives a restart.
 */
package app.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarerix.acdream.AppHarness;
import com.drarerix.acdream.VwsNativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginKeepRunTest {
    /**
     * Shared with the emitter callback. startApp does not clear it, so events from before a
     * restart stay at the front.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Read by the server's handler thread, hence volatile. An empty value makes the server send no
     * body.
     */
    private volatile String exeReply = "";
    private HttpServer exe;
    private LoginKeepRun run;
    private WorkSharedData state;

    @Before
    public void setUp() throws Exception {
        AppHarness.cleanData();
        // Port 0 lets the system pick a free port, which startApp reads back.
        exe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        exe.createContext("/_exe_status_", exchange -> {
            byte[] body = exeReply.getBytes();
            // A length of -1 tells HttpServer there is no response body, while 0 would mean a
            // chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        exe.start();
        startApp();
    }

    /** A fresh app over the current data tree, its events from this thread, and the test exe. */
    private void startApp() throws Exception {
        AppHarness.freshApp();
        Thread self = Thread.currentThread();
        // Only this thread's events: a keep-in loop left by another test may still emit.
        VwsNativeModule.getInstance().getReactApplicationContext().setJSModule(RCTDeviceEventEmitter.class, (name, data) -> {
            if (Thread.currentThread() == self) {
                events.add(name + " " + ((ReadableMap) data).getString("type") + " " + ((ReadableMap) data).getString("value"));
            }
        });
        run = new LoginKeepRun();
        run.workContainer = VwsNativeModule.getInstance().workContainer;
        state = run.workContainer.state;
        // checkExeStatus queries the exe on localPort, so this routes it to the test server.
        state.localPort = exe.getAddress().getPort();
    }

    @After
    public void tearDown() {
        exe.stop(0);
    }

    @Test
    public void lineDelayIsTheSmallestPositiveOneAmongThePackageLines() {
        String json = "{\"lines\":[{\"id\":\"l1\",\"delay\":\"35.7|2\"},{\"id\":\"l2\",\"delay\":\"20|0\"},"
                + "{\"id\":\"l3\",\"delay\":\"5|0\"},{\"id\":\"l4\",\"delay\":\"0|100\"}]}";
        // Only the listed lines count. l3's 5 is ignored and l4's 0 is not positive, so among 35,
        // 20 and 0 the result is 20.
        assertEquals(20, run.parseLineDelay(json, "l1,l2,l4"));
        assertEquals(35, run.parseLineDelay(json, "l1"));
        assertEquals(-1, run.parseLineDelay("{", "l1"));
        assertEquals(-2, run.parseLineDelay("{\"lines\":[{\"id\":\"l1\"}]}", "l1"));
        // -3 when no listed line has a positive delay: l4 is 0 and l9 is absent.
        assertEquals(-3, run.parseLineDelay(json, "l4,l9"));
    }

    @Test
    public void exeStatusCountersAreParsed() {
        exeReply = "sent:5 recv:7 conn:3";
        assertEquals(0, run.checkExeStatus());
        // connCount is one less than the reported conn, so 3 gives 2. exeStatusCount is 1 after
        // this first check.
        assertEquals("5 7 2 1", state.sentCount + " " + state.recvCount + " " + state.connCount + " " + state.exeStatusCount);
        exeReply = "sent:1 recv:1 conn:0\n";
        assertEquals(0, run.checkExeStatus());
        // conn:0 gives 0, not -1, and the trailing newline is accepted.
        assertEquals(0, state.connCount);
        exeReply = "a b";
        // -2 when the reply holds no counters to parse. Below, -1 is returned when the server
        // sends no body.
        assertEquals(-2, run.checkExeStatus());
        exeReply = "";
        assertEquals(-1, run.checkExeStatus());
        // With accRunning unset, none of these checks emits a UI event, and the status ends as
        // EXE_DISCONNECT.
        assertEquals("[] EXE_DISCONNECT", events + " " + state.exeStatus);
    }

    @Test
    public void exeStatusReportsConnectedWhileAConnectionIsPending() throws Exception {
        // accRunning and curGameId make the check report the connection to the UI and write the
        // game's local config file.
        state.accRunning = 1;
        state.curGameId = "1001";
        exeReply = "sent:5 recv:7 conn:3";
        assertEquals(0, run.checkExeStatus());
        assertEquals("EXE_CONNECTED", state.exeStatus);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("UIConnect EXE_CONNECTED 5|7|2|"));
        assertTrue(new File("/data/data/com.drarerix.acdream/adata/1001/local_config.json").exists());
        // A restart over the same data tree: the new connection counts its seconds from now, not from 1970.
        startApp();
        state.accRunning = 1;
        state.curGameId = "1001";
        assertEquals(0, run.checkExeStatus());
        // Index 1 because the list still holds the first run's event. The last field must be a
        // single digit, so fewer than ten seconds.
        assertTrue(events.get(1), events.get(1).matches("UIConnect EXE_CONNECTED 5\\|7\\|2\\|[0-9]"));
    }
}
