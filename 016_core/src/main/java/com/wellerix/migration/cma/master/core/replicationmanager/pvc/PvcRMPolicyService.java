/*
 * Spring service that supplies the PvcPluginService-marked variant of the replication-manager
 * policy logic held in RMPolicyServiceBase. It keeps no state of its own. The constructor hands
 * every injected collaborator straight to the base class. The class then overrides only three
 * hooks: two return fixed base-path strings and one supplies the cloud credential. Any change to
 * the base constructor's parameter list has to be mirrored here in the same order.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pvc;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingProvider;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;
import com.wellerix.migration.cma.master.commons.replicationmanager.CloudCredential;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.JobCommandResultService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyClassicClusterRepository;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyRepository;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyServiceBase;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneSnapshotService;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import org.springframework.stereotype.Service;

@PvcPluginService
@Service
public class PvcRMPolicyService extends RMPolicyServiceBase {
  /**
   * Spring injects all sixteen dependencies through this constructor. The super call passes them
   * by position, so their order must match the RMPolicyServiceBase constructor exactly, including
   * the trailing credential and snapshot services.
   */
  public PvcRMPolicyService(
      PluginDetailsProvider pluginDetailsProvider,
      RMPolicyRepository<RMPolicy> rmPolicyRepository,
      PlanLabelProvider planLabelProvider,
      TransitionUserSettingProvider transitionUserSettingProvider,
      HiveSQLFileProvider hiveSQLFileProvider,
      OozieJobDefinitionProvider oozieJobDefinitionProvider,
      RMPolicyClassicClusterRepository rmPolicyClassicClusterRepository,
      StructureMappingProvider structureMappingProvider,
      ApplicationProperties applicationProperties,
      OzoneLocationProvider ozoneLocationProvider,
      HdfsLocationProvider hdfsLocationProvider,
      JobCommandResultService jobCommandResultService,
      TransitionService transitionService,
      CredentialService credentialService,
      HdfsSnapshotService hdfsSnapshotService,
      OzoneSnapshotService ozoneSnapshotService) {
    super(
        pluginDetailsProvider,
        rmPolicyRepository,
        planLabelProvider,
        transitionUserSettingProvider,
        hiveSQLFileProvider,
        oozieJobDefinitionProvider,
        rmPolicyClassicClusterRepository,
        structureMappingProvider,
        applicationProperties,
        ozoneLocationProvider,
        hdfsLocationProvider,
        jobCommandResultService,
        transitionService,
        credentialService, hdfsSnapshotService, ozoneSnapshotService);
  }

  /**
   * Returns the same literal on every call, whatever the transition or cluster, for the HDFS
   * target storage base path hook.
   */
  @Override
  protected String getHdfsTargetStorageBasePath() {
    return "hdfs_target_storage_base_path";
  }

  /**
   * Hive counterpart of the HDFS hook above; it likewise returns a constant literal with no lookup
   * per transition.
   */
  @Override
  protected String getHiveTargetStorageBasePath() {
    return "hive_target_storage_base_path";
  }

  /**
   * Supplies no credential for this variant: the result is null whatever transitionId and
   * targetClusterPlatform are passed.
   */
  @Override
  public CloudCredential createCloudCredential(Long transitionId, String targetClusterPlatform) {
    return null;
  }

}
