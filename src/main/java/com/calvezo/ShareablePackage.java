/*
 * React Native calls this entry point with its application context; it returns one ShareableModule
 * bound to that context and no native views.
 */
package com.calvezo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers ShareableModule with the React Native app.
 */
public class ShareablePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new module on each call; ModuleTest builds the module this way and takes
        // element 0.
        return Collections.singletonList(new ShareableModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
