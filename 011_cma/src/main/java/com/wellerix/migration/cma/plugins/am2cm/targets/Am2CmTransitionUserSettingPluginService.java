/*
 * Turns a transition's setting definitions into TransitionUserSetting values for a CDP_PVC_BASE
 * target. It builds one expression context from the source, the target and the current transition
 * type. It keeps a definition only if its enabled check and its optional when expression pass,
 * then takes the value from the app name and version, from an evaluated expression or from the
 * literal setting. Each result records the transition id, source version, target type and a
 * display name, and the results are gathered into a set.
 */
package com.wellerix.migration.cma.plugins.am2cm.targets;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.info.InfoService;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingPluginService;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class Am2CmTransitionUserSettingPluginService extends BasePluginService
    implements TransitionUserSettingPluginService, PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmTransitionUserSettingPluginService.class);

  /**
   * Written as targetClusterType on every setting this service produces, whatever the input.
   */
  public static final String TARGET_CLUSTER_TYPE = "CDP_PVC_BASE";

  /**
   * The configured value for this key is ignored and replaced by the app short name and version.
   */
  private static final String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
  private final Context context;
  private final InfoService infoService;
  private final ExpressionEvaluatorService expressionEvaluatorService;
  private final ExpressionContextFactory expressionContextFactory;

  public Am2CmTransitionUserSettingPluginService(PluginDetailsProvider pluginDetailsProvider,
                                                 Context context,
                                                 InfoService infoService,
                                                 ExpressionEvaluatorService expressionEvaluatorService,
                                                 ExpressionContextFactory expressionContextFactory) {
    super(pluginDetailsProvider);
    this.context = context;
    this.infoService = infoService;
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.expressionContextFactory = expressionContextFactory;
  }

  @Override
  public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs,
                                                   Source source, Target target) {
    // The transition type, expression context, transition and source version are read once, before
    // the stream, so every definition is judged against the same state.
    TransitionTypes transitionTypeId = context.getTransitionContext().getTransitionTypeId();
    ExpressionContext expressionContext = expressionContextFactory.create(source, transitionTypeId, target);
    Transition transition = context.getTransitionContext().getTransition();
    // The source cluster's version string is what gets recorded as the source cluster type.
    String sourceClusterType = source.getSourceCluster().getSourceVersion();
    // An enabledExpr of "true", in any case, skips the evaluator; otherwise only an actual
    // Boolean.TRUE passes, so a null result or the string "true" drops the definition. A blank
    // enabledExpr is still sent to the evaluator, while a blank whenExpr passes without
    // evaluation.
    return userSettingDefs.stream()
        .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
            || Objects.equals(Boolean.TRUE,
            expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
        .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
            || Objects.equals(Boolean.TRUE,
            expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
        .map(userSettingDef -> {
          String value;
          // With short name "app" and version "1.0", this yields "app-1.0".
          if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
            value = "%s-%s".formatted(infoService.getAppShortName(), infoService.getAppVersion());
          } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
            Object expressionValue = expressionEvaluatorService
                .evaluate(userSettingDef.getSettingValue(), expressionContext);
            // An expression that evaluates to null leaves the value null rather than the text
            // "null".
            value = expressionValue == null ? null : expressionValue.toString();
          } else {
            value = userSettingDef.getSettingValue();
          }
          // Settings without a service are shown under "Cluster"; a service name such as
          // HIVE_ON_TEZ becomes "HiveOnTez".
          String serviceDisplayName = "Cluster";
          if (!StringUtils.isBlank(userSettingDef.getServiceName())) {
            serviceDisplayName = CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
          }
          // With no transition in the context yet, the setting has no transition id. The stream
          // collects into a set, so order is lost, and settings that TransitionUserSetting's
          // equals treats as equal merge into one.
          return TransitionUserSetting.builder()
              .transitionId(transition != null ? transition.getId() : null)
              .settingKey(userSettingDef.getSettingKey())
              .settingValue(value)
              .transitionTypeId(transitionTypeId)
              .sourceClusterType(sourceClusterType)
              .targetClusterType(TARGET_CLUSTER_TYPE)
              .transitionUserSettingDef(userSettingDef)
              .serviceDisplayName(serviceDisplayName)
              .build();
        })
        .collect(Collectors.toSet());
  }

}
