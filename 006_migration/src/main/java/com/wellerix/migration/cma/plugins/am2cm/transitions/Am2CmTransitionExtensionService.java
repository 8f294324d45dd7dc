/*
 * Plugs the tool into the transition extension point: when asked for a transition's additional
 * data, it hands the transition straight to ToolService, which does the work, while the plugin
 * details provider goes to the base plugin service.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.plugins.am2cm.tool.ToolService;

import org.springframework.stereotype.Service;

@Service
public class Am2CmTransitionExtensionService extends BasePluginService implements TransitionExtensionService, PluginService {

  private final ToolService toolService;

  public Am2CmTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider, ToolService toolService) {
    super(pluginDetailsProvider);
    this.toolService = toolService;
  }

  /**
   * Adds nothing beyond the delegation; any exception from the tool service reaches the caller
   * unchanged.
   */
  @Override
  public void generateAdditionalData(Transition transition) {
    toolService.generateToolData(transition);
  }

}
