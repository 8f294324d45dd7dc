/*
 * Creates the missing target cluster definitions for a batch of transition types and also lists
 * every stored target definition. Creation reads all existing rows once into a set of (cluster
 * type, transition type id) keys. For each transition type definition, it takes the declared
 * target cluster types, or, when that list is null, the type of each plugin target cluster
 * definition. It skips pairs already stored and saves the rest as enabled, flushing once per
 * transition type and returning only the new rows.
 */
package com.wellerix.migration.am2cm.server.transitions.type.target_cluster;

import com.wellerix.migration.am2cm.server.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeTargetClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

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

    public TransitionTypeTargetClusterDefinitionService(TransitionTypeTargetClusterDefinitionRepository transitionTypeTargetClusterDefinitionRepository) {
        this.transitionTypeTargetClusterDefinitionRepository = transitionTypeTargetClusterDefinitionRepository;
    }

    /**
     * One transaction covers every batch, so a runtime exception from a later save rolls back rows
     * already flushed for earlier transition types.
     */
    @Transactional
    public List<TransitionTypeTargetClusterDefinition> createTransitionTypeTargetClusterDefinitions(
            List<TransitionTypeDefinition> transitionTypeDefinitions,
            List<PluginTargetClusterDefinition> targetClustersDefinitions) {
        List<TransitionTypeTargetClusterDefinition> created = new ArrayList<>();
        // The set is filled once from the table before any insert; rows saved in the loop below
        // are not added to it.
        Set<TransitionTypeClusterDefinitionPK> existingPKs = transitionTypeTargetClusterDefinitionRepository.findAll().stream()
                .map(definition -> TransitionTypeClusterDefinitionPK.builder()
                        .clusterType(definition.getClusterType())
                        .transitionTypeId(definition.getTransitionTypeId())
                        .build())
                .collect(Collectors.toSet());
        for (TransitionTypeDefinition transitionTypeDefinition : transitionTypeDefinitions) {
            // A null target list falls back to all plugin target types, while an empty list stays
            // empty and adds nothing. Example: declared null, plugin types X and Y, and X already
            // stored for this transition type leave one new enabled row for Y.
            List<TransitionTypeTargetClusterDefinition> transitionTypeTargetClusterDefinitions = Optional
                    .ofNullable(transitionTypeDefinition.getTargetClusterTypes())
                    .orElseGet(() -> targetClustersDefinitions.stream()
                            .map(PluginTargetClusterDefinition::getType)
                            .collect(Collectors.toList()))
                    .stream()
                    .filter(clusterType -> !existingPKs.contains(TransitionTypeClusterDefinitionPK.builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .build()))
                    .map(clusterType ->  TransitionTypeTargetClusterDefinition.builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                            .enabled(true)
                            .build())
                    .collect(Collectors.toList());
            // The flush sends each batch to the database immediately, so constraint errors appear
            // here, and the saved entities returned are gathered into the result.
            created.addAll(transitionTypeTargetClusterDefinitionRepository.saveAllAndFlush(transitionTypeTargetClusterDefinitions));
        }
        // Holds only rows inserted by this call, so it is empty when every pair already existed.
        return created;
    }

    /**
     * Read-only transaction returning every target definition across all transition types, enabled
     * or not.
     */
    @Transactional(readOnly = true)
    public List<TransitionTypeTargetClusterDefinition> getTransitionTypeTargetClusterDefinitions() {
        return transitionTypeTargetClusterDefinitionRepository.findAll();
    }
}
