// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the context of the JS host.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, Object> jsModules = new HashMap<Class<?>, Object>();
    private Activity currentActivity = null;

    public ReactContext(Context base) {
        super(base);
        // Until whoever plays JS registers itself, events are only logged.
        setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, new DeviceEventManagerModule.RCTDeviceEventEmitter() {
            @Override
            public void emit(String eventName, Object data) {
                Log.i("ReactNativeJS", "event " + eventName + ": " + data);
            }
        });
    }

    /** Whoever plays the JS side registers the module that receives calls of this type. */
    public <T> void setJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public <T> T getJSModule(Class<T> type) {
        // Any other type gives null here, while React Native returns a proxy from its JS instance.
        return type.cast(jsModules.get(type));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The activity becomes the current one, as in React Native. */
    public void onHostResume(Activity activity) {
        // Only stores the activity; React Native also notifies its lifecycle listeners.
        currentActivity = activity;
    }
}
