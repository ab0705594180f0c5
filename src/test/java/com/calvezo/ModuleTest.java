/*
 * Base of the Robolectric tests: each instance builds the bridge context on the test application
 * and gets the module as the host would. The helpers record what a promise or callback receives,
 * then drain the main looper so that posted work finishes before asserting.
 */
package com.calvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Starts the module as a React Native app does, through ShareablePackage. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ReactApplicationContext context = new ReactApplicationContext(app);
    /**
     * Declared after context, as field initialization order requires, because the package builds
     * the module on it.
     */
    protected final ShareableModule module =
            (ShareableModule) new ShareablePackage().createNativeModules(context).get(0);

    /**
     * Runs what is due on the main looper, such as the onConnected call that
     * GoogleApiClient.connect posts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JavaScript object from key and value pairs. */
    static WritableMap map(Object... pairs) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) {
                map.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            } else {
                map.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return map;
    }

    /** Whether a call given two callbacks invokes the first one, and only it. */
    static boolean first(BiConsumer<Callback, Callback> call) {
        Answer first = new Answer();
        Answer second = new Answer();
        call.accept(first, second);
        idle();
        // A callback invoked with no argument still counts, since invoke stores "invoked".
        return first.value != null && second.value == null;
    }

    /** Makes a call with a new Answer and runs what it posts. */
    static Answer call(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        idle();
        return answer;
    }

    /** What a promise or callback was handed: the value, or the error's code and message. */
    static class Answer implements Promise, Callback {
        Object value;
        String error;

        /**
         * A later answer overwrites an earlier one, and value and error are kept apart, so a test
         * tells a resolve from a reject by which one is set.
         */
        public void resolve(Object value) { this.value = value; }
        public void reject(String code, String message) { error = code + ": " + message; }
        public void reject(String code, Throwable e) { error = code + ": " + e.getMessage(); }
        public void invoke(Object... args) { value = args.length > 0 ? args[0] : "invoked"; }
    }
}
