/*
 * Checks the module's Wi-Fi methods on Robolectric's WifiManager shadow. It covers switching,
 * listing and finding scan results, and a rescan answered by the results broadcast. It also covers
 * joining and forgetting a network and formatting the DHCP server address.
 */
package com.calvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ShareableWifiTest extends ModuleTest {

    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * BSSID is built from the level so that each fake network differs: level -41 gives
     * 02:00:00:00:00:41.
     */
    private static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:" + -level;
        result.level = level;
        return result;
    }

    @Test
    public void wifiSwitchesOffAndOn() {
        assertEquals("Wifi disabled", call(module::wifiDisable).value);
        assertFalse(first(module::isWifiEnabled));
        assertEquals("Wifi enabled", call(module::wifiEnable).value);
        assertTrue(first(module::isWifiEnabled));
    }

    @Test
    public void networksAreListedAndFoundBySsid() {
        shadowOf(wifi).setScanResults(List.of(network("Home", -41), network("Cafe", -72)));
        // The expected text follows HashMap key order (level, bssid, ssid), not the order in which
        // toMap puts them.
        assertEquals("[{level=-41, bssid=02:00:00:00:00:41, ssid=Home}, {level=-72, bssid=02:00:00:00:00:72, ssid=Cafe}]",
                call(module::getAllWifi).value.toString());
        // getSpecificWifi takes its ssid from an options map and answers with the matching
        // network's map.
        assertEquals(-72, ((Map<?, ?>) call(p -> module.getSpecificWifi(map("ssid", "Cafe"), p)).value).get("level"));
        assertEquals("Error: Wifi not found", call(p -> module.getSpecificWifi(map("ssid", "Office"), p)).error);
    }

    @Test
    public void rescanAnswersWhenScanIsDone() {
        Answer answer = call(p -> module.rescanSpecificWifi(map("ssid", "Cafe"), p));
        // Results are set after the request, so the answer shows it was built when the broadcast
        // came, not when rescanning began.
        shadowOf(wifi).setScanResults(List.of(network("Cafe", -60)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals("Cafe", ((Map<?, ?>) answer.value).get("ssid"));
        // The one-shot receiver has unregistered itself.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void joinedNetworkIsLeft() {
        assertEquals("Wifi connected", call(p -> module.wifiConnect(map("ssid", "Home", "password", "secret12"), p)).value);
        // Configured networks keep the quotes that connect adds.
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertTrue(first(module::wifiDisconnect));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // disconnect resets its id, so a second call has nothing to remove.
        assertFalse(first(module::wifiDisconnect));
    }

    @Test
    public void serverAddressIsTheDhcpServer() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x012BA8C0; // 192.168.43.1, least significant byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals("192.168.43.1", call(module::getServerAddress).value);
    }
}
