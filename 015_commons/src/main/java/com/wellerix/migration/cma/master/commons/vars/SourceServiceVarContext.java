/*
 * Maps each cluster service type, upper-cased, to a SourceServiceVar marked as existing. Lookups
 * for absent types return a freshly built default var instead of null.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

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

    public SourceServiceVarContext(Collection<ClusterService> services) {
        // When two services share a type after upper-casing, the merge function keeps the first
        // one encountered.
        super(services
                .stream()
                .map(service -> SourceServiceVar.builder()
                        .type(toServiceType.apply(service.getServiceType()))
                        .name(service.getServiceName())
                        .exist(true)
                        .build())
                .collect(Collectors.toMap(SourceServiceVar::getType, Function.identity(), (s1, s2) -> s1)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_SERVICE_VARS;
    }

    @Override
    public SourceServiceVar get(Object key) {
        // Keys must be Strings because of this cast. The lookup ignores case, so "hdfs" finds the
        // entry stored as "HDFS".
        String serviceType = StringUtils.upperCase((String) key);
        return Optional
                .ofNullable(super.get(toServiceType.apply(serviceType)))
                .orElseGet(() -> getDefaultVar(serviceType));
    }

    @Override
    public SourceServiceVar getDefaultVar(Object key) {
        // A default var is built on each miss and is not stored in the map; a null key gives the
        // text "null" through String.valueOf.
        return new SourceServiceVar(String.valueOf(key));
    }
}
