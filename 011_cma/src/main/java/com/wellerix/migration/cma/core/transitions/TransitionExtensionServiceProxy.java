/*
 * Spring's primary TransitionExtensionService bean, which forwards the generate, process and
 * delete calls for a transition's additional data. For each call it asks the superclass for a
 * plugin implementation chosen through the context and the two selectors. When no plugin
 * implementation exists, it uses a DefaultTransitionExtensionService instead. The lookup is
 * repeated for every call, so the three methods in one transition's lifecycle may each reach a
 * different instance. For that reason no state should be assumed to carry over between them here.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.transitions.DefaultTransitionExtensionService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Transition extension service proxy implementation.
 * This proxy retrieves a plugin implementation of the TransitionExtensionService.
 * If the implementation cannot be found, a {@link DefaultTransitionExtensionService} is used.
 * For more details on plugins, see {@link PluginServiceProxy}
 */
@Service
@Primary
public class TransitionExtensionServiceProxy extends PluginServiceProxy<TransitionExtensionService>
        implements TransitionExtensionService {

    public TransitionExtensionServiceProxy(Context context,
                                           PluginServiceSelector pluginServiceSelector,
                                           InstanceServiceSelector instanceServiceSelector) {
        // The interface class tells the superclass which plugin service type to resolve.
        super(TransitionExtensionService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    @Override
    public void generateAdditionalData(Transition transition, Map<String, Object> additionalRequestProperties) {
        // Both the transition and the property map go to the chosen implementation unchanged.
        getTransitionExtensionService().generateAdditionalData(transition, additionalRequestProperties);
    }

    @Override
    public void processAdditionalData(Transition transition) {
        getTransitionExtensionService().processAdditionalData(transition);
    }

    @Override
    public void deleteAdditionalData(long transitionId) {
        // Deletion works from the transition id alone, so no loaded Transition is needed.
        getTransitionExtensionService().deleteAdditionalData(transitionId);
    }

    private TransitionExtensionService getTransitionExtensionService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            LOGGER.debug("Using the default implementation of {}", TransitionExtensionService.class);
            // A new default instance is created on each fallback call, so it keeps no state
            // between calls.
            return new DefaultTransitionExtensionService();
        }
    }
}
