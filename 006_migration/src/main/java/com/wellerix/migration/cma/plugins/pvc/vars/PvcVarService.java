package com.wellerix.migration.cma.plugins.pvc.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;

/**
 * {@link VarService} for PVC.
 */
@Service
public class PvcVarService extends BasePluginService implements VarService, PluginService {

  /**
   * Constructor for {@link PvcVarService}.
   *
   * @param pluginDetailsProvider the plugin details provider
   */
  public PvcVarService(PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }

  @Override
  public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
      SourceCluster sourceCluster, TargetCluster targetCluster, StringSubstitutor varSub,
      Set<String> clusterServices) {

    // PVC contributes no built-in variables, so this always returns an empty list.
    return Collections.emptyList();
  }

  @Override
  public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
    // A descriptor with no service name is always enabled. Otherwise it is enabled only when its
    // upper-cased name is present in clusterServices. For example, "hdfs" with {"HDFS"} gives
    // true, but with {"hdfs"} gives false.
    return varDescriptor.getServiceName() == null
        || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
  }
}
