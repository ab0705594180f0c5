// Stand-in for the hotspot library's callbacks for an Android O local-only hotspot.
package info.whitebyte.hotspotmanager;

import android.net.wifi.WifiManager;

public abstract class OreoHotspotStatus {
    public abstract void onStarted(WifiManager.LocalOnlyHotspotReservation reservation);

    public abstract void onStopped();

    public abstract void onFailed();
}
