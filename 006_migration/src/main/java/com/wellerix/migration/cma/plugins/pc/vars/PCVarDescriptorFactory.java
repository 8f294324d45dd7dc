/*
 * Builds variable descriptors whose values are resolved lazily through a Supplier, so nothing is
 * evaluated or fetched until the value is requested. A raw value resolves in one of three ways. An
 * expression is evaluated by ExpressionEvaluatorService. A custom mapping of three '::'-separated
 * parts is read either as a target user setting or as a source cluster configuration value, with
 * defaultValue passed to both lookups. Any other value is returned unchanged.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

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
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;
import com.wellerix.migration.cma.plugins.pc.sources.PCCmClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class PCVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory, PluginService {
    private final TargetUserSettingProvider targetUserSettingProvider;
    private final PCCmClient pcCmClient;
    private final PCCpClient pcCpClient;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public PCVarDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                  TargetUserSettingProvider targetUserSettingProvider,
                                  PCCmClient pcCmClient, PCCpClient pcCpClient,
                                  ExpressionEvaluatorService expressionEvaluatorService) {
        super(pluginDetailsProvider);
        this.targetUserSettingProvider = targetUserSettingProvider;
        this.pcCmClient = pcCmClient;
        this.pcCpClient = pcCpClient;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue,
                                SourceCluster sourceCluster, TargetCluster targetCluster) {
        // Hands the name, the lazy value and serviceName to another create overload; note its
        // argument order differs from this method's.
        return create(name, getValue(name, value, defaultValue, sourceCluster, targetCluster), serviceName);
    }

    private Supplier<Object> getValue(String name, Object value, Object defaultValue,
                                      SourceCluster sourceCluster, TargetCluster targetCluster) {
        // The lambda captures all inputs and caches nothing, so each call to the supplier repeats
        // the evaluation or remote lookup.
        return () -> {
            if (ExpressionUtils.isExpression(value)) {
                return expressionEvaluatorService.evaluate(value.toString());
            } else if (VarUtils.isCustomMapping(value)) {
                // Example: 'USER_SETTING::x::key' gives three parts and reads user setting 'key';
                // 'A::B::C' is passed to the source config lookup as A, B, C.
                String[] parts = value.toString().split("::");
                // Any other count is rejected. 'a::b' has two parts, and so does 'a::b::', because
                // split drops trailing empty strings.
                if (parts.length != 3) {
                    throw new ApiException(String.format("Illegal extra-var definition for %s", name));
                }
                // The prefix match ignores case. For user settings only parts[2] is used as the
                // setting key, and parts[1] is ignored.
                boolean isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");

                return isUserSetting ?
                        targetUserSettingProvider.getTargetUserSettingValue(
                                targetCluster.getTargetServerId(),
                                targetCluster.getClusterId(),
                                parts[2],
                                defaultValue
                        ) :
                        pcCmClient.getConfigValue(
                                sourceCluster.getSourceServer(),
                                sourceCluster.getClusterId(),
                                parts[0], parts[1], parts[2],
                                defaultValue
                        );
            } else {
                // Plain values that are neither expressions nor custom mappings pass through as
                // given.
                return value;
            }
        };
    }
}
