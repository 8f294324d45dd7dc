package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.el.ExpressionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class VarUtils {

    /**
     * Matches an upper-case name in angle brackets, e.g. "<TARGET_HOST>" gives TARGET_HOST.
     * Lower-case letters do not match.
     */
    static private final Pattern builtInVarPattern = Pattern.compile("<([_0-9A-Z]+)\\>");

    /**
     * Is the variable value a built-in var
     * @param value the variable value
     * @return true is the variable is a built-in variable, false otherwise
     */
    @Deprecated
    public static boolean isBuiltInVarDefinition(Object value) {
        return getBuiltInVar(value) != null;
    }

    /**
     * Get the built in var if defined in the value
     * @param value the variable value
     * @return the built in user variable
     */
    @Deprecated
    public static String getBuiltInVar(Object value) {
        if (value == null) {
            return null;
        }

        String val = value.toString();
        // Null, empty and whitespace-only values are never built-in vars.
        if (StringUtils.isEmpty(StringUtils.trim(val))) {
            return null;
        }

        Matcher matcher = builtInVarPattern.matcher(val);
        // find, not matches, so the reference may sit anywhere in the value. For "x<A_B>y<C>",
        // only A_B is returned.
        if (!matcher.find()) {
            return null;
        }

        return matcher.group(1);
    }

    /**
     * Determines if the variable value is a custom mapping (contains "::")
     * @param value the variable value
     * @return true if the variable should be passed to the custom mapping processor
     */
    public static boolean isCustomMapping(Object value) {
        // Null is never a custom mapping. Any value whose string form contains "::" counts.
        return value != null && value.toString().contains("::");
    }

    /**
     * Is the variable value a variable mapping
     * @param value the variable value
     * @return true is the variable value is a variable map
     */
    public static boolean isVarMapping(Object value) {
        // Any one of the three forms makes the value a mapping. The checks run in order and stop
        // at the first match.
        return
                isCustomMapping(value) ||
                ExpressionUtils.isExpression(value) ||
                VarUtils.isBuiltInVarDefinition(value);
    }

}
