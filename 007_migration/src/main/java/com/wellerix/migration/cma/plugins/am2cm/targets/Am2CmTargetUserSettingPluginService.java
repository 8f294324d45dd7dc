/*
 * Turns a list of user setting definitions into target user settings for one pair of source and
 * target clusters. A single expression context, built from both clusters and the target server's
 * transition type, is shared by every expression evaluated in the call. Definitions are first
 * filtered by their enabled and when expressions. Each remaining definition then gets a value, a
 * display name, the cluster identifiers and both cluster types. The results are collected into a
 * set.
 */
package com.wellerix.migration.cma.plugins.am2cm.targets;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.info.InfoService;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingPluginService;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Am2CmTargetUserSettingPluginService class builds the target user settings from their definitions.
 */
@Service
public class Am2CmTargetUserSettingPluginService extends BasePluginService implements
    TargetUserSettingPluginService, PluginService {
  /**
   * Default logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmTargetUserSettingPluginService.class);
  /**
   * Fixed target cluster type stamped on every setting produced here.
   */
  public static final String TARGET_CLUSTER_TYPE = "CDP_PVC_BASE";
  /**
   * Setting key whose value is always replaced by the application name and version instead of
   * being taken from its definition.
   */
  private static final String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
  private final InfoService infoService;
  private final ExpressionEvaluatorService expressionEvaluatorService;
  private final ExpressionContextFactory expressionContextFactory;

  public Am2CmTargetUserSettingPluginService(
      final PluginDetailsProvider pluginDetailsProvider,
      final InfoService infoService,
      final ExpressionEvaluatorService expressionEvaluatorService,
      final ExpressionContextFactory expressionContextFactory) {
    super(pluginDetailsProvider);
    this.infoService = infoService;
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.expressionContextFactory = expressionContextFactory;
  }

  /**
   * Transform to TargetUserSetting set, keeping only the definitions whose enabled expression
   * is true and whose when expression is blank or true.
   *
   * @param userSettingDefs setting definitions
   * @param sourceCluster   given source cluster
   * @param targetCluster   given target cluster
   * @return set of TargetUserSetting
   */
  @Override
  public Set<TargetUserSetting> toUserSettings(
      final List<UserSettingDef> userSettingDefs,
      final SourceCluster sourceCluster,
      final TargetCluster targetCluster) {
    final TransitionTypes transitionTypeId = targetCluster.getTargetServer().getTransitionTypeId();
    // Built once per call and reused for all definitions, so every expression sees the same
    // clusters and transition type.
    final ExpressionContext expressionContext = expressionContextFactory.create(sourceCluster, transitionTypeId, targetCluster);
    // The source version is what gets recorded as the source cluster type of each setting.
    final String sourceClusterType = sourceCluster.getSourceVersion();

    // An enabled expression of "true" in any letter case passes without evaluation. Any other
    // enabled expression must evaluate to Boolean.TRUE, so a null or non-boolean result drops the
    // definition. A blank when expression passes, and otherwise it must also evaluate to
    // Boolean.TRUE.
    return userSettingDefs.stream()
        .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
            || Objects.equals(Boolean.TRUE,
                expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(),
                    expressionContext)))
        .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
            || Objects.equals(Boolean.TRUE,
                expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(),
                    expressionContext)))
        .map(userSettingDef -> {
          final String value;
          // The originating-source key ignores the stored value. With a short name of abc and a
          // version of 2.1, the value becomes abc-2.1.
          if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
            value = String.format("%s-%s", infoService.getAppShortName(), infoService.getAppVersion());
          } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
            // A null expression result leaves the setting value null rather than turning it into
            // the text "null".
            final Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
            value = expressionValue == null ? null : expressionValue.toString();
          } else {
            // Values that are not expressions are copied as written.
            value = userSettingDef.getSettingValue();
          }
          // Settings without a service name are shown under Cluster.
          String serviceDisplayName = "Cluster";
          if (!StringUtils.isBlank(userSettingDef.getServiceName())) {
            // The service name is split on underscores and camel-cased with a capital first
            // letter, so hive_on_tez becomes HiveOnTez.
            serviceDisplayName = CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
          }

          // Each setting also keeps its definition and the target server and cluster ids, which
          // tie it back to where it applies.
          return TargetUserSetting.builder()
              .targetServerId(targetCluster.getTargetServerId())
              .clusterId(targetCluster.getClusterId())
              .settingKey(userSettingDef.getSettingKey())
              .settingValue(value)
              .sourceClusterType(sourceClusterType)
              .targetClusterType(TARGET_CLUSTER_TYPE)
              .userSettingDef(userSettingDef)
              .serviceDisplayName(serviceDisplayName)
              .build();
        }).collect(Collectors.toSet());
  }
}
