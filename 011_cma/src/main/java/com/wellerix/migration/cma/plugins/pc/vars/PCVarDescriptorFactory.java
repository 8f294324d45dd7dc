/*
 * Builds variable descriptors whose values are resolved lazily from one of three sources. create
 * wraps the supplier from getValue in a MemoizedSupplier and passes it, with the name and service
 * name, to the three-argument create overload, so no lookup happens until that supplier is
 * invoked. At that point the raw value is checked in order: an expression goes to the expression
 * service, a three-part custom mapping is read from the transition's user settings or from the
 * source cluster's configuration through the CM client, and anything else is returned unchanged.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.VarUtils;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class PCVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {

    /**
     * These collaborators are used only inside the supplier, so a failing lookup shows up when the
     * value is read, not when the descriptor is created.
     */
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final PCCmClient pcCmClient;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public PCVarDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                  TransitionUserSettingProvider transitionUserSettingProvider,
                                  PCCmClient pcCmClient,
                                  ExpressionEvaluatorService expressionEvaluatorService) {
        super(pluginDetailsProvider);

        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.pcCmClient = pcCmClient;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String serviceName,
                                String name,
                                Object value,
                                Object defaultValue,
                                SourceCluster sourceCluster,
                                TargetCluster targetCluster,
                                Long transitionId) {
        return create(name,
                new MemoizedSupplier(getValue(name, value, defaultValue, sourceCluster, targetCluster, transitionId)),
                serviceName);
    }

    private Supplier<Object> getValue(String name,
                                      Object value,
                                      Object defaultValue,
                                      SourceCluster sourceCluster,
                                      TargetCluster targetCluster,
                                      Long transitionId) {
        return () -> {

            // Expressions are tested first, so a value that is both an expression and a custom
            // mapping is evaluated as an expression.
            if (ExpressionUtils.isExpression(value)) {
                return expressionEvaluatorService.evaluate(value.toString());
            }

            if (VarUtils.isCustomMapping(value)) {
                // Expecting a three-part string like this: "dfs-client::dfs.client.socket-timeout::600"
                String[] parts = value.toString().split("::");
                // String.split drops trailing empty parts, so "a::b::" yields two parts and is
                // rejected just like "a::b"; four parts are rejected too.
                if (parts.length != 3) {
                    throw new ApiException("Illegal extra-var definition for %s".formatted(name));
                }

                // Case is ignored, so "user_setting::x::timeout" reads user setting timeout for
                // this transition, and the middle part goes unused. Otherwise
                // "dfs-client::dfs.client.socket-timeout::600" passes all three parts to the CM
                // client for the source cluster.
                var isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");
                return isUserSetting ? transitionUserSettingProvider.getTransitionUserSettingValue(transitionId, parts[2], defaultValue)
                        : pcCmClient.getConfigValue(BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()),
                        sourceCluster.getClusterId(),
                        parts[0],
                        parts[1],
                        parts[2],
                        defaultValue);

            }

            // defaultValue is used only by the two mapping lookups; a plain value is returned
            // exactly as given.
            return value;
        };
    }
}
