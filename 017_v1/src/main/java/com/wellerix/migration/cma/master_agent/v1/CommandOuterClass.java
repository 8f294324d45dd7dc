/*
 * Builds and holds the protobuf file descriptor for the command messages, and links each message
 * type to the reflection data its classes need. A single static initializer parses an embedded
 * serialized descriptor together with the descriptor of the Common file it depends on. It then
 * takes each of the ten message descriptors by index and pairs it with a FieldAccessorTable of
 * camel-cased names. The package-private static fields are shared state for the message classes in
 * this package. They are assigned once, during class loading, so the first use of any message type
 * runs this whole setup, and extension registration does nothing.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * A holder of static state only: the private constructor means no instance is ever created.
 */
public final class CommandOuterClass {
  private CommandOuterClass() {}
  /**
   * Leaves the registry unchanged, because no extensions are declared for these messages.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts the full registry down to its lite supertype and delegates, so both overloads share the
   * same empty behaviour.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each message type gets two statics: its descriptor and its accessor table. Both are final and
   * are assigned exactly once in the static block below, which is why they have no initializers
   * here.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandRequest_descriptor;
  /**
   * The accessor table turns a descriptor field into calls on the message's getter and setter
   * methods for reflective access, such as field lookup by descriptor.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_Command_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_Command_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandSettings_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandSettings_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_Setting_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_Setting_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandError_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandError_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandAck_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandAck_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandStatus_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandStatus_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandStatusRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandStatusRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_cma_master_agent_v1_CommandStatusResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_cma_master_agent_v1_CommandStatusResponse_fieldAccessorTable;

  /**
   * Returns the descriptor assigned in the static block. Class initialization finishes before any
   * outside call gets here, so callers see it already built; if the static block throws, the class
   * fails to initialize instead.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but written only once, by the static block; getDescriptor is the public way to read
   * it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor is split into concatenated literals only to keep line lengths
    // manageable. Its escaped bytes must stay exact, since any change makes parsing fail when the
    // class loads.
    String[] descriptorData = {
      "\n!cma/master_agent/v1/command.proto\022\023cma" +
      ".master_agent.v1\032 cma/master_agent/v1/co" +
      "mmon.proto\"\312\001\n\016CommandRequest\0229\n\013instanc" +
      "e_id\030\001 \001(\0132\".cma.master_agent.v1.CmaInst" +
      "anceIdH\000\0226\n\013command_ack\030\002 \001(\0132\037.cma.mast" +
      "er_agent.v1.CommandAckH\000\022:\n\rcommand_erro" +
      "r\030\003 \001(\0132!.cma.master_agent.v1.CommandErro" +
      "rH\000B\t\n\007request\"\334\001\n\007Command\022\n\n\002id\030\001 \001(\t\022\024" +
      "\n\014execution_id\030\002 \001(\003\022\024\n\014command_type\030\003 " +
      "\001(\t\022\026\n\016command_action\030\004 \001(\t\022A\n\022managed_c" +
      "luster_id\030\005 \001(\0132%.cma.master_agent.v1.Ma" +
      "nagedClusterId\022>\n\020command_settings\030\006 \001(\013" +
      "2$.cma.master_agent.v1.CommandSettings\"\247" +
      "\001\n\017CommandSettings\022\032\n\rtransition_id\030\001 \001(" +
      "\003H\000\210\001\001\022\037\n\022transition_step_id\030\002 \001(\003H\001\210\001\001" +
      "\022.\n\010settings\030\003 \003(\0132\034.cma.master_agent.v1" +
      ".SettingB\020\n\016_transition_idB\025\n\023_transitio" +
      "n_step_id\"%\n\007Setting\022\013\n\003key\030\001 \001(\t\022\r\n\005valu" +
      "e\030\002 \001(\t\"@\n\017CommandResponse\022-\n\007command\030\001 " +
      "\001(\0132\034.cma.master_agent.v1.Command\"\376\001\n\014Com" +
      "mandError\022\024\n\014execution_id\030\001 \001(\003\022\024\n\014comma" +
      "nd_type\030\002 \001(\t\022\026\n\016command_action\030\003 \001(\t\022E\n" +
      "\017validation_code\030\004 \001(\0162*.cma.master_agen" +
      "t.v1.CommandValidationCodeH\000\022\027\n\rerror_me" +
      "ssage\030\005 \001(\tH\000\022A\n\022managed_cluster_id\030\006 \001(" +
      "\0132%.cma.master_agent.v1.ManagedClusterIdB" +
      "\007\n\005error\"8\n\nCommandAck\022\024\n\014execution_id\030\001" +
      " \001(\003\022\024\n\014command_type\030\002 \001(\t\"M\n\rCommandSta" +
      "tus\022\025\n\rcommand_state\030\001 \001(\t\022\022\n\noutput_log" +
      "\030\002 \001(\t\022\021\n\terror_log\030\003 \001(\t\"h\n\024CommandStat" +
      "usRequest\022\024\n\014execution_id\030\001 \001(\003\022:\n\016comma" +
      "nd_status\030\002 \003(\0132\".cma.master_agent.v1.Co" +
      "mmandStatus\"\027\n\025CommandStatusResponse*\350\001\n" +
      "\025CommandValidationCode\022\037\n\033VALIDATION_CODE" +
      "_UNSPECIFIED\020\000\022(\n$VALIDATION_CODE_INVALI" +
      "D_EXECUTION_ID\020\001\022(\n$VALIDATION_CODE_INVA" +
      "LID_COMMAND_TYPE\020\002\022.\n*VALIDATION_CODE_IN" +
      "VALID_MANAGED_CLUSTER_ID\020\003\022*\n&VALIDATION" +
      "_CODE_INVALID_COMMAND_ACTION\020\0042j\n\016Comman" +
      "dService\022X\n\007Command\022#.cma.master_agent.v" +
      "1.CommandRequest\032$.cma.master_agent.v1.Co" +
      "mmandResponse(\0010\0012\202\001\n\023CommandStateService" +
      "\022k\n\020SaveCommandState\022).cma.master_agent.v" +
      "1.CommandStatusRequest\032*.cma.master_agent" +
      ".v1.CommandStatusResponse(\001B.\n*com.wellerix" +
      ".migration.cma.master_agent.v1P\001b\006proto3"
    };
    // Parses the data and resolves type references against the dependency array. Calling
    // Common.getDescriptor() here forces Common's class to initialize first, so the types it
    // defines exist before this file refers to them.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor(),
        });
    // Message descriptors are fetched by position in declaration order. Indices 0 through 9 must
    // match the order inside the serialized data, or a message class would be paired with another
    // message's fields.
    internal_static_cma_master_agent_v1_CommandRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Field names come first, then the oneof name. InstanceId yields hasInstanceId/getInstanceId,
    // and the trailing Request yields getRequestCase, matching the accessors declared in
    // CommandRequestOrBuilder.
    internal_static_cma_master_agent_v1_CommandRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandRequest_descriptor,
        new String[] { "InstanceId", "CommandAck", "CommandError", "Request", });
    internal_static_cma_master_agent_v1_Command_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Six names, one per field in order; a name that matched no method would make reflective
    // access fail once the table is used.
    internal_static_cma_master_agent_v1_Command_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_Command_descriptor,
        new String[] { "Id", "ExecutionId", "CommandType", "CommandAction", "ManagedClusterId", "CommandSettings", });
    internal_static_cma_master_agent_v1_CommandSettings_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Three names in field order. Settings is a list, so reflection uses list-style accessors for
    // it rather than a single getter.
    internal_static_cma_master_agent_v1_CommandSettings_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandSettings_descriptor,
        new String[] { "TransitionId", "TransitionStepId", "Settings", });
    internal_static_cma_master_agent_v1_Setting_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Key and Value map to getKey/getValue on the Setting message.
    internal_static_cma_master_agent_v1_Setting_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_Setting_descriptor,
        new String[] { "Key", "Value", });
    internal_static_cma_master_agent_v1_CommandResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // A single name, Command, for the one nested message field of the response.
    internal_static_cma_master_agent_v1_CommandResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandResponse_descriptor,
        new String[] { "Command", });
    internal_static_cma_master_agent_v1_CommandError_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // Seven names: the six fields in order, then Error at the end, in the same position that
    // Request takes in the CommandRequest table.
    internal_static_cma_master_agent_v1_CommandError_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandError_descriptor,
        new String[] { "ExecutionId", "CommandType", "CommandAction", "ValidationCode", "ErrorMessage", "ManagedClusterId", "Error", });
    internal_static_cma_master_agent_v1_CommandAck_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Two names, matching the two accessors ExecutionId and CommandType on the acknowledgement
    // message.
    internal_static_cma_master_agent_v1_CommandAck_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandAck_descriptor,
        new String[] { "ExecutionId", "CommandType", });
    internal_static_cma_master_agent_v1_CommandStatus_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Three names in order: CommandState, OutputLog and ErrorLog.
    internal_static_cma_master_agent_v1_CommandStatus_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandStatus_descriptor,
        new String[] { "CommandState", "OutputLog", "ErrorLog", });
    internal_static_cma_master_agent_v1_CommandStatusRequest_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // CommandStatus is a list, so one request carries any number of status entries for a single
    // ExecutionId.
    internal_static_cma_master_agent_v1_CommandStatusRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandStatusRequest_descriptor,
        new String[] { "ExecutionId", "CommandStatus", });
    internal_static_cma_master_agent_v1_CommandStatusResponse_descriptor =
      getDescriptor().getMessageTypes().get(9);
    // The empty name array describes a message with no fields. A table is still built so that
    // reflection works on it the same way as on the other nine.
    internal_static_cma_master_agent_v1_CommandStatusResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_cma_master_agent_v1_CommandStatusResponse_descriptor,
        new String[] { });
    com.wellerix.migration.cma.master_agent.v1.Common.getDescriptor();
  }
}
