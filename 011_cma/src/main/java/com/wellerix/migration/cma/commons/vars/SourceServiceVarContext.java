/*
 * Maps uppercase service types to SourceServiceVar entries for the "sourceServiceVars" name.
 * Lookups ignore case and fall back to a default var for an unknown type, so get() does not return
 * null.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceService;
import com.wellerix.migration.cma.commons.el.ExpressionVarContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SourceServiceVarContext extends HashMap<String, SourceServiceVar> implements ExpressionVarContext<SourceServiceVar> {

    private static final Function<String, String> toServiceType = StringUtils::upperCase;

    public SourceServiceVarContext() {
        super();
    }

    /**
     * Each service becomes a var marked as existing; when two services share a type after
     * uppercasing, the first one is kept.
     */
    public SourceServiceVarContext(Collection<SourceService> services) {
        super(
                services
                        .stream()
                        .map(service -> SourceServiceVar.builder().type(toServiceType.apply(service.getServiceType())).name(service.getServiceName()).exist(true).build())
                        .collect(Collectors.toMap(SourceServiceVar::getType, Function.identity(), (s1, s2) -> s1)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_SERVICE_VARS;
    }

    @Override
    public SourceServiceVar get(Object key) {
        // The key must be a String or null; a null key looks up null and falls back to a default
        // built from "null". E.g. get("hdfs") finds the entry stored as "HDFS".
        final String serviceType = StringUtils.upperCase((String) key);
        return Optional.ofNullable(super.get(toServiceType.apply(serviceType)))
                .orElseGet(() -> getDefaultVar(serviceType));
    }

    @Override
    public SourceServiceVar getDefaultVar(Object key) {
        return new SourceServiceVar(String.valueOf(key));
    }

    /**
     * Stores the key uppercased, as get() looks it up.
     */
    @Override
    public SourceServiceVar put(String key, SourceServiceVar value) {
        return super.put(toServiceType.apply(key), value);
    }
}
