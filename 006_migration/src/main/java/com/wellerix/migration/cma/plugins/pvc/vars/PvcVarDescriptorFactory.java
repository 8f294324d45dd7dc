/*
 * Builds variable descriptors whose values are resolved lazily. create wraps the raw source value
 * in a Supplier and hands it, with the name and service name, to another create overload. When the
 * supplier runs, an expression is evaluated. A three-part custom mapping is looked up either in
 * the target user settings or in the source cluster's configuration through the CM client. Any
 * other value is returned unchanged.
 */
package com.wellerix.migration.cma.plugins.pvc.vars;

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
import com.wellerix.migration.cma.plugins.pvc.sources.PvcCmClient;

import java.util.function.Supplier;

import org.springframework.stereotype.Service;

/**
 * {@link VarDescriptorFactory} for PVC variable mappings.
 */
@Service
public class PvcVarDescriptorFactory extends BasePluginService implements VarDescriptorFactory,
    PluginService {

  private final TargetUserSettingProvider targetUserSettingProvider;
  private final PvcCmClient pvcCmClient;
  private final ExpressionEvaluatorService expressionEvaluatorService;

  /**
   * Constructor for {@link PvcVarDescriptorFactory}.
   *
   * @param pluginDetailsProvider        the plugin details provider
   * @param targetUserSettingProvider    the target user setting provider
   * @param pvcCmClient                  the PVC CM client
   * @param expressionEvaluatorService   the expression evaluator service
   */
  public PvcVarDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
      TargetUserSettingProvider targetUserSettingProvider,
      PvcCmClient pvcCmClient,
      ExpressionEvaluatorService expressionEvaluatorService) {

    super(pluginDetailsProvider);

    this.targetUserSettingProvider = targetUserSettingProvider;
    this.pvcCmClient = pvcCmClient;
    this.expressionEvaluatorService = expressionEvaluatorService;
  }

  @Override
  public VarDescriptor create(String serviceName, String name, Object sourceValue,
      Object defaultValue,  SourceCluster sourceCluster, TargetCluster targetCluster) {

    return create(name, getValue(name, sourceValue, defaultValue, sourceCluster, targetCluster),
        serviceName);
  }

  private Supplier<Object> getValue(String name, Object value, Object defaultValue,
      SourceCluster sourceCluster, TargetCluster targetCluster) {

    // Nothing is resolved until the supplier is called, so lookups and the illegal-definition
    // error happen then, not inside create.
    return () -> {
      // Expressions are checked first, so a value that is both an expression and a custom mapping
      // is evaluated as an expression.
      if (ExpressionUtils.isExpression(value)) {
        return expressionEvaluatorService.evaluate(value.toString());
      }

      if (VarUtils.isCustomMapping(value)) {
        // A mapping like "A::B::C" gives three parts. String.split drops trailing empty strings,
        // so "A::B::" gives two parts and is rejected below.
        String[] parts = value.toString().split("::");

        if (parts.length != 3) {
          throw new ApiException(String.format("Illegal extra-var definition for %s", name));
        }

        // The first part is compared case-insensitively, and any value other than USER_SETTING is
        // treated as a config lookup.
        boolean isUserSetting = parts[0].equalsIgnoreCase("USER_SETTING");

        // A user setting uses only the third part as its key, read for the target cluster.
        // Otherwise all three parts go to the CM client with the source cluster's server and id.
        // Both paths receive defaultValue.
        return isUserSetting
            ? targetUserSettingProvider.getTargetUserSettingValue(
                targetCluster.getTargetServerId(),
                targetCluster.getClusterId(), parts[2], defaultValue)
            : pvcCmClient.getConfigValue(sourceCluster.getSourceServer(), sourceCluster.getClusterId(),
                parts[0], parts[1], parts[2], defaultValue);
      }

      return value;
    };
  }
}
