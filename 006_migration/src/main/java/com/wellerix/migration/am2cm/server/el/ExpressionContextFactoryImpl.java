/*
 * Builds the variable context that expressions are evaluated against for a migration transition.
 * Given a transition, it finds the source and target clusters through services fetched from the
 * Spring application context. It then fills separate sections: source server, cluster, config and
 * services; target cluster and server; target user settings and version; transition paths; and
 * built-in plugin vars. Most sections are skipped when their service bean or cluster cannot be
 * obtained, so a partly filled context is returned rather than an error. A second entry point
 * takes clusters directly and fills only the cluster, version and plugin sections.
 */
package com.wellerix.migration.am2cm.server.el;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterService;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.commons.vars.DefaultExpressionContext;
import com.wellerix.migration.cma.commons.vars.PluginVarContext;
import com.wellerix.migration.cma.commons.vars.SourceClusterConfigVarContext;
import com.wellerix.migration.cma.commons.vars.SourceClusterVarsContext;
import com.wellerix.migration.cma.commons.vars.SourceServerVarsContext;
import com.wellerix.migration.cma.commons.vars.SourceServiceVarContext;
import com.wellerix.migration.cma.commons.vars.TargetClusterVarContext;
import com.wellerix.migration.cma.commons.vars.TargetServerVarContext;
import com.wellerix.migration.cma.commons.vars.TargetUserSettingVarContext;
import com.wellerix.migration.cma.commons.vars.TargetVersionVarContext;
import com.wellerix.migration.cma.commons.vars.TransitionVarContext;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ExpressionContextFactoryImpl implements ExpressionContextFactory {
  private final Logger LOGGER = LoggerFactory.getLogger(ExpressionContextFactoryImpl.class);
  private final Context context;
  private final ApplicationContext applicationContext;
  /**
   * Set from the AM2CM_ROOT property after construction, so only the create paths read it. It is
   * the root for the path substitutor, the Ansible path provider and the path variables map.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;
  private final ApplicationProperties.AnsibleProperties ansibleProperties;

  public ExpressionContextFactoryImpl(Context context,
                    ApplicationContext applicationContext,
                    ApplicationProperties applicationProperties){
    this.context = context;
    this.applicationContext = applicationContext;
    this.ansibleProperties = applicationProperties.getAnsible();
  }

  /**
   * Uses the transition held by the shared context. If that transition is null, the overload below
   * returns an empty context and logs a warning.
   */
  @Override
  @Transactional
  public ExpressionContext create() {
    final Transition transition = context.getTransitionContext().getTransition();
    return create(transition);
  }

  /**
   * Fills the context in a fixed order: source sections, target sections, user settings, version,
   * transition and path variables, then plugin vars. A missing cluster skips only its own
   * sections. For example, with no target cluster the result still has source, user setting,
   * version and transition vars, but no target or plugin vars.
   */
  @Override
  @Transactional
  public ExpressionContext create(Transition transition) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();
    // A null transition gives an empty context instead of an exception.
    if(transition == null) {
      LOGGER.warn("Cannot create expression context since transition is null!!!!");
      return expressionContext;
    }
    SourceCluster sourceCluster = getSourceCluster(transition);
    if (sourceCluster != null) {
      setSourceClusterVars(expressionContext, sourceCluster);
    }

    TargetCluster targetCluster = getTargetCluster(transition);
    if(targetCluster != null) {
      setTargetClusterVar(expressionContext, targetCluster);
    }
    // User settings and version need only the transition's ids and type, not a found cluster, so
    // they run even when a cluster lookup gave null. The transition type must be non-null here.
    setTargetUserSettingVars(expressionContext, transition);
    setTargetVersionVars(expressionContext, transition.getTransitionType().getId());
    setTransitionVars(transition, expressionContext);
    // Plugin descriptors are computed from both clusters, so this step needs both lookups to have
    // succeeded.
    if(sourceCluster != null && targetCluster != null) {
      setPluginVars(expressionContext, transition, sourceCluster, targetCluster);
    }
    return expressionContext;
  }

  /**
   * Overload for callers that have no transition. It passes null, so the substitutor is built from
   * the root directory alone.
   */
  private void setPluginVars(DefaultExpressionContext expressionContext,
                             SourceCluster sourceCluster,
                             TargetCluster targetCluster) {
    setPluginVars(expressionContext, null, sourceCluster, targetCluster);
  }
  private void setPluginVars(DefaultExpressionContext expressionContext,
                             Transition transition,
                             SourceCluster sourceCluster,
                             TargetCluster targetCluster) {
    // When the VarService bean cannot be obtained, the plugin section is skipped entirely.
    VarService varService = getVarService();
    if(varService != null) {
      StringSubstitutor pathVariableSubstitutor;
      if(transition == null) {
        pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
      }
      else {
        pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
      }
      // Built-in var descriptors come from both clusters plus the substitutor and are wrapped as
      // the plugin section.
      expressionContext.setPluginVars(new PluginVarContext(varService.getBuiltInVarDescriptors(sourceCluster, targetCluster, pathVariableSubstitutor)));
    }
  }

  /**
   * Fetches the bean on each call. A BeansException is logged and turned into null, so the caller
   * skips its section instead of failing the whole context. The other bean getters below follow
   * the same pattern.
   */
  private VarService getVarService() {
    try {
      return applicationContext.getBean(VarService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }
    return null;
  }

  /**
   * Returns null when the service bean is missing; create then skips all source sections and the
   * plugin vars.
   */
  private SourceCluster getSourceCluster(Transition transition) {
    SourceClusterService sourceClusterService = getSourceClusterService();
    if(sourceClusterService != null) {
      return sourceClusterService.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
    }
    return null;
  }

  private SourceClusterService getSourceClusterService() {
    try {
      return applicationContext.getBean(SourceClusterService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the sourceClientService bean", e);
    }
    return null;
  }

  /**
   * The server and config contexts are created once and shared. Each is set as its own section and
   * also wrapped inside the cluster section, so both views use the same instances. If the client
   * service lookup fails, the error is logged and construction goes on with a null client.
   */
  private void setSourceClusterVars(DefaultExpressionContext expressionContext, SourceCluster sourceCluster) {
    SourceClientService sourceClientService = null;
    try {
      sourceClientService = applicationContext.getBean(SourceClientService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }
      final SourceServerVarsContext
          sourceServerVarsContext = new SourceServerVarsContext(sourceCluster.getSourceServer());
      final SourceClusterConfigVarContext
          sourceClusterConfigVarContext = new SourceClusterConfigVarContext(sourceClientService, sourceCluster.getSourceServer(), sourceCluster.getClusterId());
      expressionContext.setSourceServerVars(sourceServerVarsContext);
      expressionContext.setSourceClusterConfigVars(sourceClusterConfigVarContext);
      expressionContext.setSourceClusterVars(new SourceClusterVarsContext(
          sourceCluster,
          sourceServerVarsContext,
          sourceClusterConfigVarContext));
      // Service vars come straight from the cluster's service list and do not use the client
      // service.
      expressionContext.setSourceServiceVars(new SourceServiceVarContext(sourceCluster.getServices()));
  }

  /**
   * Works like getSourceCluster but uses the transition's target server and cluster ids. A null
   * result skips the target and plugin vars.
   */
  private TargetCluster getTargetCluster(Transition transition) {
    TargetClusterService targetClusterService = getTargetClusterService();
    if (targetClusterService != null) {
      return targetClusterService.getTargetCluster(
          transition.getTargetServerId(),
          transition.getTargetClusterId());
    }
    return null;
  }

  private TargetClusterService getTargetClusterService() {
    try {
      return applicationContext.getBean(TargetClusterService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }
    return null;
  }
  /**
   * Needs no beans: both contexts are derived from the cluster, and the server context from its
   * target server.
   */
  private static void setTargetClusterVar(DefaultExpressionContext expressionContext,
                                          TargetCluster targetCluster) {
    TargetServerVarContext
        targetServerVarContext =
        new TargetServerVarContext(targetCluster.getTargetServer());
    TargetClusterVarContext
        targetClusterVarContext =
        new TargetClusterVarContext(targetCluster);
    expressionContext.setTargetClusterVars(targetClusterVarContext);
    expressionContext.setTargetServerVars(targetServerVarContext);
  }

  private TargetUserSettingProvider getTargetUserSettingProvider() {
    try {
      return applicationContext.getBean(TargetUserSettingProvider.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetUserSettingProvider bean", e);
    }
    return null;
  }

  /**
   * The section holds the provider together with the target server and cluster ids taken from the
   * transition. It is left unset when the provider bean is unavailable.
   */
  private void setTargetUserSettingVars(DefaultExpressionContext expressionContext, Transition transition) {
    final TargetUserSettingProvider targetUserSettingProvider = getTargetUserSettingProvider();
    if (targetUserSettingProvider != null) {
      expressionContext.setTargetUserSettingVars(new TargetUserSettingVarContext(targetUserSettingProvider,
          transition.getTargetServerId(),
          transition.getTargetClusterId()));
    }
  }

  /**
   * The bean fetch and the setter share one try block, so a missing TargetVersionProvider only
   * leaves the version section unset.
   */
  private void setTargetVersionVars(DefaultExpressionContext expressionContext, TransitionTypes transitionTypeId) {
    try {
      final TargetVersionProvider targetVersionProvider = applicationContext.getBean(TargetVersionProvider.class);
        expressionContext.setTargetVersionVars(new TargetVersionVarContext(targetVersionProvider, transitionTypeId));
    }
    catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }
  }

  /**
   * Sets two things. One is the transition section, backed by an Ansible path provider built from
   * the Ansible settings, the root dir and the transition. The other is the plain variables map.
   */
  private void setTransitionVars(Transition transition,
                                 DefaultExpressionContext expressionContext) {
    AnsiblePathProvider ansiblePathProvider =
        new AnsiblePathProvider(ansibleProperties, am2cmRootDir, transition);
    expressionContext.setTransitionVars(new TransitionVarContext(ansiblePathProvider));
    expressionContext.setVariables(getPathVariables(transition));
  }

  /**
   * Keys are the name of each PathVariables constant. For example, transition id 42 puts 42 under
   * the TRANSITION_ID name, next to the root dir and the plugin's data and script dirs. The
   * transition type must carry a plugin, because its getters are called without a null check.
   */
  private Map<String, Object> getPathVariables(Transition transition) {
    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
    Map<String, Object> values = new HashMap<>();
    values.put(PathUtils.PathVariables.AM2CM_ROOT.name, am2cmRootDir);
    values.put(PathUtils.PathVariables.TRANSITION_ID.name, transition.getId());
    values.put(PathUtils.PathVariables.PLUGIN_DATA_DIR.name, transitionPlugin.getDataDir());
    values.put(PathUtils.PathVariables.PLUGIN_SCRIPT_DIR.name, transitionPlugin.getScriptDir());
    return values;
  }

  /**
   * Used when the clusters are known but there is no transition. It fills the source, target,
   * version and plugin sections, but no user setting or transition vars. Both clusters are
   * dereferenced directly, so neither may be null.
   */
  @Override
  @Transactional
  public ExpressionContext create(SourceCluster sourceCluster,
                                  TransitionTypes transitionTypeId,
                                  TargetCluster targetCluster) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();
    setSourceClusterVars(expressionContext, sourceCluster);
    setTargetClusterVar(expressionContext, targetCluster);
    setTargetVersionVars(expressionContext, transitionTypeId);
    // Uses the overload without a transition, so path substitution knows only the root directory.
    setPluginVars(expressionContext, sourceCluster, targetCluster);
    return expressionContext;
  }
}
