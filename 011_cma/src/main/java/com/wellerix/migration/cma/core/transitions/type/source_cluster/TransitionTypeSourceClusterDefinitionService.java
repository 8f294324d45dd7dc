/*
 * Seeds source cluster definitions by pairing each transition type definition's transition type id
 * with a list of source cluster types. It stores an enabled row for every pair not yet in the
 * repository. The list is the definition's own source cluster types, or every plugin source
 * cluster type when that list is null. Existing keys are read once up front, and rows are saved
 * and flushed one definition at a time inside a single transaction.
 */
package com.wellerix.migration.cma.core.transitions.type.source_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeSourceClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.core.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeDefinition;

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

    public TransitionTypeSourceClusterDefinitionService(
            TransitionTypeSourceClusterDefinitionRepository transitionTypeSourceClusterDefinitionRepository
    ) {
        this.transitionTypeSourceClusterDefinitionRepository = transitionTypeSourceClusterDefinitionRepository;
    }

    @Transactional
    public List<TransitionTypeSourceClusterDefinition> createTransitionTypeSourceClusterDefinitions(
            List<TransitionTypeDefinition> transitionTypeDefinitions,
            List<PluginSourceClusterDefinition> sourceClusterDefinitions) {
        List<TransitionTypeSourceClusterDefinition> created = new ArrayList<>();
        // Keys of all stored rows, read once before the loop. The contains check relies on the
        // key's equality, and rows saved later in the loop are not added to this set.
        Set<TransitionTypeClusterDefinitionPK> existingPKs = transitionTypeSourceClusterDefinitionRepository.findAll()
                .stream()
                .map(definition -> TransitionTypeClusterDefinitionPK
                        .builder()
                        .clusterType(definition.getClusterType())
                        .transitionTypeId(definition.getTransitionTypeId())
                        .build()
                )
                .collect(Collectors.toSet());

        for (TransitionTypeDefinition transitionTypeDefinition : transitionTypeDefinitions) {
            // Only a null list falls back to the plugin types; an empty list yields no rows for
            // this definition. Example: own types null, plugin types A and B, and a row for A
            // already stored for this transition type gives a single new row, for B.
            List<TransitionTypeSourceClusterDefinition> transitionTypeSourceClusterDefinitions =
                    Optional.ofNullable(transitionTypeDefinition.getSourceClusterTypes())
                    .orElseGet(() -> sourceClusterDefinitions.stream()
                            .map(PluginSourceClusterDefinition::getType)
                            .collect(Collectors.toList()))
                    .stream()
                    .filter(sourceType -> !existingPKs.contains(TransitionTypeClusterDefinitionPK.
                            builder()
                            .clusterType(sourceType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .build())
                    )
                    .map(sourceType -> TransitionTypeSourceClusterDefinition
                            .builder()
                            .clusterType(sourceType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .enabled(true)
                            .build())
                    .collect(Collectors.toList());

            // Only newly saved rows are collected. All saves share the method's transaction, so a
            // runtime failure on a later definition also rolls back the rows saved for earlier
            // ones.
            created.addAll(
                    transitionTypeSourceClusterDefinitionRepository.saveAllAndFlush(transitionTypeSourceClusterDefinitions)
            );
        }

        return created;
    }
}
