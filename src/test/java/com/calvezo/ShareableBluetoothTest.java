/*
 * Checks the module's Bluetooth methods on Robolectric's adapter, advertiser and scanner shadows.
 * It covers switching, the support flags, advertising a message and stopping it. It also finds a
 * beacon by calling the registered scan callback with a hand-built advert.
 */
package com.calvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.nio.charset.StandardCharsets;

public class ShareableBluetoothTest extends ModuleTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private Answer advertise(String message) {
        // Bluetooth is switched on first, because Android gives no LE advertiser while it is off.
        adapter.enable();
        return call(p -> module.bleAdvertise(map("message", message), p));
    }

    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(adapter.getBluetoothLeAdvertiser());
    }

    @Test
    public void bluetoothSwitchesOnAndOff() {
        assertEquals("Bluetooth enabled", call(module::bleEnable).value);
        assertTrue(first(module::isBleEnabled));
        assertEquals("Bluetooth disabled", call(module::bleDisable).value);
        assertFalse(first(module::isBleEnabled));
    }

    @Test
    public void supportFollowsTheDevice() {
        // The LE feature starts undeclared and multiple advertisement starts supported, so the two
        // flags begin opposite.
        assertFalse(first(module::isBleSupported));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(first(module::isBleSupported));

        assertTrue(first(module::isBeaconSupported));
        shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
        assertFalse(first(module::isBeaconSupported));
    }

    @Test
    public void messageIsAdvertisedUnlessTooLong() {
        assertEquals("Advertising", advertise("hello").value);
        // The advertiser shadow keeps the last data passed to it, so the single service-data entry
        // can be read back.
        byte[] advertised = advertiser().getLastAdvertisingData().getServiceData().values().iterator().next();
        assertEquals("hello", new String(advertised, StandardCharsets.UTF_8));
        // This message is 37 UTF-8 bytes, which with the 4-byte header exceeds 31, and failure
        // code 1 reaches the promise.
        assertEquals("Error: Unable to advertise: 1", advertise("a message far too long for one advert").error);
    }

    @Test
    public void stopAdvertiseStopsTheAdvert() {
        advertise("hello");
        assertEquals("invoked", call(module::bleStopAdvertise).value);
        // Zero requests left shows that the advert started above was stopped.
        assertEquals(0, advertiser().getAdvertisementRequestCount());
    }

    @Test
    public void beaconMessageIsFound() {
        adapter.enable();
        Answer answer = call(module::bleFindBeacon);
        // Calling the callback that the module passed to startScan plays the part of a received
        // advert.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Service data under the 16-bit UUID 0xc0de: length, type 0x16, UUID low byte first, message.
        byte[] advert = {6, 0x16, (byte) 0xde, (byte) 0xc0, 'h', 'i', '!'};
        // The first byte, 6, counts the type, the two UUID bytes and the three message bytes: 1 +
        // 2 + 3.
        callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advert), -50, 0));
        assertEquals("hi!", answer.value);
        // No callback remains, since findBeacons stops its scan before resolving.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
