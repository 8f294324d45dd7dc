/*
 * Implements every VarDescriptorFactory overload by forwarding the arguments unchanged to the
 * factory returned by the PluginServiceProxy superclass, which is created with the interface
 * class, the context and the plugin selector. The proxy keeps no state of its own, so each call
 * asks getPluginService for the target again.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.function.Supplier;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Primary, so injection points that ask for VarDescriptorFactory receive this proxy when other
 * implementations are also beans.
 */
@Primary
@Component
public class VarDescriptorFactoryProxy extends PluginServiceProxy<VarDescriptorFactory> implements VarDescriptorFactory {
    public VarDescriptorFactoryProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(VarDescriptorFactory.class, context, pluginServiceSelector);
    }

    @Override
    public VarDescriptor create(String name, Object value, Object defaultValue, SourceCluster sourceCluster,
                                TargetCluster targetCluster) {
        return getPluginService().create(name, value, defaultValue, sourceCluster, targetCluster);
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, SourceCluster sourceCluster,
                                TargetCluster targetCluster) {
        return getPluginService().create(serviceName, name, value, defaultValue, sourceCluster, targetCluster);
    }

    @Override
    public VarDescriptor create(String name, Object value) {
        return getPluginService().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value) {
        return getPluginService().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value, String service) {
        return getPluginService().create(name, value, service);
    }
}
