/*
 * Collects every variable name referenced by a set of variable definitions. Names come from each
 * service definition's condition expression and from each variable's condition and string value.
 */
package com.wellerix.migration.cma.agent.core.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitions;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VarDefinitionUtils {
    private VarDefinitionUtils() {
    }

    public static Set<String> getVarNames(VarDefinitions varDefinitions) {
        // A null definition set or null extra vars yields an empty immutable set.
        if (varDefinitions == null || varDefinitions.getExtraVars() == null) return Set.of();
        // Each name collection is flattened after collection, null names are dropped, and
        // duplicates collapse in the resulting set.
        return varDefinitions.getExtraVars().stream()
                .flatMap(serviceVarDefinition -> Stream.concat(
                        Stream.of(ExpressionUtils.getVariableNames(serviceVarDefinition.getWhenExpr())),
                        serviceVarDefinition.getVars().values().stream().flatMap(
                                varDefinition -> {
                                    Object valueObject = varDefinition.getValue();
                                    // Only string values are parsed as expressions; values of
                                    // other types contribute just the names in their condition.
                                    if (valueObject instanceof String stringValue) {
                                        return Stream.of(ExpressionUtils.getVariableNames(varDefinition.getWhenExpr()), ExpressionUtils.getVariableNames(stringValue));
                                    } else {
                                        return Stream.of(ExpressionUtils.getVariableNames(varDefinition.getWhenExpr()));
                                    }
                                }
                        )))
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }
}
