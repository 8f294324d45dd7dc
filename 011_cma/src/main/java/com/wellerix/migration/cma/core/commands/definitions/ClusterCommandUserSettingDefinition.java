/*
 * Lombok-generated settings holder that adds command type, cluster type and cluster class to
 * UserSettingDefinition; equals and hashCode also compare the inherited fields.
 */
package com.wellerix.migration.cma.core.commands.definitions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A cluster command user setting definition
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@EqualsAndHashCode(callSuper = true)
public class ClusterCommandUserSettingDefinition extends UserSettingDefinition {
    private String commandType;
    private String clusterType;

    /**
     * Builders that omit this field store the name of ClusterClassId.SOURCE as a plain string.
     */
    @Builder.Default
    private String clusterClass = ClusterClassId.SOURCE.name();
}
