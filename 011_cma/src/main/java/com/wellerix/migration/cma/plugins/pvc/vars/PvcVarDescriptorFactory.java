/*
 * Builds variable descriptors whose values are worked out only when the descriptor's supplier is
 * called, wrapped in a MemoizedSupplier. A value is handled in one of three ways. An expression is
 * evaluated by ExpressionEvaluatorService. A "::" custom mapping of exactly three parts is read
 * either from a transition user setting or from the source cluster's configuration through
 * PvcCmClient. Anything else is returned unchanged. Lookups need the source cluster and transition
 * id passed to create, which the lambda captures.
 */
package com.wellerix.migration.cma.plugins.pvc.vars;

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
import com.wellerix.migration.cma.plugins.pvc.sources.PvcCmClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class PvcVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final PvcCmClient pvcCmClient;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public PvcVarDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                   TransitionUserSettingProvider transitionUserSettingProvider,
                                   PvcCmClient pvcCmClient, ExpressionEvaluatorService expressionEvaluatorService) {
        super(pluginDetailsProvider);
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.pvcCmClient = pvcCmClient;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue,
                                SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        // getValue only builds the lambda, so no lookup runs here; serviceName moves to the last
        // argument of the create overload.
        return create(name, new MemoizedSupplier<>(
                getValue(name, value, defaultValue, sourceCluster, targetCluster, transitionId)), serviceName);
    }

    private Supplier<Object> getValue(String name, Object value, Object defaultValue,
                                      SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        // The expression check comes first, so a value that is both an expression and a custom
        // mapping is evaluated as an expression.
        return () -> {
            if (ExpressionUtils.isExpression(value)) {
                return expressionEvaluatorService.evaluate(value.toString());
            } else if (VarUtils.isCustomMapping(value)) {
                // For example "A::B::C" gives three parts, while "A::B" or "A::B::C::D" throws.
                // Because split drops trailing empty strings, "A::B::" gives two parts and also
                // throws.
                String[] parts = value.toString().split("::");
                if (parts.length != 3) {
                    throw new ApiException("Illegal extra-var definition for %s".formatted(name));
                }

                // The check ignores case. For a user setting, only parts[2] is used as the setting
                // key and parts[1] is ignored. Otherwise all three parts go to getConfigValue, and
                // a new REST server is built from the source server on each evaluation.
                boolean isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");
                return isUserSetting ?
                        transitionUserSettingProvider.getTransitionUserSettingValue(
                                transitionId, parts[2], defaultValue) :
                        pvcCmClient.getConfigValue(
                                BasicAuthRestServerFactory.create(sourceCluster.getSourceServer()),
                                sourceCluster.getClusterId(), parts[0], parts[1], parts[2], defaultValue);
            } else {
                // Plain values, null included, pass through as given.
                return value;
            }
        };
    }
}
