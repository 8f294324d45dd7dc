/*
 * Builds expression contexts for the agent by wrapping the shared factory implementation. The
 * delegate fills the base context, the agent adds its own variable context, and then, for a
 * positive cluster command execution id, the master is asked over gRPC for the variables named in
 * the command's definition that are still absent or empty. Results from the master are cached per
 * execution id in a concurrent map, so each id is normally fetched once and later calls reuse the
 * list. Fetched contexts only fill names whose current value is null or zero-sized, so existing
 * non-empty values win. Transition-based creation is not supported here.
 */
package com.wellerix.migration.cma.agent.core.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterContext;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.core.ansible.AnsibleType;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionService;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionServiceFactory;
import com.wellerix.migration.cma.master.core.el.ExpressionContextFactoryImpl;
import com.google.common.collect.Iterables;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
public class ExpressionContextFactoryAgentImpl implements ExpressionContextFactory {
    private final Context context;
    private final ExpressionContextFactory delegate;
    private final VarDefinitionServiceFactory varDefinitionServiceFactory;

    private final VariableMasterClient variableMasterClient;
    private final ApplicationProperties applicationProperties;

    /**
     * Keyed by command execution id. Empty lists are cached too, so an execution with no
     * definition path or nothing missing is not re-evaluated on later calls. This class never
     * removes entries.
     */
    private final Map<Long, List<ExpressionVarContext<?>>> expressionVarContextsFromMaster;

    public ExpressionContextFactoryAgentImpl(
            Context context,
            ApplicationContext applicationContext,
            ApplicationProperties applicationProperties,
            VarDefinitionServiceFactory varDefinitionServiceFactory,
            VariableMasterClient variableMasterClient,
            KerberosConfigProvider kerberosConfigProvider) {
        expressionVarContextsFromMaster = new ConcurrentHashMap<>();
        this.context = context;
        this.varDefinitionServiceFactory = varDefinitionServiceFactory;
        this.variableMasterClient = variableMasterClient;
        this.applicationProperties = applicationProperties;
        // The delegate is built here rather than injected, and it gets this bean's context,
        // application context, properties and Kerberos provider.
        delegate =  new ExpressionContextFactoryImpl (context, applicationContext, applicationProperties, kerberosConfigProvider);
    }

    @Override
    @Transactional
    public ExpressionContext create() {
        ExpressionContext expressionContext = delegate.create();
        // The agent's own variables are set before the missing ones are asked from the master, which has none of them.
        AgentVarContext agentVarContext = new AgentVarContext(applicationProperties);
        // putIfAbsent keeps any value the delegate already placed under the same name.
        expressionContext.getContext().putIfAbsent(agentVarContext.getVarName(), agentVarContext);
        ClusterContext sourceContext = context.getSourceContext();
        Long commandExecutionId = sourceContext.getClusterCommandExecutionId();
        // Null or non-positive ids skip the master entirely; only the agent variables are added.
        if (commandExecutionId != null && commandExecutionId > 0) {
            // fetch variables from master using grpc and merge to context
            expressionVarContextsFromMaster
                    .computeIfAbsent(commandExecutionId, executionId -> {
                        // Validate var definition path
                        String varsDefinitionPath = sourceContext.getClusterCommandVarsDefinitionPath();
                        // Without a definition path nothing can be resolved, and the empty list
                        // returned here is cached for this execution id.
                        if (varsDefinitionPath == null) {
                            LOGGER.warn("Variable definition path is not set for command execution ID: {}", executionId);
                            return Collections.emptyList();
                        }

                        // Collect variable names that are missing from the expression context
                        Map<String, Integer> existingVarContextSizes = expressionContext.getContext().entrySet().stream()
                                .collect(Collectors.toMap(
                                        Map.Entry::getKey,
                                        e -> computeContextSize(e.getValue())));

                        // The enum name of the cluster type id is passed as the version when the
                        // variable definition is read.
                        String currentVersion = sourceContext.getManagedCluster().getClusterTypeId().name();
                        VarDefinitionService varDefinitionService = varDefinitionServiceFactory.create(AnsibleType.CLUSTER);

                        // A name counts as missing when it is absent or zero-sized. For example, a
                        // key mapped to an empty list has size 0 and is requested again, while a
                        // key mapped to a two-element list has size 2 and is not.
                        Set<String> varNames = VarDefinitionUtils.getVarNames(varDefinitionService.getVarDefinition(varsDefinitionPath, currentVersion)).stream()
                                .filter(name -> existingVarContextSizes.getOrDefault(name, 0) == 0)
                                .collect(Collectors.toSet());
                        if (varNames.isEmpty()) {
                            LOGGER.info("No new variable names to fetch for command execution ID: {}", executionId);
                            return Collections.emptyList();
                        }
                        // Fetch variables from the master
                        List<ExpressionVarContext<?>> varContexts = variableMasterClient.getExpressionVariableContexts(executionId, varNames);
                        // A null reply is treated as no variables. If the client throws,
                        // ConcurrentHashMap records no entry and the exception leaves create, so
                        // the next call tries the fetch again.
                        return Optional.ofNullable(varContexts).orElse(Collections.emptyList());
                    })
                    .forEach(expressionVarContext ->
                            expressionContext.getContext().compute(
                                    expressionVarContext.getVarName(),
                                    (k, existing) -> computeContextSize(existing) == 0
                                            ? expressionVarContext
                                            : existing
                            )

                    );
        }

        return expressionContext;
    }

    /**
     * Unsupported in the agent: this always throws NotImplementedException.
     */
    public ExpressionContext create(ManagedCluster source, TransitionTypes transitionTypeId, ManagedCluster target) {
        throw new NotImplementedException("not implemented in agent context");
    }

    @Override
    public ExpressionContext create(Cluster cluster) {
        // Cluster-based creation goes straight to the delegate, without the agent variables or the
        // master lookup.
        return delegate.create(cluster);
    }

    public ExpressionContext create(Transition transition) {
        throw new NotImplementedException ("not implemented in agent context");
    }

    /**
     * Measures how much a context value holds. Null gives 0, a local ExpressionVarContext gives 1,
     * iterables, maps and arrays give their element count, and any other object gives 1. For
     * example, a three-item list gives 3, while an empty map or empty array gives 0, which makes
     * that name eligible to be filled from the master.
     */
    protected static int computeContextSize (Object value) {
       if (value == null) {
            return 0; // Value with null or empty values considered as zero-sized
        } else if (value instanceof ExpressionVarContext<?> expressionVarContext && expressionVarContext.localVarContext()) {
            return 1;
        } else if (value instanceof Iterable<?> it) {
            return Iterables.size(it);
        } else if (value instanceof Map<?, ?> m) {
            return m.size();
        } else if (value.getClass().isArray()) {
            return Array.getLength(value);
        } else {
            return 1;
        }
    }
}
