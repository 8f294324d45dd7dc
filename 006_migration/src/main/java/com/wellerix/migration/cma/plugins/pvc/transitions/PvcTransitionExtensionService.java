/*
 * A Spring-managed transition extension service for the PVC plugin with no members of its own.
 * Whatever behaviour it has comes from BasePluginService or from the interfaces it implements.
 */
package com.wellerix.migration.cma.plugins.pvc.transitions;

import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;

import org.springframework.stereotype.Service;

@Service
public class PvcTransitionExtensionService extends BasePluginService implements
    TransitionExtensionService, PluginService {

  /**
   * Constructor for {@link PvcTransitionExtensionService}.
   *
   * @param pluginDetailsProvider the plugin details provider
   */
  public PvcTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider) {
    // The provider is passed straight to BasePluginService, and this class keeps no state of its
    // own.
    super(pluginDetailsProvider);
  }
}
