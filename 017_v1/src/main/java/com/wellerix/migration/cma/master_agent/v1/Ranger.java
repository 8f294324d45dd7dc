/*
 * Builds a protobuf file descriptor for seven message types, with a reflection table for each,
 * once in the static initializer when the class first loads. The initializer parses a serialized
 * descriptor held as string chunks and links it against Common's descriptor, its only dependency.
 * It then takes each message type by index and pairs it with that message's field names to form a
 * FieldAccessorTable. The descriptor and tables are kept in package-private static fields, and the
 * two extension registration methods add nothing.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * The private constructor and the static-only members mean the class is never instantiated; it
 * exists only to hold descriptor state.
 */
public final class Ranger {
  private Ranger() {}
  /**
   * The empty body means no extensions are added here, so the registry passed in is left
   * unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry extends ExtensionRegistryLite, so the cast always succeeds and this overload
   * leads to the same empty registration.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Assigned exactly once in the static block, from message index 0 of the file descriptor.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor;
  /**
   * Pairs the request descriptor with six property names, which the protobuf runtime uses to
   * locate accessor methods by reflection.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SavePoliciesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_RangerServiceDefinition_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_RangerServiceDefinition_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_SavePoliciesResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_SavePoliciesResponse_fieldAccessorTable;
  /**
   * Index 3 of the file's message types; its table lists seven property names, more than any other
   * message here except PolicyDetail, which also has seven.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_Policy_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_Policy_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_PolicyDetail_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_PolicyDetail_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_PolicyResource_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_PolicyResource_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_PolicyCondition_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_PolicyCondition_fieldAccessorTable;

  /**
   * Returns the descriptor built by the static block, which is non-null once class initialization
   * has finished.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but it is written only once, by the static block below.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The chunks are joined and parsed as one serialized descriptor. The escapes stand for raw
    // bytes of that encoding, so editing the text by hand can make parsing fail.
    String[] descriptorData = {
      "\n cma/master_agent/v1/ranger.proto\022\023cma.m" +
      "aster_agent.v1\032 cma/master_agent/v1/comm" +
      "on.proto\"\217\002\n\023SavePoliciesRequest\022A\n\022mana" +
      "ged_cluster_id\030\001 \001(\0132%.cma.master_agent." +
      "v1.ManagedClusterId\022-\n\010policies\030\002 \003(\0132\033." +
      "cma.master_agent.v1.Policy\022I\n\023service_de" +
      "finitions\030\003 \003(\0132,.cma.master_agent.v1.Ra" +
      "ngerServiceDefinition\022\022\n\nuser_names\030\004 \003(" +
      "\t\022\023\n\013group_names\030\005 \003(\t\022\022\n\nrole_names\030\006 " +
      "\003(\t\"[\n\027RangerServiceDefinition\022\024\n\014service" +
      "_name\030\001 \001(\t\022\024\n\014service_type\030\002 \001(\t\022\024\n\014ser" +
      "vice_json\030\003 \001(\t\"2\n\024SavePoliciesResponse\022" +
      "\032\n\022saved_policy_count\030\001 \001(\005\"\207\003\n\006Policy\022\021" +
      "\n\tpolicy_id\030\001 \001(\003\0228\n\rpolicy_detail\030\002 \001(\013" +
      "2!.cma.master_agent.v1.PolicyDetail\0226\n\tr" +
      "esources\030\003 \003(\0132#.cma.master_agent.v1.Pol" +
      "icyResource\022>\n\020allow_conditions\030\004 \003(\0132$." +
      "cma.master_agent.v1.PolicyCondition\022<\n\016a" +
      "llow_excludes\030\005 \003(\0132$.cma.master_agent.v1" +
      ".PolicyCondition\022=\n\017deny_conditions\030\006 \003(\013" +
      "2$.cma.master_agent.v1.PolicyCondition\022;\n" +
      "\rdeny_excludes\030\007 \003(\0132$.cma.master_agent.v" +
      "1.PolicyCondition\"\242\001\n\014PolicyDetail\022\024\n\014se" +
      "rvice_name\030\001 \001(\t\022\024\n\014service_type\030\002 \001(\t\022\023" +
      "\n\013policy_name\030\003 \001(\t\022\023\n\013policy_type\030\004 \001(\005" +
      "\022\022\n\nis_enabled\030\005 \001(\b\022\023\n\013description\030\006 \001(" +
      "\t\022\023\n\013labels_json\030\007 \001(\t\"b\n\016PolicyResource" +
      "\022\025\n\rresource_type\030\001 \001(\t\022\016\n\006values\030\002 \003(\t" +
      "\022\023\n\013is_excludes\030\003 \001(\010\022\024\n\fis_recursive\030\004 " +
      "\001(\010\"\207\001\n\017PolicyCondition\022\025\n\raccesses_json" +
      "\030\001 \001(\t\022\026\n\016delegate_admin\030\002 \001(\010\022\027\n\017condit" +
      "ions_json\030\003 \001(\t\022\r\n\005users\030\004 \003(\t\022\016\n\006groups" +
      "\030\005 \003(\t\022\r\n\005roles\030\006 \003(\t2z\n\021PolicyScanServi" +
      "ce\022e\n\014SavePolicies\022(.cma.master_agent.v1." +
      "SavePoliciesRequest\032).cma.master_agent.v" +
      "1.SavePoliciesResponse(\001B.\n*com.wellerix" +
      ".migration.cma.master_agent.v1P\001b\006proto3"
    };
    // Loading Common's descriptor first lets message fields in this file that refer to types
    // declared in Common be resolved while linking.
    com.google.protobuf.Descriptors.FileDescriptor[] dependencies = 
        new com.google.protobuf.Descriptors.FileDescriptor[] { 
          Common.getDescriptor(), 
        };
    // Parses and cross-links the joined data. If the data or its dependencies are invalid, the
    // build throws, which fails initialization of this class.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, dependencies);
    // Indices follow the order in which messages appear in the serialized data. Indices 0 to 6
    // must keep that order, or a descriptor would be paired with another message's field names.
    internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The property names must follow the descriptor's field order. For example, position 0 here,
    // "ManagedClusterId", corresponds to the first field of message 0.
    internal_static_cma_master_agent_v1_SavePoliciesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SavePoliciesRequest_descriptor,
        new String[] { "ManagedClusterId", "Policies", "ServiceDefinitions", "UserNames", "GroupNames", "RoleNames", });
    // Index 1 has three string properties, so its table receives a three-name array.
    internal_static_cma_master_agent_v1_RangerServiceDefinition_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_RangerServiceDefinition_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_RangerServiceDefinition_descriptor,
        new String[] { "ServiceName", "ServiceType", "ServiceJson", });
    // Index 2 carries a single property, "SavedPolicyCount", hence a one-element name array.
    internal_static_cma_master_agent_v1_SavePoliciesResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_SavePoliciesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_SavePoliciesResponse_descriptor,
        new String[] { "SavedPolicyCount", });
    // Policy's table lists seven names: an id, a detail, the resources, and four lists of allow
    // and deny conditions and excludes.
    internal_static_cma_master_agent_v1_Policy_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_cma_master_agent_v1_Policy_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_Policy_descriptor,
        new String[] { "PolicyId", "PolicyDetail", "Resources", "AllowConditions", "AllowExcludes", "DenyConditions", "DenyExcludes", });
    // Index 4 lists seven names in field order, ending with "LabelsJson".
    internal_static_cma_master_agent_v1_PolicyDetail_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_cma_master_agent_v1_PolicyDetail_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_PolicyDetail_descriptor,
        new String[] { "ServiceName", "ServiceType", "PolicyName", "PolicyType", "IsEnabled", "Description", "LabelsJson", });
    // Index 5 has four properties, two of them flags ("IsExcludes", "IsRecursive").
    internal_static_cma_master_agent_v1_PolicyResource_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_cma_master_agent_v1_PolicyResource_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_PolicyResource_descriptor,
        new String[] { "ResourceType", "Values", "IsExcludes", "IsRecursive", });
    // Index 6 is the last of the seven message types, so it is the final one wired before the
    // static block ends.
    internal_static_cma_master_agent_v1_PolicyCondition_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // The six names here cover three scalar properties and three repeated properties ("Users",
    // "Groups", "Roles"), in field order.
    internal_static_cma_master_agent_v1_PolicyCondition_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_PolicyCondition_descriptor,
        new String[] { "AccessesJson", "DelegateAdmin", "ConditionsJson", "Users", "Groups", "Roles", });
    Common.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
