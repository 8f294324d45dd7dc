/*
 * Holds one cluster command definition read from a YAML definition file. It records the command
 * type and cluster type it applies to, the cluster class, a command directory, free-form variables
 * and the ordered command items. Lombok generates the accessors, the builder and both
 * constructors.
 */
package com.wellerix.migration.cma.master.core.commands.definitions;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class defines the structure of the definition files for the cluster commands.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandDefinition {

    private String commandType;
    private String clusterType;

    /**
     * When an object is built with the builder and this field is left unset, it takes the name of
     * ClusterClassId.SOURCE, stored as a String rather than the enum.
     */
    @Builder.Default
    private String clusterClass = ClusterClassId.SOURCE.name();

    private String commandDir;

    private Map<String, Object> vars;

    private List<CommandItemDefinition> commands;

}
