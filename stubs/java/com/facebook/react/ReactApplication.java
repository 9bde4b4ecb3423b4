// Stand-in for React Native's com.facebook.react.ReactApplication: an application with a JS host.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
