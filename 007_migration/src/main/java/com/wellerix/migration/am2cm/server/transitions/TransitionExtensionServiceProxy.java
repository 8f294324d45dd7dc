/*
 * Routes TransitionExtensionService calls to an implementation chosen through the plugin
 * machinery. Because this class is the primary bean for that interface, injection points receive
 * this proxy. It forwards each call to the service that the PluginServiceProxy base returns.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TransitionExtensionServiceProxy extends PluginServiceProxy<TransitionExtensionService> implements TransitionExtensionService {

    public TransitionExtensionServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        // Passes the interface type to the base proxy, together with the context and the selector
        // it uses to find the plugin service.
        super(TransitionExtensionService.class, context, pluginServiceSelector);
    }

    @Override
    public void generateAdditionalData(Transition transition) {
        // The plugin service is fetched on every call, so the transition goes to whichever service
        // the base proxy returns at that moment.
        getPluginService().generateAdditionalData(transition);
    }
}
