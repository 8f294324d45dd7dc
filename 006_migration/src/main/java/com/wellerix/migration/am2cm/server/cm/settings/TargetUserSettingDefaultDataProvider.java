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

/**
 * Returns the user setting default values.
 */
@Component
public class TargetUserSettingDefaultDataProvider {

  /**
   * The logger of the class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(TargetUserSettingDefaultDataProvider.class);

  /**
   * The user setting defaults.
   */
  private final Map<String, Object> userSettingDefaults;

  /**
   * The {@link ExpressionEvaluatorService} instance.
   */
  private final ExpressionEvaluatorService expressionEvaluatorService;

  /**
   * Constructs a new {@link TargetUserSettingDefaultDataProvider} instance.
   *
   * @param expressionEvaluatorService the {@link ExpressionEvaluatorService} instance
   */
  public TargetUserSettingDefaultDataProvider(ExpressionEvaluatorService expressionEvaluatorService) {
    this.expressionEvaluatorService = expressionEvaluatorService;
    // The environment is captured once, at construction, so variables changed later in the process
    // are never seen.
    this.userSettingDefaults = getUserSettingEnvironmentVariables();
  }

  /**
   * Returns the user setting environment variables.
   *
   * @return the user setting environment variables
   */
  private Map<String, Object> getUserSettingEnvironmentVariables() {
    // Keeps only names starting with "CMA_". The check is case-sensitive, so "cma_x" is dropped
    // before the key is upper-cased. Two names that differ only in case after the prefix collapse
    // to one key, and toMap then throws IllegalStateException.
    return System.getenv().entrySet().stream()
        .filter(entry -> StringUtils.startsWith(entry.getKey(),
            String.format("%s_", "CMA")))
        .map(entry -> Pair.of(StringUtils.upperCase(entry.getKey()), entry.getValue()))
        .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
  }

  /**
   * Returns the user setting default value for the given {@code settingKey}.
   *
   * @param settingKey   the key of the setting the get the default value
   * @param settingValue the default value or the expression of the setting
   * @return the {@code settingKey} user setting default value
   */
  public Object getUserSettingDefault(String settingKey, String settingValue) {
    String settingExpression;
    String cmaEnvVarPrefix = "CMA";
    boolean hasAssignedUserSettingEnvVariable = hasAssignedUserSettingEnvVariable(cmaEnvVarPrefix, settingKey);
    // A plain value with no environment override is returned as is, without being evaluated.
    if (!hasAssignedUserSettingEnvVariable && !ExpressionUtils.isExpression(settingValue)) {
      return settingValue;
    }
    // An assigned environment variable takes priority over the setting's own value or expression.
    if (hasAssignedUserSettingEnvVariable) {
      settingExpression = ExpressionUtils.toEnvVarExpression(cmaEnvVarPrefix, settingKey);
    } else {
      settingExpression = settingValue;
    }
    try {
      // The whole expression is upper-cased so its names line up with the upper-cased keys of
      // userSettingDefaults; any literal text in it is upper-cased too.
      return expressionEvaluatorService.evaluate(StringUtils.upperCase(settingExpression), () -> userSettingDefaults);
    } catch (ExpressionEvaluateException e) {
      // An evaluation failure is logged and turned into a null result instead of being thrown.
      LOGGER.warn("An error occurred while evaluating the {} user setting expression! RC: {}",
          settingExpression, ExceptionUtils.getRootCauseMessage(e));
    }
    return null;
  }

  /**
   * Returns whether an environment variable is assigned for the given {@code settingKey} user
   * setting.
   *
   * @param settingKey the key of the setting to check
   * @return whether an environment variable is assigned for the given {@code settingKey} user
   * setting
   */
  public boolean hasAssignedUserSettingEnvVariable(String settingKey) {
    return hasAssignedUserSettingEnvVariable("CMA", settingKey);
  }

  /**
   * Returns whether an environment variable is assigned for the given {@code settingKey} user
   * setting.
   *
   * @param prefix     the prefix of the environment variable name
   * @param settingKey the key of the setting the check
   * @return whether an environment variable is assigned for the given {@code settingKey} user
   * setting
   */
  private boolean hasAssignedUserSettingEnvVariable(String prefix, String settingKey) {
    String envVarName = ExpressionUtils.toEnvVarName(prefix, settingKey);
    // The key comparison is exact. A name from toEnvVarName that is not upper case can never match
    // the stored keys.
    return userSettingDefaults.entrySet().stream()
        .anyMatch(entry -> Objects.equals(entry.getKey(), envVarName));
  }
}
