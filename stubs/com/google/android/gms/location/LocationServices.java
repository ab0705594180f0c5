// Stand-in for Google Play services' location client.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api API = new Api();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static class SettingsApi {

        /** Answers from the device's LocationManager: the gps provider decides. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            int code;
            // The request argument is ignored and only the gps provider is checked, while Play
            // services judges the settings the request asks for.
            if (!manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                code = LocationSettingsStatusCodes.SUCCESS;
            } else {
                code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            }
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }
}
