/*
 * Turns transition user setting definitions into concrete TransitionUserSetting values for the
 * current transition, reading the transition type and transition from the shared Context. A
 * definition is kept only if its enabled expression is the literal true or evaluates to
 * Boolean.TRUE, and its when expression is blank or evaluates to Boolean.TRUE. Each kept
 * definition then gets a fixed value, an evaluated expression value, or, for one special key, the
 * application name and version. All expressions run against a single ExpressionContext built from
 * source, target and transition type.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.master.commons.info.InfoService;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;

/**
 * Default user setting plugin service.
 */
public class DefaultTransitionUserSettingPluginService implements TransitionUserSettingPluginService {

    /**
     * Setting key whose value is always replaced by the application short name and version,
     * ignoring the definition's own value.
     */
    private static final String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";

    private final Context context;

    private final InfoService infoService;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;

    public DefaultTransitionUserSettingPluginService(Context context,
                                                     ExpressionEvaluatorService expressionEvaluatorService,
                                                     ExpressionContextFactory expressionContextFactory,
                                                     InfoService infoService) {
        this.context = context;
        this.infoService = infoService;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
    }

    @Override
    public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> transitionUserSettingDefs,
                                                     ManagedCluster source,
                                                     ManagedCluster target) {
        // Read once per call; the same type feeds the expression context and is stamped on every
        // resulting setting.
        TransitionTypes transitionTypeId = context.getTransitionContext().getTransitionTypeId();
        // Built once and shared by every definition's enabled, when and value expressions.
        ExpressionContext expressionContext = expressionContextFactory.create(source, transitionTypeId, target);

        // May be null, in which case every setting gets a null transitionId.
        Transition transition = context.getTransitionContext().getTransition();

        // Enabled check first: a literal true in any case passes without evaluation, and anything
        // else passes only if evaluation yields Boolean.TRUE, so a null or a string result drops
        // the definition. The when check follows. Results are collected into a Set, so settings
        // that are equal under TransitionUserSetting's equals are merged.
        return transitionUserSettingDefs
            .stream()
            // service-disabled
            .filter(userSettingDef ->
                StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(
                    userSettingDef.getEnabledExpr(), expressionContext)))
            // service-skip-on True
            .filter(userSettingDef ->
                StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(
                    userSettingDef.getWhenExpr(), expressionContext)))
            // for each enabled service, store the values for the settings
            .map(userSettingDef -> {

                String value = evaluateTransitionValue(userSettingDef, expressionContext);

                // A blank service name maps to Cluster; otherwise underscores split words into
                // upper camel case, e.g. hive_metastore or HIVE_METASTORE becomes HiveMetastore.
                String serviceDisplayName =
                        StringUtils.isBlank(userSettingDef.getServiceName()) ? "Cluster" :
                        CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, new char[]{'_'});

                return TransitionUserSetting.builder()
                    .transitionId(transition != null ? transition.getId() : null)
                    .settingKey(userSettingDef.getSettingKey())
                    .settingValue(value)
                    .transitionTypeId(transitionTypeId)
                    .sourceClusterType(
                        userSettingDef.getSourceClusterType())
                    .targetClusterType(
                        userSettingDef.getTargetClusterType())
                    .transitionUserSettingDef(userSettingDef)
                    .serviceDisplayName(serviceDisplayName)
                    .build();
            })
            .collect(Collectors.toSet());
    }

    /**
     * Picks the value in priority order. The originating-source key wins, giving name-version such
     * as abc-1.0 for short name abc and version 1.0. Otherwise a value that ExpressionUtils
     * recognises as an expression is evaluated, and any other value is copied as is.
     */
    private String evaluateTransitionValue(TransitionUserSettingDef userSettingDef, ExpressionContext expressionContext) {
        String value;
        if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
                value = "%s-%s".formatted(
                        infoService.getAppShortName(),
                        infoService.getAppVersion()
                );
            } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
                // A null evaluation result stays null rather than becoming the text null.
                value = expressionValue == null ? null : expressionValue.toString();
            } else {
                value = userSettingDef.getSettingValue();
            }
        return value;
    }
}
