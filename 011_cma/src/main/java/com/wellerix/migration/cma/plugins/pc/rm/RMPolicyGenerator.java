/*
 * For one transition, loads the new HDFS, Hive and HBase policies, maps each to a view carrying a
 * cloud credential and the target cluster platform, and writes each type as a JSON list to its own
 * file under the transition's Ansible data path. The credential is built from transition user
 * settings chosen by that platform. The no-argument entry points take the transition from the
 * shared Context, the Long overloads load it through TransitionProvider, and both lead into one
 * private method per type. The three path getters resolve the same file names the writers use, so
 * callers can find the output.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.JsonUtils;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RMPolicyGenerator {

  private final HdfsRMPolicyService hdfsRmPolicyService;
  private final HiveRMPolicyService hiveRMPolicyService;
  private final HBaseRMPolicyService hBaseRMPolicyService;
  private final Context context;
  private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData
      transitionAnsibleData;
  private final PCProperties.RMPolicyProperties rmPolicyProperties;
  private final TransitionUserSettingProvider transitionUserSettingProvider;
  private final TransitionProvider transitionProvider;
  /**
   * Filled by field injection after the constructor has run, so it must not be read in the
   * constructor; getPolicyFile passes it with the transition id to the path-variable substitutor.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  public RMPolicyGenerator(
      HdfsRMPolicyService hdfsRmPolicyService,
      HiveRMPolicyService hiveRMPolicyService, HBaseRMPolicyService hBaseRMPolicyService,
      Context context,
      ApplicationProperties applicationProperties,
      PCProperties pcProperties,
      TransitionUserSettingProvider transitionUserSettingProvider,
      TransitionProvider transitionProvider) {
    this.hdfsRmPolicyService = hdfsRmPolicyService;
    this.hiveRMPolicyService = hiveRMPolicyService;
    this.hBaseRMPolicyService = hBaseRMPolicyService;
    this.context = context;
    // Only the nested Ansible transition-data and policy sections are kept, since getPolicyFile
    // needs nothing else from the two property objects.
    this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
    this.rmPolicyProperties = pcProperties.getRmPolicyProperties();
    this.transitionUserSettingProvider = transitionUserSettingProvider;
    this.transitionProvider = transitionProvider;
  }

  /**
   * Writes HDFS, then Hive, then HBase. The inner calls go through this rather than the Spring
   * proxy, so they join this one transaction; a failure in a later type still leaves the earlier
   * files on disk, because file writes are not rolled back.
   */
  @Transactional
  public void generatePolicyDefinitions() {
    generateHdfsPolicyDefinitions();
    generateHivePolicyDefinitions();
    generateHBasePolicyDefinitions();
  }

  @Transactional
  public void generateHdfsPolicyDefinitions() {
    final Transition transition = context.getTransitionContext().getTransition();
    generateHdfsPolicyDefinitions(transition);
  }

  @Transactional
  public void generateHdfsPolicyDefinitions(final Long transitionId) {
    final Transition transition = transitionProvider.getTransition(transitionId);
    generateHdfsPolicyDefinitions(transition);
  }

  private void generateHdfsPolicyDefinitions(final Transition transition) {
    // The credential is built once and shared by every policy view in this batch; an unsupported
    // platform throws here, before any policy is read or any file is written.
    final CloudCredential cloudCredential =
        createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    final String targetClusterPlatform = getTargetClusterPlatform(transition);
    List<HdfsRMPolicyView> policies =
        this.hdfsRmPolicyService.getNewTransitionPolicyDefinitions(transition.getId()).stream()
            .map(
                hdfsRMPolicy ->
                    RMPolicyMapper.toHdfsRMPolicyView(
                        hdfsRMPolicy, cloudCredential, targetClusterPlatform))
            .collect(Collectors.toList());

    // An empty policy list is still handed to the writer for the HDFS file, even when no new
    // policies exist.
    generatePolicyDefinitions(
        transition.getId(), rmPolicyProperties.getHdfsRmPolicyFile(), policies);
  }

  /**
   * Builds CloudCredential instance for the cluster platform.
   *
   * @param targetClusterPlatform AWS/AZURE
   * @param transitionId Transition Id
   * @return CloudCredential instance
   */
  public CloudCredential createCloudCredential(
      final Long transitionId, final String targetClusterPlatform) {
    // The platform string comes from the transition's target cluster; only AWS and AZURE build a
    // credential, and any other resolved value falls to default and throws ApiException naming the
    // string.
    switch (ClusterPlatform.getClusterPlatform(targetClusterPlatform)) {
      case AWS:
        // AWS needs three user settings: the credential name, the S3 access key and the S3 secret
        // key, each read separately per call.
        final AwsCredential.AwsCredentialBuilder<?, ?> awsCredentialBuilder =
            AwsCredential.builder()
                .credentialName(
                    getTransitionUserSettingValue(
                        transitionId, "target_aws_s3_credential_name"));
        return awsCredentialBuilder
            .s3BucketAccessKey(
                getTransitionUserSettingValue(
                    transitionId, "target_aws_s3_bucket_access_key"))
            .s3BucketSecretKey(
                getTransitionUserSettingValue(
                    transitionId, "target_aws_s3_bucket_secret_key"))
            .build();
      case AZURE:
        final AzureClientCredential.AzureClientCredentialBuilder<?, ?>
            azureClientCredentialBuilder =
                AzureClientCredential.builder()
                    .credentialName(
                        getTransitionUserSettingValue(
                            transitionId, "target_adls_credential_name"));

        // Azure needs four settings: the credential name, the ADLS client id, the client key and
        // the tenant id.
        return azureClientCredentialBuilder
            .adlsClientId(
                getTransitionUserSettingValue(
                    transitionId, "target_adls_client_id"))
            .adlsClientKey(
                getTransitionUserSettingValue(
                    transitionId, "target_adls_client_key"))
            .adlsTenantId(
                getTransitionUserSettingValue(
                    transitionId, "target_adls_tenant_id"))
            .build();
      default:
        throw new ApiException("%s is not a supported cloud platform!".formatted(targetClusterPlatform));
    }
  }

  /**
   * Passes an empty string as the default and converts the returned value with toString, so every
   * credential field ends up a String.
   */
  private String getTransitionUserSettingValue(final Long transitionId, final String settingKey) {
    return transitionUserSettingProvider
        .getTransitionUserSettingValue(transitionId, settingKey, "").toString();
  }

  /**
   * Expects the transition to have a target with a target cluster; its platform string decides
   * both the credential type and the clusterPlatform field of each view.
   */
  private String getTargetClusterPlatform(final Transition transition) {
    final TargetCluster targetCluster = transition.getTarget().getTargetCluster();
    return targetCluster.getClusterPlatform();
  }

  @Transactional
  public void generateHivePolicyDefinitions() {
    final Transition transition = context.getTransitionContext().getTransition();
    generateHivePolicyDefinitions(transition);
  }

  @Transactional
  public void generateHivePolicyDefinitions(final Long transitionId) {
    final Transition transition = transitionProvider.getTransition(transitionId);
    generateHivePolicyDefinitions(transition);
  }

  /**
   * Same flow as the HDFS case: per HiveRMPolicyService only policies in state NEW are mapped, and
   * the resulting list goes to the Hive policy file.
   */
  private void generateHivePolicyDefinitions(final Transition transition) {
    final CloudCredential cloudCredential =
        createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    final String targetClusterPlatform = getTargetClusterPlatform(transition);
    List<HiveRMPolicyView> policies =
        this.hiveRMPolicyService.getNewTransitionPolicyDefinitions(transition.getId()).stream()
            .map(hiveRMPolicy ->  RMPolicyMapper.toHiveRMPolicyView(hiveRMPolicy, cloudCredential, targetClusterPlatform))
            .collect(Collectors.toList());
    generatePolicyDefinitions(
        transition.getId(), rmPolicyProperties.getHiveRmPolicyFile(), policies);
  }

  @Transactional
  public void generateHBasePolicyDefinitions() {
    final Transition transition = context.getTransitionContext().getTransition();
    generateHBasePolicyDefinitions(transition);
  }

  @Transactional
  public void generateHBasePolicyDefinitions(final Long transitionId) {
    final Transition transition = transitionProvider.getTransition(transitionId);
    generateHBasePolicyDefinitions(transition);
  }

  /**
   * Same flow as HDFS and Hive, writing the HBase views to the HBase policy file.
   */
  private void generateHBasePolicyDefinitions(final Transition transition) {
    final CloudCredential cloudCredential =
        createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    final String targetClusterPlatform = getTargetClusterPlatform(transition);
    List<HBaseRMPolicyView> policies =
        this.hBaseRMPolicyService.getNewTransitionPolicyDefinitions(transition.getId()).stream()
            .map(hBaseRMPolicy ->  RMPolicyMapper.toHBaseRMPolicyView(hBaseRMPolicy, cloudCredential, targetClusterPlatform))
            .collect(Collectors.toList());
    generatePolicyDefinitions(
        transition.getId(), rmPolicyProperties.getHbaseRmPolicyFile(), policies);
  }

  /**
   * The parent directories are created first so the write does not fail on a fresh transition
   * directory; an IOException from either step is rethrown as ApiException with the cause kept.
   */
  private void generatePolicyDefinitions(
      final Long transitionId, final String policyFileName, final List<? extends RMPolicyView> policies) {
    try {
      String policyFile = getPolicyFile(transitionId, policyFileName);
      Files.createDirectories(Path.of(policyFile).getParent());
      JsonUtils.write(policyFile, policies);
    } catch (IOException e) {
      throw new ApiException("An error occurred while generating rm policies!", e);
    }
  }

  /**
   * Joins the Ansible transition-data path, the policy sub-path and the file name, then replaces
   * path variables using the root directory and the transition id. For example, the parts "a", "b"
   * and "hive.json" join to "a/b/hive.json" on a Unix file system before substitution, so a
   * placeholder in any of the three parts is resolved.
   */
  private String getPolicyFile(final Long transitionId, final String policyFileName) {
    StringSubstitutor pathVariableSubstitutor =
        PathUtils.getPathVariableSubstitutor(am2cmRootDir, transitionId);
    return pathVariableSubstitutor.replace(
        Paths.get(
                transitionAnsibleData.getPath(), rmPolicyProperties.getPath(), policyFileName)
            .toString());
  }

  /**
   * Resolves through getPolicyFile exactly as the HBase writer does, so the returned path matches
   * the file it wrote for this transition.
   */
  public String getHBasePolicyDefinitionFile(final Long transitionId) {
    return getPolicyFile(transitionId, rmPolicyProperties.getHbaseRmPolicyFile());
  }

  public String getHivePolicyDefinitionFile(final Long transitionId) {
    return getPolicyFile(transitionId, rmPolicyProperties.getHiveRmPolicyFile());
  }

  public String getHdfsPolicyDefinitionFile(final Long transitionId) {
    return getPolicyFile(transitionId, rmPolicyProperties.getHdfsRmPolicyFile());
  }
}
