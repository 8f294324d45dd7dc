/*
 * Resolves an executor location from text by case-insensitive name match, so "source" yields
 * SOURCE.
 */
package com.wellerix.migration.cma.master.commons.domain;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum ExecutorLocationType {
    MASTER, SOURCE, TARGET;

    /**
     * Returns null rather than a default for null or unknown text, so callers must check the
     * result.
     */
    public static ExecutorLocationType fromString(String type) {
        return Stream.of(ExecutorLocationType.values())
                .filter(instanceType -> StringUtils.equalsIgnoreCase(instanceType.name(), type)).findFirst()
                .orElse(null);
    }
}
