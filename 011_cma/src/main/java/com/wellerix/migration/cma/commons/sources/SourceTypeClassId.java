package com.wellerix.migration.cma.commons.sources;

import org.apache.commons.lang3.StringUtils;

public enum SourceTypeClassId {

    HDP,
    CDH,
    CDP_PVC_BASE;

    /**
     * @param id String represents an Enum value
     * @return the SourceTypeClass for the given id; null otherwise
     */
    public static SourceTypeClassId getSourceTypeClassId(String id) {
        // Matching is exact and case-sensitive against the constant name, so null or "hdp" returns
        // null instead of throwing.
        for (SourceTypeClassId sourceTypeClassId : SourceTypeClassId.values()) {
            if (StringUtils.equals(sourceTypeClassId.name(), id)) {
                return sourceTypeClassId;
            }
        }
        return null;
    }

    /**
     * @param id String represents an Enum value
     * @return true if id is a valid SourceTypeClassId; false otherwise
     */
    public static boolean isValidSourceTypeClassId(String id) {
        // Uses the same case-sensitive rule, so a lower-case id counts as invalid.
        return getSourceTypeClassId(id) != null;
    }

}
