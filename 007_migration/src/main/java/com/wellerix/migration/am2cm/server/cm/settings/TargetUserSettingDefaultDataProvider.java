/*
 * Resolves the effective value of a target user setting from environment variables and
 * expressions. At construction, each environment variable whose name starts with CMA_ is copied
 * into a map with upper-cased keys. That map decides whether a setting has an override and also
 * supplies variables to the expression evaluator. A matching variable takes precedence over the
 * stored value, a stored expression is evaluated otherwise, and any other value passes through
 * unchanged.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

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
public class TargetUserSettingDefaultDataProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(TargetUserSettingDefaultDataProvider.class);

  private static final String ENV_VAR_PREFIX_USER_SETTING = "CMA";

  private final Map<String, Object> userSettingDefaults;
  private final ExpressionEvaluatorService expressionEvaluatorService;

  public TargetUserSettingDefaultDataProvider(ExpressionEvaluatorService expressionEvaluatorService) {
    this.expressionEvaluatorService = expressionEvaluatorService;
    // The environment is read once here, so variables changed after the bean is built are not
    // seen.
    this.userSettingDefaults = getUserSettingEnvironmentVariables();
  }

  private Map<String, Object> getUserSettingEnvironmentVariables() {
    // The prefix test is case-sensitive, so only names already starting with upper-case CMA_ are
    // kept. Two such names that become equal after upper-casing would make toMap throw
    // IllegalStateException.
    return System.getenv().entrySet().stream()
        .filter(entry -> StringUtils.startsWith(entry.getKey(), String.format("%s_", ENV_VAR_PREFIX_USER_SETTING)))
        .map(entry -> Pair.of(StringUtils.upperCase(entry.getKey()), entry.getValue()))
        .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
  }

  public Object getUserSettingDefault(String settingKey, String settingValue) {
    String cmaEnvVarPrefix = ENV_VAR_PREFIX_USER_SETTING;
    boolean hasAssignedUserSettingEnvVariable = hasAssignedUserSettingEnvVariable(cmaEnvVarPrefix, settingKey);
    if (!hasAssignedUserSettingEnvVariable && !ExpressionUtils.isExpression(settingValue)) {
      return settingValue;
    } else {
      String settingExpression;
      // An environment override wins even when settingValue is itself an expression.
      if (hasAssignedUserSettingEnvVariable) {
        settingExpression = ExpressionUtils.toEnvVarExpression(cmaEnvVarPrefix, settingKey);
      } else {
        settingExpression = settingValue;
      }
      try {
        // Both the expression and the map keys are upper-cased, so variable names are compared in
        // the same case.
        return expressionEvaluatorService.evaluate(StringUtils.upperCase(settingExpression), () -> userSettingDefaults);
      } catch (ExpressionEvaluateException e) {
        LOGGER.warn("An error occurred while evaluating the {} user setting expression! RC: {}",
            settingExpression, ExceptionUtils.getRootCauseMessage(e));
        // A failed evaluation is logged with its root cause and yields null, which toUserSettings
        // then stores as the setting's value.
        return null;
      }
    }
  }

  public boolean hasAssignedUserSettingEnvVariable(String settingKey) {
    return hasAssignedUserSettingEnvVariable(ENV_VAR_PREFIX_USER_SETTING, settingKey);
  }

  /**
   * Compares the name built by toEnvVarName exactly with the snapshot keys, and reports an
   * override only on a hit.
   */
  private boolean hasAssignedUserSettingEnvVariable(String prefix, String settingKey) {
    String envVarName = ExpressionUtils.toEnvVarName(prefix, settingKey);
    return userSettingDefaults.entrySet().stream().anyMatch(entry -> Objects.equals(entry.getKey(), envVarName));
  }
}
