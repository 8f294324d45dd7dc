package com.wellerix.migration.cma.master.commons.domain.clusters;

/**
 * Where a cluster runs: in the customer's own data centre or in a public cloud.
 */
public enum ClusterLocationType {
    ONPREM,
    CLOUD
}
