/*
 * Wraps WifiManager for callers that pass promises. The switches and connect answer at once from
 * WifiManager's boolean results. Scan results become maps of ssid, bssid and level, and rescanWifi
 * answers only when the results broadcast arrives. netId ties connect to disconnect.
 */
package com.calvezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/** Wi-Fi switch, scans and joining a network through WifiManager. */
public class ShareableWifi {

    private WifiManager wifi;
    private ReactApplicationContext mContext;
    /**
     * -1 means nothing is joined; addNetwork also returns -1 on failure, so a failed connect
     * leaves disconnect nothing to remove.
     */
    private int netId = -1;

    public ShareableWifi (ReactApplicationContext react){
        wifi = (WifiManager) react.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mContext = react;
    }

    public boolean isEnabled() {
        return wifi.isWifiEnabled();
    }

    /**
     * setWifiEnabled also returns true when Wi-Fi is already in the requested state, so that case
     * resolves too.
     */
    public void enable(Promise promise) {
        if (wifi.setWifiEnabled(true)) {
            promise.resolve("Wifi enabled");
        } else {
            promise.reject("Error", "Unable to enable wifi");
        }
    }

    public void disable(Promise promise) {
        if (wifi.setWifiEnabled(false)) {
            promise.resolve("Wifi disabled");
        } else {
            promise.reject("Error", "Unable to disable wifi");
        }
    }

    public void getAllWifi(Promise promise) {
        WritableArray list = Arguments.createArray();
        // getScanResults returns the last scan's results and starts no new scan; rescanWifi asks
        // for a fresh one.
        for (ScanResult result : wifi.getScanResults()) {
            list.pushMap(toMap(result));
        }
        promise.resolve(list);
    }

    public void getSpecificWifi(String ssid, Promise promise) {
        for (ScanResult result : wifi.getScanResults()) {
            // Matches the SSID exactly and takes the first hit; scan SSIDs carry no quotes, unlike
            // the configuration that connect writes.
            if (result.SSID.equals(ssid)) {
                promise.resolve(toMap(result));
                return;
            }
        }
        promise.reject("Error", "Wifi not found");
    }

    public void rescanWifi(Promise promise) {
        rescanWifi(null, promise);
    }

    /** Once the scan is done, answers as getAllWifi does, or as getSpecificWifi for an ssid. */
    public void rescanWifi(String ssid, Promise promise) {
        // Each call gets its own receiver, which unregisters itself on the first results
        // broadcast, whichever scan sent it, so each promise is answered once.
        BroadcastReceiver scanned = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mContext.unregisterReceiver(this);
                if (ssid == null) {
                    getAllWifi(promise);
                } else {
                    getSpecificWifi(ssid, promise);
                }
            }
        };
        // The receiver is registered before startScan so that a quick broadcast is not missed.
        mContext.registerReceiver(scanned, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // When the scan is refused no broadcast will come, so the receiver is removed and the
        // promise is rejected here.
        if (!wifi.startScan()) {
            mContext.unregisterReceiver(scanned);
            promise.reject("Error", "Unable to scan wifi");
        }
    }

    public void connect(String ssid, String password, Promise promise) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID and key in double quotes: Home is stored as "Home",
        // quotes included.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        netId = wifi.addNetwork(config);
        // Passing true disables the other configured networks so the device moves to this one;
        // resolving means the request was accepted, not that the link is up.
        if (netId != -1 && wifi.enableNetwork(netId, true)) {
            promise.resolve("Wifi connected");
        } else {
            promise.reject("Error", "Unable to connect");
        }
    }

    /** Forgets the network that connect() joined, so that the device drops it for good. */
    public boolean disconnect() {
        // netId is reset either way, so a second call returns false.
        boolean removed = netId != -1 && wifi.removeNetwork(netId);
        netId = -1;
        return removed;
    }

    /** The joined network's DHCP server, that is the hotspot owner. */
    public String getServerAddress() {
        // DhcpInfo keeps the first octet in the lowest byte, as formatIpAddress expects:
        // 0x012BA8C0 prints as 192.168.43.1.
        return Formatter.formatIpAddress(wifi.getDhcpInfo().serverAddress);
    }

    private WritableMap toMap(ScanResult result) {
        WritableMap map = Arguments.createMap();
        map.putString("ssid", result.SSID);
        map.putString("bssid", result.BSSID);
        map.putInt("level", result.level);
        return map;
    }
}
