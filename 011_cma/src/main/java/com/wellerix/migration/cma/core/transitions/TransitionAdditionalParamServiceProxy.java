/*
 * Spring's primary TransitionAdditionalParamService bean, which forwards create to a plugin
 * implementation found by the superclass through the context and the two selectors. @Primary makes
 * this proxy the bean injected wherever several beans implement the interface. If no plugin
 * implementation is found, calls go to an anonymous instance that has only the interface's default
 * methods. The lookup runs again on every create call, so each call decides independently whether
 * the plugin or the fallback handles it.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Transition additional param service proxy implementation.
 * This proxy retrieves a plugin implementation of the TransitionAdditionalParamService.
 * If the implementation cannot be found, the default implementation of the interface is used.
 * For more details on plugins, see {@link PluginServiceProxy}
 */
@Service
@Primary
public class TransitionAdditionalParamServiceProxy extends PluginServiceProxy<TransitionAdditionalParamService>
        implements TransitionAdditionalParamService {

    public TransitionAdditionalParamServiceProxy(Context context,
                                                 PluginServiceSelector pluginServiceSelector,
                                                 InstanceServiceSelector instanceServiceSelector) {
        // The interface class tells the superclass which plugin service type to look up.
        super(TransitionAdditionalParamService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    @Override
    public TransitionAdditionalParam create(Source source, Target target, Map<String, Object> additionalRequestProperties) {
        // Arguments are passed on unchanged, so any null handling is left to the chosen
        // implementation.
        return getTransitionExtensionService().create(source, target, additionalRequestProperties);
    }

    private TransitionAdditionalParamService getTransitionExtensionService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            LOGGER.debug("Using the default implementation of {}", TransitionAdditionalParamService.class);
            // The empty body compiles only because the interface supplies a default create, and a
            // new instance is built on each fallback call.
            return new TransitionAdditionalParamService() {
            };
        }
    }
}
