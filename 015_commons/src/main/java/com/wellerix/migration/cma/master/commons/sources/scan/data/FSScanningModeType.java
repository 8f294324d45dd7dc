package com.wellerix.migration.cma.master.commons.sources.scan.data;

import java.util.Objects;

public enum  FSScanningModeType {

    // config data skip all data directories.
    NEW_FOLDER_ONLY,
    // config data scan all data directories but with files only
    FOLDER_ONLY,
    // config data scan all data directories with files and directories
    ALL;

    /**
     * This matches the exact, case-sensitive constant name as valueOf does. Unlike valueOf, it
     * returns null for null or unknown input instead of throwing.
     */
    public static FSScanningModeType fromString(String mode) {
        for (FSScanningModeType type : FSScanningModeType.values()) {
            if (Objects.equals(type.name(), mode)) {
                return type;
            }
        }
        return null;
    }

}
