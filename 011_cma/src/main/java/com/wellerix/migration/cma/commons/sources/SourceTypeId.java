package com.wellerix.migration.cma.commons.sources;

import org.apache.commons.lang3.StringUtils;

public enum SourceTypeId {

    HDP2,
    HDP3,
    HDP7,
    CDH6,
    CDH5,
    CDP_PVC_BASE;

    /**
     * @param id String represents an Enum value
     * @return the SourceType for the given id; null otherwise
     */
    public static SourceTypeId getSourceTypeId(String id) {
        // Exact, case-sensitive name match, as in SourceTypeClassId; unknown or null ids return
        // null and callers must check.
        for (SourceTypeId sourceTypeId : SourceTypeId.values()) {
            if (StringUtils.equals(sourceTypeId.name(), id)) {
                return sourceTypeId;
            }
        }
        return null;
    }

}
