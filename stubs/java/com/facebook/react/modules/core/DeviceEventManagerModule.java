// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its event emitter type.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /** Hands each event to whoever plays JS (see ReactContext.setJSModule). */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
