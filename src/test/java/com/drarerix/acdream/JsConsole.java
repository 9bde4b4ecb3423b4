/*
 * Reads the calls file line by line, skipping blank lines and lines starting with #, and echoes
 * each line before acting on it. emit only queues events; they are printed while a wait line runs.
 * call picks a public @ReactMethod of VwsNativeModule by name and builds its arguments from the
 * parameter types, taking JSON values in order.
 */
package com.drarerix.acdream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the JS side: starts MainActivity, then runs the calls file named by -Dcalls, one line
 * each: "METHOD [json args]" calls that @ReactMethod of VwsNativeModule, "wait TYPE SECONDS"
 * idles the main looper until an event with that payload type comes. Prints every event and
 * callback. Run: mvn -q test -Dtest=JsConsole -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class JsConsole implements RCTDeviceEventEmitter {

    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    @Override
    public void emit(String eventName, Object data) {
        events.add(new Object[] {eventName, data});
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        VwsNativeModule module = VwsNativeModule.getInstance();
        module.getReactApplicationContext().setJSModule(RCTDeviceEventEmitter.class, this);
        // The path comes from the calls system property; the run fails if it is not set.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splitting into at most two parts keeps the JSON arguments whole even when they
            // contain spaces.
            String[] parts = line.split("\\s+", 2);
            if (parts[0].equals("wait")) {
                // A wait line needs both a type and a number of seconds; a missing count throws
                // here.
                String[] wait = parts[1].split("\\s+");
                waitFor(wait[0], Integer.parseInt(wait[1]));
            } else {
                // A line without arguments is called with an empty JSON array.
                call(module, parts[0], new JSONArray(parts.length > 1 ? parts[1] : "[]"));
                // Events raised by the call stay queued and are printed only by a later wait.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void waitFor(String type, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every event polled is printed and consumed, including those of other types.
            Object[] event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event == null) {
                continue;
            }
            System.out.println("event " + event[0] + ": " + event[1]);
            if (type.equals(((ReadableMap) event[1]).getString("type"))) {
                return;
            }
        }
        // A timeout is only reported, and the remaining lines still run.
        System.out.println("timeout: no " + type + " in " + seconds + " s");
    }

    private void call(VwsNativeModule module, String name, JSONArray args) throws Exception {
        // The first public method whose name matches is used, so overloads are not told apart.
        for (Method method : VwsNativeModule.class.getMethods()) {
            ReactMethod react = method.getAnnotation(ReactMethod.class);
            if (react == null || !method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // next indexes the JSON array and advances only for value parameters; callbacks and
            // promises take no JSON element.
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    values[i] = (Callback) result -> System.out.println("callback: " + Arrays.toString(result));
                } else if (types[i] == Promise.class) {
                    values[i] = (Promise) result -> System.out.println("resolve: " + result);
                } else if (types[i] == String.class) {
                    // A JSON null becomes a Java null only for String parameters.
                    values[i] = args.isNull(next) ? null : args.getString(next);
                    next++;
                } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                    values[i] = args.getBoolean(next++);
                } else if (types[i] == int.class) {
                    values[i] = args.getInt(next++);
                } else if (types[i] == ReadableMap.class) {
                    JSONObject object = args.getJSONObject(next++);
                    WritableMap map = Arguments.createMap();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every map value is read with getString, so numbers and booleans arrive
                        // as text.
                        map.putString(key, object.getString(key));
                    }
                    values[i] = map;
                }
            }
            Object result = method.invoke(module, values);
            // Only synchronous methods have their return value printed; parameter types not
            // handled above are passed as null.
            if (react.isBlockingSynchronousMethod()) {
                System.out.println("= " + result);
            }
            return;
        }
        System.out.println("no @ReactMethod " + name);
    }
}
