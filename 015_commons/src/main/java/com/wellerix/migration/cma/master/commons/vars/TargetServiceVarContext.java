/*
 * Maps upper-cased service types to TargetServiceVar entries marked as existing, and answers
 * lookups for unknown types with a fresh default entry instead of null. Unlike the key-value
 * contexts, it extends HashMap directly.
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

public class TargetServiceVarContext extends HashMap<String, TargetServiceVar> implements ExpressionVarContext<TargetServiceVar> {

    private static final Function<String, String> toServiceType = StringUtils::upperCase;

    public TargetServiceVarContext() {

    }

    public TargetServiceVarContext(Collection<ClusterService> services) {
        // Service types that differ only in case collapse to one key, and the merge function keeps
        // the first. For example, services typed "hdfs" then "HDFS" give a single HDFS entry
        // carrying the first service's name.
        super(
            services.stream().map(
                s -> TargetServiceVar.builder()
                    .type(toServiceType.apply(s.getServiceType()))
                    .name(s.getServiceName())
                    .exist(true)
                    .build())
                .collect(Collectors.toMap(
                    TargetServiceVar::getType,
                    Function.identity(),
                    (t1, t2) -> t1
                )));
    }

    @Override
    public String getVarName() {
        return "targetServiceVars";
    }

    @Override
    public TargetServiceVar get(Object key) {
        // The cast means a non-String key throws ClassCastException. A missing type gets a new
        // default var that is not stored in the map. A null key reaches getDefaultVar as null and
        // becomes the type "null" through String.valueOf.
        String serviceType = StringUtils.upperCase((String) key);
        return Optional.ofNullable(super.get(toServiceType.apply(serviceType)))
            .orElseGet(() -> getDefaultVar(serviceType));
    }

    @Override
    public TargetServiceVar getDefaultVar(Object key) {
        return new TargetServiceVar(String.valueOf(key));
    }
}
