/*
 * Checks the module's hotspot methods on Robolectric's Wi-Fi shadow. It covers the access-point
 * configuration that enable sets and disable restores, and restarting with new settings. It also
 * covers the O-suffixed calls, which answer with an ssid, password and ip map or open the
 * tethering screen, and the write-settings permission screen.
 */
package com.calvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Patterns;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.Set;

public class ShareableHotspotTest extends ModuleTest {

    /**
     * Activity class the tests expect when the module falls back to the system tethering screen.
     */
    private static final String TETHER_SETTINGS = "com.android.settings.TetherSettings";

    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() {
        // A known earlier configuration lets the test show that disable puts it back.
        WifiConfiguration earlier = new WifiConfiguration();
        earlier.SSID = "Earlier";
        wifi.setWifiApConfiguration(earlier);
    }

    private Answer enable(String ssid) {
        return call(p -> module.htEnable(map("ssid", ssid, "password", "secret12", "hidden", true), p));
    }

    private static boolean isIPv4(Object value) {
        // enable answers with the hotspot's address as a string; IP_ADDRESS checks its IPv4 shape.
        return Patterns.IP_ADDRESS.matcher((String) value).matches();
    }

    private String startedComponent() {
        // Takes the next started intent off the shadow's queue, so each call sees a new one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void enableOpensHotspotWithGivenSettings() {
        assertFalse(first(module::isHTEnabled));
        assertTrue(isIPv4(enable("Share").value));
        WifiConfiguration config = wifi.getWifiApConfiguration();
        assertEquals("Share", config.SSID);
        assertEquals("secret12", config.preSharedKey);
        // hidden true in the options map reaches the configuration's hiddenSSID.
        assertTrue(config.hiddenSSID);
        assertTrue(first(module::isHTEnabled));
    }

    @Test
    public void disablePutsEarlierSettingsBack() {
        enable("Share");
        assertEquals("Hotspot disabled", call(module::htDisable).value);
        assertEquals("Earlier", wifi.getWifiApConfiguration().SSID);
        assertFalse(first(module::isHTEnabled));
        // Disabling again with nothing open resolves the same way.
        assertEquals("Hotspot disabled", call(module::htDisable).value);
    }

    @Test
    public void restartOpensHotspotWithNewSettings() {
        enable("Share");
        // AsyncTasks now run inline, so work the module hands to one finishes within call() and
        // the answer is ready to check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Answer answer = call(p -> module.htRestart(map("ssid", "Again", "password", "secret34", "hidden", false), p));
        assertTrue(isIPv4(answer.value));
        assertEquals("Again", wifi.getWifiApConfiguration().SSID);
    }

    @Test
    public void oreoHotspotOpensAndCloses() {
        // The map must hold exactly these three keys, no more and no fewer.
        Map<?, ?> hotspot = (Map<?, ?>) call(module::htEnableO).value;
        assertEquals(Set.of("ssid", "password", "ip"), hotspot.keySet());
        assertTrue(isIPv4(hotspot.get("ip")));

        assertEquals("Hotspot disabled", call(module::htDisableO).value);

        // With none open, closing falls back to the tethering screen.
        call(module::htDisableO);
        assertEquals(TETHER_SETTINGS, startedComponent());
    }

    @Test
    public void oreoRestartAnswersWhenHotspotReportsOff() {
        Answer answer = call(module::htRestartO);
        // The answer is checked only after idle() has delivered the state broadcast below.
        assertEquals(TETHER_SETTINGS, startedComponent());
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra(WifiManager.EXTRA_WIFI_STATE, 11));
        idle();
        assertEquals("Hotspot disabled", answer.value);
    }

    @Test
    public void permissionScreenOpensOnlyWhenWritingIsDenied() {
        // With the default app-op mode the app may write settings, so nothing is started.
        module.setHTPermission();
        assertNull(shadowOf(app).getNextStartedActivity());

        // MODE_ERRORED for OP_WRITE_SETTINGS makes writing settings count as denied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        module.setHTPermission();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
