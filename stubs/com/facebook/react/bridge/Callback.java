// Stand-in for React Native's bridge, the host app.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
