/*
 * Prepares a PVC transition's extra data within one transaction. It decides once whether this is a
 * non-RM HBase migration, uses that flag for replication policy and label data generation, then
 * populates target cluster endpoints unless running as master, and finally saves HQL files under
 * storage base paths taken from transition user settings. Unlike the PC variant, there is no
 * service-configuration step, and endpoints are populated after the policy and label steps instead
 * of before them. Policy generation, label data and HQL saving are inherited from
 * BaseTransitionExtensionService.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.OozieJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.transitions.label_data.TransitionLabelDataProvider;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PvcClusterEndpointService;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyGenerator;
import com.wellerix.migration.cma.master.core.replicationmanager.pvc.PvcRMPolicyService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieJobDefinitionProcessor;
import com.wellerix.migration.cma.master.core.workloads.sql.PlanHiveSqlService;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@PvcPluginService
@Service
public class PvcTransitionExtensionService extends BaseTransitionExtensionService
  implements TransitionExtensionService, PluginService {

  /**
   * Fills in target cluster endpoints; used only when this instance is not the master.
   */
  private final PvcClusterEndpointService pvcClusterEndpointService;

  public PvcTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider,
      PvcRMPolicyService rmPolicyService, RMPolicyGenerator rmPolicyGenerator,
      TransitionLabelDataProvider transitionLabelDataProvider,
      PvcTransitionAdditionalParamService pvcTransitionAdditionalParamService,
      PvcClusterEndpointService pvcClusterEndpointService,
      StructureMappingService structureMappingService, ApplicationProperties applicationProperties,
      TransitionUserSettingProvider transitionUserSettingProvider,
      TransitionCreationEventProvider transitionCreationEventProvider,
      OozieJobPropertyProvider oozieJobPropertyProvider,
      OozieJobDefinitionProcessor oozieJobDefinitionProcessor,
      PlanHiveSqlService planHiveSqlService,
      BucketNamespaceService bucketNamespaceService) {
    super(pluginDetailsProvider, rmPolicyService, rmPolicyGenerator,
        transitionLabelDataProvider, pvcTransitionAdditionalParamService,
        structureMappingService, applicationProperties, transitionUserSettingProvider,
        transitionCreationEventProvider, oozieJobPropertyProvider, oozieJobDefinitionProcessor,
        planHiveSqlService, bucketNamespaceService);
    this.pvcClusterEndpointService = pvcClusterEndpointService;
  }

  /**
   * Transactional, so all steps run in one transaction and a runtime failure in a later step also
   * rolls back database changes made by earlier ones.
   */
  @Override
  @Transactional
  public void generateAdditionalData(final Transition transition, Map<String, Object> additionalRequestProperties) {
    // Evaluated once so policy generation and label data use the same answer for this transition.
    boolean isNonRmHbase = isNonRmHbaseMigration(transition);

    generateRmPolicies(transition, additionalRequestProperties, isNonRmHbase);

    setTransitionLabelData(transition, isNonRmHbase);

    // Populate the cluster endpoints.
    if (!InstanceUtils.isMasterInstance()) {
      // Cluster endpoints are not populated on the master instance.
      pvcClusterEndpointService.populateEndpoints(transition.getTarget().getCluster());
    }

    // These keys omit "cloud_storage", unlike the PC service, so PVC transitions read their own
    // settings. If a setting is unset, the base class default applies, and toString converts the
    // returned value to the path string.
    String localHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getUserSettingValue(
            transition.getId(), "local_hive_scripts_storage_base_path",
            DEFAULT_LOCAL_HIVE_SCRIPTS_STORAGE_BASE_PATH)
        .toString();
    String remoteHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getUserSettingValue(
            transition.getId(), "remote_hive_scripts_storage_base_path",
            DEFAULT_REMOTE_HIVE_SCRIPTS_STORAGE_BASE_PATH)
        .toString();

    // Runs last, after policies, labels and endpoints, using both resolved base paths.
    saveHqlFiles(transition, localHiveScriptsCloudStorageBasePath, remoteHiveScriptsCloudStorageBasePath);
  }
}
