/*
 * Two-valued enum that labels a cluster as either the SOURCE or the TARGET side.
 */
package com.wellerix.migration.cma.commons.clusters;

public enum ClusterClassId {
    SOURCE,
    TARGET
}
