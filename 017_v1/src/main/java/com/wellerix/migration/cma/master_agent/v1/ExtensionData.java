package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class ExtensionData
{
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionDataRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionDataRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionDataMetadata_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionDataMetadata_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_KeyValueEntry_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_KeyValueEntry_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionDataRecord_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionDataRecord_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionDataResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionDataResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionDataQuery_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionDataQuery_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_cma_master_agent_v1_ExtensionEvent_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_cma_master_agent_v1_ExtensionEvent_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static
    {
        String[] descriptorData = {
            "\n(cma/master_agent/v1/extension_data.proto\u0012\u0013cma.master_agent.v1\u001a cma/master_agent/v1/common.proto\"\u009d\u0001\n\u0014ExtensionDataRequest\u0012>\n\bmetadata\u0018\u0001 \u0001(\u000b2*.cma.master_agent.v1.ExtensionDataMetadataH\0\u0012:\n\u0006record\u0018\u0002 \u0001(\u000b2(.cma.master_agent.v1.ExtensionDataRecordH\0B\t\n\u0007payload\"\u00ad\u0001\n\u0015ExtensionDataMetadata\u0012\u0014\n\fextension_id\u0018\u0001 \u0001(\t\u0012\u0013\n\u000bentity_type\u0018\u0002 \u0001(\t\u0012\u0018\n\u0010core_entity_type\u0018\u0003 \u0001(\t\u0012\u0016\n\u000ecore_entity_id\u0018\u0004 \u0001(\u0003\u00127\n\u000binstance_id\u0018\u0005 \u0001(\u000b2\".cma.master_agent.v1.CmaInstanceId\"+\n\rKeyValueEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t\"I\n\u0013ExtensionDataRecord\u00122\n\u0006fields\u0018\u0001 \u0003(\u000b2\".cma.master_agent.v1.KeyValueEntry\"Z\n\u0015ExtensionDataResponse\u0012\u0019\n\u0011records_processed\u0018\u0001 \u0001(\u0003\u0012\u000f\n\u0007success\u0018\u0002 \u0001(\b\u0012\u0015\n\rerror_message\u0018\u0003 \u0001(\t\"t\n\u0012ExtensionDataQuery\u0012\u0014\n\fextension_id\u0018\u0001 \u0001(\t\u0012\u0013\n\u000bentity_type\u0018\u0002 \u0001(\t\u00123\n\u0007filters\u0018\u0003 \u0003(\u000b2\".cma.master_agent.v1.KeyValueEntry\"\u0082\u0001\n\u000eExtensionEvent\u0012\u0014\n\fextension_id\u0018\u0001 \u0001(\t\u0012\u0012\n\nevent_type\u0018\u0002 \u0001(\t\u00123\n\u0007payload\u0018\u0003 \u0003(\u000b2\".cma.master_agent.v1.KeyValueEntry\u0012\u0011\n\ttimestamp\u0018\u0004 \u0001(\u00032\u00db\u0002\n\u0014ExtensionDataService\u0012n\n\u0013UploadExtensionData\u0012).cma.master_agent.v1.ExtensionDataRequest\u001a*.cma.master_agent.v1.ExtensionDataResponse(\u0001\u0012l\n"
            +
            "\u0015DownloadExtensionData\u0012'.cma.master_agent.v1.ExtensionDataQuery\u001a(.cma.master_agent.v1.ExtensionDataRecord0\u0001\u0012e\n"
            +
            "\u0015StreamExtensionEvents\u0012#.cma.master_agent.v1.ExtensionEvent\u001a#.cma.master_agent.v1.ExtensionEvent(\u00010\u0001B.\n*com.wellerix.migration.cma.master_agent.v1P\u0001b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {Common.getDescriptor()});
        internal_static_cma_master_agent_v1_ExtensionDataRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
        internal_static_cma_master_agent_v1_ExtensionDataRequest_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionDataRequest_descriptor,
            new String[] {"Metadata", "Record", "Payload"});
        internal_static_cma_master_agent_v1_ExtensionDataMetadata_descriptor =
            getDescriptor().getMessageTypes().get(1);
        internal_static_cma_master_agent_v1_ExtensionDataMetadata_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionDataMetadata_descriptor,
            new String[] {"ExtensionId", "EntityType", "CoreEntityType", "CoreEntityId", "InstanceId"});
        internal_static_cma_master_agent_v1_KeyValueEntry_descriptor =
            getDescriptor().getMessageTypes().get(2);
        internal_static_cma_master_agent_v1_KeyValueEntry_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_KeyValueEntry_descriptor,
            new String[] {"Key", "Value"});
        internal_static_cma_master_agent_v1_ExtensionDataRecord_descriptor =
            getDescriptor().getMessageTypes().get(3);
        internal_static_cma_master_agent_v1_ExtensionDataRecord_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionDataRecord_descriptor,
            new String[] {"Fields"});
        internal_static_cma_master_agent_v1_ExtensionDataResponse_descriptor =
            getDescriptor().getMessageTypes().get(4);
        internal_static_cma_master_agent_v1_ExtensionDataResponse_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionDataResponse_descriptor,
            new String[] {"RecordsProcessed", "Success", "ErrorMessage"});
        internal_static_cma_master_agent_v1_ExtensionDataQuery_descriptor =
            getDescriptor().getMessageTypes().get(5);
        internal_static_cma_master_agent_v1_ExtensionDataQuery_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionDataQuery_descriptor,
            new String[] {"ExtensionId", "EntityType", "Filters"});
        internal_static_cma_master_agent_v1_ExtensionEvent_descriptor =
            getDescriptor().getMessageTypes().get(6);
        internal_static_cma_master_agent_v1_ExtensionEvent_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_cma_master_agent_v1_ExtensionEvent_descriptor,
            new String[] {"ExtensionId", "EventType", "Payload", "Timestamp"});
        Common.getDescriptor();
    }

    private ExtensionData()
    {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
    }

    public static void registerAllExtensions(ExtensionRegistry registry)
    {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return descriptor;
    }
}
