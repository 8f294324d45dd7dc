/*
 * Lists file system change kinds. fromString returns the constant whose exact, case-sensitive name
 * matches, or null for null or unknown input.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data;

import java.util.Objects;

public enum  FSActionType {
    CREATE,
    MODIFY,
    DELETE;

    public static FSActionType fromString(String mode) {
        for (FSActionType type : FSActionType.values()) {
            if (Objects.equals(type.name(), mode)) {
                return type;
            }
        }
        return null;
    }
}
