/*
 * Registers transition plugins in the database from the plugin definitions read at startup, then
 * reads them back by id, by transition type or all at once. For each definition,
 * loadTransitionPlugins saves the plugin record and then creates its source clusters, target
 * clusters, transition types and user setting definitions through the other injected services. The
 * transition definition paths are stored on the plugin as one comma-joined string, and
 * TRANSITION_DEFINITION_PATH_DELIMITER is the separator that any code splitting that string has to
 * use. The plugin id from the definition is the key that ties all the created records together.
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
import com.wellerix.migration.cma.commons.plugins.PluginId;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionPluginService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionPluginService.class);

    /**
     * Public so code that reads transitionDefinitionPaths back can split on the same separator
     * used to join it.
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
            TransitionTypeService transitionTypeService, TransitionDefinitionService transitionDefinitionService,
            UserSettingDefinitionService userSettingDefinitionService)
    {
        this.transitionPluginRepository = transitionPluginRepository;
        this.pluginDefinitionReader = pluginDefinitionReader;
        this.transitionPluginSourceClusterService = transitionPluginSourceClusterService;
        this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
        this.transitionTypeService = transitionTypeService;
        this.transitionDefinitionService = transitionDefinitionService;
        this.userSettingDefinitionService = userSettingDefinitionService;
    }

    /**
     * Runs in one transaction, so a runtime exception on any definition rolls back every plugin
     * saved earlier in the same call.
     */
    @Transactional
    public List<TransitionPlugin> loadTransitionPlugins()
    {
        List<TransitionPlugin> transitionPlugins = new ArrayList<>();

        for (PluginDefinition pluginDefinition : pluginDefinitionReader.getPluginDefinitions())
        {
            String pluginId = pluginDefinition.getId();
            // saveAndFlush writes the plugin row at once, not at commit, before the cluster, type
            // and setting records for the same plugin id are created below. The type text is
            // upper-cased to match the enum, so "pc" becomes PC. An unrecognised type makes
            // valueOf throw IllegalArgumentException, and a null type makes it throw
            // NullPointerException.
            TransitionPlugin transitionPlugin = transitionPluginRepository.saveAndFlush(TransitionPlugin.builder()
                    .id(pluginId)
                    .pluginType(PluginType.valueOf(StringUtils.upperCase(pluginDefinition.getType())))
                    .dataDir(pluginDefinition.getConfDir())
                    .confDir(pluginDefinition.getConfDir())
                    .scriptDir(pluginDefinition.getScriptDir())
                    .pluginPackage(pluginDefinition.getPluginPackage())
                    .name(pluginDefinition.getName())
                    .transitionDefinitionPaths(toTransitionDefinitionPaths(pluginDefinition))
                    .build());

            // Child records are created after the save and attached to the returned entity, so the
            // list this method returns carries them.
            transitionPlugin.setSourceClusters(transitionPluginSourceClusterService.createPluginSourceClusters(pluginId, pluginDefinition.getSourceClusters()));
            transitionPlugin.setTargetClusters(transitionPluginTargetClusterService.createPluginTargetClusters(pluginId, pluginDefinition.getTargetClusters()));
            transitionPlugin.setTransitionTypes(transitionTypeService.createTransitionTypes(pluginId, pluginDefinition));
            transitionPlugins.add(transitionPlugin);

            // Runs after the plugin's fields are set, because the setting definition paths are
            // derived from the saved plugin, which includes its transition definition paths.
            userSettingDefinitionService.createUserSettingDefinitions(transitionDefinitionService.getSettingDefinitionPaths(transitionPlugin));
        }

        return transitionPlugins;
    }

    /**
     * Joins the definition's transition definition list with the delimiter. For example, ["a.yml",
     * "b.yml"] becomes "a.yml,b.yml", and an empty list becomes "". A null list makes String.join
     * throw.
     */
    private static String toTransitionDefinitionPaths(PluginDefinition pluginDefinition)
    {
        return String.join(TRANSITION_DEFINITION_PATH_DELIMITER, pluginDefinition.getTransitionDefinitions());
    }

    /**
     * Finds the plugin through the transition type that owns it, so it returns whatever plugin the
     * type service's record refers to.
     */
    public TransitionPlugin getTransitionPlugin(TransitionTypes transitionTypes)
    {
        TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypes);
        return transitionType.getTransitionPlugin();
    }

    /**
     * Runs in a transaction so that the entities are loaded inside a persistence session.
     */
    @Transactional
    public List<TransitionPlugin> getTransitionPlugins()
    {
        return transitionPluginRepository.findAll();
    }

    /**
     * Throws TransitionPluginNotFoundException with the id in its message instead of returning an
     * empty Optional, so callers always get a plugin or an exception.
     */
    public TransitionPlugin getTransitionPlugin(PluginId pluginId)
    {
        return transitionPluginRepository.findById(pluginId.getId())
                .orElseThrow(() -> new TransitionPluginNotFoundException(pluginId.getId()));
    }
}
