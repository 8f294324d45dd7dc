/*
 * Forwards every VarDescriptorFactory call to a factory chosen at call time. If the plugin service
 * lookup succeeds, the plugin's factory is used. Otherwise a source-specific factory is used when
 * the source context has a cluster type, and the default factory is used when it does not. Because
 * of @Primary, unqualified VarDescriptorFactory injections receive this proxy. Nothing is cached,
 * so each create call repeats the lookup and may build a fresh fallback instance.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.DefaultVarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.ContextHelper;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceVarDescriptorFactory;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.function.Supplier;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class VarDescriptorFactoryProxy extends PluginServiceProxy<VarDescriptorFactory> implements VarDescriptorFactory {
    /**
     * Used only to build the source fallback factory. The plugin-provided factory never receives
     * it.
     */
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public VarDescriptorFactoryProxy(Context context, PluginServiceSelector pluginServiceSelector, ExpressionEvaluatorService expressionEvaluatorService) {
        super(VarDescriptorFactory.class, context, pluginServiceSelector, null);
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        // Every create overload forwards its arguments unchanged to the factory resolved for this
        // call, so all overloads follow the same choice of factory.
        return this.getVarDescriptorFactory().create(name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }

    /**
     * A plugin always wins over the source factory. Only the two lookup exceptions trigger the
     * fallback. Any other exception from getPluginService reaches the caller.
     */
    private VarDescriptorFactory getVarDescriptorFactory() {
        try {
            return this.getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            // Example: with no plugin and a non-null source cluster type, a new
            // SourceVarDescriptorFactory bound to that type id is returned. With a null type, a
            // new DefaultVarDescriptorFactory is returned.
            return this.context.getSourceContext().getClusterTypeId() != null ? new SourceVarDescriptorFactory(this.expressionEvaluatorService, ContextHelper.getSourceClusterTypeId(this.context)) : new DefaultVarDescriptorFactory();
        }
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        return this.getVarDescriptorFactory().create(serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }

    @Override
    public VarDescriptor create(String name, Object value) {
        return this.getVarDescriptorFactory().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value) {
        return this.getVarDescriptorFactory().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value, String service) {
        return this.getVarDescriptorFactory().create(name, value, service);
    }
}
