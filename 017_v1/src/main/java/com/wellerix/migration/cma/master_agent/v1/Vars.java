/*
 * Holds the protobuf FileDescriptor for the variables schema, together with the per-message
 * descriptors and field accessor tables that message classes use for reflection. A static
 * initializer parses the serialized descriptor once, when the class loads, and links it to the
 * descriptor of google.protobuf.Empty it depends on. It then takes each message type by index and
 * pairs it with that message's field names. VariableServiceGrpc reaches this file descriptor
 * through getDescriptor when it resolves its service and method descriptors.
 */
package com.wellerix.migration.cma.master_agent.v1;

public final class Vars {
  /**
   * The class holds only static state, so it is never instantiated.
   */
  private Vars() {}
  /**
   * No extensions are declared, so this method adds nothing to the registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the Lite overload. Without it, the call would resolve to this same method
    // and recurse without end.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * The static block assigns each descriptor and accessor table exactly once. The descriptors are
   * read only after that block has run.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_VariableContextRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_VariableContextRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_VariableContextResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_VariableContextResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_VariableContext_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_VariableContext_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_Variable_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_Variable_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_ListVariable_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_ListVariable_fieldAccessorTable;

  /**
   * Returns the descriptor assigned in the static initializer. It is non-null once class
   * initialization has finished.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor bytes, kept as concatenated escaped string literals and parsed below
    // rather than read directly.
    java.lang.String[] descriptorData = {
      "\n\036cma/master_agent/v1/vars.proto\022\023cma.ma" +
      "ster_agent.v1\032\033google/protobuf/empty.pro" +
      "to\"F\n\026VariableContextRequest\022\024\n\014executio" +
      "n_id\030\001 \001(\003\022\026\n\016var_context_id\030\002 \003(\t\"p\n\027V" +
      "ariableContextResponse\022\024\n\014execution_id\030\001" +
      " \001(\003\022?\n\021variable_contexts\030\002 \003(\0132$.cma.m" +
      "aster_agent.v1.VariableContext\"O\n\017Variab" +
      "leContext\022\n\n\002id\030\001 \001(\t\0220\n\tvariables\030\002 \003(" +
      "\0132\035.cma.master_agent.v1.Variable\"\200\002\n\010Var" +
      "iable\022\013\n\003key\030\001 \001(\t\022\026\n\014string_value\030\002 \001(\t" +
      "H\000\022\023\n\tint_value\030\003 \001(\005H\000\022\024\n\nlong_value\030\004" +
      " \001(\003H\000\022\026\n\014double_value\030\005 \001(\001H\000\022\024\n\nbool_" +
      "value\030\006 \001(\010H\000\022>\n\021string_list_value\030\007 \001(" +
      "\0132!.cma.master_agent.v1.ListVariableH\000\022-" +
      "\n\013empty_value\030\010 \001(\0132\026.google.protobuf.Em" +
      "ptyH\000B\007\n\005value\"*\n\014ListVariable\022\032\n\022string" +
      "_list_values\030\001 \003(\t2\203\001\n\017VariableService\022p" +
      "\n\023GetVariableContexts\022+.cma.master_agent" +
      ".v1.VariableContextRequest\032,.cma.master_" +
      "agent.v1.VariableContextResponseB.\n*com." +
      "cloudera.migration.cma.master_agent.v1P\001b" +
      "\006proto3"
    };
    // Parses the bytes and cross-links type references. The dependency array must supply the
    // descriptor of each imported file, here only Empty's, or references to that type cannot
    // resolve.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.EmptyProto.getDescriptor(),
        });
    // Indexes 0 to 4 follow the order of message declarations in the parsed schema. If that order
    // changes, every index shifts and tables get paired with the wrong message.
    internal_static_cma_master_agent_v1_VariableContextRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Accessor tables take camel-case field names, which reflection uses to find the matching
    // methods. For example, "ExecutionId" maps to getExecutionId.
    internal_static_cma_master_agent_v1_VariableContextRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_VariableContextRequest_descriptor,
        new java.lang.String[] { "ExecutionId", "VarContextId", });
    internal_static_cma_master_agent_v1_VariableContextResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_cma_master_agent_v1_VariableContextResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_VariableContextResponse_descriptor,
        new java.lang.String[] { "ExecutionId", "VariableContexts", });
    internal_static_cma_master_agent_v1_VariableContext_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_cma_master_agent_v1_VariableContext_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_VariableContext_descriptor,
        new java.lang.String[] { "Id", "Variables", });
    internal_static_cma_master_agent_v1_Variable_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // The final entry, "Value", follows the eight field names and is the oneof's name. The oneof's
    // case accessors are found through it.
    internal_static_cma_master_agent_v1_Variable_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_Variable_descriptor,
        new java.lang.String[] { "Key", "StringValue", "IntValue", "LongValue", "DoubleValue", "BoolValue", "StringListValue", "EmptyValue", "Value", });
    internal_static_cma_master_agent_v1_ListVariable_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_cma_master_agent_v1_ListVariable_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_ListVariable_descriptor,
        new java.lang.String[] { "StringListValues", });
    // Touching Empty's descriptor here makes sure its class is initialized along with this one.
    com.google.protobuf.EmptyProto.getDescriptor();
  }
}
