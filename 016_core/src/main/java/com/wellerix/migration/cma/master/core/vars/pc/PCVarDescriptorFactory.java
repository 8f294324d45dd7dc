/*
 * Builds variable descriptors for the PC plugin whose values are resolved lazily. create wraps a
 * value-resolving supplier in a MemoizedSupplier and hands it to the name-and-supplier create
 * overload. When the supplier runs, an expression is evaluated and a custom mapping is looked up,
 * either as a transition user setting or as a config value from the source cluster's server. Any
 * other value is passed through.
 */
package com.wellerix.migration.cma.master.core.vars.pc;

import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cm.PCCmClient;
import com.wellerix.migration.cma.master.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@PcPluginService
@Service
public class PCVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {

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
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        // Mind the argument order: the delegate takes the name first and serviceName last.
        return create(name, new MemoizedSupplier<>(getValue(name, value, defaultValue, sourceCluster, targetCluster, transitionId)), serviceName);
    }

    /**
     * Nothing is resolved when the supplier is built. Every lookup happens only when it is called,
     * using the arguments captured here.
     */
    private Supplier<Object> getValue(String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        return () -> {
            // The expression check comes first, so a value that also looks like a custom mapping
            // is evaluated as an expression.
            if (ExpressionUtils.isExpression(value)) {
                return expressionEvaluatorService.evaluate(value.toString());
            }

            if (VarUtils.isCustomMapping(value)) {
                // expected form: <service or USER_SETTING>::<role>::<key>
                var parts = value.toString().split("::");
                // String.split drops trailing empty parts, so hdfs::NAMENODE:: yields two parts
                // and is rejected like hdfs::NAMENODE. An input of a::b::c::d yields four parts
                // and is also rejected.
                if (parts.length != 3) {
                    throw new ApiException("Illegal extra-var definition for %s".formatted(name));
                }

                // Compared case-insensitively, so user_setting also selects the user-setting path.
                boolean isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");

                // A user setting is looked up by the transition ID and the key part alone,
                // ignoring the role part. Otherwise service, role and key are read from the source
                // cluster's server. Both lookups receive the default value.
                return isUserSetting
                        ? transitionUserSettingProvider.getUserSettingValue(transitionId, parts[2], defaultValue)
                        : pcCmClient.getConfigValue(BasicAuthRestServerFactory.create(sourceCluster.getServer()), sourceCluster.getClusterId(), parts[0], parts[1], parts[2], defaultValue);
            }

            // Values that are neither expressions nor custom mappings are returned as given.
            return value;
        };
    }
}
