/*
 * Manages stored transition types: listing them, fetching one by id, checking that a requested
 * source cluster type is enabled for a type, and upserting the types a plugin declares. Creation
 * writes and flushes the TransitionType rows first, then passes the same plugin definitions to the
 * source and then the target cluster definition services, all in one transaction. Single lookups
 * go through getTransitionType, which turns an unknown id into TransitionTypeNotFoundException.
 */
package com.wellerix.migration.cma.core.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.core.plugins.definitions.PluginDefinition;
import com.wellerix.migration.cma.core.transitions.type.source_cluster.InvalidTransitionTypeSourceClusterException;
import com.wellerix.migration.cma.core.transitions.type.source_cluster.TransitionTypeSourceClusterDefinitionService;
import com.wellerix.migration.cma.core.transitions.type.target_cluster.TransitionTypeTargetClusterDefinitionService;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionTypeService {
    private final TransitionTypeRepository transitionTypeRepository;
    private final TransitionTypeSourceClusterDefinitionService transitionTypeSourceClusterDefinitionService;
    private final TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService;

    public TransitionTypeService(
            TransitionTypeRepository transitionTypeRepository,
            TransitionTypeSourceClusterDefinitionService transitionTypeSourceClusterDefinitionService,
            TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService) {
        this.transitionTypeRepository = transitionTypeRepository;
        this.transitionTypeSourceClusterDefinitionService = transitionTypeSourceClusterDefinitionService;
        this.transitionTypeTargetClusterDefinitionService = transitionTypeTargetClusterDefinitionService;
    }

    /**
     * Returns every stored type regardless of which plugin owns it.
     */
    @Transactional(readOnly = true)
    public List<TransitionType> getTransitionTypes() {
        return transitionTypeRepository.findAll();
    }

    /**
     * Rejects a null id with IllegalArgumentException before querying, so it is not reported as an
     * unknown type; an unknown id throws TransitionTypeNotFoundException.
     */
    public TransitionType getTransitionType(TransitionTypes id) {
        if (id == null) {
            throw new IllegalArgumentException("id must be specified");
        }
        return transitionTypeRepository.findById(id)
            .orElseThrow(() -> new TransitionTypeNotFoundException(id));
    }

    /**
     * Returns normally only when the type exists and has an enabled source cluster definition
     * whose cluster type equals sourceVersion ignoring case; e.g. V5 matches an enabled v5, while
     * a type whose only v5 definition is disabled throws
     * InvalidTransitionTypeSourceClusterException.
     */
    @Transactional(readOnly = true)
    public void checkTransitionTypeAndCurrentVersion(TransitionTypes transitionTypeId,
                                                     String sourceVersion) {
        final TransitionType transitionType = getTransitionType(transitionTypeId);
        // make sure that the given source cluster is valid.
        if (CollectionUtils.isEmpty(transitionType.getSourceClusterDefinitions())) {
            throw new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion);
        }
        transitionType.getSourceClusterDefinitions()
            .stream()
            .filter(definition -> StringUtils.equalsIgnoreCase(definition.getClusterType(), sourceVersion)
                && definition.isEnabled())
            .findFirst()
            .orElseThrow(() ->
                new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion)
            );
    }

    /**
     * Returns all stored types, not just this plugin's; a runtime exception from either cluster
     * service rolls back the type upserts too.
     */
    @Transactional
    public List<TransitionType> createTransitionTypes(String transitionPluginId,
                                                      PluginDefinition pluginDefinition) {
        final List<TransitionTypeDefinition> transitionTypeDefinitions =
                pluginDefinition.getTransitionTypes();
        // Flushing writes the rows to the database before the cluster definition services run in
        // the same transaction.
        transitionTypeRepository.saveAllAndFlush(transitionTypeDefinitions.stream()
            .map(transitionTypeDefinition -> {
                TransitionTypes type = TransitionTypes.getTransitionType(transitionTypeDefinition.getType());
                // An existing row is reused, keeping any fields not set below, otherwise a new
                // entity holding only the id is built; the plugin id is overwritten, so a type
                // declared again by another plugin moves to it.
                TransitionType transitionType =
                        transitionTypeRepository.findById(type).orElse(TransitionType.builder().id(type).build());

                transitionType.setName(transitionTypeDefinition.getName());
                transitionType.setTransitionPluginId(transitionPluginId);
                transitionType.setDescription(transitionTypeDefinition.getDescription());
                transitionType.setFontColor(transitionTypeDefinition.getFontColor());
                transitionType.setBgColor(transitionTypeDefinition.getBgColor());
                transitionType.setSvgIcon(transitionTypeDefinition.getSvgIcon());

                return transitionType;
            }).collect(Collectors.toList()));

        // Source clusters are created before target clusters, both from the same type definitions.
        transitionTypeSourceClusterDefinitionService
            .createTransitionTypeSourceClusterDefinitions(transitionTypeDefinitions,
                pluginDefinition.getSourceClusters());

        transitionTypeTargetClusterDefinitionService
            .createTransitionTypeTargetClusterDefinitions(transitionTypeDefinitions,
                pluginDefinition.getTargetClusters());

        return transitionTypeRepository.findAll();
    }

    /**
     * Returns the types whose transitionPluginId is one of pluginIds.
     */
    @Transactional
    public List<TransitionType> getTransitionTypeByPluginIds(List<String> pluginIds) {
        return transitionTypeRepository.findTransitionTypeByTransitionPluginIdIn(pluginIds);
    }
}
