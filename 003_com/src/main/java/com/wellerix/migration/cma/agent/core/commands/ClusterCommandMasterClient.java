package com.wellerix.migration.cma.agent.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master_agent.v1.ClusterCommandSettingsDefinition;
import com.wellerix.migration.cma.master_agent.v1.ClusterCommandSettingsDefinitionId;
import com.wellerix.migration.cma.master_agent.v1.ClusterCommandSettingsDetails;
import com.wellerix.migration.cma.master_agent.v1.ClusterCommandTypeDetails;
import com.wellerix.migration.cma.master_agent.v1.CommandDefinitionServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveClusterCommandSettingDefinitionsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveClusterCommandTypesRequest;
import com.wellerix.migration.cma.master_agent.v1.UIFieldDefinition;

import java.util.List;
import java.util.Optional;

import lombok.Generated;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ClusterCommandMasterClient {
    @Generated
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandMasterClient.class);
    private CommandDefinitionServiceGrpc.CommandDefinitionServiceBlockingStub commandDefinitionServiceBlockingStub;

    public ClusterCommandMasterClient(@GrpcClient("cma-master") CommandDefinitionServiceGrpc.CommandDefinitionServiceBlockingStub commandDefinitionServiceBlockingStub) {
        this.commandDefinitionServiceBlockingStub = commandDefinitionServiceBlockingStub;
    }

    public void sendClusterCommandTypes(List<ClusterCommandType> clusterCommandTypes,List<ClusterCommandClass> clusterCommandClasses) {
        try {

            LOGGER.info("Sending cluster command types to the master: {}", clusterCommandTypes);
            if (clusterCommandTypes == null || clusterCommandTypes.isEmpty()) {
                LOGGER.warn("No cluster command types to send to the master.");
                return;
            }

            List<com.wellerix.migration.cma.master_agent.v1.ClusterCommandType> commandTypes = clusterCommandTypes.stream()
                    .map(type -> com.wellerix.migration.cma.master_agent.v1.ClusterCommandType.newBuilder()
                            .setId(type.getId())
                            .setWithUserSettings(Optional.ofNullable(type.getWithUserSettings()).orElse(false))
                            .setDetails(ClusterCommandTypeDetails.newBuilder()
                                    .setName(Optional.ofNullable(type.getName()).orElse(""))
                                    .setDescription(Optional.ofNullable(type.getDescription()).orElse(""))
                                    .setCommandClassId(Optional.ofNullable(type.getCommandClassId()).orElse(""))
                                    .setVisible(Optional.ofNullable(type.getVisible()).orElse(false))
                                    .setWhenService(Optional.ofNullable(type.getWhenService()).orElse(""))
                                    .build())
                            .build())
                    .toList();

            List<com.wellerix.migration.cma.master_agent.v1.ClusterCommandClass> commandClasses = clusterCommandClasses.stream()
                    .map(commandClass -> com.wellerix.migration.cma.master_agent.v1.ClusterCommandClass.newBuilder()
                            .setId(commandClass.getId())
                            .setName(commandClass.getName())
                            .build())
                    .toList();



            commandDefinitionServiceBlockingStub.withWaitForReady().saveClusterCommandTypes(SaveClusterCommandTypesRequest.newBuilder()
                    .addAllClusterCommandTypes(commandTypes)
                    .addAllClusterCommandClasses(commandClasses)
                    .build());


            LOGGER.info("Cluster command types sent successfully to the master!");
        }catch (Exception e) {
            LOGGER.error("Failed to send cluster command types to the master!", e);
            throw new ApiException("Failed to send cluster commands", e);
        }
    }



    public void sendClusterCommandSettingDefinitions(List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        try {

            LOGGER.info("Sending cluster command settings to the master: {}", clusterCommandUserSettingDefs);
            if (clusterCommandUserSettingDefs == null || clusterCommandUserSettingDefs.isEmpty()) {
                LOGGER.warn("No cluster command settings to send to the master.");
                return;
            }

            List<ClusterCommandSettingsDefinition> settingsDefinitions = clusterCommandUserSettingDefs.stream()
                    .map(setting -> ClusterCommandSettingsDefinition.newBuilder()
                            .setId(ClusterCommandSettingsDefinitionId.newBuilder()
                                    .setClusterTypeId(setting.getClusterTypeId())
                                    .setCommandTypeId(setting.getCommandTypeId())
                                    .setSettingKey(setting.getSettingKey())
                                    .setClusterClassId(setting.getClusterClassId())
                                    .build())
                            .setSettingValue(Optional.ofNullable(setting.getSettingValue()).orElse(""))
                            .setDetails(ClusterCommandSettingsDetails.newBuilder()
                                    .setEditable(setting.isEditable())
                                    .setVisible(setting.isVisible())
                                    .setEnabledExpr(Optional.ofNullable(setting.getEnabledExpr()).orElse(""))
                                    .setWhenExpr(Optional.ofNullable(setting.getWhenExpr()).orElse(""))
                                    .setServiceName(Optional.ofNullable(setting.getServiceName()).orElse(""))
                                    .setUiFieldDefinition(UIFieldDefinition.newBuilder()
                                            .setLabel(Optional.ofNullable(setting.getLabel()).orElse(""))
                                            .setDisplayType(Optional.ofNullable(setting.getDisplayType()).orElse(""))
                                            .setTooltipId(Optional.ofNullable(setting.getTooltipId()).orElse(""))
                                            .setSize(Optional.ofNullable(setting.getSize()).orElse(0))
                                            .setPrefixes(Optional.ofNullable(setting.getPrefixes()).orElse(""))
                                            .setOrderNo(Optional.ofNullable(setting.getOrderNo()).orElse(0))
                                            .setGroupNo(Optional.ofNullable(setting.getGroupNo()).orElse(0))
                                            .build())
                                    .build())
                            .build())
                    .toList();
            commandDefinitionServiceBlockingStub.withWaitForReady().saveClusterCommandSettingDefinitions(SaveClusterCommandSettingDefinitionsRequest.newBuilder()
                            .addAllSettingsDefinition(settingsDefinitions)
                    .build());



            LOGGER.info("Cluster command settings sent successfully to the master!");
        }catch (Exception e) {
            LOGGER.error("Failed to send cluster command settings to the master!", e);
            throw new ApiException("Failed to send cluster command settings", e);
        }
    }
}
