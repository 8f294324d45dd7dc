/*
 * Turns each plugin definition read from disk into a persisted TransitionPlugin, with its source
 * clusters, target clusters, transition types and user setting definitions, and serves lookups of
 * stored plugins. loadTransitionPlugins drives this: the reader supplies the definitions, and each
 * plugin is saved and flushed before the dependent services are called with its id. Their results
 * are attached to the entity that is returned. The whole load runs in one transaction, so an
 * unchecked exception from any plugin rolls back every plugin written in that call.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.am2cm.server.cm.settings.UserSettingDefinitionService;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginDefinition;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginDefinitionReader;
import com.wellerix.migration.am2cm.server.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.am2cm.server.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.commons.domain.transitions.PluginType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionPluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionPluginService.class);

    /**
     * Joins a plugin's list of transition definitions into the single string stored on the entity.
     * Any code that splits that string must use the same separator.
     */
    public static final String TRANSITION_DEFINITION_PATH_DELIMITER = ",";

    private final TransitionPluginRepository transitionPluginRepository;
    private final PluginDefinitionReader pluginDefinitionReader;
    private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;
    private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
    private final TransitionTypeService transitionTypeService;
    private final TransitionDefinitionService transitionDefinitionService;
    private final UserSettingDefinitionService userSettingDefinitionService;

    public TransitionPluginService(TransitionPluginRepository transitionPluginRepository,
                                   PluginDefinitionReader pluginDefinitionReader,
                                   TransitionPluginSourceClusterService transitionPluginSourceClusterService,
                                   TransitionPluginTargetClusterService transitionPluginTargetClusterService,
                                   TransitionTypeService transitionTypeService,
                                   TransitionDefinitionService transitionDefinitionService,
                                   UserSettingDefinitionService userSettingDefinitionService) {

        this.transitionPluginRepository = transitionPluginRepository;
        this.pluginDefinitionReader = pluginDefinitionReader;
        this.transitionPluginSourceClusterService = transitionPluginSourceClusterService;
        this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
        this.transitionTypeService = transitionTypeService;
        this.transitionDefinitionService = transitionDefinitionService;
        this.userSettingDefinitionService = userSettingDefinitionService;
    }

    @Transactional
    public List<TransitionPlugin> loadTransitionPlugins() {

        List<TransitionPlugin> transitionPlugins = new ArrayList<>();
        List<PluginDefinition> pluginDefinitions = pluginDefinitionReader.getPluginDefinitions();

        for (PluginDefinition pluginDefinition : pluginDefinitions) {

            final String pluginId = pluginDefinition.getId();

            // saveAndFlush writes the row at once rather than at commit, so it is in the database
            // before the cluster, type and setting services below run in the same transaction.
            // PluginType.valueOf throws IllegalArgumentException when the upper-cased type matches
            // no constant. StringUtils.upperCase passes a null type through, and valueOf then
            // throws NullPointerException.
            TransitionPlugin transitionPlugin = transitionPluginRepository.saveAndFlush(
                    TransitionPlugin.builder()
                            .id(pluginId)
                            .pluginType(PluginType.valueOf(StringUtils.upperCase(pluginDefinition.getType())))
                            .dataDir(pluginDefinition.getConfDir())
                            .confDir(pluginDefinition.getConfDir())
                            .scriptDir(pluginDefinition.getScriptDir())
                            .pluginPackage(pluginDefinition.getPluginPackage())
                            .name(pluginDefinition.getName())
                            .transitionDefinitionPaths(toTransitionDefinitionPaths(pluginDefinition))
                            .build());

            // Source and target clusters are each built by their own service from the plugin id
            // and the definition's cluster list. The returned collections are set on the entity
            // that goes back to the caller.
            transitionPlugin.setSourceClusters(
                          transitionPluginSourceClusterService
                        .createPluginSourceClusters(
                                  pluginId
                                , pluginDefinition.getSourceClusters()));

            transitionPlugin.setTargetClusters(
                          transitionPluginTargetClusterService
                        .createPluginTargetClusters(
                                  pluginId
                                , pluginDefinition.getTargetClusters()));

            // Unlike the cluster services, the type service receives the whole definition.
            transitionPlugin.setTransitionTypes(
                          transitionTypeService
                        .createTransitionTypes(pluginId, pluginDefinition));

            transitionPlugins.add(transitionPlugin);

            // Runs last in each iteration, once the plugin carries its clusters and types. Each
            // path it returns becomes a user setting definition.
            final List<String> settingDefinitionPaths = transitionDefinitionService.getSettingDefinitionPaths(transitionPlugin);
            userSettingDefinitionService.createUserSettingDefinitions(settingDefinitionPaths);
        }

        return transitionPlugins;
    }

    private static String toTransitionDefinitionPaths(PluginDefinition pluginDefinition) {
        // Example: definitions ["a.yaml", "b.yaml"] give "a.yaml,b.yaml", and an empty list gives
        // "". A null list makes String.join throw NullPointerException.
        return String.join(TRANSITION_DEFINITION_PATH_DELIMITER, pluginDefinition.getTransitionDefinitions());
    }

    /**
     * Looks the plugin up through its transition type, not through the repository. The plugin is
     * read from the association of the type that the type service returns.
     */
    public TransitionPlugin getTransitionPlugin(TransitionTypes transitionTypes) {
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypes);
        return transitionType.getTransitionPlugin();
    }

    @Transactional
    public List<TransitionPlugin> getTransitionPlugins() {
        // Returns every stored plugin, or an empty list before any load has run.
        return transitionPluginRepository.findAll();
    }

}
