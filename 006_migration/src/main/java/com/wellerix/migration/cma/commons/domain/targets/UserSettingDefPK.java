/*
 * Holds the composite identifier named by UserSettingDef's @IdClass, with fields matching its four
 * @Id fields. Lombok @Data generates equals and hashCode over all four fields, so ids with
 * matching null fields compare equal.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.io.Serializable;

@lombok.Data
public class UserSettingDefPK implements Serializable {
    private String settingKey;
    private TransitionTypes transitionTypeId;
    private String sourceClusterType;
    private String targetClusterType;
}
