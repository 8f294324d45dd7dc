package com.wellerix.migration.cma.plugins.am2cm.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.plugins.am2cm.tool.ToolService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Am2Cm transition extension service implementation.
 */
@Service
public class Am2CmTransitionExtensionService extends BasePluginService implements TransitionExtensionService, PluginService {

    private final ToolService toolService;

    /**
     * Constructor.
     *
     * @param pluginDetailsProvider  pluginDetailsProvider.
     * @param toolService            the toolService to generate the AM2CM tool data folder.
     */
    public Am2CmTransitionExtensionService(
            PluginDetailsProvider pluginDetailsProvider,
            ToolService toolService) {
        super(pluginDetailsProvider);

        this.toolService = toolService;
    }

    /**
     * Generate additional data on transition creation.
     *
     * @param transition                  the transition.
     * @param additionalRequestProperties the additional properties to generate additional data.
     */
    @Override
    public void generateAdditionalData(Transition transition, Map<String, Object> additionalRequestProperties) {
        // additionalRequestProperties is not used. Any ApiException from folder generation
        // propagates to whoever creates the transition.
        toolService.generateToolData(transition);
    }
}
