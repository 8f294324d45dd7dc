/*
 * Builds expression contexts that hold CMA variables for expression evaluation, choosing which
 * variable groups to fill based on whether a transition, a source, a target or a target cluster is
 * given. The no-argument create reads the shared Context and picks transition, then source, then
 * target, and falls back to an empty context. Several helpers fetch their collaborating bean from
 * the ApplicationContext on each call; when a lookup throws BeansException, the error is logged
 * and most helpers leave their group unset instead of failing the whole context. Source and target
 * Ansible path providers take the current command execution ids from the shared Context, so those
 * ids should be set before a create call. Plugin variables are only added when both a source and a
 * target cluster are known.
 */
package com.wellerix.migration.cma.core.el;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceCommandUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.commons.vars.DefaultExpressionContext;
import com.wellerix.migration.cma.commons.vars.PluginVarContext;
import com.wellerix.migration.cma.commons.vars.SourceClusterConfigVarContext;
import com.wellerix.migration.cma.commons.vars.SourceClusterVarsContext;
import com.wellerix.migration.cma.commons.vars.SourceCommandUserSettingVarContext;
import com.wellerix.migration.cma.commons.vars.SourceServerVarsContext;
import com.wellerix.migration.cma.commons.vars.SourceServiceVarContext;
import com.wellerix.migration.cma.commons.vars.SourceVarContext;
import com.wellerix.migration.cma.commons.vars.TargetClusterVarContext;
import com.wellerix.migration.cma.commons.vars.TargetServerVarContext;
import com.wellerix.migration.cma.commons.vars.TargetServiceVarContext;
import com.wellerix.migration.cma.commons.vars.TargetUserSettingVarContext;
import com.wellerix.migration.cma.commons.vars.TargetVarContext;
import com.wellerix.migration.cma.commons.vars.TargetVersionVarContext;
import com.wellerix.migration.cma.commons.vars.TransitionUserSettingVarContext;
import com.wellerix.migration.cma.commons.vars.TransitionVarContext;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for a {@linkplain ExpressionContextFactory} which can create various types of {@linkplain ExpressionContext}
 * with respect to its cluster or operation.
 */
@Component
public class ExpressionContextFactoryImpl implements ExpressionContextFactory {
  private final Logger LOGGER = LoggerFactory.getLogger(ExpressionContextFactoryImpl.class);

  /**
   * Digits in ascending value order, 0-9 then A-Z then a-z; a character's index is its digit value
   * and the alphabet length (62) is the base used by toBase62.
   */
  private static final String BASE62_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  /**
   * Variable name under which setCurrentTimeVar exposes the encoded timestamp.
   */
  private static final String CURRENT_TIME_UID_VAR = "currentUID";

  /**
   * Shared Context read at each create call, not at construction; it supplies the current
   * transition, source and target and the source and target command execution ids.
   */
  private final Context context;
  /**
   * Beans are looked up through this on every call, so a missing bean only costs its own variable
   * group rather than construction of this factory.
   */
  private final ApplicationContext applicationContext;

  /**
   * AM2CM root directory to properly resolve path related variables.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;
  /**
   * Ansible settings captured once in the constructor; they give the source, target and transition
   * data settings passed to the path providers.
   */
  private final ApplicationProperties.AnsibleProperties ansibleProperties;

  public ExpressionContextFactoryImpl(Context context, ApplicationContext applicationContext,
      ApplicationProperties applicationProperties) {
    this.context = context;
    this.applicationContext = applicationContext;
    this.ansibleProperties = applicationProperties.getAnsible();
  }

  /**
   * Precedence is transition, then source, then target. When both a transition and a source are
   * set, only create(Transition) runs, and its source variables come from the cluster looked up by
   * the transition's ids.
   */
  @Override
  @Transactional
  public ExpressionContext create() {
    // If there is a transition available, then create it from the transition context
    Transition transition = context.getTransitionContext().getTransition();
    if (transition != null) {
      return create(transition);
    }
    // If there is a source available, then create a context for the source
    Source source = context.getSourceContext().getSource();
    if (source != null) {
      return create(source);
    }
    // If there is a target available, then create a context for the target
    Target target = context.getTargetContext().getTarget();
    if (target != null) {
      return create(target);
    }
    // Callers still receive a usable but empty context here, never null.
    LOGGER.warn("Cannot create expression context because no target, source or transition is defined");
    return new DefaultExpressionContext();
  }

