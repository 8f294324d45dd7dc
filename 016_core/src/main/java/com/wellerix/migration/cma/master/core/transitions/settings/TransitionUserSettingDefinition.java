/*
 * Setting definition read for transitions, extending the shared definition with the transition
 * type and the source and target cluster types that scope each setting.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionUserSettingDefinition extends UserSettingDefinition {

    /**
     * The service combines this type, both cluster types and a setting key into the composite key
     * used to find or create the stored entity.
     */
    private TransitionTypes type;

    private String sourceClusterType;

    private String targetClusterType;
}
