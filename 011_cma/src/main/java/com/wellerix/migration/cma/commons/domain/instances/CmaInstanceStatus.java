/*
 * Two-state instance status with a lookup from text.
 */
package com.wellerix.migration.cma.commons.domain.instances;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum CmaInstanceStatus {
    OFFLINE, ONLINE;

    /**
     * Matches names ignoring case, so "online" gives ONLINE; returns null, not an exception, for
     * null or unknown text.
     */
    public static CmaInstanceStatus getCmaInstanceStatus(String status) {
        return Stream.of(CmaInstanceStatus.values())
                .filter(cmaInstanceStatus -> StringUtils.equalsIgnoreCase(cmaInstanceStatus.name(), status))
                .findFirst()
                .orElse(null);
    }
}
