/*
 * Stores command classes and lists them back. save maps each definition to a ClusterCommandClass
 * holding just its id and name and persists the whole list in one transaction, returning the saved
 * entities; getCommandClassViews returns every stored class entity as is, without building
 * CommandClassView objects. An empty definition list saves nothing and returns an empty list.
 */
package com.wellerix.migration.cma.core.commands.classification;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandClass;
import com.wellerix.migration.cma.core.commands.definitions.CommandClassDefinition;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommandClassService {

    private final CommandClassRepository commandClassRepository;

    public CommandClassService(CommandClassRepository commandClassRepository) {
        this.commandClassRepository = commandClassRepository;
    }

    @Transactional
    public List<ClusterCommandClass> save(List<CommandClassDefinition> commandClassDefinitions) {
        return commandClassRepository.saveAll(
                commandClassDefinitions.stream().map(
                        definition -> ClusterCommandClass.builder()
                                .id(definition.getId())
                                .name(definition.getName())
                                .build()
                ).collect(Collectors.toList())
        );
    }

    @Transactional(readOnly = true)
    public List<ClusterCommandClass> getCommandClassViews() {
        return commandClassRepository.findAll();
    }
}
