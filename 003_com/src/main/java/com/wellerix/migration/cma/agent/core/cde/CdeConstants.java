/*
 * Derives a cluster ID by adding a fixed suffix to a data lake cluster ID.
 */
package com.wellerix.migration.cma.agent.core.cde;

public final class CdeConstants {

    private static final String CDE_CLUSTER_ID = "cde";

    public static final String CDE_CLUSTER_DISPLAY_NAME = "CDE Virtual Cluster";

    private CdeConstants() {

    }

    public static String getCdpClusterId(String datalakeClusterId) {
        // Plain concatenation, so "dl1" gives "dl1-cde" and a null input gives "null-cde".
        return datalakeClusterId + "-" + CDE_CLUSTER_ID;
    }

}
