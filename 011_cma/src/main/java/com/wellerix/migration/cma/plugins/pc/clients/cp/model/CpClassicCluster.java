package com.wellerix.migration.cma.plugins.pc.clients.cp.model;

/**
 * CP classic cluster interface.
 */
public interface CpClassicCluster {
    /**
     * Get the cluster CRN
     * @return the CRN
     */
    String getCrn();

    /**
     * Get the cluster name.
     *
     * @return the name
     */
    String getName();
}
