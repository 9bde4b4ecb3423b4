// Stand-in for React Native's com.facebook.react.ReactNativeHost: here only the list of packages.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    /** Takes the application, as React Native's host does; the stand-in has no use for it. */
    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();
}
