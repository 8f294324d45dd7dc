/*
 * Creates the missing source cluster definitions for a batch of transition types and returns only
 * the rows it inserts. It reads every stored definition once into a set of (cluster type,
 * transition type id) keys. For each transition type definition, it takes the declared source
 * cluster types, or, when that list is null, the type of each plugin source cluster definition. It
 * drops pairs already in the set and saves the rest as enabled, flushing after each transition
 * type.
 */
package com.wellerix.migration.am2cm.server.transitions.type.source_cluster;

import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeSourceClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionTypeSourceClusterDefinitionService {

    private final TransitionTypeSourceClusterDefinitionRepository transitionTypeSourceClusterDefinitionRepository;

    public TransitionTypeSourceClusterDefinitionService(TransitionTypeSourceClusterDefinitionRepository transitionTypeSourceClusterDefinitionRepository) {
        this.transitionTypeSourceClusterDefinitionRepository = transitionTypeSourceClusterDefinitionRepository;
    }

    /**
     * All inserts share one transaction, so a runtime exception during any batch rolls back the
     * rows flushed for earlier transition types too.
     */
    @Transactional
    public List<TransitionTypeSourceClusterDefinition> createTransitionTypeSourceClusterDefinitions(
            List<TransitionTypeDefinition> transitionTypeDefinitions,
            List<PluginSourceClusterDefinition> sourceClusterDefinitions) {
        List<TransitionTypeSourceClusterDefinition> created = new ArrayList<>();
        // The key set is built once before the loop and rows saved inside the loop are not added
        // to it.
        Set<TransitionTypeClusterDefinitionPK> existingPKs = transitionTypeSourceClusterDefinitionRepository.findAll().stream()
                .map(definition -> TransitionTypeClusterDefinitionPK.builder()
                        .clusterType(definition.getClusterType())
                        .transitionTypeId(definition.getTransitionTypeId())
                        .build())
                .collect(Collectors.toSet());
        for (TransitionTypeDefinition transitionTypeDefinition : transitionTypeDefinitions) {
            // Only a null list falls back to the plugin types; an empty declared list is kept and
            // yields no rows. Example: declared types null, plugin types X and Y, and a stored row
            // for (X, this transition type) leave one new enabled row for Y.
            List<TransitionTypeSourceClusterDefinition> transitionTypeSourceClusterDefinitions = Optional
                    .ofNullable(transitionTypeDefinition.getSourceClusterTypes())
                    .orElseGet(() -> sourceClusterDefinitions.stream()
                            .map(PluginSourceClusterDefinition::getType)
                            .collect(Collectors.toList()))
                    .stream()
                    .filter(sourceType -> !existingPKs.contains(TransitionTypeClusterDefinitionPK.builder()
                            .clusterType(sourceType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .build()))
                    .map(sourceType ->  TransitionTypeSourceClusterDefinition.builder()
                            .clusterType(sourceType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .enabled(true)
                            .build())
                    .collect(Collectors.toList());
            // saveAllAndFlush writes each transition type's batch at once, so database errors
            // surface inside the loop; the entities it returns are collected.
            created.addAll(transitionTypeSourceClusterDefinitionRepository.saveAllAndFlush(transitionTypeSourceClusterDefinitions));
        }
        // Empty when no transition types were given or every pair already existed.
        return created;
    }
}
