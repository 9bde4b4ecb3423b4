/*
 * Base class for the Robolectric app tests. Before each test it starts the StandInServer, empties
 * the app's data tree except for a server config, and builds MainActivity. The harness registers
 * itself as the RCTDeviceEventEmitter, so every event the native module emits lands in a queue as
 * {event name, type, value}. Helpers wait on that queue while idling the main looper, drive login
 * and refresh, and unpack callback maps; the loggedIn flag makes teardown log out.
 */
package com.drarerix.acdream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import app.gamelist.GameContainer;
import app.gamelist.WorkSharedData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the app on a clean data tree, pointed at the stand-in server, and plays its JS side. */
public abstract class AppHarness implements RCTDeviceEventEmitter {
    static final String DATA = "/data/data/com.drarerix.acdream";

    /**
     * A blocking queue, because emit may be called from threads other than the test thread.
     */
    final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();
    MainActivity activity;
    VwsNativeModule module;
    boolean loggedIn;

    @Override
    public void emit(String eventName, Object data) {
        ReadableMap map = (ReadableMap) data;
        // Expects each payload to be a map with string "type" and "value" entries.
        events.add(new String[] {eventName, map.getString("type"), map.getString("value")});
    }

    @Before
    public void startApp() throws Exception {
        standin.StandInServer.startOnce("stubs/data");
        cleanData();
        restart();
    }

    /** An empty data tree but for test_srv.conf, which points the app at the stand-in server. */
    public static void cleanData() throws Exception {
        delete(new File(DATA));
        new File(DATA + "/logo").mkdirs();
        // The config holds host:port of the local test server, matching the www_domain the
        // sessions report.
        Files.write(new File(DATA + "/logo/test_srv.conf").toPath(), "127.0.0.1:9000".getBytes());
    }

    /** MainActivity built on a fresh container, which reads the saved preferences. */
    public static MainActivity freshApp() throws Exception {
        // Clearing the static GameContainer.instance by reflection forces the next activity to
        // build a new container instead of reusing the previous one's state.
        Field instance = GameContainer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApp() throws Exception {
        if (loggedIn) {
            // After rnLogout the harness pauses 1.2 s before the next test starts.
            module.rnLogout();
            Thread.sleep(1200);
        }
    }

    /** A new process as far as the app can tell: a fresh container reading the saved preferences. */
    void restart() throws Exception {
        activity = freshApp();
        module = VwsNativeModule.getInstance();
        // The emitter is registered again on each new module's context; otherwise events from the
        // rebuilt module would not reach this queue.
        module.getReactApplicationContext().setJSModule(RCTDeviceEventEmitter.class, this);
    }

    WorkSharedData state() {
        return module.workContainer.state;
    }

    void login(String user, String pass) {
        // The flag is set before the call, so teardown logs out even if the wait below fails.
        loggedIn = true;
        module.rnLogin(user, pass);
        waitFor("LOGIN_STATUS_OK");
    }

    /** rnGetLocalGames with refresh, until the loader has also fetched the messages, its last step. */
    void refresh() {
        module.rnGetLocalGames(true, args -> { });
        waitFor("GAMES_UPDATE");
        until(() -> state().messages.size() > 0);
    }

    /** The event of this type: {event name, type, value}. */
    String[] waitFor(String type) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs work posted to it, which is where events may be emitted.
            shadowOf(Looper.getMainLooper()).idle();
            // Events of other types are taken from the queue and dropped while waiting.
            String[] event = poll(50);
            if (event != null && event[1].equals(type)) {
                return event;
            }
        }
        fail("no event " + type);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }

    String[] poll(long millis) {
        try {
            return events.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass also takes one event from the queue and discards it.
            poll(50);
        }
    }

    /** The map a callback gets, as JS sees it. */
    static Map<String, Object> result(Consumer<Callback> call) {
        Object[][] got = new Object[1][];
        // The one-element array lets the lambda hand back its arguments; this works only if the
        // method calls the callback before it returns, otherwise got[0] is still null here.
        call.accept(args -> got[0] = args);
        return ((ReadableMap) got[0][0]).toHashMap();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.get(key);
    }

    static List<Object> column(List<Map<String, Object>> rows, String key) {
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
