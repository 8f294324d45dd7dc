package com.wellerix.migration.cma.master.core.vars.pvc;

/**
 * Built-in variable names of PVC transitions: the base paths data are migrated under on the
 * target. Consumers look variables up by varName, so changing a string renames the variable.
 */
public enum PvcBuiltInVars {

    OZONE_TARGET_BASE_PATH("ozoneTargetBasePath"),
    HDFS_TARGET_BASE_PATH("hdfsTargetBasePath"),
    HIVE_TARGET_BASE_PATH("hiveTargetBasePath");

    PvcBuiltInVars(String varName) {
        this.varName = varName;
    }

    public final String varName;
}
