/*
 * Exposes plugin variables under pluginVars with case-insensitive lookup: names taken from
 * descriptors are lowercased, and get lowercases its key.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PluginVarContext extends KeyValueVarContext {

    /**
     * Keys are stored as given, so only lower-case keys are reachable through get.
     */
    public PluginVarContext(final Map<String, ?> m) {
        super(m);
    }

    public PluginVarContext(final List<BuiltInVarDescriptor> builtInVarDescriptors) {
        // Descriptors with null values are dropped. Two names that differ only in case, e.g. "Foo"
        // and "foo", collide and make toMap throw IllegalStateException.
        super(builtInVarDescriptors.stream()
                .map(descriptor -> Pair.of(StringUtils.lowerCase(descriptor.getName()), descriptor.getValue()))
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.PLUGIN_VARS;
    }

    @Override
    public Object get(final Object key) {
        return super.get(key == null ? null : StringUtils.lowerCase(key.toString()));
    }
}
