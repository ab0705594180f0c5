// Stand-in for React Native's bridge, the host app.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
