/*
 * Static helpers for ${...} expressions: detecting them, building environment-variable references,
 * collecting inline expressions from text, and listing the variables an expression reads. Variable
 * listing uses two sources. One is the names in ExpressionVar.ALL_VARS, each matched by its own
 * pattern. The other is the first word after each ${. All patterns are compiled once into static
 * fields and shared by every call.
 */
package com.wellerix.migration.cma.master.commons.el;

import com.wellerix.migration.cma.master.commons.vars.ExpressionVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ExpressionUtils {

    public static final String CMA_ENV_VAR_PREFIX = "CMA";

    /**
     * The characters ^, #, . and - each become an underscore in env var names.
     */
    private static final Pattern ENV_VAR_REPLACE_PATTERN = Pattern.compile("[\\^#.-]");
    /**
     * Requires at least one non-brace character, so ${} does not match, and nested braces are
     * never matched as one expression.
     */
    private static final Pattern INLINE_EXPRESSION_PATTERN = Pattern.compile("\\$\\{[^{}]+}");
    /**
     * Captures the word after ${ and optional spaces, e.g. foo from ${ foo.bar }.
     */
    private static final Pattern VAR_NAME_PATTERN = Pattern.compile("\\$\\{\\s*(\\w+)");

    /**
     * A known name matches only when it follows whitespace, | or (, and is followed by [, | or a
     * dot. In ${transition.x} the name follows {, so it is picked up only by VAR_NAME_PATTERN, as
     * a custom name.
     */
    private static final Set<Pattern> VAR_NAME_PATTERNS = ExpressionVar.ALL_VARS.keySet()
            .stream()
            .map(varName -> Pattern.compile("[\\s|\\(]+(%s)[\\[|\\.]".formatted(varName)))
            .collect(Collectors.toSet());

    private ExpressionUtils() {
    }

    /**
     * Tests the object's toString text, so any object whose text holds ${...} counts; null gives
     * false.
     */
    public static boolean isExpression(Object expression) {
        return expression != null && isExpression(expression.toString());
    }

    public static boolean isExpression(String expression) {
        return expression != null && INLINE_EXPRESSION_PATTERN.matcher(expression).find();
    }

    public static String toEnvVarExpression(String name) {
        return toEnvVarExpression(ExpressionUtils.CMA_ENV_VAR_PREFIX, name);
    }

    public static String toEnvVarExpression(String prefix, String name) {
        return "${%s}".formatted(toEnvVarName(prefix, name));
    }

    /**
     * For example, prefix CMA and name my-app.port give CMA_MY_APP_PORT. A null name passes
     * through both commons-lang calls as null and yields CMA_null.
     */
    public static String toEnvVarName(String prefix, String name) {
        // IE -> CMA_IE
        return "%s_%s".formatted(prefix, StringUtils.upperCase(RegExUtils.replaceAll(name, ENV_VAR_REPLACE_PATTERN, "_")));
    }

    /**
     * Returns every match in order of appearance, with duplicates, each including its ${ and }. A
     * null argument throws, because Pattern.matcher rejects null.
     */
    public static List<String> extractExpressionsFromText(String description) {
        Matcher m = INLINE_EXPRESSION_PATTERN.matcher(description);

        List<String> expressions = new ArrayList<>();
        while (m.find()) {
            expressions.add(m.group());
        }

        return expressions;
    }

    /**
     * Extracts the names of the known and custom variables referenced in an expression.
     */
    public static Set<String> getVariableNames(String expression) {
        // Text with no ${...} returns an empty set before any pattern runs.
        if (!isExpression(expression)) {
            return Collections.emptySet();
        }

        Matcher matcher = VAR_NAME_PATTERN.matcher(expression);

        // Group 1 holds the bare known name without its surrounding delimiters.
        Set<String> fixedVarNames = VAR_NAME_PATTERNS.stream()
                .flatMap(pattern -> pattern.matcher(expression)
                        .results()
                        .map(matchResult -> matchResult.group(1))
                        .filter(StringUtils::isNotBlank))
                .collect(Collectors.toSet());

        // Drops all-digit words and names already found as known ones, so each name is reported
        // once.
        Set<String> customVarNames = matcher.results()
                .map(matchResult -> matchResult.group(1))
                .filter(StringUtils::isNotBlank)
                .filter(s -> !StringUtils.isNumeric(s))
                .filter(s -> !fixedVarNames.contains(s))
                .collect(Collectors.toSet());

        Set<String> varNames = Stream.concat(fixedVarNames.stream(), customVarNames.stream())
                .map(StringUtils::trim)
                .collect(Collectors.toSet());

        // Extended only so that the trace log shows the full set; the set returned is varNames.
        fixedVarNames.addAll(customVarNames);

        // For ${1+2}, the only word after ${ is 1, which is numeric, and no known name follows a
        // space or (, so the result is empty and a warning is logged.
        if (!varNames.isEmpty()) {
            log.trace("Extracted variable names from expression: {}", fixedVarNames);
            return varNames;
        } else {
            log.warn("No variable name found in expression: {}", expression);
            return Collections.emptySet();
        }
    }
}
