/*
 * Serves TransitionUserSettingPluginService calls by forwarding them to a plugin-provided
 * implementation when one can be found, and otherwise to a newly built default implementation. The
 * constructor hands the service interface, the context and both selectors to the base proxy, whose
 * inherited getPluginService does the lookup. The expression evaluator, expression context factory
 * and info service are kept only so that the fallback can be constructed. The lookup is repeated
 * on every call, and nothing is cached here.
 */
package com.wellerix.migration.cma.master.core.transitions.settings;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.info.InfoService;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.transitions.DefaultTransitionUserSettingPluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingPluginService;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TransitionUserSettingPluginServiceProxy
        extends PluginServiceProxy<TransitionUserSettingPluginService>
        implements TransitionUserSettingPluginService {

    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;
    private final InfoService infoService;

    public TransitionUserSettingPluginServiceProxy(Context context, PluginServiceSelector pluginServiceSelector,
            ExpressionEvaluatorService expressionEvaluatorService,
            ExpressionContextFactory expressionContextFactory,
            InfoService infoService, InstanceServiceSelector instanceServiceSelector) {
        super(TransitionUserSettingPluginService.class, context, pluginServiceSelector, instanceServiceSelector);
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
        this.infoService = infoService;
    }

    @Override
    public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs,
            ManagedCluster source, ManagedCluster target) {
        // Resolves the implementation on each call and passes all three arguments through
        // unchanged.
        return getTargetUserSettingPluginService().toUserSettings(userSettingDefs, source, target);
    }

    private TransitionUserSettingPluginService getTargetUserSettingPluginService() {
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            // A missing plugin is not treated as an error: PluginServiceNotFoundException is
            // caught and a new default service sharing this proxy's context is returned instead.
            // Any other exception from the lookup still propagates.
            return new DefaultTransitionUserSettingPluginService(context, expressionEvaluatorService, expressionContextFactory, infoService);
        }
    }
}
