/*
 * Builds the protobuf file descriptor for the credentials schema once, when the class loads, and
 * derives from it the descriptor and reflective field-accessor table for each of its two message
 * types. The static initializer parses the embedded serialized descriptor first, because every
 * later step reads from it. It then picks message types by position: index 0 is the request and
 * index 1 is the response. The package-private fields and getDescriptor() are read by other
 * classes in this package, and registerAllExtensions adds nothing to the registry.
 */
package com.wellerix.migration.cma.master_agent.v1;

public final class Credentials {
  /**
   * Private so the class is never instantiated; it only holds static schema state.
   */
  private Credentials() {
  }

  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_ReplicationmanagerCredentialRequest_descriptor;
  static final
  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
    internal_static_cma_master_agent_v1_ReplicationmanagerCredentialRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CredentialResponse_descriptor;
  static final
  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
    internal_static_cma_master_agent_v1_CredentialResponse_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }

  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The pieces join into one serialized descriptor that internalBuildGeneratedFileFrom parses;
    // the empty dependency array means it resolves against no other proto files.
    java.lang.String[] descriptorData = {
      "\n%cma/master_agent/v1/credentials.proto\022\023" +
      "cma.master_agent.v1\"N\n#ReplicationmanagerC" +
      "redentialRequest\022\014\n\004real\030\001 \001(\010\022\031\n\021agent_" +
      "instance_id\030\002 \001(\t\"[\n\022CredentialResponse\022" +
      "\021\n\taccessKey\030\001 \001(\t\022\021\n\tsecretKey\030\002 \001(\t\022\014\n" +
      "\004name\030\003 \001(\t\022\021\n\tstoreType\030\004 \001(\t2\233\001\n\022Creden" +
      "tialsService\022\204\001\n\037GetReplicationmanagerCred" +
      "ential\0228.cma.master_agent.v1.Replication" +
      "managerCredentialRequest\032\'.cma.master_age" +
      "nt.v1.CredentialResponseB.\n*com.wellerix" +
      ".migration.cma.master_agent.v1P\001b\006proto3"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Position 0 follows message declaration order in the descriptor, so reordering the schema
    // would bind this field to the wrong type.
    internal_static_cma_master_agent_v1_ReplicationmanagerCredentialRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // FieldAccessorTable matches these camel-case names by field index to the message's getter and
    // setter methods through reflection, so the order must follow field numbers 1 and 2.
    internal_static_cma_master_agent_v1_ReplicationmanagerCredentialRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_ReplicationmanagerCredentialRequest_descriptor,
        new java.lang.String[] {
          "Real",
          "AgentInstanceId",
    });
    // Position 1 is the second message declared, the response.
    internal_static_cma_master_agent_v1_CredentialResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Four names for fields 1 to 4 in order; a missing or misspelled name breaks reflective access
    // to that field.
    internal_static_cma_master_agent_v1_CredentialResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CredentialResponse_descriptor,
        new java.lang.String[] {
          "AccessKey",
          "SecretKey",
          "Name",
          "StoreType",
    });
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Empty body: the full-registry overload above casts and delegates here, so neither overload
   * registers anything.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
