/*
 * Each constant carries the entity property name, exposed by a Lombok getter, that Ranger policy
 * queries sort by.
 */
package com.wellerix.migration.cma.master.core.sources.scan.ranger;

import lombok.Getter;

/**
 * Sort options for Ranger policy queries.
 */
@Getter
public enum RangerPolicySortOption {

    POLICY_NAME("policyName"),
    SERVICE_TYPE("serviceType"),
    POLICY_TYPE("policyType"),
    IS_ENABLED("isEnabled");

    private final String columnName;

    RangerPolicySortOption(String columnName) {
        this.columnName = columnName;
    }
}
