/*
 * Builds and holds the protobuf descriptors for a set of scan, Airflow, resource-pool and
 * resource-path message types, exposing them to same-package code through static fields. A static
 * initializer parses a serialized file descriptor, resolves it against the descriptor of Common,
 * then takes each message type by position and pairs it with a field accessor table that protobuf
 * reflection uses to reach getters and setters by name. Every static field is assigned in that one
 * block, so nothing here is usable until class initialization finishes. The class holds state only
 * through these static fields and cannot be instantiated.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Final with a private constructor, so the class serves purely as a static holder and no instance
 * can exist.
 */
public final class Cde {
  private Cde() {}

  /**
   * Adds nothing to the registry, since the body is empty; callers can still invoke it uniformly
   * alongside other descriptor holders that do register extensions.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * The cast to ExtensionRegistryLite selects the other overload; without it the call would
   * resolve back to this method and recurse until the stack overflows.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Each message type gets a pair of fields: its Descriptor, taken from the file descriptor by
   * index, and a FieldAccessorTable built from that descriptor. Both are assigned once in the
   * static block below and stay fixed afterwards.
   */
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_SaveCdeScanResultsRequest_descriptor;
  /**
   * A FieldAccessorTable binds the descriptor's fields to reflective accessors, using the
   * camel-case names supplied when it is constructed in the static block.
   */
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_SaveCdeScanResultsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeScanMetadata_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeScanMetadata_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeAirflowBatch_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeAirflowBatch_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_SaveCdeScanResultsResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_SaveCdeScanResultsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeServiceMessage_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeServiceMessage_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeVirtualClusterMessage_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeVirtualClusterMessage_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeAirflowMessage_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeAirflowMessage_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeResourcePoolMessage_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeResourcePoolMessage_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeResourceMessage_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeResourceMessage_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_GetCdeResourcePathsRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_GetCdeResourcePathsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_GetCdeResourcePathsResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_GetCdeResourcePathsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_cma_master_agent_v1_CdeResourcePathMapping_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internal_static_cma_master_agent_v1_CdeResourcePathMapping_fieldAccessorTable;

