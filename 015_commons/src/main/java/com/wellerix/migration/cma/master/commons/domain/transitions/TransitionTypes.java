/*
 * The transition kinds, persisted by name as entity keys.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum TransitionTypes {
    @Deprecated INPLACE_ONE_STAGE_UPGRADE, PUBLIC_CLOUD_DATA_MIGRATION, PUBLIC_CLOUD_WORKLOAD_MIGRATION,
    PRIVATE_CLOUD_MIGRATION, PRIVATE_CLOUD_BASE_MIGRATION, CDE_GIT_SCAN;

    /**
     * An exact, case-sensitive name match; unlike valueOf, an unknown or null string returns null
     * instead of throwing.
     */
    public static TransitionTypes fromString(String transitionTypeId) {
        for(TransitionTypes transitionType: TransitionTypes.values()) {
            if(transitionType.name().equals(transitionTypeId))
                return transitionType;
        }
        return null;
    }

    /**
     * True only for the two public-cloud constants; null gives false.
     */
    public static boolean isPublicCloudMigration(TransitionTypes planType){
        return planType==PUBLIC_CLOUD_DATA_MIGRATION || planType==PUBLIC_CLOUD_WORKLOAD_MIGRATION;
    }
}
