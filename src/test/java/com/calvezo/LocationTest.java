/*
 * Exercises the module's setLocationOn in three cases. With GPS on, it answers already-enabled.
 * With GPS off, it starts the location-settings screen for a result and answers from that result.
 * With no GPS provider at all, it rejects.
 */
package com.calvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LocationTest extends ModuleTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Resuming the host first makes this activity the current one, which the module starts the
     * settings screen from; the options map is empty.
     */
    private Answer askForLocation() {
        context.onHostResume(activity);
        return call(p -> module.setLocationOn(map(), p));
    }

    @Test
    public void locationOnIsAlreadyEnabled() {
        assertEquals("already-enabled", askForLocation().value);
    }

    @Test
    public void locationOffOpensSettingsAndAnswersWithTheirResult() {
        // The first test gets already-enabled with no setup, so GPS starts on; here it is switched
        // off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Answer accepted = askForLocation();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        // Handing back the captured request code with RESULT_OK acts as the user returning from
        // settings.
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        assertEquals("enabled", accepted.value);

        Answer denied = askForLocation();
        // Request code 100 is passed directly here rather than read from the started intent.
        context.onActivityResult(activity, 100, Activity.RESULT_CANCELED, null);
        assertEquals("ERR00: denied", denied.error);
    }

    @Test
    public void noGpsProviderCannotBeTurnedOn() {
        // Removing the provider, rather than disabling it, gives ERR01.
        shadowOf(location).removeProvider(LocationManager.GPS_PROVIDER);
        assertEquals("ERR01: Settings change unavailable", askForLocation().error);
    }
}
