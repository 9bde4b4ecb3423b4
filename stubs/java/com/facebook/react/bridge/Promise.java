// Stand-in for React Native's com.facebook.react.bridge.Promise: a JS promise native code settles.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
