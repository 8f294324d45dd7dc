/*
 * Maps service types, stored upper-cased, to service variables, so lookups ignore case and an
 * unknown type still yields a variable instead of null.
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

/**
 * SourceServiceVarContext
 **/
public class SourceServiceVarContext extends HashMap<String, SourceServiceVar> implements ExpressionVarContext<SourceServiceVar> {

    private static final Function<String, String> toServiceType = StringUtils::upperCase;

    public SourceServiceVarContext() {
    }

    public SourceServiceVarContext(Collection<SourceService> services) {
        // Each service becomes a var marked as existing; two services whose types upper-case to
        // the same string make Collectors.toMap throw IllegalStateException.
        super(services.stream()
                .map(service ->
                        SourceServiceVar.builder()
                                .type(toServiceType.apply(service.getServiceType()))
                                .name(service.getServiceName())
                                .exist(true)
                                .build()
                ).collect(Collectors.toMap(SourceServiceVar::getType, Function.identity())));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_SERVICE_VARS;
    }

    @Override
    public SourceServiceVar get(Object key) {
        // Because of the cast, the key must be a String or null. Example: get("hdfs") looks up
        // "HDFS"; if that is absent it returns a new var with type "HDFS", a null name and exist
        // false, and that var is not stored.
        String serviceType = StringUtils.upperCase((String) key);
        return Optional.ofNullable(super.get(toServiceType.apply(serviceType))).orElseGet(
                () -> getDefaultVar(serviceType)
        );
    }

    @Override
    public SourceServiceVar getDefaultVar(Object key) {
        return new SourceServiceVar(String.valueOf(key));
    }

    @Override
    public SourceServiceVar put(String key, SourceServiceVar value) {
        return super.put(toServiceType.apply(key), value);
    }
}
