/*
 * Builds the transition user settings for a transition whose target is of type CDP_PVC. The
 * transition type and transition are read from the shared context, and one expression context is
 * built from the source cluster, the transition type and the target cluster. Each setting
 * definition must pass its enabled expression and its optional when expression, which are
 * evaluated against that context. Its value is then taken from the application name and version,
 * from an evaluated expression, or from the literal value. The source and target cluster types,
 * the transition id and a display name for the service are added to each setting.
 */
package com.wellerix.migration.cma.master.core.settings;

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
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingPluginService;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.stereotype.Service;

@PvcPluginService
@Service
public class PvcTransitionUserSettingPluginService extends BasePluginService implements TransitionUserSettingPluginService, PluginService {

    /**
     * Target cluster type constant for this plugin.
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
    public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs, ManagedCluster source, ManagedCluster target) {
        // The source cluster type recorded on each setting is the cluster's source version string.
        final String sourceClusterType = source.getCluster().getSourceVersion();
        final TransitionTypes transitionTypeId = context.getTransitionContext().getTransitionTypeId();
        // May be null; the transition id is then left null on every setting built below.
        final Transition transition = context.getTransitionContext().getTransition();
        // Built once, so every expression below is evaluated against the same source, target and
        // transition type.
        final ExpressionContext expressionContext = expressionContextFactory.create(source, transitionTypeId, target);
        return userSettingDefs.stream()
                .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                        Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext))
                )
                .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                        Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext))
                )
                .map(userSettingDef -> {
                    String value;
                    // This key always gets "<short app name>-<app version>" from InfoService,
                    // whatever its stored value.
                    if (userSettingDef.getSettingKey().equals("cluster.originating_source")) {
                        value = "%s-%s".formatted(infoService.getAppShortName(), infoService.getAppVersion());
                    } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                        final Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
                        // A null evaluation result stays null instead of becoming the string
                        // "null".
                        value = expressionValue == null ? null : expressionValue.toString();
                    } else {
                        value = userSettingDef.getSettingValue();
                    }
                    // A blank service name becomes "Cluster"; otherwise underscores are removed
                    // and each word is capitalised, so "hive_metastore" gives "HiveMetastore".
                    String serviceDisplayName = StringUtils.isBlank(userSettingDef.getServiceName()) ?
                            "Cluster" :
                            CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
                    return TransitionUserSetting.builder()
                            .transitionId(transition != null ? transition.getId() : null)
                            .settingKey(userSettingDef.getSettingKey())
                            .settingValue(value)
                            .transitionTypeId(transitionTypeId)
                            .sourceClusterType(sourceClusterType)
                            .targetClusterType(target.getCluster().getClusterTypeId().name())
                            .transitionUserSettingDef(userSettingDef)
                            .serviceDisplayName(serviceDisplayName)
                            .build();
                }).collect(Collectors.toSet());
    }

}
