/*
 * Syncs plugin definition files into persisted TransitionPlugin records and answers lookups of
 * those records. loadTransitionPlugins runs in one transaction. It first disables user setting
 * definitions, then processes each definition in turn. For each one it upserts the plugin row,
 * attaches source clusters, target clusters and transition types from their services, and creates
 * user setting definitions from the plugin's transition definitions. The getters read records
 * either by plugin id or through a transition type.
 */
package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.PluginType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.PluginId;
import com.wellerix.migration.cma.core.plugins.definitions.PluginDefinition;
import com.wellerix.migration.cma.core.plugins.definitions.PluginDefinitionReader;
import com.wellerix.migration.cma.core.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingDefinitionService;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transition plugin is more about metadata management than executing the transition.
 * By executing a transition, please check PluginService
 */
@Service
public class TransitionPluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionPluginService.class);

    /**
     * Joins a plugin's transition definition list into one stored string. For example, ["a.yaml",
     * "b.yaml"] becomes "a.yaml,b.yaml".
     */
    public static final String TRANSITION_DEFINITION_PATH_DELIMITER = ",";

    private final TransitionPluginRepository transitionPluginRepository;
    private final PluginDefinitionReader pluginDefinitionReader;
    private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;
    private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
    private final TransitionTypeService transitionTypeService;
    private final TransitionDefinitionService transitionDefinitionService;
    private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;

    public TransitionPluginService(TransitionPluginRepository transitionPluginRepository,
                                   PluginDefinitionReader pluginDefinitionReader,
                                   TransitionPluginSourceClusterService transitionPluginSourceClusterService,
                                   TransitionPluginTargetClusterService transitionPluginTargetClusterService,
                                   TransitionTypeService transitionTypeService,
                                   TransitionDefinitionService transitionDefinitionService,
                                   TransitionUserSettingDefinitionService transitionUserSettingDefinitionService) {
        this.transitionPluginRepository = transitionPluginRepository;
        this.pluginDefinitionReader = pluginDefinitionReader;
        this.transitionPluginSourceClusterService = transitionPluginSourceClusterService;
        this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
        this.transitionTypeService = transitionTypeService;
        this.transitionDefinitionService = transitionDefinitionService;
        this.transitionUserSettingDefinitionService = transitionUserSettingDefinitionService;
    }

    @Transactional
    public List<TransitionPlugin> loadTransitionPlugins() {
        List<TransitionPlugin> transitionPlugins = new ArrayList<>();

        // This runs once, before any plugin is processed, so every createUserSettingDefinitions
        // call in the loop comes after the disabling within the same transaction.
        transitionUserSettingDefinitionService.disableTransitionUserSettingDefinitions();

        for (PluginDefinition pluginDefinition : pluginDefinitionReader.getPluginDefinitions()) {
            String pluginId = pluginDefinition.getId();

            // An existing record is updated in place, keeping any fields not overwritten below. An
            // unknown id starts a new entity that has only its id set.
            TransitionPlugin transitionPlugin = transitionPluginRepository.findById(pluginId)
                    .orElse(TransitionPlugin.builder()
                            .id(pluginId)
                            .build());

            // The type is upper-cased before the enum lookup, so "batch" becomes "BATCH". A type
            // that names no PluginType constant makes valueOf throw, and a missing type does too.
            // Either exception is a runtime exception, so it rolls back the whole load.
            transitionPlugin.setPluginType(PluginType.valueOf(StringUtils.upperCase(pluginDefinition.getType())));
            transitionPlugin.setDataDir(pluginDefinition.getConfDir());
            transitionPlugin.setConfDir(pluginDefinition.getConfDir());
            transitionPlugin.setScriptDir(pluginDefinition.getScriptDir());
            transitionPlugin.setPluginPackage(pluginDefinition.getPluginPackage());
            transitionPlugin.setName(pluginDefinition.getName());
            transitionPlugin.setTransitionDefinitionPaths(toTransitionDefinitionPaths(pluginDefinition));
            // The returned instance is kept because saveAndFlush can return a different managed
            // object than the one passed in. The flush writes the plugin row before the cluster
            // and type services create records for this pluginId.
            transitionPlugin = transitionPluginRepository.saveAndFlush(transitionPlugin);

            // The collections set here come from the services' return values and are set after the
            // save.
            transitionPlugin.setSourceClusters(
                    transitionPluginSourceClusterService.createPluginSourceClusters(
                            pluginId, pluginDefinition.getSourceClusters()));

            transitionPlugin.setTargetClusters(
                    transitionPluginTargetClusterService.createPluginTargetClusters(
                            pluginId, pluginDefinition.getTargetClusters()));

            transitionPlugin.setTransitionTypes(
                    transitionTypeService.createTransitionTypes(pluginId, pluginDefinition));

            transitionPlugins.add(transitionPlugin);

            // This relies on the transition definition paths set earlier on this same instance.
            transitionUserSettingDefinitionService.createUserSettingDefinitions(
                    transitionDefinitionService.getSettingDefinitionPaths(transitionPlugin));
        }

        return transitionPlugins;
    }

    /**
     * An empty definition list gives "", and a null list makes String.join throw
     * NullPointerException.
     */
    private static String toTransitionDefinitionPaths(PluginDefinition pluginDefinition) {
        return String.join(TRANSITION_DEFINITION_PATH_DELIMITER, pluginDefinition.getTransitionDefinitions());
    }

    /**
     * The plugin comes from the transition type's association. Errors raised by getTransitionType
     * propagate to the caller.
     */
    public TransitionPlugin getTransitionPlugin(TransitionTypes transitionTypes) {
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypes);
        return transitionType.getTransitionPlugin();
    }

    /**
     * PluginDetailsProviderImpl calls this for every class lookup, so each lookup reads all plugin
     * rows from the repository.
     */
    @Transactional
    public List<TransitionPlugin> getTransitionPlugins() {
        return transitionPluginRepository.findAll();
    }

    /**
     * A missing id throws TransitionPluginNotFoundException with that id in the message.
     */
    public TransitionPlugin getTransitionPlugin(PluginId pluginId) {
        return transitionPluginRepository.findById(pluginId.getId())
                .orElseThrow(() -> new TransitionPluginNotFoundException(pluginId.getId()));
    }

}
