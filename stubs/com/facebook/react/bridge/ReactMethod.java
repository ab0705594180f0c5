// Stand-in for React Native's bridge, the host app.
package com.facebook.react.bridge;

/**
 * Lacks runtime retention, unlike React Native's, which keeps it for reflection.
 */
public @interface ReactMethod {
}
