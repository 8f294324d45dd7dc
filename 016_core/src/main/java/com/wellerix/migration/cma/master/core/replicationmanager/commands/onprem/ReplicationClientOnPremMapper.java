/*
 * Converts replication manager policy views into the on-premise submit request objects. The
 * single-policy conversion checks the runtime type. HDFS views become requests typed "FS", and
 * Hive views become requests typed "HIVE". Both kinds fill a PolicyDefinition with the name, the
 * first source and target cluster, frequency, start time, credential name, description and submit
 * user. The list conversion applies the single conversion to each element, and a separate method
 * builds a test request from a cluster pair. The class holds no state, so its methods can be
 * called in any order.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem;

import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HdfsRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HiveRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.HdfsPolicySubmitRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.HivePolicySubmitRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.PolicySubmitRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.TestPolicyRequest;

import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Facilitates conversion of {@link RMPolicyView} into onprem equivalent POJOs.
 */
public class ReplicationClientOnPremMapper {

    /**
     * The private constructor keeps the class from being created, since every member is static.
     */
    private ReplicationClientOnPremMapper() {
    }

    /**
     * Elements keep their input order. Unsupported policy types come back as null entries, because
     * Stream.toList accepts nulls. The returned list cannot be modified, and a null input list
     * throws NullPointerException.
     */
    public static List<PolicySubmitRequest> toPolicyDefinitions(List<? extends RMPolicyView> rmPolicies) {
        return rmPolicies.stream().map(ReplicationClientOnPremMapper::toPolicyDefinition).toList();
    }

    /**
     * Any other subtype gives null, and so does a null argument, because instanceof is false for
     * null.
     */
    public static PolicySubmitRequest toPolicyDefinition(RMPolicyView rmPolicy) {
        if (rmPolicy instanceof HdfsRMPolicyView hdfsRMPolicy) {
            return toHdfsPolicyDefinition(hdfsRMPolicy);
        } else if (rmPolicy instanceof HiveRMPolicyView hiveRMPolicy) {
            return toHivePolicyDefinition(hiveRMPolicy);
        }
        return null;
    }

