/*
 * Builds the variable contexts that expressions are evaluated against, from whichever of a
 * transition, a source managed cluster or a target managed cluster is in scope. The public create
 * methods each start a fresh DefaultExpressionContext and fill it through the private set*
 * helpers, one helper per group of variables. Most helpers fetch their collaborator from the
 * Spring ApplicationContext at call time; if that lookup fails, the error is logged and that group
 * is left unset instead of failing the whole build. The shared Context supplies the current
 * transition, managed clusters and command execution ids, read at the moment each method runs.
 */
package com.wellerix.migration.cma.master.core.el;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandUserSettingProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.commons.vars.DefaultExpressionContext;
import com.wellerix.migration.cma.master.commons.vars.PluginVarContext;
import com.wellerix.migration.cma.master.commons.vars.SourceClusterConfigVarContext;
import com.wellerix.migration.cma.master.commons.vars.SourceClusterVarsContext;
import com.wellerix.migration.cma.master.commons.vars.SourceCommandUserSettingVarContext;
import com.wellerix.migration.cma.master.commons.vars.SourceServerVarsContext;
import com.wellerix.migration.cma.master.commons.vars.SourceServiceVarContext;
import com.wellerix.migration.cma.master.commons.vars.SourceVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetClusterVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetServerVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetServiceVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetUserSettingVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetVarContext;
import com.wellerix.migration.cma.master.commons.vars.TargetVersionVarContext;
import com.wellerix.migration.cma.master.commons.vars.TransitionUserSettingVarContext;
import com.wellerix.migration.cma.master.commons.vars.TransitionVarContext;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is registered only when the cma.instance.type property is anything other than 'agent'.
 */
