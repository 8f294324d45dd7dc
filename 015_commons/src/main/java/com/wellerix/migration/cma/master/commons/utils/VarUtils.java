/*
 * Classifies raw mapping values and builds transition objects for two clusters. isVarMapping
 * combines three checks: a "::" custom mapping that is not a credential reference, an expression
 * as judged by ExpressionUtils, and a <NAME> placeholder found by regex. createFakeTransition
 * copies ids and servers from two clusters into a Transition. The remaining helpers return a
 * default in place of null and render a map through a text template. All members are static, and
 * the private constructor blocks instantiation.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class VarUtils {
    
    /**
     * Matches upper-case letters, digits and underscores between angle brackets: "<HOST_1>" yields
     * group HOST_1, while "<host>" and "<>" do not match; the escaped bracket matches a literal
     * '>'.
     */
    private static final Pattern builtInVarPattern = Pattern.compile("<([_0-9A-Z]+)\\>");

    private VarUtils() {
    }

    @Deprecated
    public static boolean isBuiltInVarDefinition(Object value) {
        // Any value with a placeholder anywhere in its text counts, e.g. "x<HOST>y".
        return getBuiltInVar(value) != null;
    }

    /**
     * Returns the name inside the first {@code <NAME>} placeholder of the value, or null if there is none.
     */
    @Deprecated
    public static String getBuiltInVar(Object value) {
        if (value == null) {
            return null;
        }
        String val = value.toString();
        // Null, empty and whitespace-only values return null before the regex runs.
        if (StringUtils.isEmpty(StringUtils.trim(val))) {
            return null;
        }
        Matcher matcher = builtInVarPattern.matcher(val);
        // find() searches anywhere in the text, and only the first placeholder is returned:
        // "a<X>b<Y>" gives X.
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * A custom mapping contains "::"; credential references are not counted as custom mappings.
     */
    public static boolean isCustomMapping(Object value) {
        // Only the prefix is checked, so "cma::credentials::db" is excluded but
        // "x::cma::credentials::db" still counts as a custom mapping.
        return value != null &&
                value.toString().contains("::") &&
                !StringUtils.startsWith(value.toString(), "cma::credentials::");
    }

    /**
     * {@link #isCustomMapping(Object)} ||
     * {@link ExpressionUtils#isExpression(Object)} ||
     * {@link #isBuiltInVarDefinition(Object)}
     */
    public static boolean isVarMapping(Object value) {
        return isCustomMapping(value) || ExpressionUtils.isExpression(value) || isBuiltInVarDefinition(value);
    }

    public static Transition createFakeTransition(TransitionTypes transitionTypeId,
                                                  Cluster sourceCluster, Cluster targetCluster,
                                                  TransitionAdditionalParam transitionAdditionalParam){
        // Both clusters must be non-null, since their getters are called directly. The same ids
        // are written both as flat fields and inside the ManagedCluster wrappers, which also carry
        // the Cluster objects; no transition id is set.
        return Transition.builder()
                .type(transitionTypeId)
                // source
                .sourceServerId(sourceCluster.getServerId())
                .sourceClusterId(sourceCluster.getClusterId())
                .sourceServer(sourceCluster.getServer())
                .source(
                        ManagedCluster.builder()
                                .clusterId(sourceCluster.getClusterId())
                                .serverId(sourceCluster.getServerId())
                                .cluster(sourceCluster)
                                .build()
                )
                // target
                .targetServerId(targetCluster.getServerId())
                .targetClusterId(targetCluster.getClusterId())
                .targetServer(targetCluster.getServer())
                .target(
                        ManagedCluster.builder()
                                .clusterId(targetCluster.getClusterId())
                                .serverId(targetCluster.getServerId())
                                .cluster(targetCluster)
                                .build()
                )
                .additionalParam(transitionAdditionalParam)
                .build();
    }

    public static Object getOrDefault(Object value, Object defaultValue) {
        // Only null falls back to the default; an empty string or zero is returned unchanged.
        return Optional.ofNullable(value).orElse(defaultValue);
    }

    public static String printMap(Map<String, String> map, String template) {
        // A null map yields an empty string. Otherwise each entry renders the template with %key
        // and then %value replaced, and the results are joined with no separator in map iteration
        // order, e.g. "%key=%value;" over {a=1} gives "a=1;". Keys and values must be non-null,
        // because String.replace rejects null.
        if(map != null) {
           return map.entrySet().stream()
                    .map(entry -> template
                            .replace("%key", entry.getKey())
                            .replace("%value", entry.getValue()))
                    .collect(Collectors.joining());
        }
        return "";
    }

}
