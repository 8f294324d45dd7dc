/*
 * Enumerates the action kinds the processors handle, each paired with its workflow element name or
 * null.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

public enum OozieActionType {
    MAPREDUCE("map-reduce"), HIVE2("hive2"),
    EMAIL("email"), WORKFLOW("workflow"), COORDINATOR(null),
    DEFAULT(null);

    /**
     * Null for COORDINATOR and DEFAULT.
     */
    private final String actionName;

    private OozieActionType(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
