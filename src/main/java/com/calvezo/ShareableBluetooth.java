/*
 * Wraps the default BluetoothAdapter for callers that pass React Native promises. The switch calls
 * answer at once from the adapter's boolean result, while advertise and findBeacons answer later
 * from Android's LE callbacks. Those callbacks are kept in fields because stopping needs the same
 * object handed back to the advertiser or scanner. onDestroy stops whatever both fields still
 * hold.
 */
package com.calvezo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.nio.charset.StandardCharsets;

/** Bluetooth switch, and a short message shared and found as a BLE beacon's service data. */
public class ShareableBluetooth {

    /** A 16-bit service UUID, so that an advert leaves most of its 31 bytes to the message. */
    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000c0de-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;
    private ReactApplicationContext mContext;
    /**
     * Null when no advert is running or the last start failed; stopAdvertise then skips the stop
     * call.
     */
    private AdvertiseCallback advertising;
    /**
     * The current scan's callback; a callback that no longer matches this field ignores its
     * results.
     */
    private ScanCallback scanning;

    public ShareableBluetooth (ReactApplicationContext react){
        adapter = BluetoothAdapter.getDefaultAdapter();
        mContext = react;
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public boolean isBleSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBeaconSupported() {
        return adapter.isMultipleAdvertisementSupported();
    }

    /**
     * enable returns true once turning on has begun, so the promise may resolve before Bluetooth
     * is actually on.
     */
    public void enable(Promise promise) {
        if (adapter.enable()) {
            promise.resolve("Bluetooth enabled");
        } else {
            promise.reject("Error", "Unable to enable bluetooth");
        }
    }

    public void disable(Promise promise) {
        if (adapter.disable()) {
            promise.resolve("Bluetooth disabled");
        } else {
            promise.reject("Error", "Unable to disable bluetooth");
        }
    }

    /**
     * Each service-data entry spends 4 bytes on length, type and 16-bit UUID, so at most 27 of an
     * advert's 31 bytes carry the UTF-8 message; a longer message fails through onStartFailure.
     */
    public void advertise(String message, Promise promise) {
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(false).build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceData(SERVICE_UUID, message.getBytes(StandardCharsets.UTF_8))
                .build();
        advertising = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                promise.resolve("Advertising");
            }

            @Override
            public void onStartFailure(int errorCode) {
                advertising = null;
                promise.reject("Error", "Unable to advertise: " + errorCode);
            }
        };
        adapter.getBluetoothLeAdvertiser().startAdvertising(settings, data, advertising);
    }

    public void stopAdvertise(Callback success) {
        if (advertising != null) {
            adapter.getBluetoothLeAdvertiser().stopAdvertising(advertising);
            advertising = null;
        }
        success.invoke();
    }

    /** Resolves the message of the first advert found that carries the service data. */
    public void findBeacons(Promise promise) {
        scanning = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                byte[] message = record == null ? null : record.getServiceData(SERVICE_UUID);
                // Other adverts lack this service data and are skipped while the scan goes on; the
                // identity check lets only the current scan resolve its promise, and only once.
                if (message != null && scanning == this) {
                    // Stopping first sets scanning to null, so results still queued for this
                    // callback fail the check above.
                    stopScan();
                    promise.resolve(new String(message, StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed scan is not running, so the field is cleared and stopScan will not try
                // to stop it.
                scanning = null;
                promise.reject("Error", "Unable to scan: " + errorCode);
            }
        };
        // startScan gets no filter, so every nearby advert reaches onScanResult, which does the
        // matching.
        adapter.getBluetoothLeScanner().startScan(scanning);
    }

    /**
     * stopAdvertise requires a callback, so an empty one is passed.
     */
    public void onDestroy() {
        stopScan();
        stopAdvertise(args -> { });
    }

    private void stopScan() {
        if (scanning != null) {
            adapter.getBluetoothLeScanner().stopScan(scanning);
            scanning = null;
        }
    }
}
