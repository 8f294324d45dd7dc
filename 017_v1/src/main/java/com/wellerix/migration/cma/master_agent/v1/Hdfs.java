package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.TimestampProto;

public final class Hdfs {
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_HdfsLocation_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_HdfsLocation_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_PathInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_PathInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_AclInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_AclInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_AccessInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_AccessInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_QuotaInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_QuotaInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_BlockInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_BlockInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SnapshottableInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SnapshottableInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GetHdfsLocationRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GetHdfsLocationRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GetHdfsLocationResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GetHdfsLocationResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SnapshottableInfoDetail_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SnapshottableInfoDetail_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveHdfsSnapshottableRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveHdfsSnapshottableRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveHdfsSnapshottableResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveHdfsSnapshottableResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveHdfsSnapshotsRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveHdfsSnapshotsRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SnapshotInfo_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SnapshotInfo_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SnapshotInfoDetail_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SnapshotInfoDetail_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_FsAction_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_FsAction_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_DeleteSnapshotRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_DeleteSnapshotRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GetSnapshotsWithActionRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GetSnapshotsWithActionRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_GetSnapshotsWithActionResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_GetSnapshotsWithActionResponse_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private Hdfs() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\u001ecma/master_agent/v1/hdfs.proto\u0012\u0013cma.master_agent.v1\u001a cma/master_agent/v1/common.proto\u001a\u001fgoogle/protobuf/timestamp.proto\u001a\u001bgoogle/protobuf/empty.proto\"\u00e1\u0001\n\u001fSaveHdfsFolderScanResultRequest\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u0012\u0012\n\nparentPath\u0018\u0002 \u0001(\t\u0012A\n\u0016scanned_hdfs_locations\u0018\u0003 \u0003(\u000b2!.cma.master_agent.v1.HdfsLocation\u0012\u0011\n\tprincipal\u0018\u0004 \u0001(\t\u0012\u0011\n\tscan_mode\u0018\u0005 \u0001(\t\"\u00ae\u0002\n\fHdfsLocation\u0012\n\n\u0002id\u0018\u0001 \u0001(\u0003\u00120\n\tpath_info\u0018\u0002 \u0001(\u000b2\u001d.cma.master_agent.v1.PathInfo\u00124\n\u000baccess_info\u0018\u0003 \u0001(\u000b2\u001f.cma.master_agent.v1.AccessInfo\u00122\n\nblock_info\u0018\u0004 \u0001(\u000b2\u001e.cma.master_agent.v1.BlockInfo\u0012B\n\u0012snapshottable_info\u0018\u0005 \u0001(\u000b2&.cma.master_agent.v1.SnapshottableInfo\u00122\n\nquota_info\u0018\u0014 \u0001(\u000b2\u001e.cma.master_agent.v1.QuotaInfo\"[\n\bPathInfo\u0012\f\n\u0004path\u0018\u0001 \u0001(\t\u0012.\n\bacl_info\u0018\u0002 \u0001(\u000b2\u001c.cma.master_agent.v1.AclInfo\u0012\u0011\n\tfile_size\u0018\u0003 \u0001(\u0003\"D\n\u0007AclInfo\u0012\u0011\n\tuser_name\u0018\u0001 \u0001(\t\u0012\u0012\n\ngroup_name\u0018\u0002 \u0001(\t\u0012\u0012\n\npermission\u0018\u0003 \u0001(\t\"\u00ba\u0001\n\nAccessInfo\u00121\n\rcreation_time\u0018\u0001 \u0001(\u000b2\u001a.google.protobuf.Timestamp\u0012/\n\u000baccess_time\u0018\u0002 \u0001(\u000b2\u001a.google.protobuf.Timestamp\u00125\n\u0011modification_time\u0018\u0003 \u0001(\u000b2\u001a.google.protobuf.Timestamp\u0012\u0011\n\tref_count\u0018\u0004 \u0001(\u0003\"[\n\tQuotaInfo\u0012\u0010\n\bns_quota\u0018\u0001 \u0001(\u0003\u0012\u0010\n\bds_quota\u0018\u0002 \u0001(\u0003\u0012\u0016\n\u000eused_namespace\u0018\u0003 \u0001(\u0003\u0012\u0012\n\nused_bytes\u0018\u0004 \u0001(\u0003\"T\n\tBlockInfo\u0012\u0013\n\u000breplication\u0018\u0001 \u0001(\u0003\u0012\u001c\n\u0014preferred_block_size\u0018\u0002 \u0001(\u0003\u0012\u0014\n\fblocks_count\u0018\u0003 \u0001(\u0003\"K\n\u0011SnapshottableInfo\u0012\u0015\n\rsnapshottable\u0018\u0001 \u0001(\b\u0012\u001f\n\u0017snapshottable_parent_id\u0018\u0002 \u0001(\u0003\"\u00a6\u0001\n SaveHdfsFolderScanResultResponse\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u0012?\n\u0014saved_hdfs_locations\u0018\u0002 \u0003(\u000b2!.cma.master_agent.v1.HdfsLocation\"i\n\u0016GetHdfsLocationRequest\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u0012\f\n\u0004path\u0018\u0002 \u0003(\t\"\u0097\u0001\n\u0017GetHdfsLocationResponse\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u00129\n\u000ehdfs_locations\u0018\u0002 \u0003(\u000b2!.cma.master_agent.v1.HdfsLocation\"\u0084\u0001\n\u0017SnapshottableInfoDetail\u0012 \n\u0018snapshottable_storage_id\u0018\u0001 \u0001(\u0003\u0012\"\n\u001asnapshottable_storage_type\u0018\u0002 \u0001(\t\u0012#\n\u001bsnapshottable_location_name\u0018\u0003 \u0001(\t\"\u009c\u0001\n\u001cSaveHdfsSnapshottableRequest\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u00129\n\u000ehdfs_locations\u0018\u0002 \u0003(\u000b2!.cma.master_agent.v1.HdfsLocation\"\u009d\u0001\n\u001dSaveHdfsSnapshottableResponse\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u00129\n\u000ehdfs_locations\u0018\u0002 \u0003(\u000b2!.cma.master_agent.v1.HdfsLocation\"i\n\u0018SaveHdfsSnapshotsRequest\u0012\u0013\n\u000blocation_id\u0018\u0001 \u0001(\u0003\u00128\n\rsnapshot_info\u0018\u0002 \u0003(\u000b2!.cma.master_agent.v1.SnapshotInfo\"\u008b\u0002\n\fSnapshotInfo\u0012\u0013\n\u000bsnapshot_id\u0018\u0001 \u0001(\u0003\u0012\u0015\n\rsnapshot_name\u0018\u0002 \u0001(\t\u0012E\n\u0014snapshot_info_detail\u0018\u0003 \u0001(\u000b2'.cma.master_agent.v1.SnapshotInfoDetail\u0012O\n\u0019snapshottable_info_detail\u0018\u0004 \u0001(\u000b2,.cma.master_agent.v1.SnapshottableInfoDetail\u00127\n\u0010snapshot_actions\u0018\u0005 \u0003(\u000b2\u001d.cma.master_agent.v1.FsAction\"Z\n\u0012SnapshotInfoDetail\u0012\u0012\n\ncreated_by\u0018\u0003 \u0001(\t\u00120\n\fcreated_time\u0018\u0004 \u0001(\u000b2\u001a.google.protobuf.Timestamp\"u\n\bFsAction\u0012\u0011\n\taction_id\u0018\u0001 \u0001(\u0003\u0012\u0013\n\u000baction_type\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007payload\u0018\u0003 \u0001(\t\u00120\n\fcompleted_at\u0018\u0004 \u0001(\u000b2\u001a.google.protobuf.Timestamp\"R\n\u0016UpdateSnapshotsRequest\u00128\n\rsnapshot_info\u0018\u0001 \u0003(\u000b2!.cma.master_agent.v1.SnapshotInfo\",\n\u0015DeleteSnapshotRequest\u0012\u0013\n\u000bsnapshot_id\u0018\u0001 \u0001(\u0003\"y\n\u001dGetSnapshotsWithActionRequest\u0012\u0015\n\rtransition_id\u0018\u0001 \u0001(\u0003\u0012A\n\u0012managed_cluster_id\u0018\u0002 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\"Z\n\u001eGetSnapshotsWithActionResponse\u00128\n\rsnapshot_info\u0018\u0001 \u0003(\u000b2!.cma.master_agent.v1.SnapshotInfo2\u009e\u0006\n\u0013HdfsLocationService\u0012\u0087\u0001\n\u0014SaveFolderScanResult\u00124.cma.master_agent.v1.SaveHdfsFolderScanResultRequest\u001a5.cma.master_agent.v1.SaveHdfsFolderScanResultResponse(\u00010\u0001\u0012m\n\u0010GetHdfsLocations\u0012+.cma.master_agent.v1.GetHdfsLocationRequest\u001a,.cma.master_agent.v1.GetHdfsLocationResponse\u0012~\n\u0011SaveSnapshottable\u00121.cma.master_agent.v1.SaveHdfsSnapshottableRequest\u001a2.cma.master_agent.v1.SaveHdfsSnapshottableResponse(\u00010\u0001\u0012X\n\rSaveSnapshots\u0012-.cma.master_agent.v1.SaveHdfsSnapshotsRequest\u001a\u0016.google.protobuf.Empty(\u0001\u0012X\n\u000fUpdateSnapshots\u0012+.cma.master_agent.v1.UpdateSnapshotsRequest\u001a\u0016.google.protobuf.Empty(\u0001\u0012T\n\u000eDeleteSnapshot\u0012*.cma.master_agent.v1.DeleteSnapshotRequest\u001a\u0016.google.protobuf.Empty\u0012\u0083\u0001\n\u0016GetSnapshotsWithAction\u00122.cma.master_agent.v1.GetSnapshotsWithActionRequest\u001a3.cma.master_agent.v1.GetSnapshotsWithActionResponse0\u0001B.\n*com.cloudera.migration.cma.master_agent.v1P\u0001b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{Common.getDescriptor(), TimestampProto.getDescriptor(), EmptyProto.getDescriptor()});
        internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultRequest_descriptor, new String[]{"ManagedClusterId", "ParentPath", "ScannedHdfsLocations", "Principal", "ScanMode"});
        internal_static_cma_master_agent_v1_HdfsLocation_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_cma_master_agent_v1_HdfsLocation_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_HdfsLocation_descriptor, new String[]{"Id", "PathInfo", "AccessInfo", "BlockInfo", "SnapshottableInfo", "QuotaInfo"});
        internal_static_cma_master_agent_v1_PathInfo_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_cma_master_agent_v1_PathInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_PathInfo_descriptor, new String[]{"Path", "AclInfo", "FileSize"});
        internal_static_cma_master_agent_v1_AclInfo_descriptor = getDescriptor().getMessageTypes().get(3);
        internal_static_cma_master_agent_v1_AclInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_AclInfo_descriptor, new String[]{"UserName", "GroupName", "Permission"});
        internal_static_cma_master_agent_v1_AccessInfo_descriptor = getDescriptor().getMessageTypes().get(4);
        internal_static_cma_master_agent_v1_AccessInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_AccessInfo_descriptor, new String[]{"CreationTime", "AccessTime", "ModificationTime", "RefCount"});
        internal_static_cma_master_agent_v1_QuotaInfo_descriptor = getDescriptor().getMessageTypes().get(5);
        internal_static_cma_master_agent_v1_QuotaInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_QuotaInfo_descriptor, new String[]{"NsQuota", "DsQuota", "UsedNamespace", "UsedBytes"});
        internal_static_cma_master_agent_v1_BlockInfo_descriptor = getDescriptor().getMessageTypes().get(6);
        internal_static_cma_master_agent_v1_BlockInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_BlockInfo_descriptor, new String[]{"Replication", "PreferredBlockSize", "BlocksCount"});
        internal_static_cma_master_agent_v1_SnapshottableInfo_descriptor = getDescriptor().getMessageTypes().get(7);
        internal_static_cma_master_agent_v1_SnapshottableInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SnapshottableInfo_descriptor, new String[]{"Snapshottable", "SnapshottableParentId"});
        internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultResponse_descriptor = getDescriptor().getMessageTypes().get(8);
        internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SaveHdfsFolderScanResultResponse_descriptor, new String[]{"ManagedClusterId", "SavedHdfsLocations"});
        internal_static_cma_master_agent_v1_GetHdfsLocationRequest_descriptor = getDescriptor().getMessageTypes().get(9);
        internal_static_cma_master_agent_v1_GetHdfsLocationRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_GetHdfsLocationRequest_descriptor, new String[]{"ManagedClusterId", "Path"});
        internal_static_cma_master_agent_v1_GetHdfsLocationResponse_descriptor = getDescriptor().getMessageTypes().get(10);
        internal_static_cma_master_agent_v1_GetHdfsLocationResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_GetHdfsLocationResponse_descriptor, new String[]{"ManagedClusterId", "HdfsLocations"});
        internal_static_cma_master_agent_v1_SnapshottableInfoDetail_descriptor = getDescriptor().getMessageTypes().get(11);
        internal_static_cma_master_agent_v1_SnapshottableInfoDetail_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SnapshottableInfoDetail_descriptor, new String[]{"SnapshottableStorageId", "SnapshottableStorageType", "SnapshottableLocationName"});
        internal_static_cma_master_agent_v1_SaveHdfsSnapshottableRequest_descriptor = getDescriptor().getMessageTypes().get(12);
        internal_static_cma_master_agent_v1_SaveHdfsSnapshottableRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SaveHdfsSnapshottableRequest_descriptor, new String[]{"ManagedClusterId", "HdfsLocations"});
        internal_static_cma_master_agent_v1_SaveHdfsSnapshottableResponse_descriptor = getDescriptor().getMessageTypes().get(13);
        internal_static_cma_master_agent_v1_SaveHdfsSnapshottableResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SaveHdfsSnapshottableResponse_descriptor, new String[]{"ManagedClusterId", "HdfsLocations"});
        internal_static_cma_master_agent_v1_SaveHdfsSnapshotsRequest_descriptor = getDescriptor().getMessageTypes().get(14);
        internal_static_cma_master_agent_v1_SaveHdfsSnapshotsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SaveHdfsSnapshotsRequest_descriptor, new String[]{"LocationId", "SnapshotInfo"});
        internal_static_cma_master_agent_v1_SnapshotInfo_descriptor = getDescriptor().getMessageTypes().get(15);
        internal_static_cma_master_agent_v1_SnapshotInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SnapshotInfo_descriptor, new String[]{"SnapshotId", "SnapshotName", "SnapshotInfoDetail", "SnapshottableInfoDetail", "SnapshotActions"});
        internal_static_cma_master_agent_v1_SnapshotInfoDetail_descriptor = getDescriptor().getMessageTypes().get(16);
        internal_static_cma_master_agent_v1_SnapshotInfoDetail_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_SnapshotInfoDetail_descriptor, new String[]{"CreatedBy", "CreatedTime"});
        internal_static_cma_master_agent_v1_FsAction_descriptor = getDescriptor().getMessageTypes().get(17);
        internal_static_cma_master_agent_v1_FsAction_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_FsAction_descriptor, new String[]{"ActionId", "ActionType", "Payload", "CompletedAt"});
        internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor = getDescriptor().getMessageTypes().get(18);
        internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor, new String[]{"SnapshotInfo"});
        internal_static_cma_master_agent_v1_DeleteSnapshotRequest_descriptor = getDescriptor().getMessageTypes().get(19);
        internal_static_cma_master_agent_v1_DeleteSnapshotRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_DeleteSnapshotRequest_descriptor, new String[]{"SnapshotId"});
        internal_static_cma_master_agent_v1_GetSnapshotsWithActionRequest_descriptor = getDescriptor().getMessageTypes().get(20);
        internal_static_cma_master_agent_v1_GetSnapshotsWithActionRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_GetSnapshotsWithActionRequest_descriptor, new String[]{"TransitionId", "ManagedClusterId"});
        internal_static_cma_master_agent_v1_GetSnapshotsWithActionResponse_descriptor = getDescriptor().getMessageTypes().get(21);
        internal_static_cma_master_agent_v1_GetSnapshotsWithActionResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_GetSnapshotsWithActionResponse_descriptor, new String[]{"SnapshotInfo"});
        Common.getDescriptor();
        TimestampProto.getDescriptor();
        EmptyProto.getDescriptor();
    }
}
