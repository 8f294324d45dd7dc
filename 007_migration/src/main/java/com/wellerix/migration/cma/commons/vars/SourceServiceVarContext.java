/*
 * Maps source services by upper-cased service type so that lookups ignore case. A lookup of an
 * absent type is answered with a default var instead of null.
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
    }

    public SourceServiceVarContext(Collection<SourceService> services) {
        // Each service becomes a var marked as existing and keyed by its upper-cased type. Two
        // services whose types differ only in case, such as "hdfs" and "HDFS", make toMap throw
        // IllegalStateException.
        super(services.stream()
                .map(s -> SourceServiceVar.builder()
                        .type(toServiceType.apply(s.getServiceType()))
                        .name(s.getServiceName())
                        .exist(true)
                        .build())
                .collect(Collectors.toMap(SourceServiceVar::getType, Function.identity())));
    }

    @Override
    public String getVarName() {
        return "sourceServiceVars";
    }

    @Override
    public SourceServiceVar get(Object key) {
        // The key must be a String or the cast throws. For example, get("hdfs") looks up "HDFS";
        // on a miss it returns getDefaultVar("HDFS"), which is not stored in the map.
        String serviceType = StringUtils.upperCase((String) key);
        return Optional.ofNullable(super.get(toServiceType.apply(serviceType)))
                .orElseGet(() -> getDefaultVar(serviceType));
    }

    @Override
    public SourceServiceVar getDefaultVar(Object key) {
        return new SourceServiceVar(String.valueOf(key));
    }

    @Override
    public SourceServiceVar put(String key, SourceServiceVar value) {
        // Upper-casing on put keeps stored keys in the same form that get looks up.
        return super.put(toServiceType.apply(key), value);
    }
}
