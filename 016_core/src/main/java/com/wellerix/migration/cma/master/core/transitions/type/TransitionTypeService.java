/*
 * Manages transition type entities: it reads them, checks a source cluster version against a type,
 * and registers the types a plugin declares. getTransitionType is the shared lookup that the
 * version check relies on. createTransitionTypes follows a fixed order: the type rows are upserted
 * and flushed first. Source and then target cluster definitions are then created from the same
 * plugin definitions through TransitionTypeClusterDefinitionService.
 */
package com.wellerix.migration.cma.master.core.transitions.type;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginDefinition;
import com.wellerix.migration.cma.master.core.transitions.type.cluster.InvalidTransitionTypeSourceClusterException;
import com.wellerix.migration.cma.master.core.transitions.type.cluster.TransitionTypeClusterDefinitionService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionTypeService {

    private final TransitionTypeRepository transitionTypeRepository;
    private final TransitionTypeClusterDefinitionService transitionTypeClusterDefinitionService;

    public TransitionTypeService(TransitionTypeRepository transitionTypeRepository,
            TransitionTypeClusterDefinitionService transitionTypeClusterDefinitionService) {
        this.transitionTypeRepository = transitionTypeRepository;
        this.transitionTypeClusterDefinitionService = transitionTypeClusterDefinitionService;
    }

    @Transactional(readOnly = true)
    public List<TransitionType> getTransitionTypes() {
        return transitionTypeRepository.findAll();
    }

    /**
     * Rejects a null id with IllegalArgumentException before touching the repository, and turns a
     * missing row into TransitionTypeNotFoundException; it declares no transaction of its own.
     */
    public TransitionType getTransitionType(TransitionTypes id) {
        if (id == null) {
            throw new IllegalArgumentException("id must be specified");
        }
        return transitionTypeRepository.findById(id)
                .orElseThrow(() -> new TransitionTypeNotFoundException(id));
    }

    /**
     * Throws unless the type has an enabled SOURCE cluster definition whose cluster type equals
     * sourceVersion, ignoring case.
     */
    @Transactional(readOnly = true)
    public void checkTransitionTypeAndCurrentVersion(TransitionTypes transitionTypeId, String sourceVersion) {
        TransitionType transitionType = getTransitionType(transitionTypeId);
        // A null or empty definition list fails with the same exception as a list with no match; a
        // null list would otherwise throw inside stream().
        if (CollectionUtils.isEmpty(transitionType.getClusterDefinitions())) {
            throw new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion);
        }
        // findFirst only tests whether a match exists, and the match itself is discarded. For
        // example, sourceVersion "abc" passes against an enabled SOURCE definition with cluster
        // type "ABC". It fails against a disabled definition or one of another type.
        transitionType.getClusterDefinitions()
                .stream()
                .filter(definition -> TransitionTypeClusterDefinitionService.SOURCE.equals(definition.getType())
                        && StringUtils.equalsIgnoreCase(definition.getClusterType(), sourceVersion) && definition.isEnabled())
                .findFirst()
                .orElseThrow(() -> new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion));
    }

    @Transactional
    public List<TransitionType> createTransitionTypes(String transitionPluginId,
            PluginDefinition pluginDefinition) {
        // Streamed without a null check, so the plugin definition must supply a list.
        List<TransitionTypeDefinition> transitionTypeDefinitions = pluginDefinition.getTransitionTypes();

        transitionTypeRepository.saveAllAndFlush(transitionTypeDefinitions
                .stream()
                .map(transitionTypeDefinition -> {
                    TransitionTypes type = TransitionTypes.fromString(transitionTypeDefinition.getType());
                    // Reuses the stored row for this enum id, so registering the plugin again
                    // updates the type instead of adding a second one; a new row starts with only
                    // its id set. Every display field is then overwritten from the definition,
                    // null values included.
                    TransitionType transitionType = transitionTypeRepository.findById(type)
                            .orElse(TransitionType.builder().id(type).build());
                    transitionType.setName(transitionTypeDefinition.getName());
                    transitionType.setTransitionPluginId(transitionPluginId);
                    transitionType.setDescription(transitionTypeDefinition.getDescription());
                    transitionType.setFontColor(transitionTypeDefinition.getFontColor());
                    transitionType.setBgColor(transitionTypeDefinition.getBgColor());
                    transitionType.setSvgIcon(transitionTypeDefinition.getSvgIcon());
                    return transitionType;
                })
                .toList());

        // Runs after saveAllAndFlush, so the type rows are already written to the database when
        // their cluster definitions are created.
        transitionTypeClusterDefinitionService.createTransitionTypeSourceClusterDefinitions(transitionTypeDefinitions,
                pluginDefinition.getSourceClusters());
        transitionTypeClusterDefinitionService.createTransitionTypeTargetClusterDefinitions(transitionTypeDefinitions,
                pluginDefinition.getTargetClusters());

        // Returns every stored type, not only the types of this plugin.
        return transitionTypeRepository.findAll();
    }

    @Transactional
    public List<TransitionType> getTransitionTypeByPluginIds(List<String> pluginIds) {
        return transitionTypeRepository.findTransitionTypeByTransitionPluginIdIn(pluginIds);
    }

}
