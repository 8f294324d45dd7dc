/*
 * Turns a CommandsDefinition into persisted ClusterCommandType entities and reads them back.
 * Loading first saves the definition's command classes through CommandClassService, indexes the
 * saved classes by id, then builds one type per type definition, links each to its class, and
 * saves them all in a single transaction.
 */
package com.wellerix.migration.cma.core.commands.types;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.core.commands.classification.CommandClassService;
import com.wellerix.migration.cma.core.commands.definitions.ClusterCommandsDefinitionReader;
import com.wellerix.migration.cma.core.commands.definitions.CommandsDefinition;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommandTypeService {

    private final CommandTypeRepository commandTypeRepository;

    private final CommandClassService commandClassService;

    private final ClusterCommandsDefinitionReader clusterCommandsDefinitionReader;

    public CommandTypeService(CommandTypeRepository sourceCommandTypeRepository,
            CommandClassService commandClassService,
            ClusterCommandsDefinitionReader clusterCommandsDefinitionReader) {
        this.commandTypeRepository = sourceCommandTypeRepository;
        this.commandClassService = commandClassService;
        this.clusterCommandsDefinitionReader = clusterCommandsDefinitionReader;
    }

    /**
     * One transaction covers both the class save and the type save, so a failure in either rolls
     * back both.
     */
    @Transactional
    public List<ClusterCommandType> loadSourceCommandTypes(CommandsDefinition commandsDefinition) {

        // Collectors.toMap throws IllegalStateException if two saved classes share an id; the map
        // lets each type find its class in one lookup instead of searching the list.
        Map<String, ClusterCommandClass> sourceCommandClassMap = commandClassService.save(
                        commandsDefinition.getCommandClasses())
                .stream()
                .collect(Collectors.toMap(ClusterCommandClass::getId, Function.identity()));

        List<ClusterCommandType> clusterCommandTypes = commandsDefinition.getCommandTypes()
                .stream()
                .map(commandTypeDefinition -> {

                    // The class id is stored both as a plain id and as the resolved entity, so the
                    // two must agree.
                    String commandClass = commandTypeDefinition.getCommandClass();
                    return ClusterCommandType.builder()
                            .id(commandTypeDefinition.getType())
                            .name(commandTypeDefinition.getName())
                            .commandClassId(commandClass)
                            .clusterCommandClass(commandClass != null ? sourceCommandClassMap.get(commandClass) : null)
                            .disabled(commandTypeDefinition.getDisabled())
                            .visible(commandTypeDefinition.getVisible())
                            .description(commandTypeDefinition.getDescription())
                            .shortDescription(commandTypeDefinition.getShortDescription())
                            .build();
                })
                .collect(Collectors.toList());

        // Returns the instances the repository hands back from saveAll, which callers should use
        // rather than the built objects.
        return commandTypeRepository.saveAll(clusterCommandTypes);
    }

    /**
     * Read-only transaction for a plain findAll of every stored type, with no filtering on
     * disabled or visible.
     */
    @Transactional(readOnly = true)
    public List<ClusterCommandType> getSourceCommandTypes() {
        return commandTypeRepository.findAll();
    }
}