    private static PolicySubmitRequest toHdfsPolicyDefinition(HdfsRMPolicyView hdfsRMPolicy) {
        PolicySubmitRequest.HdfsArguments hdfsArguments = new PolicySubmitRequest.HdfsArguments();
        // The source path is wrapped inside arguments within a dataset object, while the target
        // path is later set as a plain string.
        hdfsArguments.setPath(hdfsRMPolicy.getSourceHdfsPath());
        PolicySubmitRequest.SourceDataset sourceDataset = new PolicySubmitRequest.SourceDataset();
        sourceDataset.setHdfsArguments(hdfsArguments);

        PolicySubmitRequest.CmPolicySubmitUser cmPolicySubmitUser = new PolicySubmitRequest.CmPolicySubmitUser();
        // The view's single user name fills both the source user and the user name.
        cmPolicySubmitUser.setSourceUser(hdfsRMPolicy.getUserName());
        cmPolicySubmitUser.setUserName(hdfsRMPolicy.getUserName());

        PolicySubmitRequest.PolicyDefinition policyDefinition = new PolicySubmitRequest.PolicyDefinition();
        policyDefinition.setName(hdfsRMPolicy.getName());
        policyDefinition.setType("FS");

        // Only the first cluster's name is used. A null list leaves the source cluster unset,
        // while an empty list sets it to null explicitly.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters()).ifPresent(cc -> policyDefinition.setSourceCluster(cc.stream()
                .map(ClassicClusterView::getName).findFirst().orElse(null)));
        policyDefinition.setSourceDataset(sourceDataset);
        Optional.ofNullable(hdfsRMPolicy.getTargetClassicClusters()).ifPresent(cc -> policyDefinition.setTargetCluster(cc.stream()
                .map(ClassicClusterView::getName).findFirst().orElse(null)));
        policyDefinition.setTargetDataset(hdfsRMPolicy.getTargetPath());

        policyDefinition.setFrequencyInSec(hdfsRMPolicy.getFrequencyInSec());
        // The start time becomes a java.util.Date through its instant; a null start time leaves
        // the field unset.
        Optional.ofNullable(hdfsRMPolicy.getStartTime()).ifPresent(cc -> policyDefinition.setStartTime(Date.from(cc.toInstant())));
        // Only the credential's name is sent, not the credential object itself.
        Optional.ofNullable(hdfsRMPolicy.getCloudCredential()).ifPresent(cc -> policyDefinition.setCloudCred(cc.getCredentialName()));
        policyDefinition.setDescription(hdfsRMPolicy.getDescription());
        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        HdfsPolicySubmitRequest policyRequest = new HdfsPolicySubmitRequest();
        policyRequest.setPolicyDefinition(policyDefinition);
        return policyRequest;
    }

    private static PolicySubmitRequest toHivePolicyDefinition(HiveRMPolicyView hiveRMPolicy) {
        HivePolicySubmitRequest.HiveArguments hiveArguments = new HivePolicySubmitRequest.HiveArguments();
        Boolean hiveReplicateSentryPolicies = hiveRMPolicy.getHiveReplicateSentryPolicies();
        // Only an explicit false gives "EXCLUDE". Null or true both give "INCLUDE", so a view that
        // never set the flag includes Sentry permissions.
        hiveArguments.setSentryPermissions(hiveReplicateSentryPolicies != null && !hiveReplicateSentryPolicies ? "EXCLUDE" : "INCLUDE");

        // Each database/table pair becomes one entry whose include regex is the table name, for
        // example db "sales" and table "orders.*". The list of pairs must not be null, or stream()
        // throws NullPointerException.
        hiveArguments.setDatabasesAndTables(hiveRMPolicy.getHiveDatabaseAndTables().stream().map(table -> {
            HivePolicySubmitRequest.DatabasesAndTable databasesAndTable = new HivePolicySubmitRequest.DatabasesAndTable();
            databasesAndTable.setDatabase(table.getHiveDbName());
            databasesAndTable.setIncludeRegex(table.getHiveTableName());
            return databasesAndTable;
        }).toList());
        HivePolicySubmitRequest.SourceDataset sourceDataset = new HivePolicySubmitRequest.SourceDataset();
        sourceDataset.setHiveArguments(hiveArguments);

        PolicySubmitRequest.CmPolicySubmitUser cmPolicySubmitUser = new PolicySubmitRequest.CmPolicySubmitUser();
        cmPolicySubmitUser.setSourceUser(hiveRMPolicy.getUserName());
        cmPolicySubmitUser.setUserName(hiveRMPolicy.getUserName());
        PolicySubmitRequest.PolicyDefinition policyDefinition = new PolicySubmitRequest.PolicyDefinition();

        policyDefinition.setName(hiveRMPolicy.getName());
        policyDefinition.setType("HIVE");
        policyDefinition.setSourceDataset(sourceDataset);
        policyDefinition.setTargetDataset(hiveRMPolicy.getTargetPath());
        // Cluster handling matches the HDFS path: the first name is taken, and a null list leaves
        // the field untouched.
        Optional.ofNullable(hiveRMPolicy.getSourceClassicClusters()).ifPresent(cc -> policyDefinition.setSourceCluster(cc.stream()
                .map(ClassicClusterView::getName).findFirst().orElse(null)));
        Optional.ofNullable(hiveRMPolicy.getTargetClassicClusters()).ifPresent(cc -> policyDefinition.setTargetCluster(cc.stream()
                .map(ClassicClusterView::getName).findFirst().orElse(null)));
        policyDefinition.setFrequencyInSec(hiveRMPolicy.getFrequencyInSec());
        Optional.ofNullable(hiveRMPolicy.getStartTime()).ifPresent(cc -> policyDefinition.setStartTime(Date.from(cc.toInstant())));
        Optional.ofNullable(hiveRMPolicy.getCloudCredential()).ifPresent(cc -> policyDefinition.setCloudCred(cc.getCredentialName()));
        policyDefinition.setDescription(hiveRMPolicy.getDescription());
        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);
        policyDefinition.setTargetDataset(hiveRMPolicy.getTargetPath());

        HivePolicySubmitRequest policyRequest = new HivePolicySubmitRequest();
        policyRequest.setPolicyDefinition(policyDefinition);
        return policyRequest;
    }

    /**
     * The policy name joins the two cluster names with " - ", so "srcA" and "dstB" give "srcA -
     * dstB". Both clusters must be non-null, and the policy type is passed through unchanged.
     */
    public static TestPolicyRequest toTestOzonePolicy(ClassicClusterView sourceClassicCluster,
                                                      ClassicClusterView targetClassicCluster,
                                                      String policyType) {
        TestPolicyRequest testPolicyRequest = new TestPolicyRequest();
        testPolicyRequest.setType(policyType);
        testPolicyRequest.setPolicyName(sourceClassicCluster.getName() + " - " + targetClassicCluster.getName());
        testPolicyRequest.setSourceCluster(sourceClassicCluster.getName());
        testPolicyRequest.setTargetCluster(targetClassicCluster.getName());
        return testPolicyRequest;
    }
}
