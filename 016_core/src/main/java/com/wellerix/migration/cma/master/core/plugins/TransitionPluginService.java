/*
 * Syncs transition plugins from plugin definitions into the database and looks them up again.
 * loadTransitionPlugins upserts one TransitionPlugin for each definition from
 * PluginDefinitionReader. It then has the cluster, transition type and user setting services
 * create records for that plugin id. The lookup methods read the repository directly or go through
 * a transition type's owning plugin.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.transitions.PluginType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginDefinition;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginDefinitionReader;
import com.wellerix.migration.cma.master.core.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.master.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.master.core.transitions.settings.TransitionUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class TransitionPluginService {

  /**
   * Separator used to join a definition's transition definition paths into one stored string.
   */
  public static final String TRANSITION_DEFINITION_PATH_DELIMITER = ",";

  private final TransitionPluginRepository transitionPluginRepository;
  private final PluginDefinitionReader pluginDefinitionReader;
  private final TransitionPluginSourceClusterService transitionPluginSourceClusterService;
  private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
  private final TransitionTypeService transitionTypeService;
  private final TransitionDefinitionService transitionDefinitionService;
  private final TransitionUserSettingDefinitionService transitionUserSettingDefinitionService;
  private final ApplicationProperties applicationProperties;

  /**
   * Runs in one transaction and returns the plugins in definition order. The substitutor, built
   * from the application home and the Ansible directory name, rewrites each script dir.
   */
  @Transactional
  public List<TransitionPlugin> loadTransitionPlugins() {
    StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), Map.of(PathUtils.PathVariables.ANSIBLE_DIR_NAME.value, applicationProperties.getAnsible().getDirName()));

    List<TransitionPlugin> transitionPlugins = new ArrayList<>();

    // Existing user setting definitions are disabled once before the loop; each plugin then
    // creates definitions from its own setting paths.
    transitionUserSettingDefinitionService.disableTransitionUserSettingDefinitions();

    for (PluginDefinition pluginDefinition : pluginDefinitionReader.getPluginDefinitions()) {
      String pluginId = pluginDefinition.getId();
      // An existing plugin is updated in place by id; a new id gets a fresh entity.
      TransitionPlugin transitionPlugin = transitionPluginRepository.findById(pluginId)
          .orElse(TransitionPlugin.builder().id(pluginId).build());

      // The type is upper-cased to match a PluginType constant name. A name with no constant
      // throws IllegalArgumentException, and a null type throws NullPointerException.
      transitionPlugin.setPluginType(PluginType.valueOf(StringUtils.upperCase(pluginDefinition.getType())));
      transitionPlugin.setDataDir(pluginDefinition.getConfDir());
      transitionPlugin.setConfDir(pluginDefinition.getConfDir());
      transitionPlugin.setScriptDir(substitutor.replace(pluginDefinition.getScriptDir()));
      transitionPlugin.setPluginAnnotation(pluginDefinition.getPluginAnnotation());
      transitionPlugin.setName(pluginDefinition.getName());
      transitionPlugin.setTransitionDefinitionPaths(toTransitionDefinitionPaths(pluginDefinition));

      // saveAndFlush writes the plugin row before the cluster, transition type and setting records
      // for the same plugin id are created; the returned entity is the one kept.
      transitionPlugin = transitionPluginRepository.saveAndFlush(transitionPlugin);

      transitionPlugin.setSourceClusters(transitionPluginSourceClusterService.createPluginSourceClusters(pluginId, pluginDefinition.getSourceClusters()));
      transitionPlugin.setTargetClusters(transitionPluginTargetClusterService.createPluginTargetClusters(pluginId, pluginDefinition.getTargetClusters()));
      transitionPlugin.setTransitionTypes(transitionTypeService.createTransitionTypes(pluginId, pluginDefinition));
      transitionPlugins.add(transitionPlugin);

      transitionUserSettingDefinitionService.createUserSettingDefinitions(
              transitionDefinitionService.getSettingDefinitionPaths(transitionPlugin));
    }
    return transitionPlugins;
  }

  /**
   * Joins with a comma, so paths a.yaml and b.yaml become "a.yaml,b.yaml".
   */
  private static String toTransitionDefinitionPaths(PluginDefinition pluginDefinition) {
    return String.join(TRANSITION_DEFINITION_PATH_DELIMITER, pluginDefinition.getTransitionDefinitions());
  }

  /**
   * Resolves the plugin through the TransitionType that TransitionTypeService returns for the enum
   * value.
   */
  public TransitionPlugin getTransitionPlugin(TransitionTypes transitionTypes) {
    TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypes);
    return transitionType.getTransitionPlugin();
  }

  @Transactional
  public List<TransitionPlugin> getTransitionPlugins() {
    return transitionPluginRepository.findAll();
  }

  /**
   * Looks up by the id inside PluginId and throws TransitionPluginNotFoundException naming that id
   * when no row has it.
   */
  public TransitionPlugin getTransitionPlugin(PluginId pluginId) {
    return transitionPluginRepository.findById(pluginId.getId())
        .orElseThrow(() -> new TransitionPluginNotFoundException(pluginId.getId()));
  }

}