  /**
   * Returns the file descriptor assigned in the static block; since Java runs that block during
   * class initialization, callers from other classes see it already set.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Left non-final but assigned only in the static block; no shown code reassigns it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the serialized file descriptor, split across string literals, with raw bytes encoded
    // as string characters; the library converts it back to bytes, so the content must not be
    // edited by hand.
    java.lang.String[] descriptorData = {
      "\n\035cma/master_agent/v1/cde.proto\022\023cma.mas" +
      "ter_agent.v1\032 cma/master_agent/v1/common" +
      ".proto\"\244\001\n\031SaveCdeScanResultsRequest\022=\n\r" +
      "scan_metadata\030\001 \001(\0132$.cma.master_agent.v" +
      "1.CdeScanMetadataH\000\022=\n\rairflow_batch\030\002 \001" +
      "(\0132$.cma.master_agent.v1.CdeAirflowBatchH" +
      "\000B\t\n\007request\"\337\001\n\017CdeScanMetadata\022A\n\022mana" +
      "ged_cluster_id\030\001 \001(\0132%.cma.master_agent." +
      "v1.ManagedClusterId\022<\n\014cde_services\030\002 \003(\013" +
      "2&.cma.master_agent.v1.CdeServiceMessage\022" +
      "K\n\024cde_virtual_clusters\030\003 \003(\0132-.cma.mast" +
      "er_agent.v1.CdeVirtualClusterMessage\"O\n\017" +
      "CdeAirflowBatch\022<\n\014cde_airflows\030\001 \003(\0132&." +
      "cma.master_agent.v1.CdeAirflowMessage\"\034\n" +
      "\032SaveCdeScanResultsResponse\"_\n\021CdeService" +
      "Message\022\022\n\nservice_id\030\001 \001(\t\022\014\n\004name\030\002 \001(\t" +
      "\022\016\n\006status\030\003 \001(\t\022\030\n\020environment_name\030\004 \001(" +
      "\t\"o\n\030CdeVirtualClusterMessage\022\022\n\nservice" +
      "_id\030\001 \001(\t\022\r\n\005vc_id\030\002 \001(\t\022\014\n\004name\030\003 \001(\t\022\016\n" +
      "\006status\030\004 \001(\t\022\022\n\nvc_api_url\030\005 \001(\t\"\240\002\n\021Cd" +
      "eAirflowMessage\022\022\n\nservice_id\030\001 \001(\t\022\r\n\005v" +
      "c_id\030\002 \001(\t\022\014\n\004name\030\003 \001(\t\022\016\n\006dag_id\030\004 \001(\t\022" +
      "\014\n\004cron\030\005 \001(\t\022\016\n\006active\030\006 \001(\010\022\021\n\toperato" +
      "rs\030\007 \003(\t\022\020\n\010triggers\030\010 \003(\t\022\024\n\ftriggered_b" +
      "y\030\t \003(\t\022\027\n\017airflow_version\030\n \001(\t\022\023\n\013dag_c" +
      "ontent\030\013 \001(\t\022C\n\016resource_pools\030\014 \003(\0132+.c" +
      "ma.master_agent.v1.CdeResourcePoolMessag" +
      "e\"g\n\026CdeResourcePoolMessage\022\021\n\tpool_name" +
      "\030\001 \001(\t\022:\n\tresources\030\002 \003(\0132\'.cma.master_a" +
      "gent.v1.CdeResourceMessage\"S\n\022CdeResourc" +
      "eMessage\022\014\n\004name\030\001 \001(\t\022\014\n\004size\030\002 \001(\003\022!\n\031p" +
      "ath_to_resource_on_agent\030\003 \001(\t\"O\n\032GetCde" +
      "ResourcePathsRequest\022\025\n\rtransition_id\030\001 " +
      "\001(\003\022\032\n\022transition_step_id\030\002 \001(\003\"a\n\033GetCde" +
      "ResourcePathsResponse\022B\n\rpath_mappings\030\001 " +
      "\003(\0132+.cma.master_agent.v1.CdeResourcePat" +
      "hMapping\"B\n\026CdeResourcePathMapping\022\023\n\013sou" +
      "rce_path\030\001 \001(\t\022\023\n\013target_path\030\002 \001(\t2\215\002\n\n" +
      "CdeService\022w\n\022SaveCdeScanResults\022..cma.ma" +
      "ster_agent.v1.SaveCdeScanResultsRequest\032" +
      "/.cma.master_agent.v1.SaveCdeScanResultsR" +
      "esponse(\001\022\205\001\n GetCdeResourcePathsForTran" +
      "sition\022/.cma.master_agent.v1.GetCdeResour" +
      "cePathsRequest\0320.cma.master_agent.v1.GetC" +
      "deResourcePathsResponseB.\n*com.wellerix." +
      "migration.cma.master_agent.v1P\001b\006proto3"
    };
    // Parses the serialized data into a FileDescriptor and resolves type references against the
    // listed dependencies; referring to a type from a file not in this array would make the build
    // fail during class initialization, and the Common.getDescriptor() call here also forces that
    // class to initialize first.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor(),
        });
    // Message types are fetched by position, so each index must match the order in which types
    // appear in the serialized descriptor; a mismatched index would pair a descriptor with the
    // wrong accessor names.
    internal_static_cma_master_agent_v1_SaveCdeScanResultsRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The library reads this array as the message's field names in order, followed by its oneof
    // names; three names here cover the fields plus a oneof, and a name that does not match a
    // generated accessor makes reflective access fail.
    internal_static_cma_master_agent_v1_SaveCdeScanResultsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveCdeScanResultsRequest_descriptor,
        new java.lang.String[] { "ScanMetadata", "AirflowBatch", "Request", });
    // Position 1 in the descriptor; its three names follow the same fields-then-oneofs order as
    // above.
    internal_static_cma_master_agent_v1_CdeScanMetadata_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_CdeScanMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeScanMetadata_descriptor,
        new java.lang.String[] { "ManagedClusterId", "CdeServices", "CdeVirtualClusters", });
    internal_static_cma_master_agent_v1_CdeAirflowBatch_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // A single name, so this message exposes one field to reflection.
    internal_static_cma_master_agent_v1_CdeAirflowBatch_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeAirflowBatch_descriptor,
        new java.lang.String[] { "CdeAirflows", });
    internal_static_cma_master_agent_v1_SaveCdeScanResultsResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // An empty name array: this message has no fields and no oneofs, so its accessor table has
    // nothing to bind.
    internal_static_cma_master_agent_v1_SaveCdeScanResultsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveCdeScanResultsResponse_descriptor,
        new java.lang.String[] { });
    internal_static_cma_master_agent_v1_CdeServiceMessage_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Four names, one per field in declaration order; reordering them would bind accessors to the
    // wrong fields.
    internal_static_cma_master_agent_v1_CdeServiceMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeServiceMessage_descriptor,
        new java.lang.String[] { "ServiceId", "Name", "Status", "EnvironmentName", });
    internal_static_cma_master_agent_v1_CdeVirtualClusterMessage_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_CdeVirtualClusterMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeVirtualClusterMessage_descriptor,
        new java.lang.String[] { "ServiceId", "VcId", "Name", "Status", "VcApiUrl", });
    internal_static_cma_master_agent_v1_CdeAirflowMessage_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Twelve names, the largest list in the block; entry k is bound to field k of the descriptor,
    // so adding a field means appending its name in the matching position.
    internal_static_cma_master_agent_v1_CdeAirflowMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeAirflowMessage_descriptor,
        new java.lang.String[] { "ServiceId", "VcId", "Name", "DagId", "Cron", "Active", "Operators", "Triggers", "TriggeredBy", "AirflowVersion", "DagContent", "ResourcePools", });
    internal_static_cma_master_agent_v1_CdeResourcePoolMessage_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Two names, mapped to the pool's name field and its resources field in that order.
    internal_static_cma_master_agent_v1_CdeResourcePoolMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeResourcePoolMessage_descriptor,
        new java.lang.String[] { "PoolName", "Resources", });
    internal_static_cma_master_agent_v1_CdeResourceMessage_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_cma_master_agent_v1_CdeResourceMessage_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeResourceMessage_descriptor,
        new java.lang.String[] { "Name", "Size", "PathToResourceOnAgent", });
    internal_static_cma_master_agent_v1_GetCdeResourcePathsRequest_descriptor =
      getDescriptor().getMessageTypes().get(9);
    // Position 9; its two names bind the transition id and step id fields.
    internal_static_cma_master_agent_v1_GetCdeResourcePathsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetCdeResourcePathsRequest_descriptor,
        new java.lang.String[] { "TransitionId", "TransitionStepId", });
    internal_static_cma_master_agent_v1_GetCdeResourcePathsResponse_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_cma_master_agent_v1_GetCdeResourcePathsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetCdeResourcePathsResponse_descriptor,
        new java.lang.String[] { "PathMappings", });
    internal_static_cma_master_agent_v1_CdeResourcePathMapping_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // Position 11 is the last message type fetched; adding a message type means a new descriptor
    // field, a new index here and a new name list.
    internal_static_cma_master_agent_v1_CdeResourcePathMapping_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CdeResourcePathMapping_descriptor,
        new java.lang.String[] { "SourcePath", "TargetPath", });
    // The returned value is discarded; the call only ensures Common's class initialization has
    // completed before this initializer ends.
    com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor();
  }
}
