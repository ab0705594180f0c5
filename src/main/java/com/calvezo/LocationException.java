/*
 * Checked exception that holds a message and, when one is given, the throwable that caused it.
 */
package com.calvezo;

public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }

    public LocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
