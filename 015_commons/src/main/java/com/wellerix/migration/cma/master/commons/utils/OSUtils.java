package com.wellerix.migration.cma.master.commons.utils;

import org.apache.commons.lang3.SystemUtils;

/**
 * Facts about the operating system the server runs on.
 */
public final class OSUtils {

    private OSUtils() {
    }

    public static boolean isMacOS() {
        return SystemUtils.IS_OS_MAC;
    }
}
