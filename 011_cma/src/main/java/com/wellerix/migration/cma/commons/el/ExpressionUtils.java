/*
 * Detects, extracts and builds ${...} inline expressions in text, and turns identifiers into
 * prefixed environment variable names wrapped as such expressions, so "db.host" becomes
 * "${CMA_DB_HOST}".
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

    private static final Pattern ENV_VAR_REPLACE_PATTERN = Pattern.compile("[\\^#.-]");

    // REGEX to search for ${} strings in the text
    private static final Pattern INLINE_EXPRESSION_PATTERN = Pattern.compile("\\$\\{[^{}]+}");

    /**
     * Uses the object's toString, so any value whose text holds a ${...} block counts.
     */
    public static boolean isExpression(Object value) {
        return value != null && isExpression(value.toString());
    }

    /**
     * True when a ${...} block with at least one non-brace character appears anywhere in the text,
     * so "url ${x}" matches but "${}" does not.
     */
    public static boolean isExpression(String value) {
        return value != null && ExpressionUtils.INLINE_EXPRESSION_PATTERN.matcher(value).find();
    }

    public static String toEnvVarExpression(String identifier) {
        return toEnvVarExpression(CMA_ENV_VAR_PREFIX, identifier);
    }

    public static String toEnvVarExpression(String prefix, String identifier) {
        return "${%s}".formatted(toEnvVarName(prefix, identifier));
    }

    /**
     * Builds an environment variable name from the prefix and the name: characters
     * ^, #, . and - are replaced by underscores and the name is upper-cased.
     */
    public static String toEnvVarName(String prefix, String name) {
        return "%s_%s".formatted(
            prefix,
            StringUtils.upperCase(RegExUtils.replaceAll(name, ENV_VAR_REPLACE_PATTERN, "_"))
        );
    }

    /**
     * Returns every ${...} block in order of appearance with duplicates kept, so "${a} and ${a}"
     * gives two entries; the text must not be null.
     */
    public static List<String> extractExpressionsFromText(String description) {
        Matcher m = ExpressionUtils.INLINE_EXPRESSION_PATTERN.matcher(description);

        List<String> expressions = new ArrayList<>();
        while (m.find()) {
            expressions.add(m.group());
        }
        return expressions;
    }
}
