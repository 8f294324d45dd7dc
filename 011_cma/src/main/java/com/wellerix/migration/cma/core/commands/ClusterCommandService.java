/*
 * Keeps stored cluster commands in line with the commands definition and serves read-only lookups
 * of them. loadCommands reads the definition once, loads the command types from it, flags each
 * type by whether any user-setting definition names it, then builds or reuses one ClusterCommand
 * with numbered items per command definition and saves them all in one transaction. The lookup
 * methods build a ClusterCommandPK from cluster type, command type and cluster class and fetch
 * through the repository, throwing ClusterCommandNotFoundException when no row matches.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandItem;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandItemPK;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandItemRepository;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandPK;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.commands.definitions.ClusterCommandsDefinitionReader;
import com.wellerix.migration.cma.core.commands.definitions.CommandItemDefinition;
import com.wellerix.migration.cma.core.commands.definitions.CommandsDefinition;
import com.wellerix.migration.cma.core.commands.settings.ClusterCommandUserSettingDefinitionService;
import com.wellerix.migration.cma.core.commands.types.CommandTypeService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose collaborators all arrive through the constructor; only the root directory
 * is filled by property injection.
 */
@Service
public class ClusterCommandService {

    /**
     * Stores ClusterCommand rows keyed by ClusterCommandPK and answers the lookups by cluster
     * type.
     */
    private final ClusterCommandRepository clusterCommandRepository;

    /**
     * Supplies the whole commands definition and the per-command definitions taken from it.
     */
    private final ClusterCommandsDefinitionReader clusterCommandsDefinitionReader;

    private final CommandTypeService commandTypeService;

    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;

    private final ObjectMapper objectMapper;

    /**
     * CMA root dir
     */
    @Value("${AM2CM_ROOT}")
    private String cmaRootDir;

    /**
     * Used to find items already stored under the same key, so a reload reuses them instead of
     * building new ones.
     */
    private final ClusterCommandItemRepository clusterCommandItemRepository;

    public ClusterCommandService(ClusterCommandRepository clusterCommandRepository,
                                 ClusterCommandsDefinitionReader clusterCommandsDefinitionReader,
                                 CommandTypeService commandTypeService,
                                 ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
                                 ObjectMapper objectMapper,
                                 ClusterCommandItemRepository clusterCommandItemRepository) {
        this.clusterCommandRepository = clusterCommandRepository;
        this.clusterCommandsDefinitionReader = clusterCommandsDefinitionReader;
        this.commandTypeService = commandTypeService;
        this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
        this.objectMapper = objectMapper;
        this.clusterCommandItemRepository = clusterCommandItemRepository;
    }

