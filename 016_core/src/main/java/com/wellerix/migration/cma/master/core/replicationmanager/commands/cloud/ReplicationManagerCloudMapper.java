/*
 * Converts replication policy views into Replication Manager create-policy requests, choosing the
 * mapping by the view's runtime type. HDFS views become "FS" policies carrying a source path, and
 * Hive views become "HIVE" policies carrying database and table patterns plus a Sentry setting.
 * Both mappings share the same steps: a submit user with the view's user name as both source and
 * submitting user, the cloud credential name, frequency, start time and description, and the first
 * source cluster's name and CRN.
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
     * A private constructor keeps this static-only helper from being instantiated.
     */
    private ReplicationManagerCloudMapper() {

    }

    /**
     * Maps each view in order through toPolicyDefinition, so the output list has the same size and
     * order as the input.
     */
    public static List<CreatePolicyRequest> toPolicyDefinitions(List<? extends RMPolicyView> rmPolicies) {
        return rmPolicies.stream()
                .map(ReplicationManagerCloudMapper::toPolicyDefinition)
                .toList();
    }

    public static CreatePolicyRequest toPolicyDefinition(RMPolicyView rmPolicy) {
        // HDFS is checked before Hive; a view is mapped by whichever of the two types it matches
        // first.
        if (rmPolicy instanceof HdfsRMPolicyView hdfsRMPolicy) {
            return toHdfsPolicyDefinition(hdfsRMPolicy);
        }

        if (rmPolicy instanceof HiveRMPolicyView hiveRMPolicy) {
            return toHivePolicyDefinition(hiveRMPolicy);
        }
        return null;
    }

    private static CreatePolicyRequest toHdfsPolicyDefinition(HdfsRMPolicyView hdfsRMPolicy) {
        var hdfsArguments = new HdfsArguments();
        hdfsArguments.setPath(hdfsRMPolicy.getSourceHdfsPath());

        var sourceDataset = new SourceDataset();
        sourceDataset.setHdfsArguments(hdfsArguments);

        var cmPolicySubmitUser = new CmPolicySubmitUser();
        cmPolicySubmitUser.setSourceUser(hdfsRMPolicy.getUserName());
        cmPolicySubmitUser.setUserName(hdfsRMPolicy.getUserName());

        var policyDefinition = new PolicyDefinition();
        policyDefinition.setName(hdfsRMPolicy.getName());
        // With a null source cluster list the source cluster stays unset; with an empty list it is
        // set to null.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters())
                .ifPresent(cc -> policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));
        policyDefinition.setSourceDataset(sourceDataset);
        policyDefinition.setTargetDataset(hdfsRMPolicy.getTargetPath());
        // HDFS views always map to the "FS" policy type.
        policyDefinition.setType("FS");
        policyDefinition.setFrequencyInSec(hdfsRMPolicy.getFrequencyInSec());
        policyDefinition.setStartTime(hdfsRMPolicy.getStartTime());
        // The view's cloud credential must be non-null, since its name is read directly.
        policyDefinition.setCloudCredential(hdfsRMPolicy.getCloudCredential().getCredentialName());
        policyDefinition.setDescription(hdfsRMPolicy.getDescription());
        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);

        var policyRequest = new CreatePolicyRequest();
        policyRequest.setPolicyName(hdfsRMPolicy.getName());
        policyRequest.setPolicyDefinition(policyDefinition);
        // The request's cluster CRN comes from the first source cluster, by the same rules as the
        // source cluster name above.
        Optional.ofNullable(hdfsRMPolicy.getSourceClassicClusters())
                .ifPresent(cc -> policyRequest.setClusterCrn(cc.stream()
                        .map(ClassicClusterView::getCrn)
                        .findFirst()
                        .orElse(null)));

        return policyRequest;
    }


    /**
     * Builds a "HIVE" policy with the same user fields as HDFS. The target cluster comes
     * from the first target classic cluster, while the request's cluster CRN still comes from the
     * first source cluster.
     */
    private static CreatePolicyRequest toHivePolicyDefinition(HiveRMPolicyView hiveRMPolicy) {
        var hiveArguments = new HiveArguments();
        final var hiveReplicateSentryPolicies = hiveRMPolicy.getHiveReplicateSentryPolicies();
        // Sentry permissions are included when the flag is null or true, and excluded only when it
        // is explicitly false.
        hiveArguments.setSentryPermissions(hiveReplicateSentryPolicies == null || hiveReplicateSentryPolicies ? "INCLUDE"  : "EXCLUDE" );

        // Each database/table entry maps one-to-one, with the table name passed as an include
        // regex; the list from the view must be non-null.
        hiveArguments.setDatabasesAndTables(hiveRMPolicy.getHiveDatabaseAndTables().stream()
                .map(e -> {
                    var dbTable = new HiveDatabaseAndTables();
                    dbTable.setDatabase(e.getHiveDbName());
                    dbTable.setTablesIncludeRegex(e.getHiveTableName());
                    return dbTable;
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
                .ifPresent(cc -> policyDefinition.setSourceCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));
        // Unlike HDFS, Hive policies also name a target cluster, taken from the first target
        // classic cluster when that list is non-null.
        Optional.ofNullable(hiveRMPolicy.getTargetClassicClusters())
                .ifPresent(cc -> policyDefinition.setTargetCluster(cc.stream().map(ClassicClusterView::getName).findFirst().orElse(null)));

        policyDefinition.setFrequencyInSec(hiveRMPolicy.getFrequencyInSec());
        policyDefinition.setStartTime(hiveRMPolicy.getStartTime());
        policyDefinition.setCloudCredential(hiveRMPolicy.getCloudCredential().getCredentialName());
        policyDefinition.setDescription(hiveRMPolicy.getDescription());
        policyDefinition.setCmPolicySubmitUser(cmPolicySubmitUser);
        // The target path serves as both the target dataset and the base directory for external
        // Hive tables.
        policyDefinition.setHiveExternalTableBaseDirectory(hiveRMPolicy.getTargetPath());

        var policyRequest = new CreatePolicyRequest();
        policyRequest.setPolicyName(hiveRMPolicy.getName());
        policyRequest.setPolicyDefinition(policyDefinition);
        Optional.ofNullable(hiveRMPolicy.getSourceClassicClusters())
                .ifPresent(cc -> policyRequest.setClusterCrn(cc.stream()
                        .map(ClassicClusterView::getCrn)
                        .findFirst()
                        .orElse(null)));

        return policyRequest;
    }
}
