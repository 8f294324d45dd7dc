/*
 * Describes one user-configurable setting that belongs to a command. It adds the command type,
 * cluster type and cluster class to the fields inherited from UserSettingDefinition. SuperBuilder
 * lets one builder set both the inherited and the new fields, and equality also compares the
 * parent's fields.
 */
package com.wellerix.migration.cma.master.core.commands.definitions;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefinition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * This class defines the structure for reading the available command configurations from the definition files.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterCommandUserSettingDefinition extends UserSettingDefinition {

    private String commandType;
    private String clusterType;

    /**
     * A builder call that leaves this field unset stores the SOURCE cluster class name as a
     * String.
     */
    @Builder.Default
    private String clusterClass = ClusterClassId.SOURCE.name();

}
