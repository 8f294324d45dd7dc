/*
 * Converts stored HDFS, Hive and HBase policy entities into the view objects written out as policy
 * JSON, copying shared fields such as name, description, source CRN and cloud storage path and
 * attaching the caller's credential and platform string. The mixed-list method picks the converter
 * by runtime type; the three typed converters can also be called directly, as the generator does.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;

import java.util.List;
import java.util.stream.Collectors;

public class RMPolicyMapper {

    /**
     * Hive and HBase are checked first; every other element is cast to HdfsRMPolicy, which throws
     * ClassCastException for any other RMPolicy subtype. The output keeps the input order, with
     * one view per policy.
     */
    public static List<RMPolicyView> toRMPolicyViews(final List<RMPolicy> policies, final CloudCredential cloudCredential,
                                                     final String clusterPlatform) {
        return policies.stream().map(policy -> {
            if (policy instanceof HiveRMPolicy) {
                return toHiveRMPolicyView((HiveRMPolicy) policy, cloudCredential, clusterPlatform);
            } else if (policy instanceof HBaseRMPolicy) {
                return toHBaseRMPolicyView((HBaseRMPolicy) policy, cloudCredential, clusterPlatform);
            } else {
                return toHdfsRMPolicyView((HdfsRMPolicy) policy, cloudCredential, clusterPlatform);
            }
        }).collect(Collectors.toList());
    }

    /**
     * The source cluster name goes into sourceClusterIdentifier; unlike the Hive and HBase views,
     * no target CRN or target cluster identifier is set, while the service name, submit type and
     * MapReduce service name are carried only here.
     */
    public static HdfsRMPolicyView toHdfsRMPolicyView(final HdfsRMPolicy hdfsRMPolicy, final CloudCredential cloudCredential,
                                           final String clusterPlatform) {
        return HdfsRMPolicyView.builder()
                .name(hdfsRMPolicy.getName())
                .description(hdfsRMPolicy.getDescription())
                .sourceCrn(hdfsRMPolicy.getSourceCrn())
                .sourceClusterIdentifier(hdfsRMPolicy.getSourceClusterName())
                .sourceHdfsPath(hdfsRMPolicy.getSourceHdfsPath())
                .cloudCredential(cloudCredential)
                .clusterPlatform(clusterPlatform)
                .cloudStoragePath(hdfsRMPolicy.getCloudStoragePath())
                .frequencyInSec(hdfsRMPolicy.getFrequencyInSec())
                .startTime(hdfsRMPolicy.getStartTime())
                .serviceName(hdfsRMPolicy.getServiceName())
                .rmPolicySubmitType(hdfsRMPolicy.getRmPolicySubmitType())
                .mapreduceServiceName(hdfsRMPolicy.getMapreduceServiceName())
                .build();
    }

    public static HiveRMPolicyView toHiveRMPolicyView(final HiveRMPolicy hiveRMPolicy, final CloudCredential cloudCredential,
                                                      final String clusterPlatform) {
        // Each Hive table entry becomes one pair, with its getName value as the database name and
        // getTblName as the table name. For example, an entry with name "sales" and tblName
        // "orders" yields hiveDbName "sales" and hiveTableName "orders"; two tables of one
        // database give two pairs.
        final List<DatabaseAndTablesView> databaseAndTablesViews = hiveRMPolicy.getHiveTables().stream()
                .map(hiveTable ->
                        DatabaseAndTablesView.builder()
                                .hiveDbName(hiveTable.getName())
                                .hiveTableName(hiveTable.getTblName())
                                .build()
                ).collect(Collectors.toList());
        return HiveRMPolicyView.builder()
                .name(hiveRMPolicy.getName())
                .description(hiveRMPolicy.getDescription())
                .sourceCrn(hiveRMPolicy.getSourceCrn())
                .targetCrn(hiveRMPolicy.getTargetCrn())
                .sourceClusterIdentifier(hiveRMPolicy.getSourceClusterName())
                .hiveDatabaseAndTables(databaseAndTablesViews)
                .targetClusterIdentifier(hiveRMPolicy.getTargetClusterIdentifier())
                .cloudCredential(cloudCredential)
                .clusterPlatform(clusterPlatform)
                .cloudStoragePath(hiveRMPolicy.getCloudStoragePath())
                .frequencyInSec(hiveRMPolicy.getFrequencyInSec())
                .startTime(hiveRMPolicy.getStartTime())
                .build();
    }

    public static HBaseRMPolicyView toHBaseRMPolicyView(final HBaseRMPolicy hBaseRMPolicy,
                                                        final CloudCredential cloudCredential, final String clusterPlatform) {
        // Only the table names are kept, in list order; for example, tables t1 and t2 give ["t1",
        // "t2"]. The HBase view sets no frequency or start time, but adds the initial-snapshot
        // flag.
        List<String> tableNames = hBaseRMPolicy.getHBaseTables().stream().map(HBaseTable::getTableName).collect(Collectors.toList());
        return HBaseRMPolicyView.builder()
                .name(hBaseRMPolicy.getName())
                .description(hBaseRMPolicy.getDescription())
                .sourceCrn(hBaseRMPolicy.getSourceCrn())
                .targetCrn(hBaseRMPolicy.getTargetCrn())
                .sourceClusterIdentifier(hBaseRMPolicy.getSourceClusterName())
                .tableNames(tableNames)
                .targetClusterIdentifier(hBaseRMPolicy.getTargetClusterIdentifier())
                .initialSnapshot(hBaseRMPolicy.isInitialSnapshot())
                .cloudCredential(cloudCredential)
                .clusterPlatform(clusterPlatform)
                .cloudStoragePath(hBaseRMPolicy.getCloudStoragePath())
                .build();
    }
}
