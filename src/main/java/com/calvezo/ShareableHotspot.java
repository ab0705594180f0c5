/*
 * Turns the device's Wi-Fi access point on and off and settles a React promise with the result.
 * enable and disable register a HotspotStates receiver for access-point state broadcasts before
 * asking WifiApManager to change state, and that receiver settles the promise once the broadcast
 * reports the new state. The oreo* methods instead wait on OreoHotspotStatus callbacks. The shared
 * fields tie the steps together: states is the current receiver, hotspotFilter is the broadcast
 * filter, and oldconfig is the configuration that enable saves and disable writes back. restart
 * turns the hotspot off on a background thread and then calls enable.
 */
package com.calvezo;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import info.whitebyte.hotspotmanager.OreoHotspotStatus;
import info.whitebyte.hotspotmanager.WifiApManager;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class ShareableHotspot {

    private WifiApManager wifi;
    private IntentFilter hotspotFilter;
    /**
     * The receiver currently registered, or null. enable, disable and oreoRestart set it;
     * onDestroy and a disabled broadcast seen by a disable receiver clear it.
     */
    private HotspotStates states;
    private ReactApplicationContext mContext;
    /**
     * Configuration read before enable overwrites SSID, key and hidden flag; disable passes it
     * back to the manager.
     */
    private WifiConfiguration oldconfig;


    public ShareableHotspot (ReactApplicationContext react){
        wifi = new WifiApManager(react);
        mContext = react;
    }

    /**
     * Unregisters only while a receiver is registered. After a finished disable, the receiver has
     * already unregistered itself in onReceive.
     */
    public void onDestroy(){
        if(states != null){
            mContext.unregisterReceiver(states);
            states = null;
        }
    }

    public void setPermissions() {
        wifi.showWritePermissionSettings(false);
    }

    public boolean isEnabled() {
        return wifi.isWifiApEnabled();
    }

    public void enable(ReadableMap info, Promise enable) {
        // The receiver holds only the enable promise and is registered before the state change is
        // requested, so the broadcast that results from setWifiApEnabled reaches it.
        states = new HotspotStates(enable, null);
        hotspotFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        mContext.registerReceiver(states, hotspotFilter);

        WifiConfiguration config = wifi.getWifiApConfiguration();
        // Fetched by its own call rather than aliasing config, which the next lines modify.
        oldconfig = wifi.getWifiApConfiguration();

        config.SSID = info.getString("ssid");
        config.preSharedKey = info.getString("password");
        config.hiddenSSID = info.getBoolean("hidden");

        // Only an outright refusal rejects here; success is resolved later by HotspotStates when
        // the enabled broadcast arrives.
        if(!wifi.setWifiApEnabled(config, true)){
            enable.reject("Error", "Unable to open hotspot");
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void oreoEnable(Promise enable){
        // Settles the promise through callbacks, not broadcasts. onStarted resolves with a map of
        // the system-chosen ssid and password, and adds ip only when getIPAddress found a usable
        // IPv4 address; its "error" fallback fails the pattern, so the key is simply left out.
        wifi.enableO(new OreoHotspotStatus(){
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation){
                //get config
                WritableMap map = Arguments.createMap();
                map.putString("ssid", reservation.getWifiConfiguration().SSID);
                map.putString("password", reservation.getWifiConfiguration().preSharedKey);
                String ip = getIPAddress();
                Boolean ipAssigned = Patterns.IP_ADDRESS.matcher(ip).matches();
                if(ipAssigned) {
                    map.putString("ip", ip);
                }
                enable.resolve(map);
            }
            @Override
            public void onStopped(){
                // Only logged, because the promise was already settled in onStarted.
                Log.i("ble", "hotspot closed suddenly");
            }
            @Override
            public void onFailed(){
                enable.reject("error", "Unable to open hotspot");
            }
        });
    }

    public void restart(ReadableMap info, Promise promise){
        // The AsyncTask turns the hotspot off in the background, then calls enable on the main
        // thread with the same info and promise.
        new hotspotRestart(info, promise).execute();
    }

    public void disable(Promise disable){
        if(states != null){
            // Drops the enable receiver, so a late enabled broadcast cannot resolve the earlier
            // enable promise.
            mContext.unregisterReceiver(states);
        }
        wifi.setWifiApConfiguration(oldconfig);
        // A receiver holding only the disable promise, so the disabled broadcast resolves it and a
        // failed broadcast rejects it.
        states = new HotspotStates(null, disable);
        mContext.registerReceiver(states, hotspotFilter);
        if(!wifi.setWifiApEnabled(null, false)){
            disable.reject("Error", "Unable to close hotspot");
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void oreoDisable(Promise disable){
        wifi.disableO(new OreoHotspotStatus(){
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation){
            }
            @Override
            public void onStopped(){
                disable.resolve("Hotspot disabled");
            }
            @Override
            public void onFailed(){
                // When the callback-based stop fails, the promise is handed to oreoRestart, which
                // waits for the user to switch the hotspot off in system settings.
                oreoRestart(disable);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void oreoRestart(Promise promise){
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
        intent.setComponent(cn);
        // Required because the activity is started from an application context, not from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // The promise is stored as the disable promise, so it resolves when the hotspot reaches
        // the disabled state and rejects on the failed state.
        states = new HotspotStates(null, promise);
        hotspotFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        mContext.registerReceiver(states, hotspotFilter);
    }

    /**
     * Addresses getIPAddress never reports as the hotspot address.
     */
    public static List<String> DSLITE_LIST = Arrays.asList(
      "192.0.0.0", "192.0.0.1", "192.0.0.2", "192.0.0.3", "192.0.0.4", "192.0.0.5", "192.0.0.6", "192.0.0.7");

    private String getIPAddress() {
        String ipAddress = "error";
        for (InterfaceAddress item: getInetAddresses()) {
            if (item.getAddress().isLoopbackAddress() || !(item.getAddress() instanceof Inet4Address)) {
                continue;
            }
            String address = item.getAddress().getHostAddress();
            if (!inDSLITERange(address)) {
                ipAddress = address;
            }
        }
        return ipAddress;
    }

    private List<InterfaceAddress> getInetAddresses() {
        List<InterfaceAddress> addresses = new ArrayList<InterfaceAddress>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (InterfaceAddress interface_address : intf.getInterfaceAddresses()) {
                    addresses.add(interface_address);
                }
            }
        } catch (Exception ex) {
            // A failure while listing is logged, and whatever was gathered so far is returned,
            // possibly an empty list.
            Log.e("error", ex.toString());
        }
        return addresses;
    }

    private Boolean inDSLITERange(String ip) {
        return DSLITE_LIST.contains(ip);
    }

    class HotspotStates extends BroadcastReceiver {

        private Promise enable;
        private Promise disable;

        public HotspotStates(Promise enable, Promise disable) {
            this.enable = enable;
            this.disable = disable;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // A missing extra gives 0, which matches no case, so the broadcast is ignored.
                int hotspotState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                // 13: enabled, 11: disabled, 14: failed
                switch (hotspotState) {
                    case 13:
                        if (enable != null) {
                            String ip = getIPAddress();
                            Boolean ipAssigned = Patterns.IP_ADDRESS.matcher(ip).matches();
                            // Repeats the lookup on the broadcast thread for up to 5 s until an IPv4
                            // address appears.
                            for (int tries = 0; !ipAssigned && tries < 100; tries++) {
                                SystemClock.sleep(50);
                                ip = getIPAddress();
                                ipAssigned = Patterns.IP_ADDRESS.matcher(ip).matches();
                            }
                            if (ipAssigned) {
                                enable.resolve(ip); // hotspot enabled
                            } else {
                                enable.reject("Error", "No hotspot address");
                            }
                        }
                        break;
                    case 11:
                        if(disable != null) {
                            // Unregisters through the outer states field, which is this receiver
                            // while it is the last one registered, then clears it so onDestroy
                            // does not unregister it a second time.
                            context.unregisterReceiver(states);
                            states = null;
                            disable.resolve("Hotspot disabled");
                        }
                        break;
                    case 14:
                        // Rejects whichever promise this receiver holds; a receiver from
                        // oreoRestart holds only a disable promise.
                        if(enable != null) {
                            enable.reject("Error", "Failed opening hotspot");
                        }else{
                            disable.reject("Error", "Failed closing hotspot");
                        }
                        break;
                }
            }
        }
    }

    private class hotspotRestart extends AsyncTask<Void, Void, Boolean> {

        private Promise promise;
        private ReadableMap info;

        public hotspotRestart(ReadableMap info, Promise promise){
            this.info = info;
            this.promise = promise;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // True means only that the stop request was accepted; enable runs next without waiting
            // for the disabled broadcast.
            if(wifi.setWifiApEnabled(null, false)){
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                enable(info, promise);
            } else {
                // enable is skipped, so the promise is settled here instead.
                promise.reject("Error", "Unable to close hotspot");
            }
        }
    }
}
