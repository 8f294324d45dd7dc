package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class CdeGitFileLink {
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_SaveCdeGitFileLinksRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_SaveCdeGitFileLinksRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_AirflowGitFileLinkMessage_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_AirflowGitFileLinkMessage_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ResourceGitFileLinkMessage_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ResourceGitFileLinkMessage_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private CdeGitFileLink() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        CdeGitFileLink.descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[] { "\n+cma/master_agent/v1/cde_git_file_link.proto\u0012\u0013cma.master_agent.v1\u001a cma/master_agent/v1/common.proto\u001a\u001bgoogle/protobuf/empty.proto\"\u00a6\u0001\n\u001aSaveCdeGitFileLinksRequest\u0012A\n\u0012managed_cluster_id\u0018\u0001 \u0001(\u000b2%.cma.master_agent.v1.ManagedClusterId\u0012E\n\rairflow_links\u0018\u0002 \u0003(\u000b2..cma.master_agent.v1.AirflowGitFileLinkMessage\"\u00ad\u0001\n\u0019AirflowGitFileLinkMessage\u0012\u000e\n\u0006dag_id\u0018\u0001 \u0001(\t\u0012\u0014\n\fdag_git_path\u0018\u0002 \u0001(\t\u0012G\n\u000eresource_links\u0018\u0003 \u0003(\u000b2/.cma.master_agent.v1.ResourceGitFileLinkMessage\u0012\r\n\u0005vc_id\u0018\u0004 \u0001(\t\u0012\u0012\n\nservice_id\u0018\u0005 \u0001(\t\"X\n\u001aResourceGitFileLinkMessage\u0012\u0011\n\tpool_name\u0018\u0001 \u0001(\t\u0012\u0015\n\rresource_name\u0018\u0002 \u0001(\t\u0012\u0010\n\bgit_path\u0018\u0003 \u0001(\t2w\n\u0015CdeGitFileLinkService\u0012^\n\u0013SaveCdeGitFileLinks\u0012/.cma.master_agent.v1.SaveCdeGitFileLinksRequest\u001a\u0016.google.protobuf.EmptyB.\n*com.cloudera.migration.cma.master_agent.v1P\u0001b\u0006proto3" }, new Descriptors.FileDescriptor[] { Common.getDescriptor(), EmptyProto.getDescriptor() });
        internal_static_cma_master_agent_v1_SaveCdeGitFileLinksRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_cma_master_agent_v1_SaveCdeGitFileLinksRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(CdeGitFileLink.internal_static_cma_master_agent_v1_SaveCdeGitFileLinksRequest_descriptor, new String[] { "ManagedClusterId", "AirflowLinks" });
        internal_static_cma_master_agent_v1_AirflowGitFileLinkMessage_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_cma_master_agent_v1_AirflowGitFileLinkMessage_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(CdeGitFileLink.internal_static_cma_master_agent_v1_AirflowGitFileLinkMessage_descriptor, new String[] { "DagId", "DagGitPath", "ResourceLinks", "VcId", "ServiceId" });
        internal_static_cma_master_agent_v1_ResourceGitFileLinkMessage_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_cma_master_agent_v1_ResourceGitFileLinkMessage_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(CdeGitFileLink.internal_static_cma_master_agent_v1_ResourceGitFileLinkMessage_descriptor, new String[] { "PoolName", "ResourceName", "GitPath" });
        Common.getDescriptor();
        EmptyProto.getDescriptor();
    }
}
