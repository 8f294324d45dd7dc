/*
 * Kinds of transition. getTransitionType matches exact, case-sensitive names and returns null
 * rather than throwing when nothing matches.
 */
package com.wellerix.migration.am2cm.server.transitions;

public enum TransitionTypes {
    INPLACE_TWO_STAGE_UPGRADE,
    INPLACE_ONE_STAGE_UPGRADE,
    PUBLIC_CLOUD_MIGRATION,
    SAAS_MIGRATION;

    public static TransitionTypes getTransitionType(String transitionTypeId) {
        for (TransitionTypes transitionType : TransitionTypes.values()) {
            if (transitionType.name().equals(transitionTypeId)) {
                return transitionType;
            }
        }
        return null;
    }

}
