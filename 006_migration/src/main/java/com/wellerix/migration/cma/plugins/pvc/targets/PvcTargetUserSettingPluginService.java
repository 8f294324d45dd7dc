package com.wellerix.migration.cma.plugins.pvc.targets;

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
import org.springframework.stereotype.Service;

/**
 * Turns user-setting definitions into settings for a PVC target cluster. It drops disabled or
 * inapplicable definitions and evaluates expression values against a single shared context.
 */
@Service
public class PvcTargetUserSettingPluginService extends BasePluginService implements TargetUserSettingPluginService, PluginService {

    /**
     * Recorded as the target cluster type on every setting this service produces.
     */
    public static final String TARGET_CLUSTER_TYPE = "CDP_PVC";


    private final InfoService infoService;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;

    public PvcTargetUserSettingPluginService(PluginDetailsProvider pluginDetailsProvider,
                                             InfoService infoService,
                                             ExpressionEvaluatorService expressionEvaluatorService,
                                             ExpressionContextFactory expressionContextFactory) {
        super(pluginDetailsProvider);
        this.infoService = infoService;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
    }

    @Override
    public Set<TargetUserSetting> toUserSettings(List<UserSettingDef> userSettingDefs, SourceCluster sourceCluster, TargetCluster targetCluster) {
        // The source version is recorded as the source cluster type on every produced setting.
        String sourceClusterType = sourceCluster.getSourceVersion();
        TransitionTypes transitionTypeId = targetCluster.getTargetServer().getTransitionTypeId();
        // Create the ExpressionContext which will be used to evaluate the expressions in the user settings
        ExpressionContext expressionContext = expressionContextFactory.create(sourceCluster, transitionTypeId, targetCluster);

        return userSettingDefs.stream()
                .filter(userSettingDef -> {
                    // A literal "true" in any case skips evaluation. Otherwise the result must
                    // equal Boolean.TRUE exactly, so a null or non-boolean result disables the
                    // setting.
                    return StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr())
                            || Objects.equals(Boolean.TRUE,
                            expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext));
                })
                .filter(userSettingDef -> {
                    // Unlike the enabled check, a blank when-expression means the setting always
                    // applies.
                    return StringUtils.isBlank(userSettingDef.getWhenExpr())
                            || Objects.equals(Boolean.TRUE,
                            expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext));
                })
                .map(userSettingDef -> {
                    String value;
                    // The setting key must be non-null because equals is called on it. The
                    // originating source is always the app short name and version joined by a
                    // dash, for example X and 1.2 give.
                    if (userSettingDef.getSettingKey().equals(PvcTargetUserSettingKeys.TARGET_CLUSTER_ORIGINATING_SOURCE)) {
                        value = String.format("%s-%s", infoService.getAppShortName(), infoService.getAppVersion());
                    } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                        Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
                        // A null evaluation result stays null rather than becoming the string
                        // "null".
                        value = expressionValue == null ? null : expressionValue.toString();
                    } else {
                        // Values that are not expressions are used verbatim.
                        value = userSettingDef.getSettingValue();
                    }
                    // Convert the underscore-separated service name to capitalized CamelCase
                    // (i.e. hive_on_tez => HiveOnTez)
                    String serviceDisplayName = StringUtils.isBlank(userSettingDef.getServiceName()) ? "Cluster"
                            : CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
                    // serviceDisplayName falls back to "Cluster" when the definition has no
                    // service name.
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
                })
                .collect(Collectors.toSet());
    }
}