  /**
   * A non-null source whose cluster is null still yields an empty context, because all three
   * source groups depend on the cluster.
   */
  @Override
  @Transactional
  public ExpressionContext create(Source source) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();
    if (source == null) {
      LOGGER.warn("Cannot create expression context since source is null!!!!");
      return expressionContext;
    }
    SourceCluster sourceCluster = source.getSourceCluster();
    if (sourceCluster != null) {
      setSourceClusterVars(expressionContext, sourceCluster);
      setSourceVars(expressionContext, source);
      // The execution id comes from the shared source context, not from the source argument.
      setSourceCommandUserSettingVars(expressionContext, this.context.getSourceContext().getSourceCommandExecutionId());
    }
    return expressionContext;
  }

  /**
   * Fills groups in a fixed order: source groups, target groups, transition groups, then plugin
   * groups. Each group is guarded by its own null check, so a transition with only a target still
   * gets target and transition variables.
   */
  @Override
  @Transactional
  public ExpressionContext create(Transition transition) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();
    if (transition == null) {
      LOGGER.warn("Cannot create expression context since transition is null!!!!");
      return expressionContext;
    }

    // The source cluster is resolved through SourceClusterService from the transition's server and
    // cluster ids; null here means no source groups at all.
    SourceCluster sourceCluster = getSourceCluster(transition);
    if (sourceCluster != null) {
      setSourceClusterVars(expressionContext, sourceCluster);
      // setSourceVars dereferences the source, so a transition whose source cluster resolves must
      // also carry a non-null source.
      setSourceVars(expressionContext, transition.getSource());
      setSourceCommandUserSettingVars(expressionContext, this.context.getSourceContext().getSourceCommandExecutionId());
    }

    Target target = transition.getTarget();
    // Target variables depend only on the transition's target and are set even when the target
    // cluster below cannot be resolved.
    if (target != null) {
      setTargetUserSettingVars(expressionContext, target);
      setTargetVars(expressionContext, target);
    }
    TargetCluster targetCluster = getTargetCluster(transition);
    if (targetCluster != null) {
      setTargetClusterVars(expressionContext, targetCluster);
    }

    // Transition related variables are always set for a transition
    setTransitionUserSettingVars(expressionContext, transition);
    // The transition type must be non-null; its id selects the target version variables.
    setTargetVersionVars(expressionContext, transition.getTransitionType().getId());
    setTransitionVars(transition, expressionContext);

    // Plugin variables could only be set, if both of the clusters are defined.
    if (sourceCluster != null && targetCluster != null) {
      setPluginVars(expressionContext, transition, sourceCluster, targetCluster);
    }
    return expressionContext;
  }

  /**
   * Skipped entirely when VarService cannot be loaded. The substitutor gets the source id as an
   * extra path variable, so the built-in descriptors can resolve a source-id placeholder in their
   * paths alongside the root-dir ones.
   */
  private void setSourceVars(DefaultExpressionContext expressionContext, Source source) {
    VarService varService = getVarService();
    if (varService != null) {
      SourceAnsiblePathProvider ansiblePathProvider = SourceAnsiblePathProvider.create(ansibleProperties,
          ansibleProperties.getSourceData(), am2cmRootDir, source.getSourceId(),
          context.getSourceContext().getSourceCommandExecutionId());
      Map<String, String> additionalVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.name, source.getSourceId().toString());
      StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, additionalVariables);
      expressionContext.setSourceVars(
          new SourceVarContext(
              varService.getSourceBuiltInVarDescriptors(source.getSourceCluster(), pathVariableSubstitutor),
              ansiblePathProvider,
              source));
    }
  }

  /**
   * Overload for callers without a transition; it delegates with null, which selects the root-only
   * path substitutor below.
   */
  private void setPluginVars(DefaultExpressionContext expressionContext, SourceCluster sourceCluster,
      TargetCluster targetCluster) {
    setPluginVars(expressionContext, null, sourceCluster, targetCluster);
  }

  private void setPluginVars(DefaultExpressionContext expressionContext, Transition transition,
      SourceCluster sourceCluster,
      TargetCluster targetCluster) {
    VarService varService = getVarService();
    if (varService != null) {
      StringSubstitutor pathVariableSubstitutor;
      // Without a transition only the AM2CM root can be substituted into plugin paths; with one,
      // PathUtils also receives the transition.
      if (transition == null) {
        pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
      } else {
        pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition);
      }
      expressionContext.setPluginVars(
          new PluginVarContext(
              varService.getBuiltInVarDescriptors(sourceCluster, targetCluster, transition,
                  pathVariableSubstitutor)));
    }
  }

  /**
   * Returns null instead of throwing, and every caller checks for null before use.
   */
  private VarService getVarService() {
    try {
      return applicationContext.getBean(VarService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
      return null;
    }
  }


  /**
   * Null either when the service bean is unavailable or when the service itself returns null for
   * these ids.
   */
  private SourceCluster getSourceCluster(Transition transition) {
    SourceClusterService sourceClusterService = getSourceClusterService();
    if (sourceClusterService != null) {
      return sourceClusterService
          .getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
    }
    return null;
  }

  private SourceClusterService getSourceClusterService() {
    try {
      return applicationContext.getBean(SourceClusterService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the sourceClientService bean", e);
      return null;
    }
  }

  /**
   * Unlike the other helpers, this one continues when the lookup fails and passes a null client
   * service into the cluster config context.
   */
  private void setSourceClusterVars(DefaultExpressionContext expressionContext, SourceCluster sourceCluster) {
    SourceClientService sourceClientService = null;
    try {
      sourceClientService = this.applicationContext.getBean(SourceClientService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }

    // One server context instance is stored as the standalone server group and also wrapped inside
    // the cluster group, so both see the same server data.
    SourceServerVarsContext sourceServerVarsContext = new SourceServerVarsContext(sourceCluster.getSourceServer());
    SourceClusterConfigVarContext sourceClusterConfigVarContext = new SourceClusterConfigVarContext(sourceClientService,
        sourceCluster.getSourceServer(), sourceCluster.getClusterId()
    );

    expressionContext.setSourceServerVars(sourceServerVarsContext);
    expressionContext.setSourceClusterConfigVars(sourceClusterConfigVarContext);
    expressionContext.setSourceClusterVars(
        new SourceClusterVarsContext(
            sourceCluster,
            sourceServerVarsContext,
            sourceClusterConfigVarContext)
    );
    expressionContext
        .setSourceServiceVars(new SourceServiceVarContext(sourceCluster.getServices()));
  }

  /**
   * Mirrors getSourceCluster, using the transition's target server and cluster ids.
   */
  private TargetCluster getTargetCluster(Transition transition) {
    TargetClusterService targetClusterService = getTargetClusterService();

    if (targetClusterService != null) {
      return targetClusterService
          .getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());
    }

    return null;
  }

  private TargetClusterService getTargetClusterService() {
    try {
      return applicationContext.getBean(TargetClusterService.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
      return null;
    }
  }

  /**
   * The server group is derived from the cluster's own target server, so no separate server lookup
   * is needed.
   */
  private void setTargetClusterVars(DefaultExpressionContext expressionContext, TargetCluster targetCluster) {
    TargetServerVarContext targetServerVarContext = new TargetServerVarContext(targetCluster.getTargetServer());
    TargetClusterVarContext targetClusterVarContext = new TargetClusterVarContext(targetCluster);

    expressionContext.setTargetClusterVars(targetClusterVarContext);
    expressionContext.setTargetServiceVars(new TargetServiceVarContext(targetCluster.getServices()));
    expressionContext.setTargetServerVars(targetServerVarContext);
  }

  /**
   * Returns null on lookup failure; setTransitionUserSettingVars then leaves its group unset.
   */
  private TransitionUserSettingProvider getTransitionUserSettingProvider() {
    try {
      return applicationContext.getBean(TransitionUserSettingProvider.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the transitionUserSettingProvider bean", e);
      return null;
    }
  }

  /**
   * User settings are keyed by the transition id, so the transition must already have one.
   */
  private void setTransitionUserSettingVars(DefaultExpressionContext expressionContext, Transition transition) {
    TransitionUserSettingProvider transitionUserSettingProvider = getTransitionUserSettingProvider();
    if (transitionUserSettingProvider != null) {
      expressionContext.setTransitionUserSettingVars(new TransitionUserSettingVarContext(transitionUserSettingProvider,
          transition.getId()));
    }
  }

  /**
   * Returns null on lookup failure, which leaves the source command user setting group unset.
   */
  private SourceCommandUserSettingProvider getSourceCommandUserSettingProvider() {
    try {
      return applicationContext.getBean(SourceCommandUserSettingProvider.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the sourceCommandUserSettingProvider bean", e);
      return null;
    }
  }

  private void setSourceCommandUserSettingVars(DefaultExpressionContext expressionContext, Long sourceCommandExecutionId) {
    SourceCommandUserSettingProvider sourceCommandUserSettingProvider = getSourceCommandUserSettingProvider();
    if (sourceCommandUserSettingProvider != null) {
      expressionContext.setSourceCommandUserSettingVars(
          new SourceCommandUserSettingVarContext(sourceCommandUserSettingProvider, sourceCommandExecutionId));
    }
  }

  /**
   * Lookup and construction share one try block; on failure the version group is simply left
   * unset.
   */
  private void setTargetVersionVars(DefaultExpressionContext expressionContext, TransitionTypes transitionTypeId) {
    try {
      TargetVersionProvider targetVersionProvider = applicationContext.getBean(TargetVersionProvider.class);
      expressionContext.setTargetVersionVars(new TargetVersionVarContext(targetVersionProvider, transitionTypeId));
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetClusterService bean", e);
    }
  }

  /**
   * Besides the transition group, this also stores plain path variables on the context through
   * setVariables.
   */
  private void setTransitionVars(Transition transition, DefaultExpressionContext expressionContext) {
    TransitionAnsiblePathProvider ansiblePathProvider = TransitionAnsiblePathProvider.create(ansibleProperties,
        ansibleProperties.getTransitionData(), am2cmRootDir, transition);
    expressionContext.setTransitionVars(new TransitionVarContext(transition, ansiblePathProvider));
    expressionContext.setVariables(getPathVariables(transition));
  }

  /**
   * Requires a transition type with a non-null plugin. Values are stored as-is, so the transition
   * id stays its original type rather than a string.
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
   * The three overloads reduce a target or a target cluster to a server id and cluster id pair; a
   * Target supplies them directly, while a TargetCluster uses its clusterId as the cluster id.
   */
  private void setTargetUserSettingVars(DefaultExpressionContext expressionContext, Target target) {
    setTargetUserSettingVars(expressionContext, target.getTargetServerId(), target.getTargetClusterId());
  }

  private void setTargetUserSettingVars(DefaultExpressionContext expressionContext,
      TargetCluster targetCluster) {
    setTargetUserSettingVars(expressionContext, targetCluster.getTargetServerId(), targetCluster.getClusterId());
  }

  private void setTargetUserSettingVars(DefaultExpressionContext expressionContext,
      Long targetServerId, String targetClusterId) {
    // Skipped when the provider bean cannot be loaded.
    TargetUserSettingProvider targetUserSettingProvider = getTargetUserSettingProvider();
    if (targetUserSettingProvider != null) {
      expressionContext.setTargetUserSettingVars(new TargetUserSettingVarContext(targetUserSettingProvider, targetServerId,
          targetClusterId));
    }
  }

  /**
   * Returns null on lookup failure, so callers skip target user settings.
   */
  private TargetUserSettingProvider getTargetUserSettingProvider() {
    try {
      return applicationContext.getBean(TargetUserSettingProvider.class);
    } catch (BeansException e) {
      LOGGER.error("An error occurred while loading the targetUserSettingProvider bean", e);
      return null;
    }
  }

  /**
   * Has no null checks: source, target and both of their clusters must be present. It is the only
   * creator that adds the currentUID variable.
   */
  @Override
  @Transactional
  public ExpressionContext create(Source source, TransitionTypes transitionTypeId, Target target) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();

    setSourceClusterVars(expressionContext, source.getSourceCluster());
    setTargetClusterVars(expressionContext, target.getTargetCluster());
    setTargetUserSettingVars(expressionContext, target.getTargetCluster());
    setTargetVersionVars(expressionContext, transitionTypeId);
    setPluginVars(expressionContext, source.getSourceCluster(), target.getTargetCluster()); // no transition here, so plugin variables are not transition based
    setSourceVars(expressionContext, source);
    setTargetVars(expressionContext, target);
    setCurrentTimeVar(expressionContext);

    return expressionContext;
  }

  /**
   * Fills only the target cluster, server, service and user setting groups; no target or
   * transition variables are available from a cluster alone.
   */
  @Override
  @Transactional
  public ExpressionContext create(TargetCluster targetCluster) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();

    setTargetClusterVars(expressionContext, targetCluster);
    setTargetUserSettingVars(expressionContext, targetCluster);

    return expressionContext;
  }

  /**
   * The target cluster groups are optional, but user settings still use the target's own server
   * and cluster ids.
   */
  @Override
  @Transactional
  public ExpressionContext create(Target target) {
    DefaultExpressionContext expressionContext = new DefaultExpressionContext();

    if (target == null) {
      LOGGER.warn("Cannot create expression context since Target is null!!!!");
      return expressionContext;
    }

    if (target.getTargetCluster() != null) {
      setTargetClusterVars(expressionContext, target.getTargetCluster());
    }
    setTargetUserSettingVars(expressionContext, target);
    setTargetVars(expressionContext, target);

    return expressionContext;
  }

  /**
   * The path provider is keyed by the target id and the current target command execution id from
   * the shared Context.
   */
  private void setTargetVars(DefaultExpressionContext expressionContext, Target target) {
    TargetAnsiblePathProvider ansibleDataDirPathProvider = TargetAnsiblePathProvider.create(ansibleProperties,
        ansibleProperties.getTargetData(), am2cmRootDir, target.getTargetId(),
        context.getTargetContext().getTargetCommandExecutionId());
    expressionContext.setTargetVars(new TargetVarContext(target, ansibleDataDirPathProvider));
  }

  /**
   * Stores currentUID as the base-62 form of the current epoch milliseconds, giving a short
   * time-based value.
   */
  public void setCurrentTimeVar(DefaultExpressionContext expressionContext) {
    expressionContext.setVariables(Collections.singletonMap(CURRENT_TIME_UID_VAR, toBase62(System.currentTimeMillis())));
  }

  /**
   * Repeatedly takes the lowest base-62 digit and prepends it. Example: 125 gives remainder 1
   * ('1') and quotient 2, then remainder 2 ('2') and quotient 0, producing "21".
   */
  private static String toBase62(long number) {
    StringBuilder result = new StringBuilder();

    // A zero or negative input skips the loop and yields an empty string; epoch milliseconds here
    // are always positive.
    while (number > 0) {
      int remainder = (int) (number % BASE62_ALPHABET.length());
      // Digits come out least significant first, so each is inserted at the front to keep the most
      // significant digit leftmost.
      result.insert(0, BASE62_ALPHABET.charAt(remainder));
      number /= BASE62_ALPHABET.length();
    }

    return result.toString();
  }
}
