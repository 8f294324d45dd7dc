/*
 * Maps each HiveServer2 JDBC driver to its class name and to the platform types it can serve, so
 * callers can pick the drivers for a platform.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import com.wellerix.utils.hms.mirror.domain.PlatformType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * HiveServer2 JDBC drivers and the platforms each serves.
 */
public enum DriverType {
    /**
     * EnumSet.allOf makes this one driver match every PlatformType, including any added to that
     * enum later.
     */
    APACHE_HIVE("org.apache.hive.jdbc.HiveDriver", EnumSet.allOf(PlatformType.class));

    private final String driverClass;
    private final Set<PlatformType> platformTypes;

    DriverType(String driverClass, Set<PlatformType> platformTypes) {
        this.driverClass = driverClass;
        this.platformTypes = platformTypes;
    }

    public String getDriverClass() {
        return driverClass;
    }

    /**
     * Filters the constants in declaration order. A platform that no driver lists, or null, yields
     * an empty unmodifiable list, because EnumSet.contains(null) returns false.
     */
    public static List<DriverType> findByPlatformType(PlatformType platformType) {
        return Arrays.stream(values()).filter(type -> type.platformTypes.contains(platformType)).toList();
    }
}
