/*
 * Turns user setting definitions into concrete settings for the transition held in the shared
 * context. It builds one expression context from the source, the transition type and the target.
 * Each definition must pass an enabled check and then a when check. Its value is then chosen by
 * key, by expression or as a literal. A display name is derived from the service name before
 * everything is collected into a set.
 */
package com.wellerix.migration.cma.commons.transitions;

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

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;

public class DefaultTransitionUserSettingPluginService  implements TransitionUserSettingPluginService {

	/**
	 * The setting with this key gets the application's short name and version instead of the
	 * definition's value.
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
	public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> transitionUserSettingDefs, Source source, Target target) {
		// Reads the transition context from the shared context, so that context has to be
		// populated before this call. The transition itself may be null, and then every setting
		// gets a null transition id.
		TransitionTypes transitionTypeId = context.getTransitionContext().getTransitionTypeId();
		ExpressionContext expressionContext = expressionContextFactory.create(source, transitionTypeId, target);
		Transition transition = context.getTransitionContext().getTransition();

		// Enabled check: the literal "true" in any case passes without evaluation. Otherwise the
		// expression must evaluate to exactly Boolean.TRUE, so a string "true" or a null result
		// drops the definition. When check: a blank expression passes, otherwise it too must
		// evaluate to Boolean.TRUE.
		return transitionUserSettingDefs
            .stream()
            .filter(userSettingDef -> StringUtils.equalsIgnoreCase("true", userSettingDef.getEnabledExpr()) ||
                  Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getEnabledExpr(), expressionContext)))
            .filter(userSettingDef -> StringUtils.isBlank(userSettingDef.getWhenExpr()) ||
                  Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(userSettingDef.getWhenExpr(), expressionContext)))
            .map(userSettingDef -> {
					String value;
					// This key is checked first, so it overrides any expression or literal in the
					// definition. For example, short name cma and version 3.1 give cma-3.1.
					if (Objects.equals(userSettingDef.getSettingKey(), TARGET_CLUSTER_ORIGINATING_SOURCE)) {
						value = "%s-%s".formatted(infoService.getAppShortName(), infoService.getAppVersion());
					} else if (ExpressionUtils.isExpression(userSettingDef.getSettingValue())) {
						Object expressionValue = expressionEvaluatorService.evaluate(userSettingDef.getSettingValue(), expressionContext);
						// A null result stays null rather than becoming the string "null".
						value = expressionValue == null ? null : expressionValue.toString();
					} else {
						value = userSettingDef.getSettingValue();
					}
					// For example, service name hive_metastore becomes HiveMetastore, and a blank
					// or null service name becomes Cluster.
					String serviceDisplayName = StringUtils.isBlank(userSettingDef.getServiceName()) ? "Cluster" : CaseUtils.toCamelCase(userSettingDef.getServiceName(), true, '_');
					// Results are collected with Collectors.toSet, so equal settings collapse into
					// one and input order is not kept.
					return TransitionUserSetting.builder().transitionId(transition != null ? transition.getId() : null).settingKey(userSettingDef.getSettingKey())
					.settingValue(value).transitionTypeId(transitionTypeId).sourceClusterType(userSettingDef.getSourceClusterType())
					.targetClusterType(userSettingDef.getTargetClusterType()).transitionUserSettingDef(userSettingDef).serviceDisplayName(serviceDisplayName).build();
				}).collect(Collectors.toSet());
	}
}
