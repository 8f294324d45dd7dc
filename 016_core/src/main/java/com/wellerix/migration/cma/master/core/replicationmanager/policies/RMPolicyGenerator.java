/*
 * Turns the replication-manager policies of a transition into views and JSON definition files for
 * the HDFS, Hive and HBase kinds. Each kind has its own service. The private view builders ask
 * that service for the policies in the given states and map each one with a cloud credential and
 * the target cluster's platform. The public view methods load the transition by id, while
 * generatePolicyDefinitions() takes it from the shared context and writes one file per kind, under
 * a path built from configuration and the transition id. Other methods list policies by state for
 * status checks and snapshot work, refreshing NEW policies first where snapshots are created,
 * updated or deleted.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.replicationmanager.CloudCredential;
import com.wellerix.migration.cma.master.commons.replicationmanager.HBaseRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HdfsRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HiveRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyGeneratorProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyMapper;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class RMPolicyGenerator implements RMPolicyGeneratorProvider {
  private final HdfsRMPolicyService hdfsRMPolicyService;
  private final HiveRMPolicyService hiveRMPolicyService;
  private final HBaseRMPolicyService hBaseRMPolicyService;
  /**
   * Holds the current transition. Only the no-argument generatePolicyDefinitions reads it, so that
   * path depends on the transition context having been set beforehand.
   */
  private final Context context;
  private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData transitionAnsibleData;
  private final ApplicationProperties.RMPolicyProperties rmPolicyProperties;
  private final TransitionProvider transitionProvider;
  private final RMPolicyProvider rmPolicyService;

  /**
   * Filled by field injection from the cma.home property after construction, so it is read only
   * inside getPolicyFile and never in the constructor.
   */
  @Value("${cma.home}")
  private String cmaHomeDir;

  public RMPolicyGenerator(
      HdfsRMPolicyService hdfsRMPolicyService,
      HiveRMPolicyService hiveRMPolicyService,
      HBaseRMPolicyService hBaseRMPolicyService,
      Context context,
      ApplicationProperties applicationProperties,
      ApplicationProperties pcProperties,
      TransitionProvider transitionProvider,
      RMPolicyProvider rmPolicyService) {
    this.hdfsRMPolicyService = hdfsRMPolicyService;
    this.hiveRMPolicyService = hiveRMPolicyService;
    this.hBaseRMPolicyService = hBaseRMPolicyService;
    this.context = context;
    // The ansible transition-data settings and the RM policy settings come from two separately
    // injected ApplicationProperties arguments; their paths later become the first two segments of
    // every policy file path.
    this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
    this.rmPolicyProperties = pcProperties.getRmPolicyProperties();
    this.transitionProvider = transitionProvider;
    this.rmPolicyService = rmPolicyService;
  }

  @Transactional(readOnly = true)
  public void generatePolicyDefinitions() {
    Transition transition = context.getTransitionContext().getTransition();

    // Writes the definition files of all NEW HDFS, Hive and HBase policies of the current transition
    CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    String targetClusterPlatform = getTargetClusterPlatform(transition);

    // The three kinds are written in turn with the same credential and platform, and each list
    // holds only NEW policies. If one kind's write throws an IOException, it is rethrown as
    // ApiException, so the kinds after it are not written.
    generatePolicyDefinitions(getHdfsPolicyDefinitionFile(transition.getId()), getHdfsRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));
    generatePolicyDefinitions(getHivePolicyDefinitionFile(transition.getId()), getHiveRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));
    generatePolicyDefinitions(getHBasePolicyDefinitionFile(transition.getId()), getHBaseRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));
  }

  /**
   * Both the credential and the view mapping take the platform of the transition's target cluster.
   */
  private String getTargetClusterPlatform(Transition transition) {
    Cluster targetCluster = transition.getTarget().getCluster();
    return targetCluster.getClusterPlatform();
  }

  @Override
  @Transactional(readOnly = true)
  public List<HdfsRMPolicyView> getHdfsRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    // Unlike generatePolicyDefinitions(), these methods take the transition from
    // transitionProvider by id, so they do not need the context to be set; the Hive and HBase
    // variants below work the same way.
    Transition transition = transitionProvider.getTransition(transitionId);
    String targetClusterPlatform = getTargetClusterPlatform(transition);
    CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), targetClusterPlatform);
    return getHdfsRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
  }

  /**
   * Builds one view per policy that the service returns for the transition in any of the given
   * states. The snapshot methods pass a null credential and platform, and these reach the mapper
   * unchanged.
   */
  private List<HdfsRMPolicyView> getHdfsRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform, List<RMPolicyState> rmPolicyStates) {
    return hdfsRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates).stream()
        .map(hdfsRMPolicy -> RMPolicyMapper.toHdfsRMPolicyView(hdfsRMPolicy, cloudCredential, targetClusterPlatform))
        .toList();
  }

  @Override
  @Transactional(readOnly = true)
  public List<HiveRMPolicyView> getHiveRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    Transition transition = transitionProvider.getTransition(transitionId);
    CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    String targetClusterPlatform = getTargetClusterPlatform(transition);
    return getHiveRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
  }

  private List<HiveRMPolicyView> getHiveRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform, List<RMPolicyState> rmPolicyStates) {
    return hiveRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates).stream()
        .map(hiveRMPolicy -> RMPolicyMapper.toHiveRMPolicyView(hiveRMPolicy, cloudCredential, targetClusterPlatform))
        .toList();
  }

  @Override
  @Transactional(readOnly = true)
  public List<HBaseRMPolicyView> getHBaseRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
    Transition transition = transitionProvider.getTransition(transitionId);
    CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
    String targetClusterPlatform = getTargetClusterPlatform(transition);
    return getHBaseRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
  }

  private List<HBaseRMPolicyView> getHBaseRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform, List<RMPolicyState> rmPolicyStates) {
    return hBaseRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates).stream()
        .map(hBaseRMPolicy -> RMPolicyMapper.toHBaseRMPolicyView(hBaseRMPolicy, cloudCredential, targetClusterPlatform))
        .toList();
  }

  /**
   * Creates the file's parent directories first, so the write does not fail when the transition's
   * directory does not exist yet. It then writes the list as JSON; an empty list is still passed
   * to the writer.
   */
  public void generatePolicyDefinitions(String policyFile, List<? extends RMPolicyView> policies) {
    try {
      Files.createDirectories(Path.of(policyFile).getParent());
      JsonUtils.write(policyFile, policies);
    } catch (IOException e) {
      // Any directory or write failure surfaces as an ApiException with the IOException as its
      // cause.
      throw new ApiException("An error occurred while generating rm policies!", e);
    }
  }

  /**
   * @param transitionId
   * @return List(of RMPolicyViews) which are currently RUNNING/SUBMITTED/FAILED
   */
  @Override
  public List<RMPolicyView> getRmPoliciesForStatusCheck(Long transitionId) {
    // Only RUNNING, SUBMITTED and FAILED policies are picked. They are mapped without a credential
    // or platform, and an empty result returns an immutable empty list instead.
    List<RMPolicy> rmPolicies = rmPolicyService.getRmPoliciesByState(transitionId, List.of(RMPolicyState.RUNNING, RMPolicyState.SUBMITTED, RMPolicyState.FAILED));
    if (!rmPolicies.isEmpty()) {
      return RMPolicyMapper.toRMPolicyViews(rmPolicies, null, null);
    }
    return Collections.emptyList();
  }

  /**
   *
   * @param transitionId
   * @return List(of RMPolicyViews) which are COMPLETED/FAILED/ NEW
   */
  @Override
  @Transactional
  public List<RMPolicyView> getRmPoliciesForSnapshotCUD(Long transitionId) {
    // Refreshes the NEW policies of every kind before reading, inside this read-write transaction,
    // so the NEW entries collected below are read after the refresh.
    refreshNewHdfsRMPolicies(transitionId);
    refreshNewHiveRMPolicies(transitionId);
    refreshNewHBaseRMPolicies(transitionId);

    List<RMPolicyView> policies = new ArrayList<>();
    // Views are gathered HDFS first, then Hive, then HBase, each without a credential or platform,
    // and cover the COMPLETED, FAILED and NEW states.
    policies.addAll(getHdfsRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED, RMPolicyState.NEW)));

    policies.addAll(getHiveRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED, RMPolicyState.NEW)));

    policies.addAll(getHBaseRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED, RMPolicyState.NEW)));

    return policies;
  }

  /**
   *
   * @param transitionId
   * @return List(of RMPolicyViews) which are COMPLETED/FAILED
   */
  @Transactional (readOnly = true)
  public List<RMPolicyView> getRmPoliciesForSnapshotRotate(Long transitionId) {

    // Collects in the same order as the CUD variant but without the refresh, and leaves NEW
    // policies out, so only COMPLETED and FAILED ones are returned.
    List<RMPolicyView> policies = new ArrayList<>();
    policies.addAll(getHdfsRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED)));

    policies.addAll(getHiveRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED)));

    policies.addAll(getHBaseRMPolicyViews(transitionId, null, null,
        List.of(RMPolicyState.COMPLETED, RMPolicyState.FAILED)));

    return policies;
  }

  private String getPolicyFile(Long transitionId, String policyFileName) {
    // The three segments are joined first, and the substitutor then replaces path variables built
    // from cma.home and the transition id, so placeholders may sit in any segment. The transition
    // id enters the path only through such placeholders, so two transitions get different files
    // only when the configured paths contain them.
    StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId);

    return pathVariableSubstitutor.replace(
        Paths.get(
            this.transitionAnsibleData.getPath(),
            this.rmPolicyProperties.getPath(),
            policyFileName)
            .toString()
    );
  }

  /**
   * The three public file getters differ only in the configured file name, so the HDFS, Hive and
   * HBase files share the same two leading path segments.
   */
  public String getHBasePolicyDefinitionFile(Long transitionId) {
    return getPolicyFile(transitionId, this.rmPolicyProperties.getHbaseRmPolicyFile());
  }

  public String getHivePolicyDefinitionFile(Long transitionId) {
    return getPolicyFile(transitionId, this.rmPolicyProperties.getHiveRmPolicyFile());
  }

  public String getHdfsPolicyDefinitionFile(Long transitionId) {
    return getPolicyFile(transitionId, this.rmPolicyProperties.getHdfsRmPolicyFile());
  }

  @Override
  public void refreshNewHdfsRMPolicies(Long transitionId) {
    // Each refresh delegates to its own kind's service; getRmPoliciesForSnapshotCUD calls all
    // three in HDFS, Hive, HBase order.
    hdfsRMPolicyService.refreshNewPolicies(transitionId);
  }

  @Override
  public void refreshNewHiveRMPolicies(Long transitionId) {
    hiveRMPolicyService.refreshNewPolicies(transitionId);
  }

  @Override
  public void refreshNewHBaseRMPolicies(Long transitionId) {
    hBaseRMPolicyService.refreshNewPolicies(transitionId);
  }
}
