/*
 * Supplies default values for user settings from CMA-prefixed environment variables or from
 * expressions. The constructor snapshots every environment variable whose name starts with "CMA_"
 * into a map with upper-cased keys, so later environment changes are not seen. A setting key with
 * a matching variable is resolved by evaluating an environment-variable expression against that
 * snapshot; otherwise a value that is an expression is evaluated the same way, and any other value
 * is returned unchanged.
 */
package com.wellerix.migration.cma.core.settings;

import com.wellerix.migration.cma.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UserSettingDefaultDataProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserSettingDefaultDataProvider.class);

    private final Map<String, Object> userSettingDefaults;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public UserSettingDefaultDataProvider(ExpressionEvaluatorService expressionEvaluatorService) {
        this.expressionEvaluatorService = expressionEvaluatorService;
        userSettingDefaults = getUserSettingEnvironmentVariables();
    }

    private Map<String, Object> getUserSettingEnvironmentVariables() {
        // The prefix test is case-sensitive, so names such as cma_x are skipped; Collectors.toMap
        // throws IllegalStateException if two names become equal once upper-cased, such as CMA_a
        // and CMA_A.
        return System.getenv().entrySet().stream()
                .filter(entry -> StringUtils.startsWith(entry.getKey(), "%s_".formatted("CMA")))
                .map(entry -> Pair.of(StringUtils.upperCase(entry.getKey()), entry.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }

    public Object getUserSettingDefault(String settingKey) {
        return getUserSettingDefault(settingKey, null);
    }

    public Object getUserSettingDefault(String settingKey, String settingValue) {
        final String cmaEnvVarPrefix = "CMA";
        // An assigned variable takes precedence: it is used even when settingValue is itself an
        // expression.
        final boolean hasAssignedUserSettingEnvVariable = hasAssignedUserSettingEnvVariable(cmaEnvVarPrefix, settingKey);

        if (!hasAssignedUserSettingEnvVariable && !ExpressionUtils.isExpression(settingValue)) {
            return settingValue;
        }

        final String settingExpression;
        if (hasAssignedUserSettingEnvVariable) {
            settingExpression = ExpressionUtils.toEnvVarExpression(cmaEnvVarPrefix, settingKey);
        } else {
            settingExpression = settingValue;
        }

        try {
            // The whole expression is upper-cased to match the upper-cased snapshot keys; an
            // evaluation error is logged with its root cause and yields null instead of
            // propagating.
            return expressionEvaluatorService.evaluate(StringUtils.upperCase(settingExpression), () -> userSettingDefaults);
        } catch (ExpressionEvaluateException e) {
            LOGGER.warn("An error occurred while evaluating the {} user setting expression! RC: {}",
                    settingExpression, ExceptionUtils.getRootCauseMessage(e));
            return null;
        }
    }

    /**
     * Public form fixed to the "CMA" prefix.
     */
    public boolean hasAssignedUserSettingEnvVariable(String settingKey) {
        return hasAssignedUserSettingEnvVariable("CMA", settingKey);
    }

    private boolean hasAssignedUserSettingEnvVariable(String prefix, String settingKey) {
        final String envVarName = ExpressionUtils.toEnvVarName(prefix, settingKey);

        // Snapshot keys are upper-case, so a match needs envVarName in upper case as well.
        return userSettingDefaults.entrySet().stream()
                .anyMatch(entry -> Objects.equals(entry.getKey(), envVarName));
    }
}