    /**
     * Runs as one transaction, so a failure part-way through (for example an ApiException from
     * vars serialisation) rolls back every save. The disable call comes before the load, so the
     * settings map holds only what the load returns afterwards.
     */
    @Transactional
    public List<ClusterCommand> loadCommands() {
        //load commands definition.
        CommandsDefinition commandsDefinition = clusterCommandsDefinitionReader.getCommandsDefinition();
        //load commands types first.
        List<ClusterCommandType> clusterCommandTypes =
                commandTypeService.loadSourceCommandTypes(commandsDefinition);

        //disable all current user settings.
        clusterCommandUserSettingDefinitionService.disableClusterCommandUserSettingDefinitions();
        //load user setting map
        Map<String, Set<String>> clusterCommandSettingsMap =
                clusterCommandUserSettingDefinitionService.loadCommandUserSettingDefs()
                        .stream().collect(
                                Collectors.groupingBy(
                                        ClusterCommandUserSettingDef::getCommandTypeId,
                                        Collectors.mapping(ClusterCommandUserSettingDef::getClusterTypeId, Collectors.toSet())
                                )
                        );
        // A type gets true when at least one user-setting definition carries its id as command
        // type id; for example, if the only setting definitions name type "X", X is flagged true
        // and every other type false.
        clusterCommandTypes.forEach(
                (clusterCommandType) -> clusterCommandType.setWithUserSettings(clusterCommandSettingsMap.containsKey(clusterCommandType.getId())));

        // Each command definition becomes one ClusterCommand, and saveAll persists them together;
        // the saved list is what the method returns.
        List<ClusterCommand> clusterCommands =
                clusterCommandRepository.saveAll(
                        clusterCommandsDefinitionReader.getCommandDefinitions(commandsDefinition).stream()
                                .map(definition -> {
                                    // Built fresh per definition, so items from earlier stored
                                    // states that are no longer listed are not carried into the
                                    // new list.
                                    List<ClusterCommandItem> clusterCommandItems = new ArrayList<>();
                                    // Item ids are 1-based positions in the definition list: a
                                    // definition with three commands yields command ids 1, 2 and
                                    // 3, and an empty list yields no items.
                                    for (int commandIdx = 0; commandIdx < definition.getCommands().size(); commandIdx++) {
                                        CommandItemDefinition commandItemDefinition =
                                                definition.getCommands().get(commandIdx);
                                        // An item already stored under the same four-part key is
                                        // reused as stored, so its template and server actions are
                                        // not replaced from the definition; only a newly built
                                        // item takes them from the definition.
                                        ClusterCommandItem clusterCommandItem =
                                                clusterCommandItemRepository.findById(
                                                        ClusterCommandItemPK.builder()
                                                                .commandTypeId(definition.getCommandType())
                                                                .clusterClassId(definition.getClusterClass())
                                                                .commandId(commandIdx + 1)
                                                                .clusterTypeId(definition.getClusterType()).build()
                                                ).orElse(
                                                        ClusterCommandItem.builder()
                                                                .commandTypeId(definition.getCommandType())
                                                                .clusterTypeId(definition.getClusterType())
                                                                .clusterClassId(definition.getClusterClass())
                                                                .commandId(commandIdx + 1)
                                                                .commandTemplate(commandItemDefinition.getCommand())
                                                                .serverActions(commandItemDefinition.getServerActions())
                                                                .build()

                                                );
                                        // List order follows the definition order, which matches
                                        // the command ids.
                                        clusterCommandItems.add(clusterCommandItem);
                                    }
                                    // The try covers only the vars serialisation, the one step
                                    // here that declares a checked exception.
                                    try {
                                        // Reuses the stored command for the same type, class and
                                        // cluster key, or builds a new one; either way the lines
                                        // below overwrite its directory, items and vars from the
                                        // definition.
                                        ClusterCommand clusterCommand =
                                                clusterCommandRepository.findById(
                                                        ClusterCommandPK.builder()
                                                                .commandTypeId(definition.getCommandType())
                                                                .clusterClassId(definition.getClusterClass())
                                                                .clusterTypeId(definition.getClusterType()).build()
                                                ).orElse(
                                                        ClusterCommand.builder()
                                                                .commandTypeId(definition.getCommandType())
                                                                .clusterTypeId(definition.getClusterType())
                                                                .clusterClassId(definition.getClusterClass())
                                                                .build()
                                                );
                                        // Always set from the definition, so a changed directory
                                        // replaces the stored value on reload.
                                        clusterCommand.setCommandDir(definition.getCommandDir());
                                        clusterCommand.setClusterCommandItems(clusterCommandItems);
                                        // Vars are stored as a JSON string; missing vars become an
                                        // empty map and are written as "{}", while {"a": "x"} is
                                        // written as {"a":"x"}.
                                        clusterCommand.setVars(
                                                objectMapper.writeValueAsString(
                                                        Optional.ofNullable(definition.getVars())
                                                                .orElse(Collections.emptyMap())
                                                )
                                        );
                                        return clusterCommand;
                                    } catch (JsonProcessingException e) {
                                        // Wrapped unchecked so it can leave the lambda; it aborts
                                        // the whole load and rolls back the transaction.
                                        throw new ApiException(e);
                                    }
                                }).collect(Collectors.toList())
                );
        // Holds every command from the definition, both new and reused.
        return clusterCommands;
    }

    /**
     * Looks up a source command: the enum constant's name becomes the cluster type id and the
     * class is fixed to SOURCE.
     */
    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(SourceTypeId sourceTypeId, String commandTypeId) {
        return getClusterCommand(
                ClusterCommandPK.builder()
                        .clusterTypeId(sourceTypeId.name())
                        .commandTypeId(commandTypeId)
                        .clusterClassId(ClusterClassId.SOURCE.name())
                        .build()
        );
    }

    /**
     * Same as the source variant but with the class fixed to TARGET.
     */
    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(TargetTypeId targetTypeId, String commandTypeId) {
        return getClusterCommand(
                ClusterCommandPK.builder()
                        .clusterTypeId(targetTypeId.name())
                        .commandTypeId(commandTypeId)
                        .clusterClassId(ClusterClassId.TARGET.name())
                        .build()
        );
    }

    /**
     * The third argument is passed as the cluster class id of the key.
     */
    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(String clusterTypeId, String commandTypeId, String commandClassId) {
        return getClusterCommand(
                ClusterCommandPK.builder()
                        .clusterTypeId(clusterTypeId)
                        .commandTypeId(commandTypeId)
                        .clusterClassId(commandClassId)
                        .build()
        );
    }

    /**
     * Shared by all overloads; an absent key raises ClusterCommandNotFoundException carrying the
     * requested key instead of returning null.
     */
    @Transactional(readOnly = true)
    public ClusterCommand getClusterCommand(ClusterCommandPK sourceCommandId) {
        return clusterCommandRepository.findById(sourceCommandId).orElseThrow(
                () -> new ClusterCommandNotFoundException(sourceCommandId)
        );
    }

    /**
     * Delegates to the repository; commands of every class (source and target) sharing the cluster
     * type id are returned together.
     */
    @Transactional(readOnly = true)
    public List<ClusterCommand> getClusterCommands(String clusterTypeId) {
        return clusterCommandRepository.findByClusterTypeId(clusterTypeId);
    }

    /**
     * Yields one entry per command, in the order the repository returns them, and does not remove
     * repeats when several commands share a type.
     */
    @Transactional(readOnly = true)
    public List<ClusterCommandType> getClusterCommandTypes(String clusterTypeId) {
        return getClusterCommands(clusterTypeId)
                .stream().map(ClusterCommand::getClusterCommandType)
                .collect(Collectors.toList());
    }
}
