/*
 * Exposes built-in plugin variables under lower-cased names and lower-cases lookup keys as well,
 * so reads ignore case.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * PluginVarContext
 **/
public class PluginVarContext extends KeyValueVarContext {

    public PluginVarContext(List<BuiltInVarDescriptor> builtInVarDescriptors) {
        // Descriptors with null values are dropped; two names that are equal apart from case
        // collide after lower-casing and make Collectors.toMap throw.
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
    public Object get(Object key) {
        // A null key is passed through unchanged; any other key is read through toString, so
        // "JAVA_HOME" reads "java_home".
        return super.get(key == null ? null : StringUtils.lowerCase(key.toString()));
    }
}
