/*
 * Builds variable descriptors for a service whose value is resolved on demand from one of three
 * sources. The sources are an expression handed to the evaluator service, a three-part custom
 * mapping read from transition user settings or the source cluster's configuration through the
 * Ambari client, or the raw value itself. The anonymous descriptor captures the factory's
 * collaborators and the create arguments, so resolving a value needs no further input.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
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
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class Am2CmVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {

    private final Am2CmAmbariClient am2CmAmbariClient;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public Am2CmVarDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                     Am2CmAmbariClient am2CmAmbariClient,
                                     TransitionUserSettingProvider transitionUserSettingProvider,
                                     ExpressionEvaluatorService expressionEvaluatorService) {
        super(pluginDetailsProvider);
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object default_value,
                                SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        // Anonymous descriptor capturing every create argument; name and service name are returned
        // as given, including null.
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
                // Each getValue call wraps a new MemoizedSupplier around the resolving lambda, so
                // no instance is shared between calls. Branch order matters: a value that counts
                // as an expression is evaluated even if it also looks like a custom mapping.
                return new MemoizedSupplier<>(() -> {
                    if (ExpressionUtils.isExpression(value)) {
                        return expressionEvaluatorService.evaluate(value.toString());
                    } else if (VarUtils.isCustomMapping(value)) {
                        String[] mapping = value.toString().split("::");
                        // String.split drops trailing empty parts, so "a::b::c" gives three parts
                        // but "a::b::" gives two and is rejected, as are "a::b" and a four-part
                        // value.
                        if (mapping.length != 3) {
                            throw new ApiException("Illegal extra-var definition for %s".formatted(name));
                        }

                        // The prefix test ignores case, so "user_setting::x::key" reads setting
                        // key for the transition and ignores the middle part. Any other prefix
                        // sends all three parts, plus the source cluster's server and id, to the
                        // Ambari config lookup. default_value is passed along in both cases.
                        boolean isUserSetting = mapping[0].equalsIgnoreCase("USER_SETTING");
                        return isUserSetting
                                ? transitionUserSettingProvider.getTransitionUserSettingValue(transitionId,
                                mapping[2], default_value)
                                : am2CmAmbariClient.getConfigValue(sourceCluster.getSourceServer(), sourceCluster.getClusterId(),
                                        mapping[0], mapping[1], mapping[2], default_value);
                    } else {
                        // Neither expression nor mapping: the raw value, possibly null, is
                        // returned unchanged.
                        return value;
                    }
                });
            }
        };
    }
}
