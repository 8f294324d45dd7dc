/*
 * Static conversions between the agent's protobuf HdfsLocation and the domain HdfsLocation, plus
 * two pass-throughs to snapshot mappers. Inbound, each optional protobuf section fills its own
 * group of builder fields only when present and leaves the rest unset. Outbound, only the ID, path
 * and ACL strings are sent back.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.scanner.FsSnapshotMapper;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.BlockInfo;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.PathInfo;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshottableInfo;

import java.util.List;
import java.util.Optional;

public class HdfsLocationMapper {

    /**
     * Private because the class holds only static methods and is not meant to be instantiated.
     */
    private HdfsLocationMapper() {
    }

    /**
     * Never sets an ID, and sets the cluster ID only when managedClusterId is non-null.
     */
    public static HdfsLocation toHdfsLocationWithoutId(final com.wellerix.migration.cma.master_agent.v1.HdfsLocation hdfsLocation,
                                                       ManagedClusterId managedClusterId) {
        HdfsLocation.HdfsLocationBuilder<?, ?> builder = HdfsLocation.builder();
        if (managedClusterId != null) {
            builder.clusterId(ManagedClusterMapper.toClusterId(managedClusterId));
        }
        // handle path info
        if (hdfsLocation.hasPathInfo()) {
            PathInfo pathInfo = hdfsLocation.getPathInfo();
            // ACL fields sit inside pathInfo, so a location without pathInfo never gets owner,
            // group or permission, while one with pathInfo but no aclInfo gets only path and size.
            builder.path(pathInfo.getPath())
                    .fileSize(GrpcUtils.grpcToJava(pathInfo.getFileSize()));
            if (hdfsLocation.getPathInfo().hasAclInfo()) {
                builder.userName(hdfsLocation.getPathInfo().getAclInfo().getUserName())
                        .groupName(hdfsLocation.getPathInfo().getAclInfo().getGroupName())
                        .permission(hdfsLocation.getPathInfo().getAclInfo().getPermission());
            }
        }

        // handle access info
        if (hdfsLocation.hasAccessInfo()) {
            AccessInfo accessInfo = hdfsLocation.getAccessInfo();
            // Both times come from accessInfo, so they are set or left unset together.
            builder.accessTime(DateUtils.toLocalDateTime(accessInfo.getAccessTime()))
                    .modificationTime(DateUtils.toLocalDateTime(accessInfo.getModificationTime()));
        }
        // handle block info
        if (hdfsLocation.hasBlockInfo()) {
            BlockInfo blockInfo = hdfsLocation.getBlockInfo();
            // The block values, like the size and quota values, each pass through
            // GrpcUtils.grpcToJava, while the snapshot fields below are copied directly.
            builder.replication(GrpcUtils.grpcToJava(blockInfo.getReplication()))
                            .preferredBlockSize(GrpcUtils.grpcToJava(blockInfo.getPreferredBlockSize()))
                            .blocksCount(GrpcUtils.grpcToJava(blockInfo.getBlocksCount()));
        }

        // handle quota info
        if (hdfsLocation.hasQuotaInfo()) {
            QuotaInfo quotaInfo = hdfsLocation.getQuotaInfo();
            builder.dsQuota(GrpcUtils.grpcToJava(quotaInfo.getDsQuota()))
                    .nsQuota(GrpcUtils.grpcToJava(quotaInfo.getNsQuota()));
        }

        // handle snapshot info
        if (hdfsLocation.hasSnapshottableInfo()) {
            SnapshottableInfo snapshottableInfo = hdfsLocation.getSnapshottableInfo();
            // The snapshot fields have no presence check of their own, so once snapshottableInfo
            // exists both are copied, including the default values of any unset fields.
            builder.snapshottable(snapshottableInfo.getSnapshottable());
            builder.snapshottableParentId(snapshottableInfo.getSnapshottableParentId());
        }
        return builder.build();
    }

    /**
     * Null user, group and permission become empty strings because protobuf setters reject null;
     * the ID and path are set straight from the entity, so both must be present.
     */
    public static com.wellerix.migration.cma.master_agent.v1.HdfsLocation toHdfsLocationWithOnlyPathInfo(HdfsLocation hdfsLocation) {
        return com.wellerix.migration.cma.master_agent.v1.HdfsLocation.newBuilder()
                .setId(hdfsLocation.getId())
                .setPathInfo(PathInfo.newBuilder()
                        .setPath(hdfsLocation.getPath())
                        .setAclInfo(AclInfo.newBuilder()
                                .setUserName(Optional.ofNullable(hdfsLocation.getUserName()).orElse(""))
                                .setGroupName(Optional.ofNullable(hdfsLocation.getGroupName()).orElse(""))
                                .setPermission(Optional.ofNullable(hdfsLocation.getPermission()).orElse(""))
                                .build())
                        .build())
                .build();
    }

    /**
     * Delegates to FsSnapshotMapper with no HDFS-specific handling.
     */
    public static List<SnapshotInfo> targetBaseSnapshotInfos(final List<BaseSnapshot> snapshots) {
        return FsSnapshotMapper.targetBaseSnapshotInfos(snapshots);
    }

    public static HdfsSnapshot toHdfsSnapshot(final SnapshotInfo snapshotInfo) {
        return HdfsSnapshotMapper.toHdfsSnapshot(snapshotInfo);
    }
}
