/*
 * Enumerates the three cluster roles SOURCE, TARGET and RM_HOST.
 */
package com.wellerix.migration.cma.master.commons.domain;

public enum ClusterRoleType {
    SOURCE, TARGET, RM_HOST
}
