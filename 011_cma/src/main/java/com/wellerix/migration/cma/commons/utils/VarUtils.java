/*
 * Static helpers for mapping values and transitions. isVarMapping treats a raw value as a variable
 * reference when any of three tests passes: a "::" custom mapping, an expression as judged by
 * ExpressionUtils, or the deprecated angle-bracket built-in form. createFakeTransition assembles a
 * Transition from a source and target cluster pair, and getOrDefault and printMap are standalone
 * value helpers.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class VarUtils {

    /**
     * Matches a name of uppercase letters, digits and underscores between angle brackets, and
     * group 1 is the name; e.g. "dir/<DATA_DIR>/x" yields "DATA_DIR", while "<data_dir>" does not
     * match.
     */
    private static final Pattern builtInVarPattern = Pattern.compile("<([_0-9A-Z]+)\\>");

    @Deprecated
    public static boolean isBuiltInVarDefinition(Object value) {
        return getBuiltInVar(value) != null;
    }

    @Deprecated
    public static String getBuiltInVar(Object value) {
        if (value == null) {
            return null;
        }
        String val = value.toString();
        // Blank or whitespace-only text yields null without running the regex.
        if (StringUtils.isEmpty(StringUtils.trim(val))) {
            return null;
        }
        Matcher matcher = builtInVarPattern.matcher(val);
        // find() scans the whole text and only the first token counts, so "<A>/<B>" yields "A".
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }


    /**
     * Matches "::" anywhere in the text, so "db::host" is a custom mapping, while null and
     * "cma::credentials::pwd" are not.
     */
    public static boolean isCustomMapping(Object value) {
        // Exclude credentials expressions to be checked as MANUAL mapping
        return value != null && value.toString().contains("::") && !StringUtils.startsWith(value.toString(), "cma::credentials::");
    }

    public static boolean isVarMapping(Object value) {
        // The tests run in this order and stop at the first one that is true.
        return isCustomMapping(value) || ExpressionUtils.isExpression(value) || isBuiltInVarDefinition(value);
    }

    public static Transition createFakeTransition(TransitionTypes transitionTypeId,
                                                  SourceCluster sourceCluster,
                                                  TargetCluster targetCluster,
                                                  TransitionAdditionalParam transitionAdditionalParam) {
        // Both clusters must be non-null, as their getters are called directly; only the type,
        // each side's server id, cluster id and server, and the additional parameter are set.
        return Transition.builder()
                .type(transitionTypeId)
                .sourceServerId(sourceCluster.getSourceServerId())
                .sourceClusterId(sourceCluster.getClusterId())
                .sourceServer(sourceCluster.getSourceServer())
                .targetServerId(targetCluster.getTargetServerId())
                .targetClusterId(targetCluster.getClusterId())
                .targetServer(targetCluster.getTargetServer())
                .additionalParam(transitionAdditionalParam)
                .build();
    }

    public static Object getOrDefault(Object value, Object defaultValue) {
        return Optional.ofNullable(value)
                .orElse(defaultValue);
    }

    /**
     * %key and %value are regexes, and entries go in literally, so '$' or '\' in a key
     * or value is kept as is. %key is replaced first. For example, "%key=%value;" over
     * {a=1} gives "a=1;". A null map gives "".
     */
    public static String printMap(Map<String, String> map, String template) {
        if (map != null) {
            // Each entry expands the template once, and the results are joined with no separator
            // in the map's iteration order; since %key goes first, a key containing "%value" is
            // itself replaced by the value.
            return map.entrySet().stream()
                    .map(entry -> template.replaceAll("%key", Matcher.quoteReplacement(entry.getKey()))
                            .replaceAll("%value", Matcher.quoteReplacement(entry.getValue())))
                    .collect(Collectors.joining());
        }
        return "";
    }

}
