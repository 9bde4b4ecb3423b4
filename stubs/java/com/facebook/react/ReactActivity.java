// Stand-in for React Native's com.facebook.react.ReactActivity: creates the native modules, no JS or views.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As React Native does: one context with this activity as the current one, then the
        // native modules of every registered package.
        ReactApplicationContext reactContext = new ReactApplicationContext(this);
        reactContext.onHostResume(this);
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getReactNativeHost().getPackages()) {
            // The modules are dropped and no view managers are made; React Native registers both.
            reactPackage.createNativeModules(reactContext);
        }
    }

    /** The name of the JS root component. */
    protected String getMainComponentName() {
        return null;
    }
}
