/*
 * Supplies default values for user settings, drawing on environment variables whose names start
 * with CMA_ and on expressions given as setting values. The constructor takes one snapshot of
 * those variables, with upper-cased names. Every later lookup and evaluation reads that snapshot,
 * so variables changed after construction are not seen. A setting with a matching variable takes
 * precedence over the value passed in. Both paths go through the expression evaluator, with the
 * snapshot as its variable source.
 */
package com.wellerix.migration.cma.master.core.settings;

import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;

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

  private static final String CMA_ENV_VARIABLE_PREFIX = "CMA";

  private final Map<String, Object> userSettingDefaults;
  private final ExpressionEvaluatorService expressionEvaluatorService;

  public UserSettingDefaultDataProvider(final ExpressionEvaluatorService expressionEvaluatorService) {
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.userSettingDefaults = this.getUserSettingEnvironmentVariables();
  }

  private Map<String, Object> getUserSettingEnvironmentVariables() {
    // The prefix test is case-sensitive, so only names beginning with upper-case CMA_ are kept.
    // Upper-casing afterwards can make two names that differ only in case collide, and
    // Collectors.toMap then throws IllegalStateException.
    return System.getenv().entrySet()
            .stream()
            .filter(entry -> StringUtils.startsWith(entry.getKey(), "%s_".formatted(CMA_ENV_VARIABLE_PREFIX)))
            .map(entry -> Pair.of(StringUtils.upperCase(entry.getKey()), entry.getValue()))
            .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
  }

  public Object getUserSettingDefault(final String settingKey) {
    return this.getUserSettingDefault(settingKey, null);
  }

  public Object getUserSettingDefault(final String settingKey, final String settingValue) {
    final String CMA_ENV_VAR_PREFIX = CMA_ENV_VARIABLE_PREFIX;

    final boolean hasAssignedUserSettingEnvVariable = this.hasAssignedUserSettingEnvVariable(CMA_ENV_VAR_PREFIX, settingKey);
    if (hasAssignedUserSettingEnvVariable || ExpressionUtils.isExpression(settingValue)) {
      final String settingExpression;
      if (hasAssignedUserSettingEnvVariable) {
        settingExpression = ExpressionUtils.toEnvVarExpression(CMA_ENV_VAR_PREFIX, settingKey);
      } else {
        settingExpression = settingValue;
      }

      try {
        // The whole expression is upper-cased to match the upper-cased snapshot keys; an
        // evaluation failure is logged and turns into a null result rather than an exception.
        return this.expressionEvaluatorService.evaluate(StringUtils.upperCase(settingExpression), () -> this.userSettingDefaults);
      } catch (ExpressionEvaluateException e) {
        LOGGER.warn("An error occurred while evaluating the {} user setting expression! RC: {}",
                settingExpression,
                ExceptionUtils.getRootCauseMessage(e));
      }

      return null;
    }

    return settingValue;
  }

  public boolean hasAssignedUserSettingEnvVariable(final String settingKey) {
    return this.hasAssignedUserSettingEnvVariable(CMA_ENV_VARIABLE_PREFIX, settingKey);
  }

  private boolean hasAssignedUserSettingEnvVariable(final String prefix, final String settingKey) {
    final String envVarName = ExpressionUtils.toEnvVarName(prefix, settingKey);

    // The match is exact and case-sensitive, so the name built by toEnvVarName must equal the
    // upper-cased snapshot key.
    return this.userSettingDefaults.entrySet().stream().anyMatch(entry -> Objects.equals(entry.getKey(), envVarName));
  }
}
