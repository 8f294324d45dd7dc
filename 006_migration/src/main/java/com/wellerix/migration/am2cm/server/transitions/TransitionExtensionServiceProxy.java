/*
 * Sends transition extension calls to a TransitionExtensionService supplied by a plugin, and falls
 * back to the default implementation when no plugin supplies one. The bean is marked primary, so
 * it is the one injected wherever a TransitionExtensionService is requested, and callers never see
 * whether a plugin took part. The lookup runs again on every call, so the choice of implementation
 * is never cached.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.transitions.DefaultTransitionExtensionService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TransitionExtensionServiceProxy extends PluginServiceProxy<TransitionExtensionService> implements TransitionExtensionService {

    public TransitionExtensionServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(TransitionExtensionService.class, context, pluginServiceSelector);
    }

    @Override
    public void generateAdditionalData(Transition transition) {
        getTransitionExtensionService().generateAdditionalData(transition);
    }

    /**
     * On a miss, a new default instance is built each time. The miss is logged at debug level and
     * no exception reaches the caller.
     */
    private TransitionExtensionService getTransitionExtensionService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            LOGGER.debug("Using the default implementation of {}", TransitionExtensionService.class);
            return new DefaultTransitionExtensionService();
        }
    }

}
