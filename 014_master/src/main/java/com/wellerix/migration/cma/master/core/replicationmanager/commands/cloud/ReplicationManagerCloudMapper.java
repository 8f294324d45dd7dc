/*
 * Converts replication policy views into cloud Replication Manager create-policy requests.
 * toPolicyDefinitions streams each view through toPolicyDefinition, which dispatches on the
 * runtime subtype to an HDFS or a Hive builder. Each builder fills nested argument, dataset,
 * submit-user and definition objects, then wraps the definition in a CreatePolicyRequest. The
 * first source cluster supplies both the definition's source cluster name and the request's
 * cluster CRN. No state is kept, so calls can run in any order.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.cloud;

import com.wellerix.cdp.replicationmanager.model.CmPolicySubmitUser;
import com.wellerix.cdp.replicationmanager.model.CreatePolicyRequest;
import com.wellerix.cdp.replicationmanager.model.HdfsArguments;
import com.wellerix.cdp.replicationmanager.model.HiveArguments;
import com.wellerix.cdp.replicationmanager.model.HiveDatabaseAndTables;
import com.wellerix.cdp.replicationmanager.model.PolicyDefinition;
import com.wellerix.cdp.replicationmanager.model.SourceDataset;
import com.wellerix.migration.cma.master.commons.clusters.ClassicClusterView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HdfsRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.HiveRMPolicyView;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;

import java.util.List;
import java.util.Optional;

public class ReplicationManagerCloudMapper {

    /**
     * Private constructor, since the class is used only through its static mapping methods.
     */
    private ReplicationManagerCloudMapper() {

    }

    /**
     * Keeps the input order and size: a view of an unsupported subtype becomes a null entry,
     * because Stream.toList accepts nulls and returns an unmodifiable list.
     */
    public static List<CreatePolicyRequest> toPolicyDefinitions(List<? extends RMPolicyView> rmPolicies) {

        return rmPolicies.stream().map(ReplicationManagerCloudMapper::toPolicyDefinition).toList();
    }

    /**
     * Dispatches by pattern matching; a null view fails both instanceof tests and returns null, as
     * does any subtype other than HDFS or Hive.
     */
    public static CreatePolicyRequest toPolicyDefinition(RMPolicyView rmPolicy) {

        if (rmPolicy instanceof HdfsRMPolicyView hdfsRMPolicy) {
            return toHdfsPolicyDefinition(hdfsRMPolicy);
        }

        if (rmPolicy instanceof HiveRMPolicyView hiveRMPolicy) {
            return toHivePolicyDefinition(hiveRMPolicy);
        }

        return null;
    }

    private static CreatePolicyRequest toHdfsPolicyDefinition(HdfsRMPolicyView hdfsRMPolicy) {

        // For FS policies the source HDFS path is the only dataset argument, and the target path
        // string is passed directly as the target dataset.
        var hdfsArguments = new HdfsArguments();
        hdfsArguments.setPath(hdfsRMPolicy.getSourceHdfsPath());

        var sourceDataset = new SourceDataset();
        sourceDataset.setHdfsArguments(hdfsArguments);

        var cmPolicySubmitUser = new CmPolicySubmitUser();
        // The policy's single user name fills both the source user and the submitting user.
        cmPolicySubmitUser.setSourceUser(hdfsRMPolicy.getUserName());

        cmPolicySubmitUser.setUserName(hdfsRMPolicy.getUserName());

        var policyDefinition = new PolicyDefinition();
        policyDefinition.setName(hdfsRMPolicy.getName());
        // A null cluster list leaves the source cluster unset and an empty list sets it to null;
        // otherwise the first cluster's name is used, e.g. clusters [a, b] give a.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        policyDefinition.setSourceDataset(sourceDataset);
        policyDefinition.setTargetDataset(hdfsRMPolicy.getTargetPath());
        policyDefinition.setType("FS");

        policyDefinition.setFrequencyInSec(hdfsRMPolicy.getFrequencyInSec());
        policyDefinition.setStartTime(hdfsRMPolicy.getStartTime());
        // The credential is dereferenced without a null check, so an HDFS policy without a cloud
        // credential throws NullPointerException here.
        policyDefinition.setCloudCredential(hdfsRMPolicy.getCloudCredential().getCredentialName());

        policyDefinition.setDescription(hdfsRMPolicy.getDescription());

        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        var policyRequest = new CreatePolicyRequest();
        policyRequest.setPolicyName(hdfsRMPolicy.getName());
        policyRequest.setPolicyDefinition(policyDefinition);
        // The cluster CRN also comes from the first source cluster, with the same null and
        // empty-list rules as the source cluster name; FS definitions get no target cluster.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyRequest.setClusterCrn(cc.stream().map(ClassicClusterView::getCrn).findFirst().orElse(null)));
        return policyRequest;
    }


    private static CreatePolicyRequest toHivePolicyDefinition(HiveRMPolicyView hiveRMPolicy) {

        var hiveArguments = new HiveArguments();

        // Sentry permissions are excluded only for an explicit false; both null and true give
        // INCLUDE.
        hiveArguments.setSentryPermissions(hiveRMPolicy.getHiveReplicateSentryPolicies() != null &&
                !hiveRMPolicy.getHiveReplicateSentryPolicies() ? "EXCLUDE" : "INCLUDE");

        // Each database and table pair becomes one entry, with the table name passed unchanged as
        // the include regex; a null pair list throws NullPointerException.
        hiveArguments.setDatabasesAndTables(hiveRMPolicy.getHiveDatabaseAndTables().stream().map(table -> {
            var databaseAndTable = new HiveDatabaseAndTables();
            databaseAndTable.setDatabase(table.getHiveDbName());
            databaseAndTable.setTablesIncludeRegex(table.getHiveTableName());
            return databaseAndTable;
        }).toList());

        var sourceDataset = new SourceDataset();
        sourceDataset.setHiveArguments(hiveArguments);

        var cmPolicySubmitUser = new CmPolicySubmitUser();
        cmPolicySubmitUser.setSourceUser(hiveRMPolicy.getUserName());
        cmPolicySubmitUser.setUserName(hiveRMPolicy.getUserName());

        var policyDefinition = new PolicyDefinition();
        policyDefinition.setName(hiveRMPolicy.getName());
        policyDefinition.setType("HIVE");


        policyDefinition.setSourceDataset(sourceDataset);
        policyDefinition.setTargetDataset(hiveRMPolicy.getTargetPath());

        Optional.ofNullable(hiveRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        // Unlike the FS builder, Hive definitions also name the first target cluster, following
        // the same null and empty-list rules.
        Optional.ofNullable(hiveRMPolicy.getTargetClassicClusters())
                .ifPresent(cc ->
                        policyDefinition.setTargetCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        policyDefinition.setFrequencyInSec(hiveRMPolicy.getFrequencyInSec());
        policyDefinition.setStartTime(hiveRMPolicy.getStartTime());
        // As in the FS builder, a missing cloud credential throws NullPointerException here.
        policyDefinition.setCloudCredential(hiveRMPolicy.getCloudCredential().getCredentialName());

        policyDefinition.setDescription(hiveRMPolicy.getDescription());

        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        // The target path serves both as the target dataset and as the external table base
        // directory.
        policyDefinition.setHiveExternalTableBaseDirectory(hiveRMPolicy.getTargetPath());

        var policyRequest = new CreatePolicyRequest();
        policyRequest.setPolicyName(hiveRMPolicy.getName());
        policyRequest.setPolicyDefinition(policyDefinition);
        // The request's cluster CRN is taken from the first source cluster, not from the target
        // clusters.
        Optional.ofNullable(hiveRMPolicy.getSourceClassicClusters())
                .ifPresent(cc ->
                        policyRequest.setClusterCrn(cc.stream().map(ClassicClusterView::getCrn).findFirst().orElse(null)));
        return policyRequest;
    }
}
