/*
 * Implements TransitionAdditionalParamService by forwarding each of its three create overloads to
 * the plugin implementation chosen by PluginServiceProxy. When no plugin implementation is found,
 * a new anonymous implementation is used instead, so the interface's own default methods supply
 * the result. @Primary makes this proxy the bean that is picked when that interface is injected.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Service proxy for the {@link TransitionAdditionalParamService service} plugin interface
 */
@Primary
@Service
public class TransitionAdditionalParamServiceProxy extends PluginServiceProxy<TransitionAdditionalParamService>
    implements TransitionAdditionalParamService {

    public TransitionAdditionalParamServiceProxy(Context context, PluginServiceSelector pluginServiceSelector, InstanceServiceSelector instanceServiceSelector) {
        // The interface class token tells the base proxy which plugin service type to look up with
        // the given context and selectors.
        super(TransitionAdditionalParamService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    @Override
    public TransitionAdditionalParam create(ManagedCluster source,
                                                          ManagedCluster target,
                                                          Map<String, Object> additionalRequestProperties ) {
        return getTransitionExtensionService().create(source, target, additionalRequestProperties);
    }

    @Override
    public TransitionAdditionalParam create(Plan plan, Map<String, Object> additionalRequestProperties ) {
        return getTransitionExtensionService().create(plan, additionalRequestProperties);
    }

    @Override
    public TransitionAdditionalParam create(Plan plan) {
        return getTransitionExtensionService().create(plan);
    }

    /**
     * Runs on every create call, and a new fallback object is built each time the lookup fails.
     */
    private TransitionAdditionalParamService getTransitionExtensionService() {
        try {
            return this.getPluginService();
        } catch (PluginServiceNotFoundException e) {
            PluginServiceProxy.LOGGER.debug("Using the default implementation of {}", TransitionAdditionalParamService.class);
            // An anonymous class with an empty body compiles only because every method of the
            // interface has a default, so those defaults become the behaviour.
            return new TransitionAdditionalParamService() {
            };
        }
    }
}
