/*
 * Kinds of entity that a user setting can belong to.
 */
package com.wellerix.migration.cma.master.commons.settings;

public enum UserSettingType {
    TRANSITION, CLUSTER, CLUSTER_COMMAND, PLAN
}
