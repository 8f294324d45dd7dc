/*
 * Keeps stored cluster command types in line with supplied definitions. loadSourceCommandTypes
 * first saves the command classes through CommandClassService, then reads every stored type into
 * an id-keyed map. It either overwrites a matching entity's fields or builds a new one, and saves
 * the whole batch in one transaction. registerCommandTypes also reads the whole table first, but
 * inserts only the entries whose ids are not yet stored and never changes existing rows.
 * getClusterCommandTypes returns the full stored list inside a read-only transaction.
 */
package com.wellerix.migration.cma.master.core.commands.types;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toMap;
import static org.springframework.transaction.annotation.Isolation.SERIALIZABLE;

import com.wellerix.migration.cma.master.commons.commands.CommandTypeRegistrar;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandTypeDefinition;
import com.wellerix.migration.cma.master.core.commands.definitions.CommandsDefinition;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CommandTypeService implements CommandTypeRegistrar {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommandTypeService.class);

    private final CommandTypeRepository commandTypeRepository;

    private final CommandClassService commandClassService;

    /**
     * The class save, the type lookup and the type save share this transaction, so they commit or
     * roll back together. Entities loaded here stay managed, which makes the setter calls on
     * existing types part of the same unit of work.
     */
    @Transactional
    public List<ClusterCommandType> loadSourceCommandTypes(CommandsDefinition commandsDefinition) {
        // Saved command classes are indexed by id so new types can be linked to the class entity.
        // toMap throws IllegalStateException if two saved classes share an id.
        Map<String, ClusterCommandClass> sourceCommandClassMap = commandClassService.save(commandsDefinition.getCommandClasses())
                .stream()
                .collect(toMap(ClusterCommandClass::getId, Function.identity()));

        // Ids are the repository's key, so this map cannot hit a duplicate-key failure from the
        // stored rows.
        Map<String, ClusterCommandType> existingClusterCommandTypes = getClusterCommandTypesInternal()
                    .stream()
                    .collect(toMap(ClusterCommandType::getId, Function.identity()));
        return commandTypeRepository.saveAll(commandsDefinition.getCommandTypes()
                .stream()
                .map(definition -> {
                    // Matching compares the definition's type with the stored id. A definition of
                    // type "x" updates the row with id "x", and any other type builds a new
                    // entity.
                    ClusterCommandType existingCommandType = existingClusterCommandTypes.get(definition.getType());
                    // Update the stored command type if present, otherwise create a new one
                    if (existingCommandType != null) {
                        return updateExistingCommandType(existingCommandType, definition);
                    }
                    return createNewClusterCommandType(definition, sourceCommandClassMap);
                })
                .toList());
    }

    /**
     * Copies each definition field except the id onto the managed entity. A null in the definition
     * overwrites the stored value with null.
     */
    private static ClusterCommandType updateExistingCommandType(ClusterCommandType existingCommandType,
            CommandTypeDefinition definition) {

        existingCommandType.setName(definition.getName());
        existingCommandType.setCommandClassId(definition.getCommandClass());
        existingCommandType.setExecutor(definition.getExecutor());
        existingCommandType.setDisabled(definition.getDisabled());
        existingCommandType.setVisible(definition.getVisible());
        existingCommandType.setDescription(definition.getDescription());
        existingCommandType.setShortDescription(definition.getShortDescription());
        existingCommandType.setInventoryDefinitionPath(definition.getInventoryDefinitionPath());
        existingCommandType.setVarsDefinitionPath(definition.getVarsDefinitionPath());
        existingCommandType.setSettingsDefinitionPath(definition.getSettingsDefinitionPath());
        existingCommandType.setWhenService(definition.getWhenService());

        return existingCommandType;
    }

    /**
     * The id comes from the definition's type. The class entity is looked up among the classes
     * just saved, so an unknown class id gives a null relation while commandClassId still holds
     * the id.
     */
    private static ClusterCommandType createNewClusterCommandType(CommandTypeDefinition definition,
            Map<String, ClusterCommandClass> sourceCommandClassMap) {
        String commandClass = definition.getCommandClass();
        return ClusterCommandType.builder()
                .id(definition.getType())
                .name(definition.getName())
                .commandClassId(commandClass)
                .executor(definition.getExecutor())
                .clusterCommandClass(commandClass != null ? sourceCommandClassMap.get(commandClass) : null)
                .disabled(definition.getDisabled())
                .visible(definition.getVisible())
                .description(definition.getDescription())
                .shortDescription(definition.getShortDescription())
                .inventoryDefinitionPath(definition.getInventoryDefinitionPath())
                .varsDefinitionPath(definition.getVarsDefinitionPath())
                .settingsDefinitionPath(definition.getSettingsDefinitionPath())
                .whenService(definition.getWhenService())
                .build();
    }

    /**
     * Runs at serializable isolation, so the read of existing ids and the insert of new ones act
     * as one step against concurrent registrations.
     */
    @Override
    @Transactional(isolation = SERIALIZABLE)
    public void registerCommandTypes(List<ClusterCommandType> clusterCommandTypes) {
        // Returns early on null or empty input, which skips the full table read.
        if (clusterCommandTypes == null || clusterCommandTypes.isEmpty()) {
            LOGGER.info("No cluster command types provided to save.");
            return;
        }

        Map<String, ClusterCommandType> existingClusterCommandTypes = commandTypeRepository.findAll()
                .stream()
                .collect(toMap(ClusterCommandType::getId, Function.identity()));

        // The filter checks only the stored ids. Two provided entries that share a new id both
        // pass.
        List<ClusterCommandType> newCommandTypes = clusterCommandTypes.stream()
                .filter(commandType -> !existingClusterCommandTypes.containsKey(commandType.getId()))
                .toList();

        if (newCommandTypes.isEmpty()) {
            LOGGER.info("No new cluster command types to save. All provided command types already exist.");
            return;
        }

        // The guard keeps the joined id string from being built when info logging is off. For ids
        // "a" and "b", the message ends with "a, b".
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Saving new cluster command types: {}", newCommandTypes.stream()
                    .map(ClusterCommandType::getId)
                    .collect(joining(", ")));
        }

        // Flushing sends the inserts to the database inside this method, so constraint errors
        // surface here rather than at commit.
        commandTypeRepository.saveAllAndFlush(newCommandTypes);
    }

    @Transactional(readOnly = true)
    public List<ClusterCommandType> getClusterCommandTypes() {
        return getClusterCommandTypesInternal();
    }

    /**
     * This helper carries no transaction of its own. It runs in whatever transaction its caller
     * holds, including the write transaction of loadSourceCommandTypes.
     */
    private List<ClusterCommandType> getClusterCommandTypesInternal() {
        return commandTypeRepository.findAll();
    }
}
