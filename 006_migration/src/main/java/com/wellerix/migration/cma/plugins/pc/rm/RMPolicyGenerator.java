/*
 * Writes the new replication manager policies of a transition into JSON files, one for HDFS and
 * one for Hive. Each entry point takes a transition id or reads the transition from the shared
 * Context. It loads the policies through the matching service, copies each entity into a view and
 * passes the list to one shared writer. The writer builds the path from the Ansible data path, the
 * policy directory and a file name for each type, and substitutes variables for the root and the
 * transition id. It then creates missing directories and writes the list as JSON.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.utils.JsonUtils;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Generates replication manager policy definitions for Hdfs and Hive data
 */
@Component
public class RMPolicyGenerator {
    private final HdfsRMPolicyService hdfsRmPolicyService;
    private final HiveRMPolicyService hiveRMPolicyService;
    private final Context context;
    /**
     * Only the path of these Ansible settings is used, as the first part of each policy file path.
     */
    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;
    /**
     * Supplies the policy directory and the HDFS and Hive file names.
     */
    private final PCProperties.RMPolicyProperties rmPolicyProperties;

    /**
     * Root directory passed to the path substitutor along with the transition id.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public RMPolicyGenerator(HdfsRMPolicyService hdfsRmPolicyService,
                             HiveRMPolicyService hiveRMPolicyService,
                             Context context,
                             ApplicationProperties applicationProperties,
                             PCProperties pcProperties) {
        this.hdfsRmPolicyService = hdfsRmPolicyService;
        this.hiveRMPolicyService = hiveRMPolicyService;
        this.context = context;
        this.ansibleData = applicationProperties.getAnsible().getData();
        this.rmPolicyProperties = pcProperties.getRmPolicyProperties();
    }

    @Transactional
    public void generatePolicyDefinitions() {
        // The HDFS file is written before the Hive file, so if the Hive step throws, the HDFS file
        // is already on disk.
        generateHdfsPolicyDefinitions();
        generateHivePolicyDefinitions();
    }

    @Transactional
    public void generateHdfsPolicyDefinitions() {
        // Requires a transition in the current transition context; only its id is passed on.
        Transition transition = context.getTransitionContext().getTransition();

        generateHdfsPolicyDefinitions(transition.getId());
    }

    @Transactional
    public void generateHdfsPolicyDefinitions(Long transitionId) {
        // Only policies that the service returns as new for this transition are written, and the
        // writer still runs when that list is empty.
        List<HdfsRMPolicyView> policies = hdfsRmPolicyService.getNewTransitionPolicyDefinitions(transitionId)
                .stream()
                .map(this::toHdfsRMPolicyView)
                .collect(Collectors.toList());
        generatePolicyDefinitions(transitionId, rmPolicyProperties.getHdfsRmPolicyFile(), policies);
    }

    /**
     * Copies only the fields the policy file needs, leaving out the id, state and stored keys. The
     * source cluster name goes into sourceClusterIdentifier, and both it and the CRN are read
     * through the cluster association.
     */
    private HdfsRMPolicyView toHdfsRMPolicyView(HdfsRMPolicy hdfsRMPolicy) {
        return HdfsRMPolicyView.builder()
                .name(hdfsRMPolicy.getName())
                .description(hdfsRMPolicy.getDescription())
                .crn(hdfsRMPolicy.getCrn())
                .sourceClusterIdentifier(hdfsRMPolicy.getSourceClusterName())
                .sourceHdfsPath(hdfsRMPolicy.getSourceHdfsPath())
                .s3CredentialName(hdfsRMPolicy.getS3CredentialName())
                .s3BucketSecretKey(hdfsRMPolicy.getS3BucketSecretKey())
                .s3BucketAccessKey(hdfsRMPolicy.getS3BucketAccessKey())
                .s3BucketPath(hdfsRMPolicy.getS3BucketPath())
                .build();
    }

    @Transactional
    public void generateHivePolicyDefinitions() {
        Transition transition = context.getTransitionContext().getTransition();

        generateHivePolicyDefinitions(transition.getId());
    }

    @Transactional
    public void generateHivePolicyDefinitions(Long transitionId) {
        List<HiveRMPolicyView> policies = hiveRMPolicyService.getNewTransitionHivePolicyDefinitions(transitionId)
                .stream()
                .map(this::toHiveRMPolicyView)
                .collect(Collectors.toList());
        generatePolicyDefinitions(transitionId, rmPolicyProperties.getHiveRmPolicyFile(), policies);
    }

    /**
     * Mirrors the HDFS mapping, with the HDFS source path replaced by the Hive database, the table
     * and the target cluster identifier.
     */
    private HiveRMPolicyView toHiveRMPolicyView(HiveRMPolicy hiveRMPolicy) {
        return HiveRMPolicyView.builder()
                .name(hiveRMPolicy.getName())
                .description(hiveRMPolicy.getDescription())
                .crn(hiveRMPolicy.getCrn())
                .sourceClusterIdentifier(hiveRMPolicy.getSourceClusterName())
                .hiveDbName(hiveRMPolicy.getHiveDbName())
                .hiveTableName(hiveRMPolicy.getHiveTableName())
                .targetClusterIdentifier(hiveRMPolicy.getTargetClusterIdentifier())
                .s3CredentialName(hiveRMPolicy.getS3CredentialName())
                .s3BucketSecretKey(hiveRMPolicy.getS3BucketSecretKey())
                .s3BucketAccessKey(hiveRMPolicy.getS3BucketAccessKey())
                .s3BucketPath(hiveRMPolicy.getS3BucketPath())
                .build();
    }

    private void generatePolicyDefinitions(Long transitionId,
                                           String policyFileName,
                                           List<? extends RMPolicyView> policies) {
        try {
            String policyFile = getPolicyFile(transitionId, policyFileName);
            // Creates any missing parent directories first, so the write does not fail on a path
            // that is not yet on disk.
            Files.createDirectories(Paths.get(policyFile).getParent());
            JsonUtils.write(policyFile, policies);
        } catch (IOException e) {
            // Any I/O failure while creating the directories or writing the file is wrapped in
            // ApiException, and the cause is kept.
            throw new ApiException("An error occurred while generating hdfs policies!", e);
        }
    }

    private String getPolicyFile(Long transitionId, String policyFileName) {

        // The substitutor is built for this root directory and transition id, so variables in the
        // configured paths resolve separately for each transition.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transitionId);

        // The three parts are joined with the platform separator before substitution; for example,
        // data path D, policy path P and file F give D/P/F on Unix, and then any variables in that
        // string are replaced.
        return pathVariableSubstitutor.replace(Paths.get(ansibleData.getPath(),
                rmPolicyProperties.getPath(),
                policyFileName).toString());
    }
}
