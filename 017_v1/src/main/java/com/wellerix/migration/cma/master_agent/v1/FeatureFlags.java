/*
 * Builds and exposes the protobuf descriptor for the feature-flag messages declared in
 * cma/master_agent/v1/feature_flags.proto. All work happens once, in the static initializer, when
 * the class is first used. It parses the serialized file data against the descriptors of Common
 * and ExtensionData. It then picks out four message descriptors by position and pairs each with a
 * field accessor table. The message classes read these package-private fields, so they must be
 * assigned before any of those classes needs them.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Only static members and a private constructor, so the class is never instantiated.
 */
public final class FeatureFlags {
  private FeatureFlags() {}
  /**
   * The body is empty, so a call leaves the registry unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the Lite overload; without it the call would resolve to this same method
    // and recurse without end.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and accessor table below is final and assigned exactly once in the static
   * block.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetFeatureFlagsRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetFeatureFlagsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_GetFeatureFlagsResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_GetFeatureFlagsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_StreamFeatureFlagUpdatesRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_StreamFeatureFlagUpdatesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_FeatureFlagUpdate_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_FeatureFlagUpdate_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    // Never null once class initialization has finished, because the static block assigns the
    // field before any other static code reads it.
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of cma/master_agent/v1/feature_flags.proto.
    String[] descriptorData = {
      "\n\'cma/master_agent/v1/feature_flags.pro" +
      "to\022\023cma.master_agent.v1\032 cma/master_agen" +
      "t/v1/common.proto\032(cma/master_agent/v1/e" +
      "xtension_data.proto\"Q\n\026GetFeatureFlagsRe" +
      "quest\0227\n\013instance_id\030\001 \001(\0132\".cma.master" +
      "_agent.v1.CmaInstanceId\"L\n\027GetFeatureFla" +
      "gsResponse\0221\n\005flags\030\001 \003(\0132\".cma.master_" +
      "agent.v1.KeyValueEntry\"Z\n\037StreamFeatureF" +
      "lagUpdatesRequest\0227\n\013instance_id\030\001 \001(\0132\"" +
      ".cma.master_agent.v1.CmaInstanceId\"@\n\021Fe" +
      "atureFlagUpdate\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 " +
      "\001(\t\022\017\n\007removed\030\003 \001(\b2\376\001\n\022FeatureFlagSer" +
      "vice\022l\n\017GetFeatureFlags\022+.cma.master_age" +
      "nt.v1.GetFeatureFlagsRequest\032,.cma.maste" +
      "r_agent.v1.GetFeatureFlagsResponse\022z\n\030St" +
      "reamFeatureFlagUpdates\0224.cma.master_agen" +
      "t.v1.StreamFeatureFlagUpdatesRequest\032&.c" +
      "ma.master_agent.v1.FeatureFlagUpdate0\001B." +
      "\n*com.wellerix.migration.cma.master_agen" +
      "t.v1P\001b\006proto3"
    };
    // The dependency array hands over the already-built descriptors of Common and ExtensionData,
    // whose getDescriptor calls initialize those classes first. This assignment must come before
    // the getDescriptor calls below, or they would see null.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Common.getDescriptor(),
          ExtensionData.getDescriptor(),
        });
    // Indices follow the order in which messages appear in the serialized data, so index 0 here
    // and index 3 for FeatureFlagUpdate. Reordering the messages without updating these indices
    // would bind a class to the wrong descriptor.
    internal_static_cma_master_agent_v1_GetFeatureFlagsRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Accessor tables map each field to its accessors by the capitalized field name. Here
    // "InstanceId" is the single field.
    internal_static_cma_master_agent_v1_GetFeatureFlagsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetFeatureFlagsRequest_descriptor,
        new String[] { "InstanceId", });
    internal_static_cma_master_agent_v1_GetFeatureFlagsResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_GetFeatureFlagsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_GetFeatureFlagsResponse_descriptor,
        new String[] { "Flags", });
    internal_static_cma_master_agent_v1_StreamFeatureFlagUpdatesRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_StreamFeatureFlagUpdatesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_StreamFeatureFlagUpdatesRequest_descriptor,
        new String[] { "InstanceId", });
    internal_static_cma_master_agent_v1_FeatureFlagUpdate_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Three names for the three fields: "Key", "Value" and "Removed".
    internal_static_cma_master_agent_v1_FeatureFlagUpdate_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_FeatureFlagUpdate_descriptor,
        new String[] { "Key", "Value", "Removed", });
    // The returned descriptors are discarded; the calls only make sure both dependency classes are
    // initialized.
    com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor();
    com.wellerix.migration.cma.master_agent.v1.ExtensionData.getDescriptor();
  }

}
