/*
 * Marks whether a cluster plays the source or target role.
 */
package com.wellerix.migration.cma.master.commons.clusters;

public enum ClusterClassId {
  SOURCE,
  TARGET
}
