/*
 * Maps uppercase service types to TargetServiceVar entries for the "targetServiceVars" name; get()
 * ignores case and returns a default var for an unknown type, and when two services share a type
 * the first one is kept.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.el.ExpressionVarContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TargetServiceVarContext extends HashMap<String, TargetServiceVar> implements ExpressionVarContext<TargetServiceVar> {

    private static final Function<String, String> toServiceType = StringUtils::upperCase;

    public TargetServiceVarContext() {
        super();
    }

    public TargetServiceVarContext(Collection<TargetService> services) {
        super(
                services
                        .stream()
                        .map(service -> TargetServiceVar.builder().type(toServiceType.apply(service.getServiceType())).name(service.getServiceName()).exist(true).build())
                        .collect(Collectors.toMap(TargetServiceVar::getType, Function.identity(), (t1, t2) -> t1)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_SERVICE_VARS;
    }

    @Override
    public TargetServiceVar get(Object key) {
        // The key must be a String or null; e.g. get("hive") looks up "HIVE", and a miss yields a
        // default built from the uppercased key.
        final String serviceType = StringUtils.upperCase((String) key);
        return Optional.ofNullable(super.get(toServiceType.apply(serviceType)))
                .orElseGet(() -> getDefaultVar(serviceType));
    }

    @Override
    public TargetServiceVar getDefaultVar(Object key) {
        return new TargetServiceVar(String.valueOf(key));
    }

    @Override
    public TargetServiceVar put(String key, TargetServiceVar value) {
        // Stores the key as given while get() uppercases its lookup, so get() finds only entries
        // put under an uppercase key.
        return super.put(key, value);
    }
}
