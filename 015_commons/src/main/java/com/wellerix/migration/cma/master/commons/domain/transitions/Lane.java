/*
 * Enumerates three lanes: DATA, METADATA and WORKLOAD.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum Lane {
  DATA, METADATA, WORKLOAD
}
