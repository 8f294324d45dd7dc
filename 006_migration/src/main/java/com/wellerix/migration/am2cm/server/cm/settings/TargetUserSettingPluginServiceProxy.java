/*
 * Exposes the target user-setting conversion under its own interface and forwards each call to the
 * implementation chosen at call time. The inherited getPluginService looks up a plugin-supplied
 * implementation using the context and selector handed to the superclass. When none is found, a
 * default implementation is built from the three injected services. @Primary makes Spring inject
 * this proxy wherever the interface is requested, even if plugin beans of the same type also
 * exist.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.info.InfoService;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.targets.DefaultTargetUserSettingPluginService;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingPluginService;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TargetUserSettingPluginServiceProxy extends PluginServiceProxy<TargetUserSettingPluginService>
    implements TargetUserSettingPluginService {

  /**
   * These three fields are used only to build the fallback default service and are not touched
   * when a plugin is found.
   */
  private final ExpressionEvaluatorService expressionEvaluatorService;
  private final ExpressionContextFactory expressionContextFactory;
  private final InfoService infoService;

  public TargetUserSettingPluginServiceProxy(Context context, PluginServiceSelector pluginServiceSelector,
                                             ExpressionEvaluatorService expressionEvaluatorService,
                                             ExpressionContextFactory expressionContextFactory,
                                             InfoService infoService) {

    super(TargetUserSettingPluginService.class, context, pluginServiceSelector);
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.expressionContextFactory = expressionContextFactory;
    this.infoService = infoService;
  }

  @Override
  public Set<TargetUserSetting> toUserSettings(List<UserSettingDef> userSettingDefs,
                                               SourceCluster sourceCluster, TargetCluster targetCluster) {
    // The delegate is resolved on every call rather than cached, and the arguments are passed
    // through unchanged.
    return getTargetUserSettingPluginService().toUserSettings(userSettingDefs, sourceCluster, targetCluster);
  }

  /**
   * Returns the {@link TargetUserSettingPluginService} instance to use for resolving the user
   * settings.
   *
   * @return the {@link TargetUserSettingPluginService} instance to use for resolving the user
   * settings
   */
  private TargetUserSettingPluginService getTargetUserSettingPluginService() {
    try {
      // Only PluginServiceNotFoundException switches to the fallback; any other exception from the
      // lookup propagates to the caller.
      return getPluginService();
    } catch (PluginServiceNotFoundException e) {
      // A new default instance is created on each call that reaches this branch, not reused across
      // calls.
      return new DefaultTargetUserSettingPluginService(expressionEvaluatorService, expressionContextFactory,
          infoService);
    }
  }
}
