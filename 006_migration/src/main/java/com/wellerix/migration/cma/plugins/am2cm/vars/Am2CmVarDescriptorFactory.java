/*
 * Builds variable descriptors whose values are resolved only when their supplier is called. A
 * value is handled in one of three ways. An expression is evaluated by ExpressionEvaluatorService.
 * A three-part custom mapping is read from target user settings or from the source cluster's
 * Ambari configuration. Anything else is returned unchanged. The factory holds the shared clients,
 * and each descriptor captures the create() arguments in an anonymous class.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarUtils;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class Am2CmVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {

    private final AmbariClient ambariClient;
    private final TargetUserSettingProvider targetUserSettingProvider;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public Am2CmVarDescriptorFactory(
            PluginDetailsProvider pluginDetailsProvider,
            AmbariClient ambariClient,
            TargetUserSettingProvider targetUserSettingProvider,
            ExpressionEvaluatorService expressionEvaluatorService
    ) {
        super(pluginDetailsProvider);
        this.ambariClient = ambariClient;
        this.targetUserSettingProvider = targetUserSettingProvider;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(
            String serviceName,
            String name,
            Object value,
            Object defaultValue,
            SourceCluster sourceCluster,
            TargetCluster targetCluster) {
        // Each call returns a new descriptor. sourceCluster and targetCluster are dereferenced
        // only inside the supplier, and only for custom mappings.
        return new VarDescriptor() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getServiceName() {
                return serviceName;
            }

            @Override
            public Supplier<Object> getValue() {
                // Resolution runs on every get(), not when create() runs, so lookups and their
                // failures happen at read time.
                return () -> {
                    // The expression check comes first, so a value that is both an expression and
                    // a mapping is evaluated as an expression.
                    if (ExpressionUtils.isExpression(value)) {
                        return expressionEvaluatorService.evaluate(value.toString());
                    } else if (VarUtils.isCustomMapping(value)) {
                        // A mapping like "A::B::C" splits into three parts; any other count is
                        // rejected. String.split drops trailing empty strings, so "A::B::" yields
                        // two parts and throws.
                        String[] parts = value.toString().split("::");
                        if (parts.length != 3) {
                            throw new ApiException(String.format("Illegal extra-var definition for %s", name));
                        }
                        // A first part of USER_SETTING, in any letter case, reads parts[2] as a
                        // target user-setting key and ignores parts[1]. Otherwise all three parts
                        // go to the Ambari config lookup. In both cases defaultValue is passed
                        // through.
                        boolean isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");
                        return isUserSetting ? targetUserSettingProvider.getTargetUserSettingValue(
                                targetCluster.getTargetServerId(), targetCluster.getClusterId(), parts[2], defaultValue)
                                : ambariClient.getConfigValue(sourceCluster.getSourceServer(), sourceCluster.getClusterId(), parts[0], parts[1], parts[2], defaultValue);
                    }
                    return value;
                };
            }
        };
    }
}
