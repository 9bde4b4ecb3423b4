/*
 * Supplies the React Native host for the app with VwsPackage as its only package, and keeps the
 * Application in a static field.
 */
package com.drarerix.acdream;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static MainApplication instance = null;

    /**
     * getPackages is the only place native packages are listed, so a module left out here is not
     * visible to JavaScript.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            List<ReactPackage> packages = new ArrayList<ReactPackage>();
            packages.add(new VwsPackage());
            return packages;
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns null until application startup has run
        // this line.
        instance = this;
    }
}
