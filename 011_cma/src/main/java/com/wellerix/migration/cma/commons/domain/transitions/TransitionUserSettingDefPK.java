/*
 * Composite key of a transition user setting definition: the setting key, scoped by transition
 * type and by source and target cluster type, the four columns TransitionUserSetting joins on.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class TransitionUserSettingDefPK implements Serializable {

    private String settingKey;
    private TransitionTypes transitionTypeId;
    private String sourceClusterType;
    private String targetClusterType;
}
