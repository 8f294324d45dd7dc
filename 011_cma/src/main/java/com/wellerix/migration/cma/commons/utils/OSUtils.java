package com.wellerix.migration.cma.commons.utils;

import java.util.Locale;

/**
 * Facts about the operating system the server runs on.
 */
public final class OSUtils {

    private OSUtils() {
    }

    /**
     * True on macOS, told by the os.name system property.
     */
    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }
}
