/*
 * Rebuilds the stored cluster commands from the command definitions and reads them back by
 * composite key or by cluster type. Loading runs in one transaction. Command types are loaded
 * first, then user-setting definitions are disabled and reloaded, and each type is flagged by
 * whether any setting definition references it. Finally each command definition is merged with its
 * stored command and items, and the results are saved. Lookups build a key from cluster type,
 * command type and cluster class, and throw a not-found error when nothing matches.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandItem;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandItemPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandItemRepository;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.definitions.ClusterCommandDefinition;
import com.wellerix.migration.cma.master.core.commands.definitions.ClusterCommandsDefinitionReader;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandItemDefinition;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandsDefinition;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.commands.types.CommandTypeService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ClusterCommandService {
    private final ClusterCommandRepository clusterCommandRepository;
    private final ClusterCommandsDefinitionReader clusterCommandsDefinitionReader;
    private final CommandTypeService commandTypeService;
    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final ObjectMapper objectMapper;
    @Value("${cma.home}")
    private String cmaRootDir;
    private final ClusterCommandItemRepository clusterCommandItemRepository;
    private final ApplicationProperties applicationProperties;

    @Transactional
    public List<ClusterCommand> loadCommands() {
        CommandsDefinition commandsDefinition = clusterCommandsDefinitionReader.getCommandsDefinition();

        // Commands Types
        List<ClusterCommandType> clusterCommandTypes = commandTypeService.loadSourceCommandTypes(commandsDefinition);

        // Cluster Commands Settings
        clusterCommandUserSettingDefinitionService.disableClusterCommandUserSettingDefinitions();
        // Maps each command type id to the set of cluster type ids that have user setting
        // definitions for it. For example, definitions for type T on clusters A and B give T ->
        // {A, B}. Only the key set is used below.
        Map<String, Set<String>> clusterCommandSettingsMap = clusterCommandUserSettingDefinitionService.loadCommandUserSettingDefs().stream()
                .collect(Collectors.groupingBy(ClusterCommandUserSettingDef::getCommandTypeId,
                        Collectors.mapping(ClusterCommandUserSettingDef::getClusterTypeId, Collectors.toSet())
                ));

        // A type has user settings if at least one loaded setting definition names it, whatever
        // the cluster type.
        clusterCommandTypes.forEach(
                clusterCommandType -> clusterCommandType.setWithUserSettings(clusterCommandSettingsMap.containsKey(clusterCommandType.getId()))
        );

        // Commands
        StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(
                applicationProperties.getHome(),
                Map.of(PathUtils.PathVariables.ANSIBLE_DIR_NAME.value, applicationProperties.getAnsible().getDirName())
        );
        List<ClusterCommandDefinition> commandDefinitions = clusterCommandsDefinitionReader.getCommandDefinitions(commandsDefinition);
        return clusterCommandRepository.saveAll(commandDefinitions.stream().map(definition -> {
            List<ClusterCommandItem> clusterCommandItems = new ArrayList<>();
            // Items are numbered from 1 in definition order; commandId is the index plus one, so
            // the third command gets id 3.
            for (int commandIdx = 0; commandIdx < definition.getCommands().size(); commandIdx++) {
                CommandItemDefinition commandItemDefinition = definition.getCommands().get(commandIdx);
                // An item already stored under this key is reused as is, so its template, server
                // actions and tags are not refreshed from the definition. Only new keys take those
                // values, with the tags joined by commas, so [a, b] becomes "a,b".
                ClusterCommandItem clusterCommandItem = clusterCommandItemRepository.findById(
                        ClusterCommandItemPK.builder()
                                .commandTypeId(definition.getCommandType())
                                .clusterClassId(definition.getClusterClass())
                                .commandId(commandIdx + 1)
                                .clusterTypeId(definition.getClusterType())
                                .build()
                ).orElse(ClusterCommandItem.builder()
                        .commandTypeId(definition.getCommandType())
                        .clusterTypeId(definition.getClusterType())
                        .clusterClassId(definition.getClusterClass())
                        .commandId(commandIdx + 1)
                        .commandTemplate(commandItemDefinition.getCommand())
                        .serverActions(commandItemDefinition.getServerActions())
                        .tags(StringUtils.join(commandItemDefinition.getTags(), ","))
                        .build()
                );
                clusterCommandItems.add(clusterCommandItem);
            }

            try {
                // The command is looked up by the same three-part key without the item index. A
                // stored command keeps its identity while its directory, item list and vars are
                // overwritten below.
                ClusterCommand clusterCommand = clusterCommandRepository.findById(
                        ClusterCommandPK.builder()
                                .commandTypeId(definition.getCommandType())
                                .clusterClassId(definition.getClusterClass())
                                .clusterTypeId(definition.getClusterType())
                                .build()
                ).orElse(ClusterCommand.builder()
                        .commandTypeId(definition.getCommandType())
                        .clusterTypeId(definition.getClusterType())
                        .clusterClassId(definition.getClusterClass())
                        .build()
                );

                clusterCommand.setCommandDir(substitutor.replace(definition.getCommandDir()));
                // The item list is replaced, so items for indexes the definition no longer has are
                // not in this command's new list.
                clusterCommand.setClusterCommandItems(clusterCommandItems);
                // Missing vars are stored as the JSON text {} rather than null, which the vars
                // evaluator parses back into an empty map.
                clusterCommand.setVars(objectMapper.writeValueAsString(Optional.ofNullable(definition.getVars()).orElse(Collections.emptyMap())));
                return clusterCommand;

            } catch (JsonProcessingException e) {
                // A serialization failure is rethrown as an ApiException from inside the stream,
                // so saveAll is never reached for any command.
                throw new ApiException(e);
            }
        }).toList());
    }

    @Transactional(readOnly = true)
    public ClusterCommand getSourceClusterCommand(ClusterTypeId clusterTypeId, String commandTypeId) {
        // Source and target lookups differ only in the cluster class part of the key, taken from
        // the ClusterClassId enum name.
        return getClusterCommandInternal(
                ClusterCommandPK.builder()
                        .clusterTypeId(clusterTypeId.name())
                        .commandTypeId(commandTypeId)
                        .clusterClassId(ClusterClassId.SOURCE.name())
                        .build()
        );
    }

    @Transactional(readOnly = true)
    public ClusterCommand getTargetClusterCommand(ClusterTypeId clusterTypeId, String commandTypeId) {
        return getClusterCommandInternal(
                ClusterCommandPK.builder()
                        .clusterTypeId(clusterTypeId.name())
                        .commandTypeId(commandTypeId)
                        .clusterClassId(ClusterClassId.TARGET.name())
                        .build()
        );
    }

    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(ClusterTypeId clusterTypeId, String commandTypeId, String commandClassId) {
        // Takes the cluster class id as a raw string, unlike the source and target variants.
        return getClusterCommandInternal(
                ClusterCommandPK.builder()
                        .clusterTypeId(clusterTypeId.name())
                        .commandTypeId(commandTypeId)
                        .clusterClassId(commandClassId)
                        .build()
        );
    }

    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(ClusterCommandPK clusterCommandId) {
        return getClusterCommandInternal(clusterCommandId);
    }

    /**
     * Every lookup goes through here: a missing key becomes a ClusterCommandNotFoundException
     * carrying the key, never an empty result.
     */
    private ClusterCommand getClusterCommandInternal(ClusterCommandPK clusterCommandId) {
        return clusterCommandRepository.findById(clusterCommandId).orElseThrow(
                () -> new ClusterCommandNotFoundException(clusterCommandId)
        );
    }

    @Transactional(readOnly = true)
    public List<ClusterCommand> getClusterCommands(String clusterTypeId) {
        return clusterCommandRepository.findByClusterTypeId(clusterTypeId);
    }

    @Transactional(readOnly = true)
    public List<ClusterCommandType> getClusterCommandTypes(String clusterTypeId) {
        // One type per command, in command order. A type shared by several commands of this
        // cluster type appears once per command, so callers that need unique entries must
        // deduplicate.
        return getClusterCommands(clusterTypeId).stream()
                .map(ClusterCommand::getClusterCommandType)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<ClusterCommand> getClusterCommands() {
        return clusterCommandRepository.findAll();
    }

}