@Component
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class ExpressionContextFactoryImpl implements ExpressionContextFactory {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ExpressionContextFactoryImpl.class);

    /**
     * A digit's value is its index here: '0' to '9' are 0 to 9, 'A' to 'Z' are 10 to 35, and 'a'
     * to 'z' are 36 to 61.
     */
    private static final String BASE62_ALPHABET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Holds the transition, source and target contexts whose current contents decide what create()
     * builds and which command execution ids go into path providers.
     */
    private final Context context;

    /**
     * Used as a service locator by the getBean helpers below, so each collaborator is resolved per
     * call instead of being injected.
     */
    private final ApplicationContext applicationContext;

    private final ApplicationProperties applicationProperties;

    private final KerberosConfigProvider kerberosConfigProvider;

    /**
     * Spring fills this field after the constructor returns, so the constructor must not read it;
     * every path provider and substitutor takes the home directory from here.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * Cached from applicationProperties once in the constructor; supplies the source, target and
     * transition data settings for the Ansible path providers.
     */
    private final ApplicationProperties.AnsibleProperties ansibleProperties;

    public ExpressionContextFactoryImpl(
            Context context,
            ApplicationContext applicationContext,
            ApplicationProperties applicationProperties, KerberosConfigProvider kerberosConfigProvider) {
        this.context = context;
        this.applicationContext = applicationContext;
        this.kerberosConfigProvider = kerberosConfigProvider;
        this.ansibleProperties = applicationProperties.getAnsible();
        this.applicationProperties = applicationProperties;
    }

    /**
     * Variable name under which setCurrentTimeVar stores the base-62 form of the current time in
     * milliseconds.
     */
    private static final String CURRENT_TIME_UID_VAR = "currentUID";


    /**
     * The checks run in a fixed order: a transition wins over a source, and a source wins over a
     * target. If none is set, an empty context is returned after a warning instead of an
     * exception.
     */
    @Override
    @Transactional
    public ExpressionContext create() {
        final Transition transition = context.getTransitionContext().getTransition();
        if (transition != null) {
            return createFromTransition(transition);
        }
        final ManagedCluster source = context.getSourceContext().getManagedCluster();
        if (source != null) {
            return createFromSource(source);
        }
        final ManagedCluster target = context.getTargetContext().getManagedCluster();
        if (target != null) {
            return createFromTarget(target);
        }
        LOGGER.warn("Cannot create expression context because no target, source or transition is defined");
        return new DefaultExpressionContext();
    }

    /**
     * Source vars are set only when the managed cluster has a Cluster; otherwise the returned
     * context is empty. The command execution id comes from the shared source context, not from
     * the managed cluster.
     */
    private ExpressionContext createFromSource(ManagedCluster source) {
        DefaultExpressionContext expressionContext = new DefaultExpressionContext();
        if (source == null) { // should never happen
            LOGGER.warn("Cannot create expression context since source is null!!!!");
            return expressionContext;
        }

        final Cluster sourceCluster = source.getCluster();
        if (sourceCluster != null) {
            setSourceClusterVars(expressionContext, sourceCluster);
            setSourceVars(expressionContext, source);
            setSourceCommandUserSettingVars(expressionContext, context.getSourceContext().getClusterCommandExecutionId());
        }
        return expressionContext;
    }

    @Override
    public ExpressionContext create(Transition transition) {
        return createFromTransition(transition);
    }

    /**
     * The source cluster is looked up again by the transition's server and cluster ids rather than
     * taken from transition.getSource(). Target user settings and target vars use
     * transition.getTarget(), while target cluster vars need the ClusterProvider lookup to
     * succeed. Transition user settings, target version and transition vars are always attempted;
     * the transition must have a transition type. Plugin vars are added only when both clusters
     * resolve, because the descriptors are built from the pair.
     */
    private ExpressionContext createFromTransition(final Transition transition) {
        DefaultExpressionContext expressionContext = new DefaultExpressionContext();
        if (transition == null) {
            LOGGER.warn("Cannot create expression context since transition is null!!!!");
            return expressionContext;
        }

        final Cluster sourceCluster = getSourceCluster(transition);
        if (sourceCluster != null) {
            setSourceClusterVars(expressionContext, sourceCluster);
            setSourceVars(expressionContext, transition.getSource());
            setSourceCommandUserSettingVars(expressionContext, context.getSourceContext().getClusterCommandExecutionId());
        }
        final ManagedCluster target = transition.getTarget();
        if (target != null) {
            setTargetUserSettingVars(expressionContext, target);
            setTargetVars(expressionContext, target);
        }
        final Cluster targetCluster = getTargetCluster(transition);
        if (targetCluster != null) {
            setTargetClusterVars(expressionContext, targetCluster);
        }
        setTransitionUserSettingVars(expressionContext, transition);
        setTargetVersionVars(expressionContext,
                transition.getTransitionType().getId());
        setTransitionVars(transition, expressionContext);
        if (sourceCluster != null && targetCluster != null) {
            setPluginVars(expressionContext, transition, sourceCluster, targetCluster);
        }
        return expressionContext;
    }

    /**
     * The Ansible path provider is keyed by the managed cluster id and the source context's
     * command execution id. The substitutor gets the home directory plus SOURCE_ID mapped to the
     * managed cluster id as text, for example id 7 becomes "7"; Map.of rejects null keys and
     * values. Nothing is set if VarService cannot be resolved.
     */
    private void setSourceVars(DefaultExpressionContext expressionContext, ManagedCluster source) {
        VarService varService = getVarService();
        if (varService != null) {
            SourceAnsiblePathProvider ansiblePathProvider = SourceAnsiblePathProvider.create(ansibleProperties,
                    ansibleProperties.getSourceData(),
                    cmaHomeDir,
                    source.getManagedClusterId(),
                    context.getSourceContext().getClusterCommandExecutionId());
            Map<String, String> additionalVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.value,
                    source.getManagedClusterId().toString());
            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalVariables);
            List<BuiltInVarDescriptor> sourceBuiltInVarDescriptors = varService.getSourceBuiltInVarDescriptors(
                    source.getCluster(), pathVariableSubstitutor, kerberosConfigProvider);
            expressionContext.setSourceVars(new SourceVarContext(sourceBuiltInVarDescriptors,
                    ansiblePathProvider, source, applicationProperties));
        }
    }

    /**
     * Overload for callers without a transition, such as create(source, type, target); it passes a
     * null transition on.
     */
    private void setPluginVars(DefaultExpressionContext expressionContext,
                               Cluster sourceCluster, Cluster targetCluster) {
        setPluginVars(expressionContext, null, sourceCluster, targetCluster);
    }

    /**
     * A null transition selects the substitutor built from the home directory alone. A non-null
     * one selects the substitutor that is also given the transition, and the same transition is
     * passed to getBuiltInVarDescriptors.
     */
    private void setPluginVars(DefaultExpressionContext expressionContext, Transition transition,
                               Cluster sourceCluster, Cluster targetCluster) {
        VarService varService = getVarService();
        if (varService != null) {
            StringSubstitutor pathVariableSubstitutor;
            if (transition == null) {
                pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
            } else {
                pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transition);
            }
            expressionContext.setPluginVars(new PluginVarContext(
                    varService.getBuiltInVarDescriptors(sourceCluster, targetCluster, transition,
                            pathVariableSubstitutor, kerberosConfigProvider)));

        }
    }

    /**
     * getBean throws BeansException when the bean is missing or ambiguous; returning null here
     * lets callers skip their variable group.
     */
    private VarService getVarService() {
        try {
            return applicationContext.getBean(VarService.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the varService bean", e);
        }
        return null;
    }

    /**
     * Returns null if SourceClusterService cannot be resolved, which makes createFromTransition
     * skip all source and plugin vars.
     */
    private Cluster getSourceCluster(Transition transition) {

        SourceClusterService sourceClusterService = getSourceClusterService();
        if (sourceClusterService != null) {
            return sourceClusterService.getCluster(transition.getSourceServerId(),
                    transition.getSourceClusterId());
        }
        return null;
    }

    private SourceClusterService getSourceClusterService() {
        try {
            return applicationContext.getBean(SourceClusterService.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the sourceClusterService bean", e);
        }
        return null;
    }
    /**
     * A failed ClusterClientService lookup does not stop this method: null is passed on to
     * SourceClusterConfigVarContext. The cluster itself must be non-null, since its server is read
     * right away.
     */
    private void setSourceClusterVars(DefaultExpressionContext expressionContext,
                                      Cluster cluster) {
        ClusterClientService clusterClientService = null;
        try {
            clusterClientService = applicationContext.getBean(ClusterClientService.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the sourceClientService bean", e);
        }
        // init sub contexts
        SourceServerVarsContext sourceServerVarsContext = new SourceServerVarsContext(cluster.getServer());
        // The same server and config sub-contexts are stored on their own and also passed to
        // SourceClusterVarsContext, so both views share the same instances.
        SourceClusterConfigVarContext sourceClusterConfigVarContext = new SourceClusterConfigVarContext(
                clusterClientService,
                cluster.getServer(),
                cluster.getClusterId());

        expressionContext.setSourceServerVars(sourceServerVarsContext);
        expressionContext.setSourceClusterConfigVars(sourceClusterConfigVarContext);
        expressionContext.setSourceClusterVars(new SourceClusterVarsContext(cluster, sourceServerVarsContext, sourceClusterConfigVarContext));
        expressionContext.setSourceServiceVars(new SourceServiceVarContext(cluster.getServices()));
    }

    /**
     * The target cluster is resolved through ClusterProvider from the transition's target server
     * and cluster ids; null means target cluster and plugin vars are skipped.
     */
    private Cluster getTargetCluster(Transition transition) {

        ClusterProvider clusterProvider = getClusterProvider();
        if (clusterProvider != null) {
            return clusterProvider.getCluster(transition.getTargetServerId(),
                    transition.getTargetClusterId());
        }
        return null;
    }

    private ClusterProvider getClusterProvider() {
        try {
            return applicationContext.getBean(ClusterProvider.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the ClusterProvider bean", e);
        }
        return null;
    }

    /**
     * targetCluster must be non-null; callers either check it or read it from a managed cluster.
     */
    private void setTargetClusterVars(DefaultExpressionContext expressionContext,
                                      Cluster targetCluster) {
        TargetServerVarContext targetServerVarContext = new TargetServerVarContext(targetCluster.getServer());
        TargetClusterVarContext targetClusterVarContext = new TargetClusterVarContext(targetCluster);
        expressionContext.setTargetClusterVars(targetClusterVarContext);
        expressionContext.setTargetServiceVars(new TargetServiceVarContext(targetCluster.getServices()));
        expressionContext.setTargetServerVars(targetServerVarContext);
    }

    private TransitionUserSettingProvider getTransitionUserSettingProvider() {
        try {
            return applicationContext.getBean(TransitionUserSettingProvider.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the transitionUserSettingProvider bean", e);
        }
        return null;
    }

    /**
     * Keyed only by the transition id; skipped when the provider bean is unavailable.
     */
    private void setTransitionUserSettingVars(DefaultExpressionContext expressionContext,
                                              Transition transition) {
        TransitionUserSettingProvider transitionUserSettingProvider =
                getTransitionUserSettingProvider();
        if (transitionUserSettingProvider != null) {
            expressionContext.setTransitionUserSettingVars(new TransitionUserSettingVarContext(
                    transitionUserSettingProvider,
                    transition.getId()));
        }
    }

    private ClusterCommandUserSettingProvider getSourceCommandUserSettingProvider() {
        try {
            return applicationContext.getBean(ClusterCommandUserSettingProvider.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the sourceCommandUserSettingProvider bean", e);
        }
        return null;
    }

    /**
     * The execution id is passed through unchecked and may be null when no command is running in
     * the source context.
     */
    private void setSourceCommandUserSettingVars(DefaultExpressionContext expressionContext,
                                                 Long sourceCommandExecutionId) {
        ClusterCommandUserSettingProvider clusterCommandUserSettingProvider =
                getSourceCommandUserSettingProvider();
        if (clusterCommandUserSettingProvider != null) {
            expressionContext.setSourceCommandUserSettingVars(new SourceCommandUserSettingVarContext(
                    clusterCommandUserSettingProvider,
                    sourceCommandExecutionId));
        }
    }

    /**
     * Unlike the other helpers, the lookup and the setter share one try block, so a failed lookup
     * leaves the target version vars unset.
     */
    private void setTargetVersionVars(DefaultExpressionContext expressionContext, TransitionTypes transitionTypeId) {
        try {
            TargetVersionProvider targetVersionProvider = applicationContext.getBean(TargetVersionProvider.class);
            expressionContext.setTargetVersionVars(new TargetVersionVarContext(targetVersionProvider, transitionTypeId));
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the targetVersionProvider bean", e);
        }
    }

    /**
     * Besides the transition vars, this also puts the path variables from getPathVariables on the
     * context.
     */
    private void setTransitionVars(Transition transition, DefaultExpressionContext expressionContext) {
        TransitionAnsiblePathProvider ansiblePathProvider = TransitionAnsiblePathProvider.create(ansibleProperties,
                ansibleProperties.getTransitionData(),
                cmaHomeDir,
                transition);
        expressionContext.setTransitionVars(new TransitionVarContext(transition, ansiblePathProvider));
        expressionContext.setVariables(getPathVariables(transition));
    }

    /**
     * Requires the transition type to carry a TransitionPlugin, since its data and script dirs are
     * read without a check. The map holds the home dir, transition id, plugin data dir and plugin
     * script dir under the PathUtils variable names.
     */
    private Map<String, Object> getPathVariables(Transition transition) {
        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        Map<String, Object> values = new HashMap<>();
        values.put(PathUtils.PathVariables.CMA_HOME.value, cmaHomeDir);
        values.put(PathUtils.PathVariables.TRANSITION_ID.value, transition.getId());
        values.put(PathUtils.PathVariables.PLUGIN_DATA_DIR.value, transitionPlugin.getDataDir());
        values.put(PathUtils.PathVariables.PLUGIN_SCRIPT_DIR.value, transitionPlugin.getScriptDir());
        return values;
    }

    /**
     * Uses the managed cluster's own server and cluster ids.
     */
    private void setTargetUserSettingVars(DefaultExpressionContext expressionContext,
                                          ManagedCluster target) {
        setTargetUserSettingVars(expressionContext, target.getServerId(), target.getClusterId());
    }

    /**
     * Same as the ManagedCluster overload, but the ids come from a resolved Cluster.
     */
    private void setTargetUserSettingVars(DefaultExpressionContext expressionContext,
                                          Cluster targetCluster) {
        setTargetUserSettingVars(expressionContext, targetCluster.getServerId(), targetCluster.getClusterId());
    }

    /**
     * Both overloads above end here; nothing is set when the provider bean is missing.
     */
    private void setTargetUserSettingVars(DefaultExpressionContext expressionContext, Long targetServerId,
                                          String targetClusterId) {
        ManagedClusterUserSettingProvider managedClusterUserSettingProvider =
                getTargetUserSettingProvider();
        if (managedClusterUserSettingProvider != null) {
            expressionContext.setTargetUserSettingVars(new TargetUserSettingVarContext(
                    managedClusterUserSettingProvider, targetServerId, targetClusterId));
        }
    }

    private ManagedClusterUserSettingProvider getTargetUserSettingProvider() {
        try {
            return applicationContext.getBean(ManagedClusterUserSettingProvider.class);
        } catch (BeansException e) {
            LOGGER.error("An error occurred while loading the targetUserSettingProvider bean", e);
        }
        return null;
    }


    /**
     * No null checks here: source, target and both of their clusters must be non-null, because
     * setSourceClusterVars and setTargetClusterVars dereference them. Plugin vars use the overload
     * without a transition. This is the only path that adds the current-time UID variable.
     */
    @Transactional
    @Override
    public ExpressionContext create(ManagedCluster source, TransitionTypes transitionTypeId, ManagedCluster target) {
        DefaultExpressionContext expressionContext = new DefaultExpressionContext();
        setSourceClusterVars(expressionContext, source.getCluster());
        setTargetClusterVars(expressionContext, target.getCluster());
        setTargetUserSettingVars(expressionContext, target.getCluster());
        setTargetVersionVars(expressionContext, transitionTypeId);
        setPluginVars(expressionContext, source.getCluster(), target.getCluster());
        setSourceVars(expressionContext, source);
        setTargetVars(expressionContext, target);
        setCurrentTimeVar(expressionContext);
        return expressionContext;
    }

    /**
     * Yields only target cluster and target user setting vars for a bare cluster; no source,
     * version, plugin or Ansible path vars are set.
     */
    @Transactional
    @Override
    public ExpressionContext create(Cluster cluster) {
        DefaultExpressionContext expressionContext = new DefaultExpressionContext();
        setTargetClusterVars(expressionContext, cluster);
        setTargetUserSettingVars(expressionContext, cluster);
        return expressionContext;
    }

    /**
     * Target cluster vars depend on the managed cluster having a Cluster. User settings and target
     * vars are set either way, from the managed cluster's own ids.
     */
    private ExpressionContext createFromTarget(ManagedCluster target) {
        DefaultExpressionContext expressionContext = new DefaultExpressionContext();
        if (target == null) { // should never happen
            LOGGER.warn("Cannot create expression context since Target is null!!!!");
            return expressionContext;
        }

        if (target.getCluster() != null) {
            setTargetClusterVars(expressionContext, target.getCluster());
        }

        setTargetUserSettingVars(expressionContext, target);
        setTargetVars(expressionContext, target);
        return expressionContext;
    }

    /**
     * The path provider uses the target context's command execution id, read from the shared
     * Context, together with the managed cluster id.
     */
    private void setTargetVars(DefaultExpressionContext expressionContext, ManagedCluster target) {
        TargetAnsiblePathProvider ansibleDataDirPathProvider = TargetAnsiblePathProvider.create(ansibleProperties,
                ansibleProperties.getTargetData(),
                cmaHomeDir, target.getManagedClusterId(),
                context.getTargetContext().getClusterCommandExecutionId());
        expressionContext.setTargetVars(new TargetVarContext(target, ansibleDataDirPathProvider));
    }


    /**
     * Wraps the value in a single-entry immutable map.
     */
    public void setCurrentTimeVar(DefaultExpressionContext expressionContext) {
        expressionContext.setVariables(Collections.singletonMap(CURRENT_TIME_UID_VAR, toBase62(System.currentTimeMillis())));
    }

    /**
     * Builds the digits least significant first by inserting each at the front. Example: 125 gives
     * remainder 1 ('1') and quotient 2, then remainder 2 ('2') and quotient 0, so the result is
     * "21" (2*62+1). Zero or a negative input skips the loop and yields an empty string.
     */
    private static String toBase62(long number) {
        StringBuilder result = new StringBuilder();
        while (number > 0) {
            int remainder = (int) (number % BASE62_ALPHABET.length());
            result.insert(0, BASE62_ALPHABET.charAt(remainder));
            number /= BASE62_ALPHABET.length();
        }
        return result.toString();
    }
}
