/*
 * Builds the protobuf file descriptor for the Ozone message set and exposes it through
 * getDescriptor(). It also fills 36 package-private pairs of message descriptors and reflection
 * accessor tables. The static initializer parses descriptorData and links it to the descriptors of
 * Hdfs, Common and the library's Timestamp and Empty files. It then takes each message type by its
 * position and wraps it in a FieldAccessorTable that names that message's fields. All state lives
 * in static fields filled in a fixed order, so the file descriptor must exist before any message
 * lookup runs. Neither registerAllExtensions overload adds anything to the registry it is given.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Holds only static members and is final with a private constructor. Its state is built while the
 * JVM initializes the class. That happens on the first static method call or non-constant static
 * field read. The JVM blocks other threads until initialization finishes, so code outside the
 * static block never sees a half-filled field.
 */
public final class Ozone {
  /**
   * Private so no instance can be made; nothing in the class needs one, and every member is
   * static.
   */
  private Ozone() {}
  /**
   * Lite entry point with an empty body: the registry passed in is left unchanged, and a null
   * argument is never dereferenced because nothing reads it.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Overload for callers that hold a full ExtensionRegistry. It adds nothing itself and only
   * forwards to the Lite overload, so both overloads have the same effect.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast is what picks the Lite overload. ExtensionRegistry is a subclass of
    // ExtensionRegistryLite, so without the cast, overload resolution would choose this same
    // method and recurse until the stack overflows.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor that the static block sets from message index 0. Like every descriptor field here,
   * it is package-private, static and final, and it is assigned exactly once, before the accessor
   * table that wraps it.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_OzoneLocation_descriptor;
  /**
   * Accessor table for the index-0 descriptor. It pairs each field of that descriptor with
   * accessor methods named after the strings given at construction. Being package-private lets
   * code in this package reach it directly without going through getDescriptor().
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_OzoneLocation_fieldAccessorTable;
  /**
   * Set from message index 1; its accessor table carries nine field names, including
   * ManagedClusterId and ServiceId.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_VolumeNamespaceInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_VolumeNamespaceInfo_fieldAccessorTable;
  /**
   * Set from message index 2; its table has three names: Admin, Owner and AclInfo.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_AccessControlInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_AccessControlInfo_fieldAccessorTable;
  /**
   * Set from message index 3; its table holds eleven names, the most of any message here.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_BucketNamespaceInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_BucketPolicyInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_BucketPolicyInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_BucketFeatureInfo_fieldAccessorTable;
  /**
   * First of a request/response pair filled from indexes 6 and 7; the two share the
   * BucketNamespaceId name but keep separate descriptors and tables.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneLocationRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneLocationRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneLocationResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneLocationResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneLocationsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneLocationsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneLocationsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneLocationsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UpdateOzoneLocationsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UpdateOzoneLocationsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_DeleteOzoneLocationRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_DeleteOzoneLocationRequest_fieldAccessorTable;
  /**
   * Start of the bucket group, which is filled from indexes 14 through 21 in the static block.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveBucketNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveBucketNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetBucketNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetBucketNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UpdateBucketNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UpdateBucketNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_DeleteBucketNamespaceRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_DeleteBucketNamespaceRequest_fieldAccessorTable;
  /**
   * Start of the volume group, filled from indexes 22 through 29, eight positions after the
   * matching bucket entries.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveVolumeNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetVolumeNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetVolumeNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_DeleteVolumeNamespaceRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_DeleteVolumeNamespaceRequest_fieldAccessorTable;
  /**
   * Start of the snapshot group, filled from indexes 30 through 33.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveOzoneSnapshottableRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveOzoneSnapshottableResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SaveOzoneSnapshotsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SaveOzoneSnapshotsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_RenameOzoneSnapshotRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_RenameOzoneSnapshotRequest_fieldAccessorTable;
  /**
   * Last request/response pair, filled from indexes 34 and 35; no index above 35 is read.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionResponse_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static block. The JVM finishes that block before any
   * outside caller returns from here, so outside callers get a non-null value. Inside the block,
   * the later steps call this method only after the assignment that builds the descriptor. If
   * those steps were moved above it, they would get null and throw NullPointerException while the
   * class initializes.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, because it is set inside the static block from a library call rather than in its
   * declaration. It is written once and only read afterwards.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file descriptor, split over concatenated literals that join into one
    // string. Each char holds one byte, which the library turns back into bytes before parsing.
    // The content must stay exactly as it is. Any change alters the encoded messages or fields.
    // The build step below then either throws or yields message types whose positions and fields
    // no longer line up with the indexes and name lists used later in this block.
    String[] descriptorData = {
      "\n\037cma/master_agent/v1/ozone.proto\022\023cma.m" +
      "aster_agent.v1\032\036cma/master_agent/v1/hdfs" +
      ".proto\032 cma/master_agent/v1/common.proto" +
      "\032\037google/protobuf/timestamp.proto\032\033googl" +
      "e/protobuf/empty.proto\"\276\002\n\rOzoneLocation" +
      "\022\n\n\002id\030\001 \001(\003\022\033\n\023bucket_namespace_id\030\002 \001(" +
      "\003\0220\n\tpath_info\030\003 \001(\0132\035.cma.master_agent." +
      "v1.PathInfo\0224\n\013access_info\030\004 \001(\0132\037.cma.m" +
      "aster_agent.v1.AccessInfo\0222\n\nblock_info\030" +
      "\005 \001(\0132\036.cma.master_agent.v1.BlockInfo\0224\n" +
      "\rchange_events\030\010 \003(\0132\035.cma.master_agent." +
      "v1.FsAction\0222\n\nquota_info\030\024 \001(\0132\036.cma.ma" +
      "ster_agent.v1.QuotaInfo\"\202\003\n\023VolumeNamesp" +
      "aceInfo\022\n\n\002id\030\001 \001(\003\022\014\n\004name\030\002 \001(\t\022A\n\022man" +
      "aged_cluster_id\030\003 \001(\0132%.cma.master_agent" +
      ".v1.ManagedClusterId\022\022\n\nservice_id\030\004 \001(\t" +
      "\022C\n\023access_control_info\030\005 \001(\0132&.cma.mast" +
      "er_agent.v1.AccessControlInfo\0224\n\013access_" +
      "info\030\006 \001(\0132\037.cma.master_agent.v1.AccessI" +
      "nfo\0222\n\nquota_info\030\007 \001(\0132\036.cma.master_age" +
      "nt.v1.QuotaInfo\0224\n\rchange_events\030\010 \003(\0132\035" +
      ".cma.master_agent.v1.FsAction\022\025\n\rtags_me" +
      "tadata\030\024 \001(\t\"a\n\021AccessControlInfo\022\r\n\005adm" +
      "in\030\001 \001(\t\022\r\n\005owner\030\002 \001(\t\022.\n\010acl_info\030\003 \001(" +
      "\0132\034.cma.master_agent.v1.AclInfo\"\345\003\n\023Buck" +
      "etNamespaceInfo\022\n\n\002id\030\001 \001(\003\022\014\n\004name\030\002 \001(\t" +
      "\022\033\n\023volume_namespace_id\030\003 \001(\003\022\023\n\013volume_n" +
      "ame\030\004 \001(\t\022C\n\023access_control_info\030\005 \001(\0132&." +
      "cma.master_agent.v1.AccessControlInfo\0224\n" +
      "\013access_info\030\006 \001(\0132\037.cma.master_agent.v1." +
      "AccessInfo\022A\n\022bucket_policy_info\030\007 \001(\0132%" +
      ".cma.master_agent.v1.BucketPolicyInfo\022C\n" +
      "\023bucket_feature_info\030\010 \001(\0132&.cma.master_" +
      "agent.v1.BucketFeatureInfo\0222\n\nquota_info" +
      "\030\t \001(\0132\036.cma.master_agent.v1.QuotaInfo\0224" +
      "\n\rchange_events\030\n \003(\0132\035.cma.master_agent" +
      ".v1.FsAction\022\025\n\rtags_metadata\030\024 \001(\t\"x\n\020B" +
      "ucketPolicyInfo\022\022\n\nencryption\030\001 \001(\t\022\032\n\022r" +
      "eplication_factor\030\002 \001(\t\022\030\n\020replication_t" +
      "ype\030\003 \001(\t\022\032\n\022storage_type_class\030\004 \001(\t\"]\n\021" +
      "BucketFeatureInfo\022\025\n\rbucket_layout\030\001 \001(\t" +
      "\022\032\n\022versioning_enabled\030\002 \001(\010\022\025\n\rsnapshot" +
      "table\030\003 \001(\010\"\277\001\n SaveOzoneFolderScanResul" +
      "tRequest\022\033\n\023bucket_namespace_id\030\001 \001(\003\022\023\n" +
      "\013parent_path\030\002 \001(\t\022C\n\027scanned_ozone_loca" +
      "tions\030\003 \003(\0132\".cma.master_agent.v1.OzoneL" +
      "ocation\022\021\n\tprincipal\030\004 \001(\t\022\021\n\tscan_mode\030" +
      "\005 \001(\t\"\203\001\n!SaveOzoneFolderScanResultRespo" +
      "nse\022\033\n\023bucket_namespace_id\030\001 \001(\003\022A\n\025saved" +
      "_ozone_locations\030\002 \003(\0132\".cma.master_agen" +
      "t.v1.OzoneLocation\"D\n\027GetOzoneLocationReq" +
      "uest\022\033\n\023bucket_namespace_id\030\001 \001(\003\022\014\n\004pat" +
      "h\030\002 \001(\t\"V\n\030GetOzoneLocationResponse\022:\n\016o" +
      "zone_location\030\001 \001(\0132\".cma.master_agent.v" +
      "1.OzoneLocation\"0\n\030GetOzoneLocationsReque" +
      "st\022\024\n\014location_ids\030\001 \003(\003\"X\n\031GetOzoneLoca" +
      "tionsResponse\022;\n\017ozone_locations\030\001 \003(\0132\"" +
      ".cma.master_agent.v1.OzoneLocation\"]\n\033Up" +
      "dateOzoneLocationsRequest\022>\n\022ozoneLocati" +
      "on_info\030\001 \003(\0132\".cma.master_agent.v1.OzoneL" +
      "ocation\"6\n\032DeleteOzoneLocationRequest\022\030\n\020" +
      "ozoneLocation_id\030\001 \001(\003\"N\n!GetBucketNames" +
      "pacesByNamesRequest\022\033\n\023volume_namespace_" +
      "id\030\001 \001(\003\022\014\n\004name\030\002 \003(\t\"m\n\"GetBucketNames" +
      "pacesByNamesResponse\022G\n\025bucket_namespace" +
      "_info\030\001 \003(\0132(.cma.master_agent.v1.Bucket" +
      "NamespaceInfo\"\204\001\n\033SaveBucketNamespacesRe" +
      "quest\022\033\n\023volume_namespace_id\030\001 \001(\003\022H\n\026bu" +
      "cket_namespace_infos\030\002 \003(\0132(.cma.master_" +
      "agent.v1.BucketNamespaceInfo\"\205\001\n\034SaveBuc" +
      "ketNamespacesResponse\022\033\n\023volume_namespac" +
      "e_id\030\001 \001(\003\022H\n\026bucket_namespace_infos\030\002 \003(" +
      "\0132(.cma.master_agent.v1.BucketNamespaceIn" +
      "fo\":\n\032GetBucketNamespacesRequest\022\034\n\024buck" +
      "et_namespace_ids\030\001 \003(\003\"g\n\033GetBucketNamesp" +
      "acesResponse\022H\n\026bucket_namespace_infos\030\001 " +
      "\003(\0132(.cma.master_agent.v1.BucketNamespace" +
      "Info\"g\n\035UpdateBucketNamespacesRequest\022F\n\024" +
      "bucketNamespace_info\030\001 \003(\0132(.cma.master_" +
      "agent.v1.BucketNamespaceInfo\":\n\034DeleteBu" +
      "cketNamespaceRequest\022\032\n\022bucketNamespace_" +
      "id\030\001 \001(\003\"t\n!GetVolumeNamespacesByNamesReq" +
      "uest\022A\n\022managed_cluster_id\030\001 \001(\0132%.cma.m" +
      "aster_agent.v1.ManagedClusterId\022\014\n\004name\030" +
      "\002 \003(\t\"m\n\"GetVolumeNamespacesByNamesRespon" +
      "se\022G\n\025volume_namespace_info\030\001 \003(\0132(.cma." +
      "master_agent.v1.VolumeNamespaceInfo\"\252\001\n\033" +
      "SaveVolumeNamespacesRequest\022A\n\022managed_cl" +
      "uster_id\030\001 \001(\0132%.cma.master_agent.v1.Man" +
      "agedClusterId\022H\n\026volume_namespace_infos\030" +
      "\002 \003(\0132(.cma.master_agent.v1.VolumeNamespa" +
      "ceInfo\"\253\001\n\034SaveVolumeNamespacesResponse\022" +
      "A\n\022managed_cluster_id\030\001 \001(\0132%.cma.master" +
      "_agent.v1.ManagedClusterId\022H\n\026volume_name" +
      "space_infos\030\002 \003(\0132(.cma.master_agent.v1.V" +
      "olumeNamespaceInfo\":\n\032GetVolumeNamespaces" +
      "Request\022\034\n\024volume_namespace_ids\030\001 \003(\003\"g\n\033" +
      "GetVolumeNamespacesResponse\022H\n\026volume_nam" +
      "espace_infos\030\001 \003(\0132(.cma.master_agent.v1." +
      "VolumeNamespaceInfo\"g\n\035UpdateVolumeNamesp" +
      "acesRequest\022F\n\024volumeNamespace_info\030\001 \003(\013" +
      "2(.cma.master_agent.v1.VolumeNamespaceInf" +
      "o\":\n\034DeleteVolumeNamespaceRequest\022\032\n\022volu" +
      "meNamespace_id\030\001 \001(\003\"y\n\035SaveOzoneSnapshot" +
      "tableRequest\022\033\n\023bucket_namespace_id\030\001 \001(\003" +
      "\022;\n\017ozone_locations\030\002 \003(\0132\".cma.master_a" +
      "gent.v1.OzoneLocation\"z\n\036SaveOzoneSnapshot" +
      "tableResponse\022\033\n\023bucket_namespace_id\030\001 \001(" +
      "\003\022;\n\017ozone_locations\030\002 \003(\0132\".cma.master_" +
      "agent.v1.OzoneLocation\"r\n\031SaveOzoneSnapsh" +
      "otsRequest\022\033\n\023bucket_namespace_id\030\001 \001(\003\0228" +
      "\n\rsnapshot_info\030\002 \003(\0132!.cma.master_agent" +
      ".v1.SnapshotInfo\"o\n\032RenameOzoneSnapshotRe" +
      "quest\022\033\n\023bucket_namespace_id\030\001 \001(\003\022\031\n\021old" +
      "_snapshot_name\030\002 \001(\t\022\031\n\021new_snapshot_name" +
      "\030\003 \001(\t\"~\n\"GetOzoneResourcesWithActionReq" +
      "uest\022\025\n\rtransition_id\030\001 \001(\003\022A\n\022managed_c" +
      "luster_id\030\002 \001(\0132%.cma.master_agent.v1.Ma" +
      "nagedClusterId\"}\n#GetOzoneResourcesWithAc" +
      "tionResponse\022\034\n\024volume_namespace_ids\030\001 \003(" +
      "\003\022\034\n\024bucket_namespace_ids\030\002 \003(\003\022\032\n\022ozone_" +
      "location_ids\030\003 \003(\0032\255\022\n\024OzoneLocationServ" +
      "ice\022\211\001\n\024SaveFolderScanResult\0225.cma.master" +
      "_agent.v1.SaveOzoneFolderScanResultReque" +
      "st\0326.cma.master_agent.v1.SaveOzoneFolderS" +
      "canResultResponse(\0010\001\022o\n\020GetOzoneLocation" +
      "\022,.cma.master_agent.v1.GetOzoneLocationRe" +
      "quest\032-.cma.master_agent.v1.GetOzoneLocat" +
      "ionResponse\022v\n\021GetOzoneLocations\022-.cma.ma" +
      "ster_agent.v1.GetOzoneLocationsRequest\032." +
      ".cma.master_agent.v1.GetOzoneLocationsRes" +
      "ponse(\0010\001\022b\n\024UpdateOzoneLocations\0220.cma.m" +
      "aster_agent.v1.UpdateOzoneLocationsReques" +
      "t\032\026.google.protobuf.Empty(\001\022^\n\023DeleteOzon" +
      "eLocation\022/.cma.master_agent.v1.DeleteOzo" +
      "neLocationRequest\032\026.google.protobuf.Empty" +
      "\022\177\n\024SaveBucketNamespaces\0220.cma.master_age" +
      "nt.v1.SaveBucketNamespacesRequest\0321.cma.m" +
      "aster_agent.v1.SaveBucketNamespacesRespon" +
      "se(\0010\001\022|\n\023GetBucketNamespaces\022/.cma.master" +
      "_agent.v1.GetBucketNamespacesRequest\0320.cm" +
      "a.master_agent.v1.GetBucketNamespacesResp" +
      "onse(\0010\001\022\216\001\n\031GetBucketNamespacesByName\0226." +
      "cma.master_agent.v1.GetBucketNamespacesBy" +
      "NamesRequest\0327.cma.master_agent.v1.GetBuc" +
      "ketNamespacesByNamesResponse0\001\022f\n\026UpdateB" +
      "ucketNamespaces\0222.cma.master_agent.v1.Upd" +
      "ateBucketNamespacesRequest\032\026.google.proto" +
      "buf.Empty(\001\022b\n\025DeleteBucketNamespace\0221.cm" +
      "a.master_agent.v1.DeleteBucketNamespaceRe" +
      "quest\032\026.google.protobuf.Empty\022\177\n\024SaveVolu" +
      "meNamespaces\0220.cma.master_agent.v1.SaveVo" +
      "lumeNamespacesRequest\0321.cma.master_agent." +
      "v1.SaveVolumeNamespacesResponse(\0010\001\022|\n\023Ge" +
      "tVolumeNamespaces\022/.cma.master_agent.v1.G" +
      "etVolumeNamespacesRequest\0320.cma.master_ag" +
      "ent.v1.GetVolumeNamespacesResponse(\0010\001\022\216\001" +
      "\n\031GetVolumeNamespacesByName\0226.cma.master" +
      "_agent.v1.GetVolumeNamespacesByNamesReque" +
      "st\0327.cma.master_agent.v1.GetVolumeNamespa" +
      "cesByNamesResponse0\001\022f\n\026UpdateVolumeNames" +
      "paces\0222.cma.master_agent.v1.UpdateVolumeN" +
      "amespacesRequest\032\026.google.protobuf.Empty(" +
      "\001\022b\n\025DeleteVolumeNamespace\0221.cma.master_a" +
      "gent.v1.DeleteVolumeNamespaceRequest\032\026.go" +
      "ogle.protobuf.Empty\022Y\n\rSaveSnapshots\022..cm" +
      "a.master_agent.v1.SaveOzoneSnapshotsReque" +
      "st\032\026.google.protobuf.Empty(\001\022X\n\017UpdateSna" +
      "pshots\022+.cma.master_agent.v1.UpdateSnapsh" +
      "otsRequest\032\026.google.protobuf.Empty(\001\022T\n\016D" +
      "eleteSnapshot\022*.cma.master_agent.v1.Delet" +
      "eSnapshotRequest\032\026.google.protobuf.Empty\022" +
      "\203\001\n\026GetSnapshotsWithAction\0222.cma.master_" +
      "agent.v1.GetSnapshotsWithActionRequest\0323." +
      "cma.master_agent.v1.GetSnapshotsWithActio" +
      "nResponse0\001\022\222\001\n\033getOzoneResourcesWithActi" +
      "on\0227.cma.master_agent.v1.GetOzoneResource" +
      "sWithActionRequest\0328.cma.master_agent.v1." +
      "GetOzoneResourcesWithActionResponse0\001B.\n*" +
      "com.wellerix.migration.cma.master_agent.v" +
      "1P\001b\006proto3"
    };
    // Parses descriptorData and resolves its references against the four descriptors in the array.
    // Every file that the serialized data depends on must be supplied here. If one is missing or a
    // referenced type cannot be found, the library throws. The static initializer then fails, and
    // every later use of the class fails with a class-initialization error. Calling
    // Hdfs.getDescriptor() and Common.getDescriptor() while building the array also makes those
    // classes initialize before this one finishes.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Hdfs.getDescriptor(),
          Common.getDescriptor(),
          com.google.protobuf.TimestampProto.getDescriptor(),
          com.google.protobuf.EmptyProto.getDescriptor(),
        });
    // getMessageTypes() lists message types in the order they are declared in descriptorData.
    // Positions 0 through 35 used in this block must therefore match that order one for one. If a
    // position were wrong, a descriptor would be stored under another message's field and its
    // accessor table would bind the wrong names.
    internal_static_cma_master_agent_v1_OzoneLocation_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The seven names pair by position with the descriptor's fields in declaration order: "Id"
    // with the first field, "QuotaInfo" with the seventh. The constructor only stores them. The
    // reflective lookup of methods such as getId happens later, on the table's first use, so a
    // misspelled name fails there rather than during class initialization.
    internal_static_cma_master_agent_v1_OzoneLocation_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_OzoneLocation_descriptor,
        new String[] { "Id", "BucketNamespaceId", "PathInfo", "AccessInfo", "BlockInfo", "ChangeEvents", "QuotaInfo", });
    // Position 1 follows position 0 directly; every later assignment in this block raises the
    // index by one, up to 35.
    internal_static_cma_master_agent_v1_VolumeNamespaceInfo_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Nine names in descriptor field order. "ServiceId" is fourth, so it binds to the fourth field
    // and its getServiceId accessor. Swapping two names would cross-wire their accessors.
    internal_static_cma_master_agent_v1_VolumeNamespaceInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_VolumeNamespaceInfo_descriptor,
        new String[] { "Id", "Name", "ManagedClusterId", "ServiceId", "AccessControlInfo", "AccessInfo", "QuotaInfo", "ChangeEvents", "TagsMetadata", });
    // Position 2; its table of three names is the shortest among the first six messages.
    internal_static_cma_master_agent_v1_AccessControlInfo_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_AccessControlInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_AccessControlInfo_descriptor,
        new String[] { "Admin", "Owner", "AclInfo", });
    // Position 3. Its table's eleven names run from "Id" to "TagsMetadata".
    internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Eleven names, the longest list in the file. "VolumeNamespaceId" and "VolumeName" sit third
    // and fourth, so they pair with the descriptor's third and fourth fields.
    internal_static_cma_master_agent_v1_BucketNamespaceInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor,
        new String[] { "Id", "Name", "VolumeNamespaceId", "VolumeName", "AccessControlInfo", "AccessInfo", "BucketPolicyInfo", "BucketFeatureInfo", "QuotaInfo", "ChangeEvents", "TagsMetadata", });
    // Position 4; its table lists four names: Encryption, ReplicationFactor, ReplicationType and
    // StorageTypeClass.
    internal_static_cma_master_agent_v1_BucketPolicyInfo_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_cma_master_agent_v1_BucketPolicyInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_BucketPolicyInfo_descriptor,
        new String[] { "Encryption", "ReplicationFactor", "ReplicationType", "StorageTypeClass", });
    // Position 5; three names, ending with "Snapshottable".
    internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_BucketFeatureInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor,
        new String[] { "BucketLayout", "VersioningEnabled", "Snapshottable", });
    // Position 6, the first request message in the list.
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Five names from "BucketNamespaceId" to "ScanMode"; "ScannedOzoneLocations" is third and
    // binds to the third field.
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor,
        new String[] { "BucketNamespaceId", "ParentPath", "ScannedOzoneLocations", "Principal", "ScanMode", });
    // Position 7. It takes the response slot that goes with the request at position 6.
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Two names. "BucketNamespaceId" repeats the request's first name, but the two tables stay
    // independent because each is built on its own descriptor.
    internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor,
        new String[] { "BucketNamespaceId", "SavedOzoneLocations", });
    // Position 8; its table holds "BucketNamespaceId" and "Path", so methods such as getPath are
    // looked up on first use.
    internal_static_cma_master_agent_v1_GetOzoneLocationRequest_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_cma_master_agent_v1_GetOzoneLocationRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneLocationRequest_descriptor,
        new String[] { "BucketNamespaceId", "Path", });
    // Position 9. Its table has a single name, so only one field is bound.
    internal_static_cma_master_agent_v1_GetOzoneLocationResponse_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_cma_master_agent_v1_GetOzoneLocationResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneLocationResponse_descriptor,
        new String[] { "OzoneLocation", });
    // Position 10; one name, "LocationIds".
    internal_static_cma_master_agent_v1_GetOzoneLocationsRequest_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_cma_master_agent_v1_GetOzoneLocationsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneLocationsRequest_descriptor,
        new String[] { "LocationIds", });
    // Position 11; one name, "OzoneLocations".
    internal_static_cma_master_agent_v1_GetOzoneLocationsResponse_descriptor =
      getDescriptor().getMessageTypes().get(11);
    internal_static_cma_master_agent_v1_GetOzoneLocationsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneLocationsResponse_descriptor,
        new String[] { "OzoneLocations", });
    // Position 12; one name, "OzoneLocationInfo".
    internal_static_cma_master_agent_v1_UpdateOzoneLocationsRequest_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_cma_master_agent_v1_UpdateOzoneLocationsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UpdateOzoneLocationsRequest_descriptor,
        new String[] { "OzoneLocationInfo", });
    // Position 13, last of the entries for positions 6 through 13, whose field names mention ozone
    // locations.
    internal_static_cma_master_agent_v1_DeleteOzoneLocationRequest_descriptor =
      getDescriptor().getMessageTypes().get(13);
    internal_static_cma_master_agent_v1_DeleteOzoneLocationRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_DeleteOzoneLocationRequest_descriptor,
        new String[] { "OzoneLocationId", });
    // Position 14, the first of the eight bucket entries (14 to 21).
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesRequest_descriptor =
      getDescriptor().getMessageTypes().get(14);
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesRequest_descriptor,
        new String[] { "VolumeNamespaceId", "Name", });
    // Position 15; its table holds just "BucketNamespaceInfo".
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesResponse_descriptor =
      getDescriptor().getMessageTypes().get(15);
    internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetBucketNamespacesByNamesResponse_descriptor,
        new String[] { "BucketNamespaceInfo", });
    // Position 16. Its name list is the same as the one at position 17.
    internal_static_cma_master_agent_v1_SaveBucketNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(16);
    internal_static_cma_master_agent_v1_SaveBucketNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveBucketNamespacesRequest_descriptor,
        new String[] { "VolumeNamespaceId", "BucketNamespaceInfos", });
    // Position 17. The name lists at 16 and 17 are equal, but the tables wrap different
    // descriptors, so names alone never tie two messages together.
    internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor =
      getDescriptor().getMessageTypes().get(17);
    internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor,
        new String[] { "VolumeNamespaceId", "BucketNamespaceInfos", });
    // Position 18; one name, "BucketNamespaceIds".
    internal_static_cma_master_agent_v1_GetBucketNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(18);
    internal_static_cma_master_agent_v1_GetBucketNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetBucketNamespacesRequest_descriptor,
        new String[] { "BucketNamespaceIds", });
    // Position 19; one name, "BucketNamespaceInfos".
    internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor =
      getDescriptor().getMessageTypes().get(19);
    internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor,
        new String[] { "BucketNamespaceInfos", });
    // Position 20; one name, "BucketNamespaceInfo".
    internal_static_cma_master_agent_v1_UpdateBucketNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(20);
    internal_static_cma_master_agent_v1_UpdateBucketNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UpdateBucketNamespacesRequest_descriptor,
        new String[] { "BucketNamespaceInfo", });
    // Position 21, the last bucket entry.
    internal_static_cma_master_agent_v1_DeleteBucketNamespaceRequest_descriptor =
      getDescriptor().getMessageTypes().get(21);
    internal_static_cma_master_agent_v1_DeleteBucketNamespaceRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_DeleteBucketNamespaceRequest_descriptor,
        new String[] { "BucketNamespaceId", });
    // Position 22 = 14 + 8: the volume entries at 22 to 29 sit eight places after the bucket
    // entries at 14 to 21. The first name here is "ManagedClusterId" where the bucket entry at 14
    // uses "VolumeNamespaceId".
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesRequest_descriptor =
      getDescriptor().getMessageTypes().get(22);
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesRequest_descriptor,
        new String[] { "ManagedClusterId", "Name", });
    // Position 23; one name, "VolumeNamespaceInfo".
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesResponse_descriptor =
      getDescriptor().getMessageTypes().get(23);
    internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetVolumeNamespacesByNamesResponse_descriptor,
        new String[] { "VolumeNamespaceInfo", });
    // Position 24; names "ManagedClusterId" and "VolumeNamespaceInfos".
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(24);
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveVolumeNamespacesRequest_descriptor,
        new String[] { "ManagedClusterId", "VolumeNamespaceInfos", });
    // Position 25; same two names as position 24, bound to a separate descriptor.
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor =
      getDescriptor().getMessageTypes().get(25);
    internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor,
        new String[] { "ManagedClusterId", "VolumeNamespaceInfos", });
    // Position 26; one name, "VolumeNamespaceIds".
    internal_static_cma_master_agent_v1_GetVolumeNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(26);
    internal_static_cma_master_agent_v1_GetVolumeNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetVolumeNamespacesRequest_descriptor,
        new String[] { "VolumeNamespaceIds", });
    // Position 27; one name, "VolumeNamespaceInfos".
    internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor =
      getDescriptor().getMessageTypes().get(27);
    internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor,
        new String[] { "VolumeNamespaceInfos", });
    // Position 28; one name, "VolumeNamespaceInfo".
    internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor =
      getDescriptor().getMessageTypes().get(28);
    internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor,
        new String[] { "VolumeNamespaceInfo", });
    // Position 29, the last volume entry; one name, "VolumeNamespaceId".
    internal_static_cma_master_agent_v1_DeleteVolumeNamespaceRequest_descriptor =
      getDescriptor().getMessageTypes().get(29);
    internal_static_cma_master_agent_v1_DeleteVolumeNamespaceRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_DeleteVolumeNamespaceRequest_descriptor,
        new String[] { "VolumeNamespaceId", });
    // Position 30, the first of four snapshot entries (30 to 33).
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableRequest_descriptor =
      getDescriptor().getMessageTypes().get(30);
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveOzoneSnapshottableRequest_descriptor,
        new String[] { "BucketNamespaceId", "OzoneLocations", });
    // Position 31; same two names as position 30, with its own table.
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableResponse_descriptor =
      getDescriptor().getMessageTypes().get(31);
    internal_static_cma_master_agent_v1_SaveOzoneSnapshottableResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveOzoneSnapshottableResponse_descriptor,
        new String[] { "BucketNamespaceId", "OzoneLocations", });
    // Position 32; names "BucketNamespaceId" and "SnapshotInfo".
    internal_static_cma_master_agent_v1_SaveOzoneSnapshotsRequest_descriptor =
      getDescriptor().getMessageTypes().get(32);
    internal_static_cma_master_agent_v1_SaveOzoneSnapshotsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SaveOzoneSnapshotsRequest_descriptor,
        new String[] { "BucketNamespaceId", "SnapshotInfo", });
    // Position 33; its three names are "BucketNamespaceId", "OldSnapshotName" and
    // "NewSnapshotName", in that order.
    internal_static_cma_master_agent_v1_RenameOzoneSnapshotRequest_descriptor =
      getDescriptor().getMessageTypes().get(33);
    internal_static_cma_master_agent_v1_RenameOzoneSnapshotRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_RenameOzoneSnapshotRequest_descriptor,
        new String[] { "BucketNamespaceId", "OldSnapshotName", "NewSnapshotName", });
    // Position 34; names "TransitionId" and "ManagedClusterId".
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionRequest_descriptor =
      getDescriptor().getMessageTypes().get(34);
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionRequest_descriptor,
        new String[] { "TransitionId", "ManagedClusterId", });
    // Position 35, the highest index read. With 0 through 35, the block fills 36 descriptor fields
    // and 36 accessor tables.
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionResponse_descriptor =
      getDescriptor().getMessageTypes().get(35);
    // Three names, one for each id list: volume, bucket and ozone location ids, bound by position.
    internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetOzoneResourcesWithActionResponse_descriptor,
        new String[] { "VolumeNamespaceIds", "BucketNamespaceIds", "OzoneLocationIds", });
    // Touches each dependency class so that its static initializer has run. The returned
    // descriptors are discarded. A class is initialized at most once, so when the build step has
    // already loaded these classes, the calls only return the stored descriptors.
    Hdfs.getDescriptor();
    Common.getDescriptor();
    com.google.protobuf.TimestampProto.getDescriptor();
    com.google.protobuf.EmptyProto.getDescriptor();
  }
}
