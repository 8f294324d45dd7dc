/*
 * Turns user setting definitions into concrete settings for one source cluster and target cluster
 * pair. One expression context is built from the source cluster, the target server's transition
 * type and the target cluster. Every evaluation in the call shares that context. Each definition
 * must pass an enabled check and then a when check. Its value is then resolved and wrapped with
 * the target's identifiers. The results are gathered into a Set, so settings that compare equal
 * are kept once.
 */
package com.wellerix.migration.cma.commons.targets;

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

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;

public class DefaultTargetUserSettingPluginService implements TargetUserSettingPluginService {

    /**
     * Setting key whose definition value is always ignored and replaced by the application's short
     * name and version.
     */
    private final static String TARGET_CLUSTER_ORIGINATING_SOURCE = "cluster.originating_source";
    private final InfoService infoService;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;

    public DefaultTargetUserSettingPluginService(ExpressionEvaluatorService expressionEvaluatorService,
                                                 ExpressionContextFactory expressionContextFactory,
                                                 InfoService infoService) {
        this.infoService = infoService;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
    }

    @Override
    public Set<TargetUserSetting> toUserSettings(final List<UserSettingDef> userSettingDefs,
                                                 final SourceCluster sourceCluster,
                                                 final TargetCluster targetCluster) {
        // Read once and used both to build the expression context and to stamp every resulting
        // setting.
        TransitionTypes transitionTypeId = targetCluster.getTargetServer().getTransitionTypeId();
        ExpressionContext expressionContext = expressionContextFactory.create(sourceCluster, transitionTypeId, targetCluster);
        // The enabled check takes a literal "true" in any letter case without evaluating it. Any
        // other text, including blank, goes to the evaluator and passes only if the result equals
        // Boolean.TRUE, so a null or non-Boolean result drops the definition. The when check is
        // the reverse: a blank when expression passes without evaluation, and otherwise the result
        // must equal Boolean.TRUE.
        return userSettingDefs.stream()
                .filter(userSettingDef ->
                        StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
                .filter(userSettingDef ->
                        StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                                Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
                .map(userSettingDef -> {
                    String value;
                    // The originating-source key takes precedence over any expression check. For
                    // example, short name app and version 1.0 give app-1.0.
                    if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
                        value = String.format("%s-%s", infoService.getAppShortName(), infoService.getAppVersion());
                    } else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
                        // Only values that ExpressionUtils recognises as expressions are
                        // evaluated. All other values are copied unchanged in the else branch.
                        Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);

                        // A null evaluation stays null rather than becoming the text "null". Any
                        // other result uses its toString.
                        value = expressionValue == null ? null : expressionValue.toString();
                    } else {
                        value = userSettingDef.getSettingValue();
                    }

                    // A blank or null service name is shown as Cluster. Otherwise the
                    // underscore-separated name becomes upper camel case, so hive_metastore
                    // becomes HiveMetastore.
                    String serviceDisplayName = StringUtils.isBlank(userSettingDef.getServiceName()) ?
                            "Cluster" : CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, new char[]{'_'});


                    // Server and cluster ids come from the target cluster, and the cluster types
                    // come from the definition. The definition itself is also attached to the
                    // setting.
                    return TargetUserSetting.builder()
                            .targetServerId(targetCluster.getTargetServerId())
                            .clusterId(targetCluster.getClusterId())
                            .settingKey(userSettingDef.getSettingKey())
                            .settingValue(value)
                            .transitionTypeId(transitionTypeId)
                            .sourceClusterType(userSettingDef.getSourceClusterType())
                            .targetClusterType(userSettingDef.getTargetClusterType())
                            .userSettingDef(userSettingDef)
                            .serviceDisplayName(serviceDisplayName)

                            .build();
                }).collect(Collectors.toSet());
    }
}
