package com.wellerix.migration.cma.master.core.ranger;

/**
 * Lightweight view of a Ranger policy reference.
 * Attached to Hive and HDFS views to indicate that a resource
 * is covered by one or more Ranger policies.
 */
public record RangerPolicyIndicatorView(String policyName, String serviceType) {
}
