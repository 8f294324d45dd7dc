/*
 * Instance role with a lookup from text.
 */
package com.wellerix.migration.cma.commons.domain.instances;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum CmaInstanceType {
    STANDALONE, MASTER, AGENT;

    /**
     * Matches names ignoring case, so "agent" gives AGENT; returns null, not an exception, for
     * null or unknown text.
     */
    public static CmaInstanceType getCmaInstanceType(String type) {
        return Stream.of(CmaInstanceType.values())
                .filter(cmaInstanceType -> StringUtils.equalsIgnoreCase(cmaInstanceType.name(), type))
                .findFirst()
                .orElse(null);
    }
}
