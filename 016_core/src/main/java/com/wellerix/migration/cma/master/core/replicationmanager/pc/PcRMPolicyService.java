/*
 * Specialises the shared replication-policy logic of RMPolicyServiceBase for the plugin marked by
 * @PcPluginService. It supplies two target storage base-path values and builds the target cloud
 * credential. Spring injects every collaborator through the constructor, which hands them all to
 * the base class. Credentials are assembled on request from per-transition user settings. The
 * target platform string selects an S3 key pair, an ADLS client credential, null for on-premises
 * targets, or an ApiException.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.CPTargetUserSettings;
import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingProvider;
import com.wellerix.migration.cma.master.commons.plans.PlanLabelProvider;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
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

@Service
@PcPluginService
public class PcRMPolicyService extends RMPolicyServiceBase {

  /**
   * Every dependency is passed straight to super. The order of the parameters must match the base
   * constructor, so adding a collaborator means changing both signatures.
   */
  public PcRMPolicyService(PluginDetailsProvider pluginDetailsProvider, RMPolicyRepository<RMPolicy> rmPolicyRepository,
                           PlanLabelProvider planLabelProvider, TransitionUserSettingProvider transitionUserSettingProvider,
                           HiveSQLFileProvider hiveSQLFileProvider, OozieJobDefinitionProvider oozieJobDefinitionProvider,
                           RMPolicyClassicClusterRepository rmPolicyClassicClusterRepository, StructureMappingProvider structureMappingProvider, ApplicationProperties applicationProperties, OzoneLocationProvider ozoneLocationProvider, HdfsLocationProvider hdfsLocationProvider, JobCommandResultService jobCommandResultService, TransitionService transitionService, CredentialService credentialService, HdfsSnapshotService hdfsSnapshotService, OzoneSnapshotService ozoneSnapshotService) {
    super(pluginDetailsProvider, rmPolicyRepository, planLabelProvider, transitionUserSettingProvider, hiveSQLFileProvider, oozieJobDefinitionProvider, rmPolicyClassicClusterRepository, structureMappingProvider, applicationProperties, ozoneLocationProvider, hdfsLocationProvider, jobCommandResultService, transitionService, credentialService, hdfsSnapshotService, ozoneSnapshotService);
  }

  /**
   * Returns the constant held in CPTargetUserSettings rather than an inline literal.
   */
  @Override
  protected String getHdfsTargetStorageBasePath() {
    return CPTargetUserSettings.HDFS_TARGET_CLOUD_STORAGE_BASE_PATH;
  }

  /**
   * Unlike the HDFS variant, this value is an inline literal. Renaming it means changing this
   * method rather than CPTargetUserSettings.
   */
  @Override
  protected String getHiveTargetStorageBasePath() {
    return "hive_target_cloud_storage_base_path";
  }

  /**
   * Reads each credential field with its own settings lookup. Empty text is passed as the
   * fallback, so the builder runs even when a setting has not been filled in.
   */
  @Override
  public CloudCredential createCloudCredential(Long transitionId, String targetClusterPlatform) {
    CloudCredential credential;
    // The string is mapped to the ClusterPlatform enum first. Any constant other than AWS, AZURE
    // or ONPREM reaches the default branch, which throws with the original string in the message.
    switch (ClusterPlatform.getClusterPlatform(targetClusterPlatform)) {
      case AWS:
        // credentialName is a field inherited from CloudCredential. @SuperBuilder is what lets it
        // be set on this subclass builder.
        credential = AwsCredential.builder()
            .credentialName(getTransitionUserSettingValue(transitionId, "target_aws_s3_credential_name"))
            .s3BucketAccessKey(getTransitionUserSettingValue(transitionId, "target_aws_s3_bucket_access_key"))
            .s3BucketSecretKey(getTransitionUserSettingValue(transitionId, "target_aws_s3_bucket_secret_key"))
            .build();
        break;
      case AZURE:
        // ADLS needs the tenant id as well as the client id and key, because the tenant forms the
        // OAuth token endpoint.
        credential = AzureClientCredential.builder()
            .credentialName(getTransitionUserSettingValue(transitionId, "target_adls_credential_name"))
            .adlsClientId(getTransitionUserSettingValue(transitionId, "target_adls_client_id"))
            .adlsClientKey(getTransitionUserSettingValue(transitionId, "target_adls_client_key"))
            .adlsTenantId(getTransitionUserSettingValue(transitionId, "target_adls_tenant_id"))
            .build();
        break;
      // On-premises targets need no cloud credential. Callers therefore get null and must check
      // for it before using the result.
      case ONPREM:
        credential = null;
        break;
      default:
        throw new ApiException("%s is not a supported cloud platform!".formatted(targetClusterPlatform));
    }
    return credential;
  }

  /**
   * Passes the transition id, the key and "" as the fallback to the provider, then turns the
   * returned object into a String with toString().
   */
  private String getTransitionUserSettingValue(Long transitionId, String settingKey) {
    return transitionUserSettingProvider.getUserSettingValue(transitionId, settingKey, "").toString();
  }
}
