/*
 * Exposes the plugin-supplied TargetUserSettingPluginService as an ordinary Spring bean. The base
 * proxy class is given the interface type, and each call is forwarded to the implementation that
 * getPluginService returns. Because of @Primary, this bean is the one injected wherever
 * TargetUserSettingPluginService is requested, as in TargetUserSettingService.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingPluginService;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
public class TargetUserSettingPluginServiceProxy extends PluginServiceProxy<TargetUserSettingPluginService>
    implements TargetUserSettingPluginService {

  public TargetUserSettingPluginServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
    super(TargetUserSettingPluginService.class, context, pluginServiceSelector);
  }

  @Override
  public Set<TargetUserSetting> toUserSettings(List<UserSettingDef> userSettingDefs,
      SourceCluster sourceCluster,
      TargetCluster targetCluster) {
    // The plugin is looked up again on every call, and the arguments and the result pass straight
    // through.
    return getPluginService().toUserSettings(userSettingDefs, sourceCluster, targetCluster);
  }
}
