/*
 * Routes every TransitionExtensionService call to the implementation found through the inherited
 * PluginServiceProxy lookup, and falls back to DefaultTransitionExtensionService when that lookup
 * throws PluginServiceNotFoundException. The delegate is resolved again on each call and never
 * cached, so a change in the selected plugin takes effect on the next call. The @Primary mark
 * makes Spring inject this proxy wherever the interface is requested, ahead of other
 * implementations.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.transitions.DefaultTransitionExtensionService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TransitionExtensionServiceProxy extends PluginServiceProxy<TransitionExtensionService> implements TransitionExtensionService {

    public TransitionExtensionServiceProxy(Context context, PluginServiceSelector pluginServiceSelector, InstanceServiceSelector instanceServiceSelector) {
        // Passing the interface class tells the base proxy which service type to look up among the
        // plugin services.
        super(TransitionExtensionService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    @Override
    public void generateAdditionalData(final Transition transition, Map<String, Object> additionalRequestProperties) {
        getTransitionExtensionService().generateAdditionalData(transition, additionalRequestProperties);
    }

    @Override
    public void processAdditionalData(final Transition transition) {
        getTransitionExtensionService().processAdditionalData(transition);
    }

    @Override
    public void deleteAdditionalData(long transitionId) {
        getTransitionExtensionService().deleteAdditionalData(transitionId);
    }

    /**
     * Only PluginServiceNotFoundException is caught, so any other lookup failure reaches the
     * caller. Each fallback builds a fresh default instance, so that instance keeps no state
     * between calls.
     */
    private TransitionExtensionService getTransitionExtensionService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            PluginServiceProxy.LOGGER.debug("Using the default implementation of {}", TransitionExtensionService.class);
            return new DefaultTransitionExtensionService();
        }
    }

    @Override
    public String getHqlsDir(Long transition) {
        return getTransitionExtensionService().getHqlsDir(transition);
    }

    @Override
    public String getTransitionDir(Long transitionId) {
        return getTransitionExtensionService().getTransitionDir(transitionId);
    }

}
