/*
 * Static helpers that recognise strings made of exactly one ${...} expression, build environment
 * variable names and expressions with a prefix (CMA by default), and pull inline ${...}
 * expressions out of free text, which the JEXL evaluator's evaluateText relies on.
 */
package com.wellerix.migration.cma.commons.el;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

public class ExpressionUtils {

  public static final String CMA_ENV_VAR_PREFIX = "CMA";

  /**
   * The whole string must start with ${ and end with }, with at least one character between, so "a
   * ${x} b" is not an expression.
   */
  private static final Pattern CHECK_EXPRESSION_PATTERN = Pattern.compile("^\\$\\{.+}$");

  /**
   * Matches the characters ^, #, . and - so each becomes an underscore in a variable name.
   */
  private static final Pattern ENV_VAR_REPLACE_PATTERN = Pattern.compile("[\\^#.-]");

  /**
   * The body may not contain braces, so "${}" is not matched and nested braces are not taken as
   * one expression.
   */
  private static final Pattern INLINE_EXPRESSION_PATTERN = Pattern.compile("\\$\\{[^{}]+}");

  public static boolean isExpression(final Object expression) {
    return expression != null && isExpression(expression.toString());
  }

  public static boolean isExpression(final String expression) {
    return expression != null && CHECK_EXPRESSION_PATTERN.matcher(expression).matches();
  }

  public static String toEnvVarExpression(final String name) {
    return toEnvVarExpression(CMA_ENV_VAR_PREFIX, name);
  }

  public static String toEnvVarExpression(final String prefix, final String name) {
    // For example prefix CMA and name "hdfs-site.port" give "${CMA_HDFS_SITE_PORT}".
    return String.format("${%s}", toEnvVarName(prefix, name));
  }

  public static String toEnvVarName(final String prefix, final String name) {
    return String.format("%s_%s", prefix,
        StringUtils.upperCase(RegExUtils.replaceAll(name, ENV_VAR_REPLACE_PATTERN, "_")));
  }

  public static List<String> extractExpressionsFromText(final String description) {
    final Matcher m = INLINE_EXPRESSION_PATTERN.matcher(description);
    final List<String> expressions = new ArrayList<>();
    // Every match is added in the order found, repeats included; evaluateText later collapses
    // duplicates.
    while (m.find()) {
      expressions.add(m.group());
    }
    return expressions;
  }

}
