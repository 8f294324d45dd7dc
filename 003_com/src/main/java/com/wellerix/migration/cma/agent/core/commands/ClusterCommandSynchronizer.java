package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClusterCommandSynchronizer {
    @Generated
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandSynchronizer.class);
    private final CommandTypeService commandTypeService;
    private final CommandClassService commandClassService;
    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final ClusterCommandMasterClient clusterCommandMasterClient;


    public void synchronizeClusterCommands() {
        try {
            LOGGER.info("Sending cluster command types to the master.");
            List<ClusterCommandType> clusterCommandTypes = commandTypeService.getClusterCommandTypes();
            List<ClusterCommandClass> commandClasses = commandClassService.getCommandClasses();
            clusterCommandMasterClient.sendClusterCommandTypes(clusterCommandTypes,commandClasses);
            LOGGER.info("Sending cluster command settings to the master.");
            List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs = clusterCommandUserSettingDefinitionService.getClusterCommandUserSettingDefs();
            clusterCommandMasterClient.sendClusterCommandSettingDefinitions(clusterCommandUserSettingDefs);
        } catch (Exception e) {
            LOGGER.error("Failed to synchronize cluster commands!!", e);
        }
    }
}
