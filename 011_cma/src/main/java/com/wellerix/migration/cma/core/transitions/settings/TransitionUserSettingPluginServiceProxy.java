/*
 * Acts as the primary TransitionUserSettingPluginService bean and forwards each toUserSettings
 * call to a plugin-provided implementation. The plugin lookup is inherited from
 * PluginServiceProxy. When no plugin implementation is found, a
 * DefaultTransitionUserSettingPluginService is built from the injected expression, context and
 * info services, so callers always get a result service.
 */
package com.wellerix.migration.cma.core.transitions.settings;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.info.InfoService;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.transitions.DefaultTransitionUserSettingPluginService;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingPluginService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TransitionUserSettingPluginServiceProxy extends PluginServiceProxy<TransitionUserSettingPluginService> implements TransitionUserSettingPluginService {

    /**
     * Kept only so the fallback default service can be constructed; the plugin path does not use
     * them.
     */
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ExpressionContextFactory expressionContextFactory;
    private final InfoService infoService;

    public TransitionUserSettingPluginServiceProxy(Context context, PluginServiceSelector pluginServiceSelector, ExpressionEvaluatorService expressionEvaluatorService, ExpressionContextFactory expressionContextFactory, InfoService infoService, InstanceServiceSelector instanceServiceSelector) {
        // The interface class tells the base proxy which plugin service type to resolve through
        // the selectors.
        super(TransitionUserSettingPluginService.class, context, pluginServiceSelector, instanceServiceSelector);
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
        this.infoService = infoService;

    }

    @Override
    public Set<TransitionUserSetting> toUserSettings(List<TransitionUserSettingDef> userSettingDefs, Source source, Target target) {
        // The target service is resolved again on every call, so a plugin that becomes available
        // later is used from then on.
        return getTargetUserSettingPluginService().toUserSettings(userSettingDefs, source, target);
    }

    private TransitionUserSettingPluginService getTargetUserSettingPluginService() {
        // A PluginServiceNotFoundException falls back to a newly built default service on each
        // call. Other exceptions from the lookup propagate.
        try {
            return getPluginService();
        } catch (PluginServiceNotFoundException e) {
            return new DefaultTransitionUserSettingPluginService(context, expressionEvaluatorService, expressionContextFactory, infoService);
        }
    }
}
