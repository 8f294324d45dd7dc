/*
 * Seeds stored links between transition types and cluster types, one row per key of cluster type,
 * transition type and side (SOURCE or TARGET). Both create methods follow the same path. They load
 * the keys already stored for one side, then expand each transition type definition into the
 * cluster types it declares, or into every plugin cluster type of that side when it declares none.
 * They drop candidates whose key already exists and save the rest in one flush. Both sides share
 * one repository, with the type column telling them apart.
 */
package com.wellerix.migration.cma.master.core.transitions.type.cluster;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinitionPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionTypeClusterDefinitionService {
    /**
     * Literal values of the type column. The exception classes filter on the same strings.
     */
    public static final String SOURCE = "SOURCE";
    public static final String TARGET = "TARGET";

    /**
     * Serves both SOURCE and TARGET rows; each query picks its side through findByType.
     */
    private final TransitionTypeTargetClusterDefinitionRepository transitionTypeTargetClusterDefinitionRepository;

    public TransitionTypeClusterDefinitionService (final TransitionTypeTargetClusterDefinitionRepository transitionTypeTargetClusterDefinitionRepository) {
        this.transitionTypeTargetClusterDefinitionRepository = transitionTypeTargetClusterDefinitionRepository;
    }

    /**
     * Transactional, so the whole batch is saved or rolled back as one unit.
     */
    @Transactional
    public void createTransitionTypeSourceClusterDefinitions(final List<TransitionTypeDefinition> transitionTypeDefinitions, final List<PluginSourceClusterDefinition> sourceClustersDefinitions) {

        // Loaded once, so each candidate check is a set lookup rather than a query. Keys built
        // during this call are not added to this set.
        Set<TransitionTypeClusterDefinitionPK> existingIds = getTransitionTypeClusterDefinitionIds(SOURCE);

        Set<TransitionTypeClusterDefinition> created = new HashSet<>();
        for (TransitionTypeDefinition transitionTypeDefinition: transitionTypeDefinitions) {
            // A null list means no explicit restriction, so every plugin source cluster type is
            // used: plugins with types A and B give candidates A and B. An empty list is kept as
            // it is and yields no rows for that definition.
            List<TransitionTypeClusterDefinition> transitionTypeSourceClusterDefinitions =
                    Optional.ofNullable(transitionTypeDefinition.getSourceClusterTypes())
                    .orElseGet(() -> sourceClustersDefinitions
                            .stream()
                            .map(definition -> (definition).getType())
                            .toList())
                    .stream()
                    .filter(clusterType -> !existingIds.contains(TransitionTypeClusterDefinitionPK.builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.fromString(transitionTypeDefinition.getType()))
                            .type(SOURCE)
                            .build()))
                    .map(clusterType ->
                            TransitionTypeClusterDefinition.builder()
                                    .clusterType(clusterType)
                                    .transitionTypeId(TransitionTypes.fromString(transitionTypeDefinition.getType()))
                                    .type(SOURCE)
                                    .enabled(true)
                                    .build())
                    .toList();
            created.addAll(transitionTypeSourceClusterDefinitions);
        }

        // Saves every new row in one call and flushes, so insert errors surface inside this
        // transaction. An empty set saves nothing.
        transitionTypeTargetClusterDefinitionRepository.saveAllAndFlush(created);
    }

    /**
     * Rebuilds composite keys from the stored rows of the given side, so candidates can be
     * compared by key equality. It is called with TARGET as well as SOURCE.
     */
    private Set<TransitionTypeClusterDefinitionPK> getTransitionTypeClusterDefinitionIds(final String source) {
        return transitionTypeTargetClusterDefinitionRepository.findByType(source)
                .stream()
                .map(definition -> TransitionTypeClusterDefinitionPK.builder()
                        .clusterType(definition.getClusterType())
                        .transitionTypeId(definition.getTransitionTypeId())
                        .type(definition.getType())
                        .build())
                .collect(Collectors.toSet());
    }

    /**
     * Mirrors the source method, using getTargetClusterTypes, the plugin target definitions and
     * the TARGET type. It keeps the same skip-existing and single-flush rules.
     */
    @Transactional
    public void createTransitionTypeTargetClusterDefinitions(final List<TransitionTypeDefinition> transitionTypeDefinitions, final List<PluginTargetClusterDefinition> targetClustersDefinitions) {

        final Set<TransitionTypeClusterDefinitionPK> existingPKs = getTransitionTypeClusterDefinitionIds(TARGET);

        Set<TransitionTypeClusterDefinition> created = new HashSet<>();
        for (TransitionTypeDefinition transitionTypeDefinition: transitionTypeDefinitions) {
            List<TransitionTypeClusterDefinition> transitionTypeTargetClusterDefinitions =
                    Optional.ofNullable(transitionTypeDefinition.getTargetClusterTypes())
                    .orElseGet(() -> targetClustersDefinitions
                            .stream()
                            .map(definition -> (definition).getType())
                            .toList())
                    .stream()
                    .filter(clusterType -> !existingPKs.contains(TransitionTypeClusterDefinitionPK.builder()
                            .clusterType(clusterType)
                            .transitionTypeId(TransitionTypes.fromString(transitionTypeDefinition.getType()))
                            .type(TARGET)
                            .build()))
                    .map(clusterType ->
                            TransitionTypeClusterDefinition.builder()
                                    .clusterType(clusterType)
                                    .transitionTypeId(TransitionTypes.fromString(transitionTypeDefinition.getType()))
                                    .type(TARGET)
                                    .enabled(true)
                                    .build())
                    .toList();
            created.addAll(transitionTypeTargetClusterDefinitions);
        }

        transitionTypeTargetClusterDefinitionRepository.saveAllAndFlush(created);
    }

    /**
     * Returns every TARGET row, enabled or not, because findByType filters only on the type
     * column.
     */
    @Transactional(readOnly = true)
    public List<TransitionTypeClusterDefinition> getTransitionTypeTargetClusterDefinitions() {
        return transitionTypeTargetClusterDefinitionRepository.findByType(TARGET);
    }
}
