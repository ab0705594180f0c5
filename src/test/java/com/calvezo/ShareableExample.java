/*
 * Drives a fixed run of module calls: hotspot on, its state, Bluetooth on, advertise, stop,
 * hotspot off. It prints each answer or error instead of asserting.
 */
package com.calvezo;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Calls the module as JavaScript would, with -Dssid, -Dpassword and -Dmessage. */
public class ShareableExample extends ModuleTest {

    private static void print(String call, Answer answer) {
        System.out.println(call + " -> " + (answer.error != null ? answer.error : answer.value));
    }

    @Test
    public void run() {
        // Resumes an activity first so that the module has a current one.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // System properties override the defaults, as in -Dssid=MyNet.
        print("htEnable", call(p -> module.htEnable(map("ssid", System.getProperty("ssid", "ShareableHotspot"),
                "password", System.getProperty("password", "shareable123"), "hidden", false), p)));
        System.out.println("isHTEnabled -> " + (first(module::isHTEnabled) ? "enabled" : "disabled"));
        print("bleEnable", call(module::bleEnable));
        print("bleAdvertise", call(p -> module.bleAdvertise(map("message", System.getProperty("message", "Hello")), p)));
        print("bleStopAdvertise", call(module::bleStopAdvertise));
        print("htDisable", call(module::htDisable));
    }
}
