/*
 * Supplies CDE-specific directory locations for a transition. No HQL directory is used, and the
 * transition data directory is the configured Ansible transition-data path with its placeholders
 * resolved from the application home and the transition id.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.CdePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.nio.file.Paths;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;

@CdePluginService
@Service
public class CdeTransitionExtensionService extends BasePluginService implements TransitionExtensionService, PluginService {

  private final ApplicationProperties applicationProperties;

  public CdeTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider,
      ApplicationProperties applicationProperties) {
    super(pluginDetailsProvider);
    this.applicationProperties = applicationProperties;
  }

  /**
   * @param transitionId the transition id (not used)
   * @return always an empty string, CDE transitions have no HQL directory
   */
  @Override
  public String getHqlsDir(final Long transitionId) {
    return "";
  }

  @Override
  public String getTransitionDir(final Long transitionId) {
    // The substitutor is built from the application home and this transition id, so one configured
    // path template can resolve to a different directory for each transition.
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), transitionId);
    // Paths.get parses the configured template into a Path, and replace fills in its variables and
    // returns the result as a String.
    return pathVariableSubstitutor.replace(Paths.get(applicationProperties.getAnsible().getTransitionData().getPath()));
  }
}
