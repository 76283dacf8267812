/* Stand-in for the scanning SDK's language helper (the SDK is not served). */
package com.microblink.locale;

import android.content.res.Resources;

/**
 * Applies the scanning screens' language to the resources.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * No language is set apart from the device one, so the resources keep their configuration.
     */
    public static void setLanguageConfiguration(Resources resources) {
    }
}
