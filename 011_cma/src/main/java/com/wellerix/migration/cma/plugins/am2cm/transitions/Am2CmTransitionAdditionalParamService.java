package com.wellerix.migration.cma.plugins.am2cm.transitions;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Am2Cm transition additional param service implementation.
 */
@Service
public class Am2CmTransitionAdditionalParamService extends BasePluginService implements TransitionAdditionalParamService, PluginService {

    /**
     * Constructor.
     *
     * @param pluginDetailsProvider pluginDetailsProvider.
     */
    public Am2CmTransitionAdditionalParamService(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    /**
     * Returns null, since additional parameters are not needed in the AM2CM transition.
     *
     * @param source                      the source from which the migration source will be created and configured.
     * @param target                      the target from which the migration source will be created and configured.
     * @param additionalRequestProperties the additional properties for the transition creation, will be ignored.
     * @return null.
     */
    @Override
    public TransitionAdditionalParam create(Source source, Target target, Map<String, Object> additionalRequestProperties) {
        // Every input is ignored. The warning is logged on each call, and callers must accept a
        // null TransitionAdditionalParam.
        LOGGER.warn("%s plugin - TransitionAdditionalParam was set to NULL".formatted(getPluginId()));

        return null;
    }
}
