/*
 * Online state of an agent instance, with a lookup by name that ignores case, so "online" gives
 * ONLINE, and unknown or null text gives null.
 */
package com.wellerix.migration.cma.master.commons.domain.instances;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum CmaInstanceStatus {
    OFFLINE,
    ONLINE
    ;

    public static CmaInstanceStatus getCmaInstanceStatus(String status) {
        return Stream.of(values()).filter(instanceStatus -> StringUtils.equalsIgnoreCase(instanceStatus.name(), status)).findFirst().orElse(null);
    }
}
