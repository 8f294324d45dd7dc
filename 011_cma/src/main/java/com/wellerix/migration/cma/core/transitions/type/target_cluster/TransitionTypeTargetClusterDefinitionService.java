/*
 * Seeds and reads target cluster definitions. On creation, each transition type definition
 * contributes one enabled row per target cluster type not already stored for its transition type
 * id. It uses its own target cluster types, or every plugin target cluster type when that list is
 * null. Stored keys are read once before the loop, and rows are saved and flushed per definition
 * within one transaction. The read method returns every stored row.
 */
package com.wellerix.migration.cma.core.transitions.type.target_cluster;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeTargetClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.core.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionTypeTargetClusterDefinitionService {
    private final TransitionTypeTargetClusterDefinitionRepository transitionTypeTargetClusterDefinitionRepository;

    public TransitionTypeTargetClusterDefinitionService(
            TransitionTypeTargetClusterDefinitionRepository transitionTypeTargetClusterDefinitionRepository
    ) {
        this.transitionTypeTargetClusterDefinitionRepository = transitionTypeTargetClusterDefinitionRepository;
    }

    @Transactional
    public List<TransitionTypeTargetClusterDefinition> createTransitionTypeTargetClusterDefinitions(
            List<TransitionTypeDefinition> transitionTypeDefinitions,
            List<PluginTargetClusterDefinition> targetClustersDefinitions) {
        List<TransitionTypeTargetClusterDefinition> created = new ArrayList<>();
        // Keys of all stored rows, read once before the loop. Membership depends on the key's
        // equality, and rows saved during the loop are not added to this set.
        Set<TransitionTypeClusterDefinitionPK> existingPKs = transitionTypeTargetClusterDefinitionRepository.findAll()
                .stream()
                .map(definition -> TransitionTypeClusterDefinitionPK
                        .builder()
                        .clusterType(definition.getClusterType())
                        .transitionTypeId(definition.getTransitionTypeId())
                        .build()
                )
                .collect(Collectors.toSet());

        for (TransitionTypeDefinition transitionTypeDefinition : transitionTypeDefinitions) {
            // A null list falls back to all plugin target types, while an empty list creates
            // nothing. Example: own types X and Y, with X already stored for this transition type
            // id, saves only an enabled row for Y.
            List<TransitionTypeTargetClusterDefinition> transitionTypeTargetClusterDefinitions =
                    Optional.ofNullable(transitionTypeDefinition.getTargetClusterTypes())
                    .orElseGet(() -> targetClustersDefinitions.stream()
                            .map(PluginTargetClusterDefinition::getType)
                            .collect(Collectors.toList()))
                    .stream()
                    .filter(clusterType -> !existingPKs.contains(TransitionTypeClusterDefinitionPK
                            .builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .build()))
                    .map(clusterType -> TransitionTypeTargetClusterDefinition
                            .builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .enabled(true)
                            .build())
                    .collect(Collectors.toList());

            // Collects only what this call saved. Every save runs in the method's single
            // transaction, so a runtime failure later in the loop rolls back rows saved for
            // earlier definitions.
            created.addAll(
                    transitionTypeTargetClusterDefinitionRepository.saveAllAndFlush(transitionTypeTargetClusterDefinitions)
            );
        }

        return created;
    }

    /**
     * Runs in a read-only transaction and returns all rows, enabled or disabled, across every
     * transition type, with no filtering.
     */
    @Transactional(readOnly = true)
    public List<TransitionTypeTargetClusterDefinition> getTransitionTypeTargetClusterDefinitions() {
        return transitionTypeTargetClusterDefinitionRepository.findAll();
    }
}
