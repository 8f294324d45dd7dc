/*
 * Builds on-premises policy-submit requests from replication policy views, plus a test-policy
 * request for a pair of clusters. toPolicyDefinitions maps each view through toPolicyDefinition,
 * which dispatches on the subtype to an HDFS or a Hive builder. Each builder assembles nested
 * argument, dataset, submit-user and definition objects, then wraps the definition in an
 * HdfsPolicySubmitRequest or a HivePolicySubmitRequest. Both builders take source and target
 * cluster names from the first cluster in each list and skip a missing start time or cloud
 * credential instead of failing. No state is kept between calls.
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

public class ReplicationClientOnPremMapper {

    /**
     * Private constructor, since only the static mappers are used.
     */
    private ReplicationClientOnPremMapper() {

    }

    /**
     * Output has the same order and size as the input; unsupported subtypes yield null entries in
     * the unmodifiable list.
     */
    public static List<PolicySubmitRequest> toPolicyDefinitions(List<? extends RMPolicyView> rmPolicies) {

        return rmPolicies.stream().map(ReplicationClientOnPremMapper::toPolicyDefinition).toList();
    }

    /**
     * A null view or any subtype other than HDFS or Hive returns null rather than throwing.
     */
    public static PolicySubmitRequest toPolicyDefinition(RMPolicyView rmPolicy) {

        if (rmPolicy instanceof HdfsRMPolicyView hdfsRMPolicy) {
            return toHdfsPolicyDefinition(hdfsRMPolicy);
        }

        if (rmPolicy instanceof HiveRMPolicyView hiveRMPolicy) {
            return toHivePolicyDefinition(hiveRMPolicy);
        }

        return null;
    }

    /**
     * Mapping pour les policies de type FS
     */
    private static PolicySubmitRequest toHdfsPolicyDefinition(HdfsRMPolicyView hdfsRMPolicy) {

        var hdfsArguments = new PolicySubmitRequest.HdfsArguments();
        // The source HDFS path becomes the dataset argument, while the target path is later set
        // directly as the target dataset string.
        hdfsArguments.setPath(hdfsRMPolicy.getSourceHdfsPath());

        var sourceDataset = new PolicySubmitRequest.SourceDataset();
        sourceDataset.setHdfsArguments(hdfsArguments);

        var cmPolicySubmitUser = new PolicySubmitRequest.CmPolicySubmitUser();
        cmPolicySubmitUser.setSourceUser(hdfsRMPolicy.getUserName());
        // The same user name is used as both source user and submitting user.
        cmPolicySubmitUser.setUserName(hdfsRMPolicy.getUserName());

        var policyDefinition = new PolicySubmitRequest.PolicyDefinition();
        policyDefinition.setName(hdfsRMPolicy.getName());
        policyDefinition.setType("FS");

        // A null list leaves the source cluster unset and an empty list sets null; otherwise the
        // first cluster's name is used, e.g. [c1, c2] gives c1.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));


        policyDefinition.setSourceDataset(sourceDataset);

        // Unlike the cloud FS mapping, the on-prem FS definition also names the first target
        // cluster.
        Optional.ofNullable(hdfsRMPolicy.getTargetClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setTargetCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        policyDefinition.setTargetDataset(hdfsRMPolicy.getTargetPath());
        policyDefinition.setFrequencyInSec(hdfsRMPolicy.getFrequencyInSec());

        // A null start time leaves the field unset; otherwise the value is converted through its
        // Instant to a java.util.Date for the same moment.
        Optional.ofNullable(hdfsRMPolicy.getStartTime())
                .ifPresent(cc ->
                        policyDefinition.setStartTime(Date.from(cc.toInstant())));

        // A missing credential is skipped rather than dereferenced, and its name goes into the
        // cloudCred field.
        Optional.ofNullable(hdfsRMPolicy.getCloudCredential())
                .ifPresent(cc ->
                        policyDefinition.setCloudCred(cc.getCredentialName()));

        policyDefinition.setDescription(hdfsRMPolicy.getDescription());

        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        // Only the definition is set on the wrapper: no policy name or cluster CRN is assigned,
        // unlike the cloud request.
        var policyRequest = new HdfsPolicySubmitRequest();
        policyRequest.setPolicyDefinition(policyDefinition);

        return policyRequest;
    }

    /**
     * Option pour la création d'une politique de type Hive
     */
    private static PolicySubmitRequest toHivePolicyDefinition(HiveRMPolicyView hiveRMPolicy) {

        var hiveArguments = new HivePolicySubmitRequest.HiveArguments();

        // Sentry permissions are excluded only for an explicit false; null and true both give
        // INCLUDE.
        hiveArguments.setSentryPermissions(hiveRMPolicy.getHiveReplicateSentryPolicies() != null &&
                !hiveRMPolicy.getHiveReplicateSentryPolicies() ? "EXCLUDE" : "INCLUDE");

        // Each database and table pair maps to one entry, with the table name passed unchanged as
        // the include regex; a null pair list throws NullPointerException.
        hiveArguments.setDatabasesAndTables(hiveRMPolicy.getHiveDatabaseAndTables().stream().map(table -> {
            var databaseAndTable = new HivePolicySubmitRequest.DatabasesAndTable();
            databaseAndTable.setDatabase(table.getHiveDbName());
            databaseAndTable.setIncludeRegex(table.getHiveTableName());
            return databaseAndTable;
        }).toList());

        var sourceDataset = new HivePolicySubmitRequest.SourceDataset();
        sourceDataset.setHiveArguments(hiveArguments);

        // The Hive builder uses the shared PolicySubmitRequest submit-user and definition classes,
        // while its arguments and dataset use the nested HivePolicySubmitRequest types.
        var cmPolicySubmitUser = new PolicySubmitRequest.CmPolicySubmitUser();
        cmPolicySubmitUser.setSourceUser(hiveRMPolicy.getUserName());
        cmPolicySubmitUser.setUserName(hiveRMPolicy.getUserName());

        var policyDefinition = new PolicySubmitRequest.PolicyDefinition();
        policyDefinition.setName(hiveRMPolicy.getName());
        policyDefinition.setType("HIVE");


        policyDefinition.setSourceDataset(sourceDataset);
        policyDefinition.setTargetDataset(hiveRMPolicy.getTargetPath());

        Optional.ofNullable(hiveRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        Optional.ofNullable(hiveRMPolicy.getTargetClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setTargetCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        policyDefinition.setFrequencyInSec(hiveRMPolicy.getFrequencyInSec());

        // Start time and credential are optional here as well, following the same rules as the FS
        // builder.
        Optional.ofNullable(hiveRMPolicy.getStartTime())
                .ifPresent(cc ->
                        policyDefinition.setStartTime(Date.from(cc.toInstant())));

        Optional.ofNullable(hiveRMPolicy.getCloudCredential())
                .ifPresent(cc ->
                        policyDefinition.setCloudCred(cc.getCredentialName()));

        policyDefinition.setDescription(hiveRMPolicy.getDescription());

        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        policyDefinition.setTargetDataset(hiveRMPolicy.getTargetPath());

        // Only the definition is set on the Hive wrapper; no external table base directory is set,
        // unlike the cloud Hive mapping.
        var policyRequest = new HivePolicySubmitRequest();
        policyRequest.setPolicyDefinition(policyDefinition);

        return policyRequest;
    }

    /**
     * Transforme les clusters sources et target en une requête de test de politique Ozone
     */
    public static TestPolicyRequest toTestOzonePolicy(ClassicClusterView sourceClassicCluster,
            ClassicClusterView targetClassicCluster, String policyType) {

        // Both clusters must be non-null, because their names are read directly; policyType is
        // copied as given.
        var testPolicyRequest = new TestPolicyRequest();
        testPolicyRequest.setType(policyType);
        // The policy name joins both cluster names with " - ", e.g. source prod1 and target dr1
        // give "prod1 - dr1".
        testPolicyRequest.setPolicyName(sourceClassicCluster.getName() + " - " + targetClassicCluster.getName());
        testPolicyRequest.setSourceCluster(sourceClassicCluster.getName());
        testPolicyRequest.setTargetCluster(targetClassicCluster.getName());

        return testPolicyRequest;
    }
}
