/*
 * Maps Ranger's integer policy-type codes to constants and back; each constant stores its code,
 * which getRangerCode returns.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

/**
 * Ranger policy type
 */
public enum RangerPolicyType {
    /**
     * Access control policy
     */
    ACCESS(0),
    
    /**
     * Data masking policy
     */
    MASKING(1),
    
    /**
     * Row filter policy
     */
    ROW_FILTER(2);

    private final int rangerCode;

    RangerPolicyType(int rangerCode) {
        this.rangerCode = rangerCode;
    }

    public int getRangerCode() {
        return rangerCode;
    }

    /**
     * Any code other than 1 or 2, such as 0, -1 or 7, yields ACCESS.
     */
    public static RangerPolicyType fromRangerCode(int code) {
        return switch (code) {
            case 1 -> MASKING;
            case 2 -> ROW_FILTER;
            default -> ACCESS;
        };
    }
}
