/*
 * Transition kinds whose names are the stored ids of the transition entities.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

public enum TransitionTypes {
    INPLACE_TWO_STAGE_UPGRADE,
    INPLACE_ONE_STAGE_UPGRADE,
    PUBLIC_CLOUD_DATA_MIGRATION,
    PUBLIC_CLOUD_WORKLOAD_MIGRATION,
    SAAS_MIGRATION,
    PRIVATE_CLOUD_MIGRATION;
    /**
     * Exact, case-sensitive name match that returns null rather than throwing; "saas_migration" or
     * null gives null.
     */
    public static TransitionTypes getTransitionType(String transitionTypeId) {
        for (TransitionTypes transitionType : TransitionTypes.values()) {
            if (transitionType.name().equals(transitionTypeId)) {
                return transitionType;
            }
        }
        return null;
    }
}
