package com.wellerix.migration.cma.plugins.pvc.transitions;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.plugins.pc.transitions.PCTransitionAdditionalParamService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Pvc transition additional param service implementation: a private cloud migration moves the data
 * and workloads of the labels selected for it ("selectedLabels"), found the same way as for a
 * public cloud migration, so the labels' items decide what the transition has to migrate.
 */
@Service
public class PvcTransitionAdditionalParamService extends BasePluginService implements TransitionAdditionalParamService, PluginService {

    private final PCTransitionAdditionalParamService labelItemsService;

    public PvcTransitionAdditionalParamService(PluginDetailsProvider pluginDetailsProvider,
                                               PCTransitionAdditionalParamService labelItemsService) {
        super(pluginDetailsProvider);
        this.labelItemsService = labelItemsService;
    }

    @Override
    public TransitionAdditionalParam create(Source source, Target target, Map<String, Object> additionalRequestProperties) {
        return labelItemsService.create(source, target, additionalRequestProperties);
    }
}
