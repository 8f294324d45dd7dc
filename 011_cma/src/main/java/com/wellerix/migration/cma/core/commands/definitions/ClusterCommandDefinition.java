package com.wellerix.migration.cma.core.commands.definitions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cluster command definition
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClusterCommandDefinition {
    /**
     * The command type
     */
    private String commandType;

    /**
     * The cluster type
     */
    private String clusterType;

    /**
     * The cluster class id
     */
    @Builder.Default
    private String clusterClass = ClusterClassId.SOURCE.name();

    /**
     * The location of the command files
     */
    private String commandDir;

    /**
     * The set of variables
     */
    private Map<String, Object> vars;

    /**
     * The set of commands
     */
    private List<CommandItemDefinition> commands;

}
