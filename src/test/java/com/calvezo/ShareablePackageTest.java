/*
 * Checks that a host destroy leaves no registered receiver and no running advert after the hotspot
 * and an advert were started.
 */
package com.calvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;

public class ShareablePackageTest extends ModuleTest {

    @Test
    public void hostDestroyReleasesHotspotReceiverAndAdvert() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        call(p -> module.htEnable(map("ssid", "Share", "password", "secret12", "hidden", false), p));
        call(p -> module.bleAdvertise(map("message", "hi"), p));

        // The bridge context passes this only to its lifecycle listeners, so the module must have
        // registered as one.
        context.onHostDestroy();

        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }
}
