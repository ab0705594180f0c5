// Stand-in for the hotspot library's manager; it also plays the access point SDK 35 can't switch.
package info.whitebyte.hotspotmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.UUID;

public class WifiApManager {

    private Context mContext;
    private WifiManager mWifiManager;
    private boolean enabled;
    private WifiManager.LocalOnlyHotspotReservation reservation;

    public WifiApManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void showWritePermissionSettings(boolean force) {
        if (force || !Settings.System.canWrite(mContext)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + mContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /** A copy, so that changing it leaves the stored settings as they are. */
    public WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration config = mWifiManager.getWifiApConfiguration();
        return config == null ? new WifiConfiguration() : new WifiConfiguration(config);
    }

    public boolean setWifiApConfiguration(WifiConfiguration config) {
        return mWifiManager.setWifiApConfiguration(config);
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null) {
            setWifiApConfiguration(config);
        }
        // The access point is never switched: only this flag changes and a broadcast goes out,
        // where the library calls WifiManager's hidden method through reflection.
        this.enabled = enabled;
        mContext.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra(WifiManager.EXTRA_WIFI_STATE, enabled ? 13 : 11));
        return true;
    }

    public boolean isWifiApEnabled() {
        // Reports the flag from setWifiApEnabled, not the device's state as the library does.
        return enabled;
    }

    /** Starts a local-only hotspot with a generated SSID and a random WPA2 passphrase. */
    public void enableO(OreoHotspotStatus status) {
        if (reservation != null) {
            post(status::onFailed);
            return;
        }
        SoftApConfiguration config = new SoftApConfiguration.Builder()
                .setSsid("AndroidShare_" + (1000 + new SecureRandom().nextInt(9000)))
                .setPassphrase(UUID.randomUUID().toString().substring(0, 8),
                        SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        reservation = mWifiManager.new LocalOnlyHotspotReservation(config);
        WifiManager.LocalOnlyHotspotReservation started = reservation;
        post(() -> status.onStarted(started));
    }

    public void disableO(OreoHotspotStatus status) {
        if (reservation == null) {
            post(status::onFailed);
            return;
        }
        reservation.close();
        reservation = null;
        post(status::onStopped);
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
