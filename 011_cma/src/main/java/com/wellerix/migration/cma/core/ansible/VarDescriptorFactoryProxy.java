/*
 * Resolves which VarDescriptorFactory to use and hands each descriptor creation to it. Every
 * create overload first asks getVarDescriptorFactory for a delegate. That method tries the plugin
 * service for the current context. When no plugin id or service is found, it builds a fallback
 * from the context's source or target type. The bean is marked @Primary, so Spring injects this
 * proxy wherever a VarDescriptorFactory is wanted, even if other beans of that type exist.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.DefaultVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.ContextHelper;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceVarDescriptorFactory;
import com.wellerix.migration.cma.commons.targets.TargetVarDescriptorFactory;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.function.Supplier;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class VarDescriptorFactoryProxy extends PluginServiceProxy<VarDescriptorFactory> implements VarDescriptorFactory {

    /**
     * Passed only to the source and target fallback factories; DefaultVarDescriptorFactory is
     * built without it.
     */
    private final ExpressionEvaluatorService expressionEvaluatorService;

    public VarDescriptorFactoryProxy(Context context, PluginServiceSelector pluginServiceSelector,
                                     ExpressionEvaluatorService expressionEvaluatorService,
                                     InstanceServiceSelector instanceServiceSelector) {
        super(VarDescriptorFactory.class, context, pluginServiceSelector, instanceServiceSelector);
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String name, Object value, Object defaultValue,
                                SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        VarDescriptorFactory varDescriptorFactory = getVarDescriptorFactory();
        return varDescriptorFactory.create(name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }

    /**
     * The fallback order matters: a source type id wins over a target type id, so a context with
     * both set gets a SourceVarDescriptorFactory, and a context with neither gets
     * DefaultVarDescriptorFactory.
     */
    private VarDescriptorFactory getVarDescriptorFactory() {
        VarDescriptorFactory varDescriptorFactory;
        try {
            varDescriptorFactory = getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            if (context.getSourceContext().getSourceTypeId() != null) {
                    varDescriptorFactory = new SourceVarDescriptorFactory(expressionEvaluatorService,
                                                                          ContextHelper.getSourceTypeId(context));
            } else if (context.getTargetContext().getTargetTypeId() != null) {
                varDescriptorFactory = new TargetVarDescriptorFactory(expressionEvaluatorService,
                                                                      ContextHelper.getTargetTypeId(context));
            } else {
                varDescriptorFactory = new DefaultVarDescriptorFactory();
            }
        }
        return varDescriptorFactory;
    }

    /**
     * Resolves the delegate the same way as the other overloads and passes serviceName through
     * unchanged alongside the cluster and transition arguments.
     */
    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue,
                                SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {

        VarDescriptorFactory varDescriptorFactory = getVarDescriptorFactory();
        return varDescriptorFactory.create(serviceName, name, value, defaultValue, sourceCluster, targetCluster,
                                           transitionId);
    }

    /**
     * The short overloads carry no clusters or transition and forward only the name, the value or
     * value supplier, and the service where given.
     */
    @Override
    public VarDescriptor create(String name, Object value) {
        return getVarDescriptorFactory().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value) {
        return getVarDescriptorFactory().create(name, value);
    }

    @Override
    public VarDescriptor create(String name, Supplier<Object> value, String service) {
        return getVarDescriptorFactory().create(name, value, service);
    }
}
