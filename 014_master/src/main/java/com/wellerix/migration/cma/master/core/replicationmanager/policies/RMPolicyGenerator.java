/*
 * Turns stored replication-manager policies for HDFS, Hive and HBase into view objects and either
 * writes them as JSON files under a per-transition directory or returns them filtered by policy
 * state. Each view list is read from the matching per-service policy service and mapped by
 * RMPolicyMapper. For file generation, the views are paired with a cloud credential and the target
 * cluster platform. For the lists returned for status checks and snapshot work, both are null.
 * getRmPoliciesForSnapshotCUD refreshes new policies on all three services before reading, so the
 * read sees their refreshed state.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.COMPLETED;
import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.FAILED;
import static com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState.NEW;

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
    private final Context context;
    /**
     * Base directory of the per-transition data, combined with rmPolicyProperties in
     * getPolicyFile.
     */
    private final ApplicationProperties.AnsibleProperties.TransitionAnsibleData transitionAnsibleData;
    /**
     * Supplies the policy sub-directory and the three per-service file names.
     */
    private final ApplicationProperties.RMPolicyProperties rmPolicyProperties;

    private final TransitionProvider transitionProvider;
    private final RMPolicyProvider rmPolicyService;

    /**
     * Home directory fed, together with the transition id, to the path-variable substitutor when
     * policy file paths are resolved.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * The two ApplicationProperties parameters are read separately: the ansible transition data
     * comes from the first and the policy properties from the second.
     */
    public RMPolicyGenerator(HdfsRMPolicyService hdfsRMPolicyService,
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
        this.transitionAnsibleData = applicationProperties.getAnsible().getTransitionData();
        this.rmPolicyProperties = pcProperties.getRmPolicyProperties();
        this.transitionProvider = transitionProvider;
        this.rmPolicyService = rmPolicyService;
    }

    /**
     * Works on the transition held by the current context rather than on an id argument, and
     * writes only NEW policies. The credential and platform are computed once and shared by all
     * three files, which are written in the order HDFS, Hive, HBase. A failure on one file stops
     * the later ones.
     */
    @Transactional(readOnly = true)
    public void generatePolicyDefinitions() {
        Transition transition = context.getTransitionContext().getTransition();
        CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
        String targetClusterPlatform = getTargetClusterPlatform(transition);
        generatePolicyDefinitions(getHdfsPolicyDefinitionFile(transition.getId()),
                getHdfsRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));

        generatePolicyDefinitions(getHivePolicyDefinitionFile(transition.getId()),
                getHiveRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));

        generatePolicyDefinitions(getHBasePolicyDefinitionFile(transition.getId()),
                getHBaseRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, List.of(RMPolicyState.NEW)));
    }

    /**
     * Platform of the transition's target cluster, passed both to credential creation and to the
     * mapper.
     */
    private String getTargetClusterPlatform(Transition transition) {
        Cluster targetCluster = transition.getTarget().getCluster();
        return targetCluster.getClusterPlatform();
    }

    /**
     * Loads the transition by id and builds the credential from its target platform before
     * delegating to the private overload.
     */
    @Transactional(readOnly = true)
    @Override
    public List<HdfsRMPolicyView> getHdfsRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
        Transition transition = transitionProvider.getTransition(transitionId);
        String targetClusterPlatform =  getTargetClusterPlatform(transition);
        CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), targetClusterPlatform);
        return getHdfsRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
    }

    /**
     * Credential and platform may be null, as on the status and snapshot paths, and are handed to
     * the mapper unchanged. The result keeps the order of the service's list.
     */
    private List<HdfsRMPolicyView> getHdfsRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform,
                                                        List<RMPolicyState> rmPolicyStates) {
        return hdfsRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates)
                .stream()
                .map(hdfsRMPolicy ->
                        RMPolicyMapper.toHdfsRMPolicyView(hdfsRMPolicy, cloudCredential, targetClusterPlatform))
                .toList();
    }

    /**
     * Same steps as the HDFS variant, applied to Hive policies.
     */
    @Transactional(readOnly = true)
    @Override
    public List<HiveRMPolicyView> getHiveRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
        Transition transition = transitionProvider.getTransition(transitionId);
        CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
        String targetClusterPlatform =  getTargetClusterPlatform(transition);
        return getHiveRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
    }

    private List<HiveRMPolicyView> getHiveRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform,
                                                        List<RMPolicyState> rmPolicyStates) {
        return hiveRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates)
                .stream()
                .map(hiveRMPolicy ->
                        RMPolicyMapper.toHiveRMPolicyView(hiveRMPolicy, cloudCredential, targetClusterPlatform))
                .toList();
    }

    /**
     * Same steps as the HDFS variant, applied to HBase policies.
     */
    @Transactional(readOnly = true)
    @Override
    public List<HBaseRMPolicyView> getHBaseRMPolicyViews(Long transitionId, List<RMPolicyState> rmPolicyStates) {
        Transition transition = transitionProvider.getTransition(transitionId);
        CloudCredential cloudCredential = rmPolicyService.createCloudCredential(transition.getId(), getTargetClusterPlatform(transition));
        String targetClusterPlatform =  getTargetClusterPlatform(transition);
        return getHBaseRMPolicyViews(transition.getId(), cloudCredential, targetClusterPlatform, rmPolicyStates);
    }

    private List<HBaseRMPolicyView> getHBaseRMPolicyViews(Long transitionId, CloudCredential cloudCredential, String targetClusterPlatform,
                                                          List<RMPolicyState> rmPolicyStates) {
        return hBaseRMPolicyService.getTransitionPolicyDefinitions(transitionId, rmPolicyStates)
                .stream()
                .map(hBaseRMPolicy ->
                        RMPolicyMapper.toHBaseRMPolicyView(hBaseRMPolicy, cloudCredential, targetClusterPlatform))
                .toList();
    }

    /**
     * Creates the parent directories first, so writing succeeds on a fresh transition directory.
     * An IOException from either step becomes an ApiException that keeps the cause.
     */
    public void generatePolicyDefinitions(String policyFile, List<? extends RMPolicyView> policies) {
        try {
            Files.createDirectories(Path.of(policyFile).getParent());
            JsonUtils.write(policyFile, policies);
        } catch (IOException e) {
            throw new ApiException("An error occurred while generating rm policies!", e);
        }
    }

    /**
     * Fetches RUNNING, SUBMITTED and FAILED policies across services in one query and maps them
     * with null credential and platform. An empty query result returns an immutable empty list
     * without calling the mapper.
     */
    @Override
    public List<RMPolicyView> getRmPoliciesForStatusCheck(Long transitionId) {
        List<RMPolicy> rmPolicies = rmPolicyService.getRmPoliciesByState(transitionId,
                List.of(RMPolicyState.RUNNING, RMPolicyState.SUBMITTED, RMPolicyState.FAILED));
        if (!rmPolicies.isEmpty()) {
            return RMPolicyMapper.toRMPolicyViews(rmPolicies, null, null);
        }
        return Collections.emptyList();
    }

    /**
     * Runs in a read-write transaction because the three refresh calls come first and may change
     * stored policies. The views read afterwards cover the COMPLETED, FAILED and NEW states and
     * are concatenated HDFS, then Hive, then HBase.
     */
    @Override
    @Transactional
    public List<RMPolicyView> getRmPoliciesForSnapshotCUD(Long transitionId) {
        refreshNewHdfsRMPolicies(transitionId);
        refreshNewHiveRMPolicies(transitionId);
        refreshNewHBaseRMPolicies(transitionId);
        List<RMPolicyView> policies = new ArrayList<>();
        policies.addAll(getHdfsRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED, NEW)));
        policies.addAll(getHiveRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED, NEW)));
        policies.addAll(getHBaseRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED, NEW)));
        return policies;
    }

    /**
     * Refreshes nothing and leaves out NEW, returning only COMPLETED and FAILED policies in the
     * same HDFS, Hive, HBase order.
     */
    @Override
    @Transactional(readOnly = true)
    public List<RMPolicyView> getRmPoliciesForSnapshotRotate(Long transitionId) {
        List<RMPolicyView> policies = new ArrayList<>();
        policies.addAll(getHdfsRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED)));
        policies.addAll(getHiveRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED)));
        policies.addAll(getHBaseRMPolicyViews(transitionId, null, null, List.of(COMPLETED, FAILED)));
        return policies;
    }

    /**
     * Joins the ansible transition data path, the policy sub-path and the file name with the
     * platform separator, then replaces path variables using the home directory and transition id.
     * For example, parts a, b and hdfs.json join to a/b/hdfs.json on a Unix-like system before
     * substitution.
     */
    private String getPolicyFile(Long transitionId, String policyFileName) {
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, transitionId);
        return pathVariableSubstitutor.replace(Paths.get(
                transitionAnsibleData.getPath(),
                rmPolicyProperties.getPath(),
                policyFileName
        ).toString());
    }

    /**
     * Resolved through getPolicyFile, so the HBase file lands in the same directory as the HDFS
     * and Hive files.
     */
    public String getHBasePolicyDefinitionFile(Long transitionId) {
        return getPolicyFile(transitionId, rmPolicyProperties.getHbaseRmPolicyFile());
    }

    public String getHivePolicyDefinitionFile(Long transitionId) {
        return getPolicyFile(transitionId, rmPolicyProperties.getHiveRmPolicyFile());
    }

    public String getHdfsPolicyDefinitionFile(Long transitionId) {
        return getPolicyFile(transitionId, rmPolicyProperties.getHdfsRmPolicyFile());
    }

    /**
     * Each refresh method forwards the transition id to its own service;
     * getRmPoliciesForSnapshotCUD calls all three before it reads.
     */
    @Override
    public void refreshNewHdfsRMPolicies(Long transitionId) {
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
