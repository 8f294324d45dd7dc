/*
 * Turns user setting definitions into TransitionUserSetting records for a PVC target.
 * toUserSettings builds a single expression context from the source, the current transition type
 * and the target. It keeps definitions that are enabled and whose when-condition holds, resolves
 * each value, and tags the result with the transition and the cluster types. The transition type
 * and transition are read from the shared Context at call time.
 */
package com.wellerix.migration.cma.plugins.pvc.targets;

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
import org.springframework.stereotype.Service;

@Service
public class PvcTransitionUserSettingPluginService extends BasePluginService implements TransitionUserSettingPluginService, PluginService {

    /**
     * Written as targetClusterType on every setting this service produces.
     */
    public static final String TARGET_CLUSTER_TYPE = "CDP_PVC";
    private final Context context;
    private final InfoService infoService;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;

    public PvcTransitionUserSettingPluginService(PluginDetailsProvider pluginDetailsProvider,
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
    public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs, Source source, Target target) {
        // The value recorded as sourceClusterType is the source cluster's source version.
        String sourceClusterType = source.getSourceCluster().getSourceVersion();
        TransitionTypes transitionTypeId = context.getTransitionContext().getTransitionTypeId();
        Transition transition = context.getTransitionContext().getTransition();
        // This one context is shared by the enabled, when and value expressions of every
        // definition.
        ExpressionContext expressionContext = expressionContextFactory.create(source, transitionTypeId, target);

        // A literal "true" enabled expression, in any case, skips evaluation. Otherwise a
        // definition survives only when the evaluator returns Boolean.TRUE, so a string "true" or
        // a null result drops it. A blank when expression means the definition always applies.
        return userSettingDefs.stream()
            .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext))
            )
            .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr())
                || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext))
            )
            .map(userSettingDef -> {
                String value;
                // The originating-source key ignores its defined value and is set to the app short
                // name and version joined by a hyphen, for example "app-3.0".
                if(userSettingDef.getSettingKey().equals(PvcTargetUserSettingKeys.TARGET_CLUSTER_ORIGINATING_SOURCE)) {
                    value = "%s-%s".formatted(this.infoService.getAppShortName(), this.infoService.getAppVersion());
                } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                    // A null evaluation result stays null, and any other result is stored through
                    // toString.
                    Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
                    value = (expressionValue == null ? null : expressionValue.toString());
                } else {
                    // Non-expression values are stored exactly as defined.
                    value = userSettingDef.getSettingValue();
                }

                // A blank service name gives "Cluster". Otherwise the name is split on underscores
                // and camel-cased with a leading capital, so "HIVE_ON_TEZ" becomes "HiveOnTez".
                String serviceDisplayName = StringUtils.isBlank(userSettingDef.getServiceName()) ? "Cluster"
                    : CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, new char[]{'_'});

                // transitionId is null when no transition exists yet. The results are collected
                // into a Set, so equal settings collapse into one by TransitionUserSetting
                // equality.
                return TransitionUserSetting.builder()
                    .transitionId(transition != null? transition.getId() : null)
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
