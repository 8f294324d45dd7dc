/*
 * Prepares a PC transition's extra data within one transaction. It fills in target cluster
 * endpoints when not running as master, decides once whether this is a non-RM HBase migration, and
 * uses that flag for replication policy and label data generation. Next it loads target cluster
 * service configurations, but only when Oozie or Spark workloads are flagged. Last, it saves HQL
 * files under storage base paths read from transition user settings. Most steps are inherited from
 * BaseTransitionExtensionService; this class adds the endpoint and service-config steps and fixes
 * their order.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.OozieJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.commons.transitions.label_data.TransitionLabelDataProvider;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PcClusterEndpointService;
import com.wellerix.migration.cma.master.core.clusters.services.configs.PcClusterServiceConfigService;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.replicationmanager.pc.PcRMPolicyService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyGenerator;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieJobDefinitionProcessor;
import com.wellerix.migration.cma.master.core.workloads.sql.PlanHiveSqlService;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@PcPluginService
@Service
public class PCTransitionExtensionService extends BaseTransitionExtensionService implements
    TransitionExtensionService, PluginService {

  /**
   * Shared all-defaults parameter used when a transition has no additional parameter, so the
   * workload flag checks read builder defaults instead of dereferencing null.
   */
  public static final TransitionAdditionalParam DEFAULT_TRANSITION_ADDITIONAL_PARAM = TransitionAdditionalParam.builder()
      .build();

  /**
   * Fills in target cluster service configurations; called only when Oozie or Spark workloads are
   * flagged for migration.
   */
  private final PcClusterServiceConfigService pcTargetClusterServiceConfigService;
  private final PcClusterEndpointService pcClusterEndpointService;

  public PCTransitionExtensionService(PluginDetailsProvider pluginDetailsProvider,
      PcRMPolicyService rmPolicyService, RMPolicyGenerator rmPolicyGenerator,
      PcClusterEndpointService pcClusterEndpointService,
      TransitionCreationEventProvider transitionCreationEventProvider,
      OozieJobPropertyProvider oozieJobPropertyProvider,
      OozieJobDefinitionProcessor oozieJobDefinitionProcessor,
      PcClusterServiceConfigService pcTargetClusterServiceConfigService,
      PCTransitionAdditionalParamService pcTransitionAdditionalParamService,
      ApplicationProperties applicationProperties,
      TransitionLabelDataProvider transitionLabelDataProvider,
      TransitionUserSettingProvider transitionUserSettingProvider,
      StructureMappingService structureMappingService,
      PlanHiveSqlService planHiveSqlService,
      BucketNamespaceService bucketNamespaceService) {
    super(pluginDetailsProvider, rmPolicyService, rmPolicyGenerator,
        transitionLabelDataProvider, pcTransitionAdditionalParamService,
        structureMappingService, applicationProperties, transitionUserSettingProvider,
        transitionCreationEventProvider, oozieJobPropertyProvider, oozieJobDefinitionProcessor,
        planHiveSqlService, bucketNamespaceService);
    this.pcTargetClusterServiceConfigService = pcTargetClusterServiceConfigService;
    this.pcClusterEndpointService = pcClusterEndpointService;
  }

  /**
   * Transactional, so all steps run in one transaction and a runtime failure in a later step also
   * rolls back database changes made by earlier ones.
   */
  @Override
  @Transactional
  public void generateAdditionalData(final Transition transition, Map<String, Object> additionalRequestProperties) {

    // Populate the cluster endpoints first.
    if (!InstanceUtils.isMasterInstance()) {
      // Cluster endpoints are not populated on the master instance.
      pcClusterEndpointService.populateEndpoints(transition.getTarget().getCluster());
    }
    // Evaluated once and passed to both policy generation and label data, so the two steps agree
    // on whether this is a non-RM HBase migration.
    boolean isNonRmHbase = isNonRmHbaseMigration(transition);

    generateRmPolicies(transition, additionalRequestProperties, isNonRmHbase);

    setTransitionLabelData(transition, isNonRmHbase);

    // Run this only if there are Oozie or Spark workloads
    TransitionAdditionalParam additionalParam = Optional.ofNullable(transition.getAdditionalParam())
        .orElse(DEFAULT_TRANSITION_ADDITIONAL_PARAM);
    if (additionalParam.isOozieWorkloadToMigrate() ||
        additionalParam.isSparkWorkloadToMigrate()) {
      // Populate the cluster service configs
      pcTargetClusterServiceConfigService.populateClusterServiceConfigs(
          transition.getTarget().getCluster(), additionalParam.isOozieWorkloadToMigrate(),
          additionalParam.isSparkWorkloadToMigrate());
    }

    // These setting keys contain "cloud_storage", while the PVC service reads keys without it, so
    // a value saved under one key is not seen by the other plugin. When the setting is absent the
    // base class default is used, and toString turns the returned value into the path string.
    String localHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getUserSettingValue(
            transition.getId(), "local_hive_scripts_cloud_storage_base_path",
            DEFAULT_LOCAL_HIVE_SCRIPTS_STORAGE_BASE_PATH)
        .toString();
    String remoteHiveScriptsCloudStorageBasePath = transitionUserSettingProvider.getUserSettingValue(
            transition.getId(), "remote_hive_scripts_cloud_storage_base_path",
            DEFAULT_REMOTE_HIVE_SCRIPTS_STORAGE_BASE_PATH)
        .toString();

    // HQL files are saved last, after policies, labels and service configs, using both resolved
    // base paths.
    saveHqlFiles(transition, localHiveScriptsCloudStorageBasePath, remoteHiveScriptsCloudStorageBasePath);
  }
}
