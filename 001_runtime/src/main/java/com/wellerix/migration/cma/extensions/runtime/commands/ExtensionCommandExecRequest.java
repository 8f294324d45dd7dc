/*
 * Request data naming a target managed cluster, a command type and its user settings, with
 * accessors and a builder generated by Lombok.
 */
package com.wellerix.migration.cma.extensions.runtime.commands;

import com.wellerix.migration.cma.extensions.runtime.managed_cluster.CmaManagedClusterId;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ExtensionCommandExecRequest {
    private CmaManagedClusterId managedClusterId;
    private String commandTypeId;
    /**
     * Stays null unless it is set through the builder or a setter.
     */
    private List<ExtensionCommandUserSetting> clusterCommandUserSettings;
}
