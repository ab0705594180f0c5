/*
 * React Native module exposing hotspot, Wi-Fi and Bluetooth helpers plus a prompt to turn on
 * location. Most bridge methods forward to ShareableHotspot, ShareableWifi or ShareableBluetooth,
 * passing the promise along or mapping a boolean result onto one of two callbacks. The location
 * flow runs in order: setLocationOn stores the promise and connects a GoogleApiClient, onConnected
 * checks location settings, and onResult either settles the promise or opens the system dialog,
 * whose answer arrives in onActivityResult. Each location path that settles the stored promise
 * also sets it to null. When the host is destroyed, hotspot and bluetooth get their onDestroy
 * call.
 */
package com.calvezo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class ShareableModule extends ReactContextBaseJavaModule implements LifecycleEventListener,
                                                                           GoogleApiClient.ConnectionCallbacks,
                                                                           GoogleApiClient.OnConnectionFailedListener,
                                                                           ResultCallback<LocationSettingsResult>,
                                                                           ActivityEventListener {

    /**
     * Returned by getName; this is the name the JavaScript side uses to look the module up.
     */
    private static String module = "shareable";
    private ShareableHotspot hotspot;
    private ShareableWifi wifi;
    private ShareableBluetooth bluetooth;

    public ShareableModule (ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        // Needed so the location dialog's result is delivered to onActivityResult.
        reactContext.addActivityEventListener(this);
        hotspot = new ShareableHotspot(reactContext);
        wifi = new ShareableWifi(reactContext);
        bluetooth = new ShareableBluetooth(reactContext);
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        // Lets the helpers unregister their broadcast receivers; ShareableWifi has no cleanup call
        // here.
        hotspot.onDestroy();
        bluetooth.onDestroy();
    }

    private static final String LOCATION_INTERVAL_DURATION_PARAMS_KEY = "interval";

    private static final String LOCATION_FAST_INTERVAL_DURATION_PARAMS_KEY = "fastInterval";

    /**
     * Passed to startResolutionForResult and matched in onActivityResult to recognise the location
     * dialog's answer.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Milliseconds: 10000 for the interval and 5000 for the fastest interval, used when
     * setLocationOn's params lack the matching key.
     */
    private static final int DEFAULT_INTERVAL_DURATION = 10 * 1000;

    private static final int DEFAULT_FAST_INTERVAL_DURATION = 5 * 1000;

    private static final String TAG = ShareableModule.class.getSimpleName();

    /**
     * Codes passed to promise.reject so callers can tell denial, an unavailable settings change
     * and a dialog that could not open apart.
     */
    private static final String ERR_USER_DENIED_CODE = "ERR00";
    private static final String ERR_SETTINGS_CHANGE_UNAVAILABLE_CODE = "ERR01";

    private static final String ERR_FAILED_OPEN_DIALOG_CODE = "ERR02";

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * The pending setLocationOn promise. There is one slot, so a second call before the first
     * settles overwrites it.
     */
    private Promise promise;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Check that the result was from the location dialog intent.
        if (requestCode == REQUEST_CHECK_SETTINGS && promise != null) {
            // If the result code is Activity.RESULT_OK, the user turned on their location.
            if (resultCode == Activity.RESULT_OK) {
                promise.resolve("enabled");
            } else {
                promise.reject(ERR_USER_DENIED_CODE, new LocationException("denied"));
            }
            // Cleared so a later result with the same request code is ignored.
            promise = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) { }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads the locationRequest filled in by setLocationOn, which is why setLocationOn
        // connects only after filling it in.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices
                .SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());
        // The outcome is delivered to onResult, since this class is the ResultCallback.
        result.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (promise != null) {
            promise.reject(ERR_SETTINGS_CHANGE_UNAVAILABLE_CODE, new LocationException("Connection failed"));
        }
        promise = null;
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Any status code not listed here leaves the promise pending and unchanged.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                if (promise != null) {
                    promise.resolve("already-enabled");
                }
                promise = null;
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Opens the system dialog; the promise stays pending until onActivityResult
                    // receives REQUEST_CHECK_SETTINGS.
                    status.startResolutionForResult(getCurrentActivity(), REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Failed to show dialog", e);
                    if (promise != null) {
                        promise.reject(
                                ERR_FAILED_OPEN_DIALOG_CODE,
                                new LocationException("Failed to show dialog", e));
                    }
                    promise = null;
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                if (promise != null) {
                    promise.reject(ERR_SETTINGS_CHANGE_UNAVAILABLE_CODE,
                            new LocationException("Settings change unavailable"));
                }
                promise = null;
                break;
        }

    }

    @Override
    public String getName() {
        return module;
    }

    //Hotspot functions
    @ReactMethod
    public void setHTPermission(){
        hotspot.setPermissions();
    }

    @ReactMethod
    public void isHTEnabled(Callback enabled, Callback disabled){
        // A boolean from the helper picks which callback runs; neither callback gets an argument.
        // The Wi-Fi and Bluetooth checks below follow the same pattern.
        if (hotspot.isEnabled()){
            enabled.invoke();
        }else{
            disabled.invoke();
        }
    }

    @ReactMethod
    public void htEnable(ReadableMap info, Promise promise){
        // ShareableHotspot.enable reads the keys ssid, password and hidden from info.
        hotspot.enable(info, promise);
    }

    @ReactMethod
    public void htEnableO(Promise promise){
        // Takes no configuration; the system chooses the SSID and password, and they come back in
        // the resolved map.
        hotspot.oreoEnable(promise);
    }

    @ReactMethod
    public void htDisable(Promise promise){
        hotspot.disable(promise);
    }

    @ReactMethod
    public void htDisableO(Promise promise){
        hotspot.oreoDisable(promise);
    }

    @ReactMethod
    public void htRestartO(Promise promise){
        // Opens the system tethering screen and resolves once the hotspot is turned off there.
        hotspot.oreoRestart(promise);
    }

    @ReactMethod
    public void htRestart(ReadableMap info, Promise promise){
        // Stops the hotspot and then enables it with info, settling the single promise either way.
        hotspot.restart(info, promise);
    }

    //WIFI functions
    @ReactMethod
    public void isWifiEnabled(Callback enabled, Callback disabled){
        if(wifi.isEnabled()){
            enabled.invoke();
        }else{
            disabled.invoke();
        }
    }

    @ReactMethod
    public void wifiEnable(Promise promise){
        wifi.enable(promise);
    }

    @ReactMethod
    public void wifiDisable(Promise promise){
        wifi.disable(promise);
    }

    @ReactMethod
    public void getAllWifi(Promise promise){
        wifi.getAllWifi(promise);
    }

    @ReactMethod
    public void getSpecificWifi(ReadableMap data, Promise promise){
        // Only the ssid key of data is read.
        wifi.getSpecificWifi(data.getString("ssid"), promise);
    }

    @ReactMethod
    public void wifiConnect(ReadableMap data, Promise promise){
        // Reads the ssid and password keys of data.
        wifi.connect(data.getString("ssid"), data.getString("password"), promise);
    }

    @ReactMethod
    public void wifiDisconnect(Callback success, Callback error){
        if (wifi.disconnect()){
            success.invoke();
        }else{
            error.invoke();
        }
    }

    @ReactMethod
    public void rescanWifi(Promise promise){
        wifi.rescanWifi(promise);
    }

    @ReactMethod
    public void rescanSpecificWifi(ReadableMap data, Promise promise){
        wifi.rescanWifi(data.getString("ssid"), promise);
    }

    @ReactMethod
    public void getServerAddress(Callback ip){
        // The address string is the callback's one argument.
        ip.invoke(wifi.getServerAddress());
    }

    @ReactMethod
    public void setLocationOn(ReadableMap params, Promise promise) {
        // Rejects the promise when there is no activity or params is null.
        if (getCurrentActivity() == null || params == null || promise == null) {
            if (promise != null) {
                promise.reject(ERR_FAILED_OPEN_DIALOG_CODE, new LocationException("Failed to show dialog"));
            }
            return;
        }
        // Stored before connecting because the connection callbacks settle it.
        this.promise = promise;
        googleApiClient = new GoogleApiClient.Builder(getCurrentActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Example: params {interval: 2000} gives an interval of 2000 ms and the default fastest
        // interval of 5000 ms.
        locationRequest.setInterval(params.hasKey(LOCATION_INTERVAL_DURATION_PARAMS_KEY)
                ? params.getInt(LOCATION_INTERVAL_DURATION_PARAMS_KEY)
                : DEFAULT_INTERVAL_DURATION);
        locationRequest.setFastestInterval(params.hasKey(LOCATION_FAST_INTERVAL_DURATION_PARAMS_KEY)
                ? params.getInt(LOCATION_FAST_INTERVAL_DURATION_PARAMS_KEY)
                : DEFAULT_FAST_INTERVAL_DURATION);
        // Connects once the request is filled in, as onConnected reads it.
        googleApiClient.connect();
    }

    //Bluetooth Functions

    @ReactMethod
    public void isBleEnabled(Callback enabled, Callback disabled){
        if (bluetooth.isEnabled()){
            enabled.invoke();
        }else{
            disabled.invoke();
        }
    }

    @ReactMethod
    public void isBleSupported(Callback supported, Callback error){
        if(bluetooth.isBleSupported()){
            supported.invoke();
        }else{
            error.invoke();
        }
    }

    @ReactMethod
    public void isBeaconSupported(Callback supported, Callback error){
        if(bluetooth.isBeaconSupported()){
            supported.invoke();
        }else{
            error.invoke();
        }
    }

    @ReactMethod
    public void bleEnable(Promise promise){
        bluetooth.enable(promise);
    }

    @ReactMethod
    public void bleDisable(Promise promise){
        bluetooth.disable(promise);
    }

    @ReactMethod
    public void bleAdvertise(ReadableMap data, Promise promise){
        // Only the message key of data is advertised.
        bluetooth.advertise(data.getString("message"), promise);
    }

    @ReactMethod
    public void bleStopAdvertise(Callback success){
        // The callback goes straight to ShareableBluetooth, which decides when to invoke it.
        bluetooth.stopAdvertise(success);
    }

    @ReactMethod
    public void bleFindBeacon(Promise promise){
        // The promise is passed straight to ShareableBluetooth.findBeacons, which settles it.
        bluetooth.findBeacons(promise);
    }
}
