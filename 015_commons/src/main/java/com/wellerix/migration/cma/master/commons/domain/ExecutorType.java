/*
 * Resolves an executor type from text ignoring case, so "java" gives JAVA.
 */
package com.wellerix.migration.cma.master.commons.domain;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public enum ExecutorType {
    ANSIBLE, JAVA;

    /**
     * Null or unmatched input returns null rather than a fallback constant.
     */
    public static ExecutorType getExecutorType(String type) {
        return Stream.of(ExecutorType.values())
                .filter(instanceType -> StringUtils.equalsIgnoreCase(instanceType.name(), type)).findFirst()
                .orElse(null);
    }
}
