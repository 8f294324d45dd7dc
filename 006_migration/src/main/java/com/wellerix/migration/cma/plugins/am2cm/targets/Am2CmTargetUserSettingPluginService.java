/*
 * Turns user-setting definitions into concrete settings for one source and target cluster pair.
 * One expression context is built from the source cluster, the transition type and the target
 * cluster, and each definition's enabled, when and value expressions are evaluated against it. A
 * definition must pass two filters before its value is resolved. Each surviving definition is then
 * stamped with the target server, cluster, transition type, source version and a fixed target
 * cluster type. The result is a Set, so the order of the input list is not kept.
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

@Service
public class Am2CmTargetUserSettingPluginService extends BasePluginService implements
        TargetUserSettingPluginService, PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(Am2CmTargetUserSettingPluginService.class);

    /**
     * Written as the targetClusterType of every produced setting, whatever the actual target is.
     */
    public static final String TARGET_CLUSTER_TYPE = "CDP_PVC_BASE";
    /**
     * Setting key whose value is always replaced by the running application's short name and
     * version instead of the definition's value.
     */
    private static final String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
    private final InfoService infoService;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;


    public Am2CmTargetUserSettingPluginService(final PluginDetailsProvider pluginDetailsProvider,
                                               final InfoService infoService,
                                               final ExpressionEvaluatorService expressionEvaluatorService,
                                               final ExpressionContextFactory expressionContextFactory) {
        super(pluginDetailsProvider);
        this.infoService = infoService;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
    }

    @Override
    public Set<TargetUserSetting> toUserSettings(final List<UserSettingDef> userSettingDefs, final SourceCluster sourceCluster,
                                                 final TargetCluster targetCluster) {
        final TransitionTypes transitionTypeId = targetCluster.getTargetServer().getTransitionTypeId();
        // Built once per call and shared by all evaluations below, so every expression sees the
        // same cluster data.
        final ExpressionContext expressionContext = expressionContextFactory.create(sourceCluster, transitionTypeId, targetCluster);
        final String sourceClusterType = sourceCluster.getSourceVersion();
        // First filter: a literal "true" in any case enables the definition without evaluation;
        // otherwise the expression must evaluate to exactly Boolean.TRUE, so a null, false or
        // non-Boolean result drops it. Second filter: a blank when expression means unconditional;
        // otherwise it must also yield Boolean.TRUE.
        return userSettingDefs.stream()
                .filter(userSettingDef ->
                        StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext))
                )
                .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                        Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
                .map(userSettingDef -> {
                    final String value;
                    // The originating-source key takes precedence over any value in the
                    // definition; for example, a short name X and version Y give "X-Y".
                    if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
                        value = String.format("%s-%s", infoService.getAppShortName(), infoService.getAppVersion());
                    } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                        // Only strings recognised by ExpressionUtils are evaluated; a null result
                        // becomes a null setting value rather than the string "null".
                        final Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
                        value = expressionValue == null ? null : expressionValue.toString();
                    } else {
                        value = userSettingDef.getSettingValue();
                    }
                    // Settings without a service name are shown under "Cluster". Otherwise the
                    // underscore-separated name becomes upper camel case, so HIVE_METASTORE gives
                    // HiveMetastore.
                    String serviceDisplayName = "Cluster";
                    if (!StringUtils.isBlank(userSettingDef.getServiceName())) {
                        serviceDisplayName = CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
                    }
                    return TargetUserSetting.builder()
                            .targetServerId(targetCluster.getTargetServerId())
                            .clusterId(targetCluster.getClusterId())
                            .settingKey(userSettingDef.getSettingKey())
                            .settingValue(value)
                            .transitionTypeId(transitionTypeId)
                            .sourceClusterType(sourceClusterType)
                            .targetClusterType(TARGET_CLUSTER_TYPE)
                            .userSettingDef(userSettingDef)
                            .serviceDisplayName(serviceDisplayName)
                            .build();
                }).collect(Collectors.toSet());
    }

}
