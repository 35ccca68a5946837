/*
 * Holds the CHANNEL string constant; the private constructor blocks instantiation.
 */
package com.valmelor.globalsdk.internal;

import androidx.annotation.Keep;

@Keep
public final class Constants {

    public static final String CHANNEL = "2";

    private Constants() {
        // Utility class
    }
}
