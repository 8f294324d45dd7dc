/*
 * Command is an immutable Protocol Buffers message for one command item: a string id, a 64-bit
 * execution id, type and action strings, and two optional nested messages for the managed cluster
 * id and the command settings. Values enter through the nested Builder, where each setter or
 * stream read records a presence bit. buildPartial then copies only the flagged fields into a new
 * Command and turns the builder's six bits into the message's two presence bits for the nested
 * messages. Each string field holds either a String or a ByteString and caches the other form the
 * first time it is asked for. Serialized size and hash code are computed once and memoized, and
 * PARSER reads input by filling a fresh Builder.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * <pre>
 * This message holds details of a command item.
 * </pre>
 *
 * Protobuf type {@code cma_master_agent.v1.Command}
 */
public final class Command extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma_master_agent.v1.Command)
    CommandOrBuilder {
private static final long serialVersionUID = 0L;
  /**
   * Presence bits of a built message: 0x1 means managed_cluster_id is set and 0x2 means
   * command_settings is set. The four scalar fields have no bits here; on the message side their
   * defaults, "" and 0, stand for absent.
   */
  private int bitField0_;
  // Use Command.newBuilder() to construct.
  private Command(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance. All three strings start as "", so the string
   * getters never return null; executionId_ is already 0 from its initializer.
   */
  private Command() {
    id_ = "";
    commandType_ = "";
    commandAction_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // The parameter exists only to pick this overload; the result is an empty Command equal to the
    // default instance.
    return new Command();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.wellerix.migration.cma.master_agent.v1.CommandOuterClass.internal_static_cma_master_agent_v1_Command_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field accessors to Command and its Builder on first use, so later calls
    // reuse the table that is already initialised.
    return com.wellerix.migration.cma.master_agent.v1.CommandOuterClass.internal_static_cma_master_agent_v1_Command_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.wellerix.migration.cma.master_agent.v1.Command.class, com.wellerix.migration.cma.master_agent.v1.Command.Builder.class);
  }

  public static final int ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString. The getters swap in whichever form was last asked
   * for, and volatile makes that cached swap visible to other threads as a whole reference.
   */
  @SuppressWarnings("serial")
  private volatile Object id_ = "";
  /**
   * <pre>
   * Unique identifier of command item.
   * </pre>
   *
   * <code>string id = 1;</code>
   * @return The id.
   */
  @Override
  public String getId() {
    // Reads the field once into a local so the type test and the cast act on the same object even
    // if another thread swaps the representation meanwhile.
    Object ref = id_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      // Decodes the bytes and stores the String back, so the next getId call returns at once
      // without decoding again.
      String s = bs.toStringUtf8();
      id_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Unique identifier of command item.
   * </pre>
   *
   * <code>string id = 1;</code>
   * @return The bytes for id.
   */
  @Override
  public ByteString
      getIdBytes() {
    Object ref = id_;
    if (ref instanceof String) {
      // Encodes to UTF-8 and caches the ByteString; a getId call that follows has to decode once
      // more, so alternating getId and getIdBytes converts on every call.
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      id_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int EXECUTION_ID_FIELD_NUMBER = 2;
  /**
   * Zero doubles as "no execution": writeTo skips 0, so a reader cannot tell an explicit 0 from an
   * absent value.
   */
  private long executionId_ = 0L;
  /**
   * <pre>
   * Identifier of command execution if exists.
   * </pre>
   *
   * <code>int64 execution_id = 2;</code>
   * @return The executionId.
   */
  @Override
  public long getExecutionId() {
    return executionId_;
  }

  public static final int COMMAND_TYPE_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object commandType_ = "";
  /**
   * <pre>
   * Command type.
   * </pre>
   *
   * <code>string command_type = 3;</code>
   * @return The commandType.
   */
  @Override
  public String getCommandType() {
    Object ref = commandType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      commandType_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Command type.
   * </pre>
   *
   * <code>string command_type = 3;</code>
   * @return The bytes for commandType.
   */
  @Override
  public ByteString
      getCommandTypeBytes() {
    Object ref = commandType_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      commandType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COMMAND_ACTION_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object commandAction_ = "";
  /**
   * <pre>
   * Command action.
   * </pre>
   *
   * <code>string command_action = 4;</code>
   * @return The commandAction.
   */
  @Override
  public String getCommandAction() {
    Object ref = commandAction_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      commandAction_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Command action.
   * </pre>
   *
   * <code>string command_action = 4;</code>
   * @return The bytes for commandAction.
   */
  @Override
  public ByteString
      getCommandActionBytes() {
    Object ref = commandAction_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      commandAction_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MANAGED_CLUSTER_ID_FIELD_NUMBER = 5;
  /**
   * Null while unset; presence is read from bit 0x1 of bitField0_, not from this reference.
   */
  private ManagedClusterId managedClusterId_;
  /**
   * <pre>
   * Managed cluster id.
   * </pre>
   *
   * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
   * @return Whether the managedClusterId field is set.
   */
  @Override
  public boolean hasManagedClusterId() {
    // Checks the presence bit, so a field set to an empty ManagedClusterId still reports true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * Managed cluster id.
   * </pre>
   *
   * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
   * @return The managedClusterId.
   */
  @Override
  public ManagedClusterId getManagedClusterId() {
    // Never returns null: an unset field yields the shared default instance, so callers must use
    // hasManagedClusterId to tell unset from empty.
    return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }
  /**
   * <pre>
   * Managed cluster id.
   * </pre>
   *
   * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
   */
  @Override
  public ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
    // Same value as getManagedClusterId, seen through the read-only interface.
    return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }

  public static final int COMMAND_SETTINGS_FIELD_NUMBER = 6;
  /**
   * Null while unset; presence is tracked by bit 0x2 of bitField0_.
   */
  private CommandSettings commandSettings_;
  /**
   * <pre>
   * Command settings details.
   * </pre>
   *
   * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
   * @return Whether the commandSettings field is set.
   */
  @Override
  public boolean hasCommandSettings() {
    // Bit test, so an empty but explicitly set CommandSettings counts as present.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <pre>
   * Command settings details.
   * </pre>
   *
   * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
   * @return The commandSettings.
   */
  @Override
  public CommandSettings getCommandSettings() {
    // Falls back to the default instance instead of null when the field is unset.
    return commandSettings_ == null ? CommandSettings.getDefaultInstance() : commandSettings_;
  }
  /**
   * <pre>
   * Command settings details.
   * </pre>
   *
   * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
   */
  @Override
  public CommandSettingsOrBuilder getCommandSettingsOrBuilder() {
    return commandSettings_ == null ? CommandSettings.getDefaultInstance() : commandSettings_;
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 known missing required fields, 1 known complete.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Command declares no required fields, so the first call stores 1 and every call returns true;
    // the 0 branch is never reached.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field-number order, with empty strings skipped. A parser
    // therefore reads an absent string and an empty string the same way.
    if (!GeneratedMessageV3.isStringEmpty(id_)) {
      GeneratedMessageV3.writeString(output, 1, id_);
    }
    // Only a nonzero id goes on the wire; 0 is the value a reader assumes when the field is
    // missing.
    if (executionId_ != 0L) {
      output.writeInt64(2, executionId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(commandType_)) {
      GeneratedMessageV3.writeString(output, 3, commandType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(commandAction_)) {
      GeneratedMessageV3.writeString(output, 4, commandAction_);
    }
    // Nested messages are written by presence bit, not by content, so a set but empty message
    // still emits its tag and a zero length.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(5, getManagedClusterId());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(6, getCommandSettings());
    }
    // Fields met while parsing that this schema does not know are kept and written back, so a
    // read-then-write round trip does not drop them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The cached value stays correct because a built Command's field
    // values never change; only their String/ByteString form does.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(id_)) {
      // Size is tag plus length prefix plus UTF-8 bytes; for id "abc" that is 1 + 1 + 3 = 5 bytes.
      size += GeneratedMessageV3.computeStringSize(1, id_);
    }
    if (executionId_ != 0L) {
      // Varint size of the value plus the 1-byte tag: executionId 300 needs a 2-byte varint, so 3
      // bytes in all. Any negative value takes a 10-byte varint.
      size += CodedOutputStream
        .computeInt64Size(2, executionId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(commandType_)) {
      size += GeneratedMessageV3.computeStringSize(3, commandType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(commandAction_)) {
      size += GeneratedMessageV3.computeStringSize(4, commandAction_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // Includes the nested message's own length prefix and tag, and follows the same presence-bit
      // rule writeTo uses, so the two stay in step.
      size += CodedOutputStream.computeMessageSize(5, getManagedClusterId());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream.computeMessageSize(6, getCommandSettings());
    }
    // Unknown fields count too, matching the last step of writeTo.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.Command)) {
      // Objects of another type go to the superclass comparison instead of returning false at
      // once.
      return super.equals(obj);
    }
    com.wellerix.migration.cma.master_agent.v1.Command other = (com.wellerix.migration.cma.master_agent.v1.Command) obj;

    // Compares decoded strings, so one side holding a String and the other a ByteString with the
    // same text are still equal.
    if (!getId()
        .equals(other.getId())) return false;
    if (getExecutionId()
        != other.getExecutionId()) return false;
    if (!getCommandType()
        .equals(other.getCommandType())) return false;
    if (!getCommandAction()
        .equals(other.getCommandAction())) return false;
    // Presence must match before contents are compared: a set empty ManagedClusterId is not equal
    // to an unset one, even though both getters return the default instance.
    if (hasManagedClusterId() != other.hasManagedClusterId()) return false;
    if (hasManagedClusterId()) {
      if (!getManagedClusterId()
          .equals(other.getManagedClusterId())) return false;
    }
    if (hasCommandSettings() != other.hasCommandSettings()) return false;
    if (hasCommandSettings()) {
      if (!getCommandSettings()
          .equals(other.getCommandSettings())) return false;
    }
    // Two commands with the same known fields but different unknown fields are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that happens to come out as 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from a seed and the descriptor's hash. Each field then multiplies by 37 and adds its
    // field number, and multiplies by 53 and adds its value's hash, so the same value in different
    // fields gives different results.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + ID_FIELD_NUMBER;
    hash = (53 * hash) + getId().hashCode();
    hash = (37 * hash) + EXECUTION_ID_FIELD_NUMBER;
    // Folds the 64-bit value into an int so the high half of executionId also affects the hash.
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getExecutionId());
    hash = (37 * hash) + COMMAND_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getCommandType().hashCode();
    hash = (37 * hash) + COMMAND_ACTION_FIELD_NUMBER;
    hash = (53 * hash) + getCommandAction().hashCode();
    // Nested fields join the hash only when present, the same rule equals uses, so equal messages
    // always hash alike.
    if (hasManagedClusterId()) {
      hash = (37 * hash) + MANAGED_CLUSTER_ID_FIELD_NUMBER;
      hash = (53 * hash) + getManagedClusterId().hashCode();
    }
    if (hasCommandSettings()) {
      hash = (37 * hash) + COMMAND_SETTINGS_FIELD_NUMBER;
      hash = (53 * hash) + getCommandSettings().hashCode();
    }
    // Unknown fields are mixed in last, keeping hashCode in step with equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom overload hands its input to PARSER; malformed bytes raise
    // InvalidProtocolBufferException carrying whatever part was read.
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream variants go through parseWithIOException so a failure of the stream itself surfaces
    // as a plain IOException, not a protocol error.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several Commands can be
    // read one after another from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.Command parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder takes the branch that skips merging, so this returns an
    // empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.Command prototype) {
    // Merging copies only the prototype's non-default fields, so the builder mirrors the prototype
    // except for fields that were explicitly set to a default value.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would add nothing, so that case goes straight to a plain new
    // Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent receives change notices when this builder is nested inside another message's
    // builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * This message holds details of a command item.
   * </pre>
   *
   * Protobuf type {@code cma_master_agent.v1.Command}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma_master_agent.v1.Command)
      com.wellerix.migration.cma.master_agent.v1.CommandOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.CommandOuterClass.internal_static_cma_master_agent_v1_Command_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.wellerix.migration.cma.master_agent.v1.CommandOuterClass.internal_static_cma_master_agent_v1_Command_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.wellerix.migration.cma.master_agent.v1.Command.class, com.wellerix.migration.cma.master_agent.v1.Command.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.Command.newBuilder()
    private Builder() {
      // When the library's alwaysUseFieldBuilders flag is on, both nested field builders are
      // created up front instead of on first need.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.wellerix.migration.cma.master_agent.v1.Command.alwaysUseFieldBuilders) {
        getManagedClusterIdFieldBuilder();
        getCommandSettingsFieldBuilder();
      }
    }
    /**
     * Resets every field to its default and clears all presence bits. Nested field builders are
     * disposed and dropped, so they no longer report changes to this builder.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      id_ = "";
      executionId_ = 0L;
      commandType_ = "";
      commandAction_ = "";
      managedClusterId_ = null;
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      commandSettings_ = null;
      if (commandSettingsBuilder_ != null) {
        commandSettingsBuilder_.dispose();
        commandSettingsBuilder_ = null;
      }
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.wellerix.migration.cma.master_agent.v1.CommandOuterClass.internal_static_cma_master_agent_v1_Command_descriptor;
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.Command getDefaultInstanceForType() {
      return com.wellerix.migration.cma.master_agent.v1.Command.getDefaultInstance();
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.Command build() {
      // Command has no required fields and isInitialized always returns true, so this check never
      // throws here.
      com.wellerix.migration.cma.master_agent.v1.Command result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.Command buildPartial() {
      // The new message starts from its field initializers ("" and 0); buildPartial0 then
      // overwrites only the fields the builder flagged, and it is skipped entirely when no bit is
      // set.
      com.wellerix.migration.cma.master_agent.v1.Command result = new com.wellerix.migration.cma.master_agent.v1.Command(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.Command result) {
      // Builder bits: 0x1 id, 0x2 executionId, 0x4 commandType, 0x8 commandAction, 0x10
      // managedClusterId, 0x20 commandSettings. Only the last two become message bits 0x1 and 0x2.
      // For example, builder bits 0x31 copy the id and both nested messages and give the result
      // bits 0x3.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.id_ = id_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.executionId_ = executionId_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.commandType_ = commandType_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.commandAction_ = commandAction_;
      }
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000010) != 0)) {
        // If a nested field builder is active it holds the live value and is built now; otherwise
        // the plain reference is used.
        result.managedClusterId_ = managedClusterIdBuilder_ == null
            ? managedClusterId_
            : managedClusterIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.commandSettings_ = commandSettingsBuilder_ == null
            ? commandSettings_
            : commandSettingsBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      // ORs the nested presence bits in, leaving any bits the message already had.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * Overrides that only narrow the return type to Builder so calls can be chained; behaviour is
     * the superclass's.
     */
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Another Command goes to the typed merge below; any other message type falls back to the
      // superclass's descriptor-driven merge.
      if (other instanceof com.wellerix.migration.cma.master_agent.v1.Command) {
        return mergeFrom((com.wellerix.migration.cma.master_agent.v1.Command)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.Command other) {
      // Merging the default instance would change nothing, so it returns before touching any field
      // or notifying the parent.
      if (other == com.wellerix.migration.cma.master_agent.v1.Command.getDefaultInstance()) return this;
      // Only non-empty strings overwrite, so a merge can never reset a field here back to "". The
      // other message's stored representation is copied as it is.
      if (!other.getId().isEmpty()) {
        id_ = other.id_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // Goes through the setter so the presence bit and change notice are handled the same way as
      // a direct call; a zero leaves this builder's value alone.
      if (other.getExecutionId() != 0L) {
        setExecutionId(other.getExecutionId());
      }
      if (!other.getCommandType().isEmpty()) {
        commandType_ = other.commandType_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (!other.getCommandAction().isEmpty()) {
        commandAction_ = other.commandAction_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      // Nested messages are merged field by field into the current value rather than replacing it.
      if (other.hasManagedClusterId()) {
        mergeManagedClusterId(other.getManagedClusterId());
      }
      if (other.hasCommandSettings()) {
        mergeCommandSettings(other.getCommandSettings());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields, so a builder in any state can be built.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // The registry must be non-null even though this message declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by 3 OR'd with the wire type, and 0 marks end
          // of input. So 10 is field 1 length-delimited, 16 is field 2 varint, and 26, 34, 42 and
          // 50 are fields 3 to 6 length-delimited.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Rejects bytes that are not valid UTF-8 with a protocol exception. If a string
              // field occurs more than once, the last occurrence wins.
              id_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // A repeated varint field 2 also keeps its last value; the bit is set even when the
              // value read is 0.
              executionId_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              commandType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              commandAction_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              // Parses into the nested builder, so repeated occurrences of field 5 are merged
              // together rather than replacing one another.
              input.readMessage(
                  getManagedClusterIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              // Same merge-into-builder handling for field 6, which also switches this field into
              // field-builder mode.
              input.readMessage(
                  getCommandSettingsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            default: {
              // Unrecognised tags are kept as unknown fields. A false result means an end-group
              // tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // If the protocol exception wraps an underlying IOException, that IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, because fields may already have been overwritten before the error
        // and a parent builder must learn of it.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Six presence bits, one per field, in the layout listed at buildPartial0; they decide which
     * values buildPartial copies.
     */
    private int bitField0_;

    /**
     * Like the message field, holds a String or a ByteString and swaps in whichever form a getter
     * last returned.
     */
    private Object id_ = "";
    /**
     * <pre>
     * Unique identifier of command item.
     * </pre>
     *
     * <code>string id = 1;</code>
     * @return The id.
     */
    public String getId() {
      Object ref = id_;
      // Decodes bytes from setIdBytes or an earlier getIdBytes call and caches the String for
      // later calls.
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        id_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Unique identifier of command item.
     * </pre>
     *
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    public ByteString
        getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        // Encodes once and keeps the bytes so later byte reads skip re-encoding.
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        id_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Unique identifier of command item.
     * </pre>
     *
     * <code>string id = 1;</code>
     * @param value The id to set.
     * @return This builder for chaining.
     */
    public Builder setId(
        String value) {
      // Null is refused; use clearId to return to the empty default.
      if (value == null) { throw new NullPointerException(); }
      id_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Unique identifier of command item.
     * </pre>
     *
     * <code>string id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearId() {
      // Restores "" and drops the bit, so buildPartial leaves the result's own default in place.
      id_ = getDefaultInstance().getId();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Unique identifier of command item.
     * </pre>
     *
     * <code>string id = 1;</code>
     * @param value The bytes for id to set.
     * @return This builder for chaining.
     */
    public Builder setIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8 before storing them, so getId can always decode
      // what is held.
      checkByteStringIsUtf8(value);
      id_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private long executionId_;
    /**
     * <pre>
     * Identifier of command execution if exists.
     * </pre>
     *
     * <code>int64 execution_id = 2;</code>
     * @return The executionId.
     */
    @Override
    public long getExecutionId() {
      return executionId_;
    }
    /**
     * <pre>
     * Identifier of command execution if exists.
     * </pre>
     *
     * <code>int64 execution_id = 2;</code>
     * @param value The executionId to set.
     * @return This builder for chaining.
     */
    public Builder setExecutionId(long value) {

      // The bit is set even for 0; the built message then holds 0, which writeTo omits anyway.
      executionId_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Identifier of command execution if exists.
     * </pre>
     *
     * <code>int64 execution_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearExecutionId() {
      // Clearing the bit alone would already keep the value out of built messages; the field is
      // also reset to 0 so getExecutionId reads 0.
      bitField0_ = (bitField0_ & ~0x00000002);
      executionId_ = 0L;
      onChanged();
      return this;
    }

    private Object commandType_ = "";
    /**
     * <pre>
     * Command type.
     * </pre>
     *
     * <code>string command_type = 3;</code>
     * @return The commandType.
     */
    public String getCommandType() {
      Object ref = commandType_;
      // Converts stored bytes to a String once and caches it.
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        commandType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Command type.
     * </pre>
     *
     * <code>string command_type = 3;</code>
     * @return The bytes for commandType.
     */
    public ByteString
        getCommandTypeBytes() {
      Object ref = commandType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        commandType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Command type.
     * </pre>
     *
     * <code>string command_type = 3;</code>
     * @param value The commandType to set.
     * @return This builder for chaining.
     */
    public Builder setCommandType(
        String value) {
      // Null is refused; clearCommandType resets to "".
      if (value == null) { throw new NullPointerException(); }
      commandType_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command type.
     * </pre>
     *
     * <code>string command_type = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearCommandType() {
      // Resets to the default "" and removes the presence bit.
      commandType_ = getDefaultInstance().getCommandType();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command type.
     * </pre>
     *
     * <code>string command_type = 3;</code>
     * @param value The bytes for commandType to set.
     * @return This builder for chaining.
     */
    public Builder setCommandTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 is rejected before the bytes replace the current value.
      checkByteStringIsUtf8(value);
      commandType_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private Object commandAction_ = "";
    /**
     * <pre>
     * Command action.
     * </pre>
     *
     * <code>string command_action = 4;</code>
     * @return The commandAction.
     */
    public String getCommandAction() {
      Object ref = commandAction_;
      // Decodes stored bytes and caches the String form.
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        commandAction_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Command action.
     * </pre>
     *
     * <code>string command_action = 4;</code>
     * @return The bytes for commandAction.
     */
    public ByteString
        getCommandActionBytes() {
      Object ref = commandAction_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        commandAction_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Command action.
     * </pre>
     *
     * <code>string command_action = 4;</code>
     * @param value The commandAction to set.
     * @return This builder for chaining.
     */
    public Builder setCommandAction(
        String value) {
      // Null is refused; clearCommandAction resets the field.
      if (value == null) { throw new NullPointerException(); }
      commandAction_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command action.
     * </pre>
     *
     * <code>string command_action = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearCommandAction() {
      // Back to "" with the presence bit cleared.
      commandAction_ = getDefaultInstance().getCommandAction();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command action.
     * </pre>
     *
     * <code>string command_action = 4;</code>
     * @param value The bytes for commandAction to set.
     * @return This builder for chaining.
     */
    public Builder setCommandActionBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Checks the bytes decode as UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      commandAction_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    /**
     * managedClusterId_ and managedClusterIdBuilder_ hold the value in turn: once the field
     * builder exists, managedClusterId_ is set to null and the field builder owns the value.
     */
    private ManagedClusterId managedClusterId_;
    private com.google.protobuf.SingleFieldBuilderV3<
        ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder> managedClusterIdBuilder_;
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     * @return Whether the managedClusterId field is set.
     */
    public boolean hasManagedClusterId() {
      // Builder bit 0x10; it can be set by getManagedClusterIdBuilder even when nothing inside the
      // nested builder was changed.
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     * @return The managedClusterId.
     */
    public ManagedClusterId getManagedClusterId() {
      // Reads from whichever holder is active, falling back to the default instance rather than
      // null.
      if (managedClusterIdBuilder_ == null) {
        return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
      } else {
        return managedClusterIdBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public Builder setManagedClusterId(ManagedClusterId value) {
      // Null is rejected directly only when no field builder is active; otherwise the value is
      // handed to the field builder.
      if (managedClusterIdBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        managedClusterId_ = value;
      } else {
        managedClusterIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public Builder setManagedClusterId(
        ManagedClusterId.Builder builderForValue) {
      if (managedClusterIdBuilder_ == null) {
        // Builds a snapshot now, so later edits to builderForValue do not reach this field.
        managedClusterId_ = builderForValue.build();
      } else {
        managedClusterIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public Builder mergeManagedClusterId(ManagedClusterId value) {
      if (managedClusterIdBuilder_ == null) {
        // Merges only into a real, non-default value that is already set; otherwise value is
        // adopted as is. Unset field plus merge(x) stores x; set to y plus merge(x) creates a
        // field builder from y and merges x into it.
        if (((bitField0_ & 0x00000010) != 0) &&
          managedClusterId_ != null &&
          managedClusterId_ != ManagedClusterId.getDefaultInstance()) {
          // Switches to field-builder mode, which sets the presence bit and sets managedClusterId_
          // to null.
          getManagedClusterIdBuilder().mergeFrom(value);
        } else {
          managedClusterId_ = value;
        }
      } else {
        managedClusterIdBuilder_.mergeFrom(value);
      }
      // Reached with a non-null reference only on the direct-assignment path; in field-builder
      // mode managedClusterId_ is null and this block does nothing.
      if (managedClusterId_ != null) {
        bitField0_ |= 0x00000010;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public Builder clearManagedClusterId() {
      // Drops the bit and both holders; disposing the field builder stops it from reporting to
      // this builder.
      bitField0_ = (bitField0_ & ~0x00000010);
      managedClusterId_ = null;
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public ManagedClusterId.Builder getManagedClusterIdBuilder() {
      // Marks the field present right away, so a built message contains it (possibly empty) even
      // if the returned builder is never changed.
      bitField0_ |= 0x00000010;
      onChanged();
      return getManagedClusterIdFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    public ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
      // Gives a read view without building: the live nested builder if one exists, else the stored
      // or default message.
      if (managedClusterIdBuilder_ != null) {
        return managedClusterIdBuilder_.getMessageOrBuilder();
      } else {
        return managedClusterId_ == null ?
            ManagedClusterId.getDefaultInstance() : managedClusterId_;
      }
    }
    /**
     * <pre>
     * Managed cluster id.
     * </pre>
     *
     * <code>.cma_master_agent.v1.ManagedClusterId managed_cluster_id = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder>
        getManagedClusterIdFieldBuilder() {
      if (managedClusterIdBuilder_ == null) {
        // The field builder is seeded with the current value, this builder's parent link and its
        // clean state; the plain reference is then set to null so only the field builder holds the
        // value.
        managedClusterIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder>(
                getManagedClusterId(),
                getParentForChildren(),
                isClean());
        managedClusterId_ = null;
      }
      return managedClusterIdBuilder_;
    }

    /**
     * commandSettings_ and commandSettingsBuilder_ hold the value in turn; once the field builder
     * is created, commandSettings_ is set to null.
     */
    private CommandSettings commandSettings_;
    private com.google.protobuf.SingleFieldBuilderV3<
        CommandSettings, CommandSettings.Builder, CommandSettingsOrBuilder> commandSettingsBuilder_;
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     * @return Whether the commandSettings field is set.
     */
    public boolean hasCommandSettings() {
      // Builder bit 0x20, set by setters, merges, parsing or getCommandSettingsBuilder.
      return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     * @return The commandSettings.
     */
    public CommandSettings getCommandSettings() {
      // Returns the live value from whichever holder is active, or the default instance when
      // unset.
      if (commandSettingsBuilder_ == null) {
        return commandSettings_ == null ? CommandSettings.getDefaultInstance() : commandSettings_;
      } else {
        return commandSettingsBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public Builder setCommandSettings(CommandSettings value) {
      // With no field builder a null value is refused here; otherwise the value goes to the field
      // builder.
      if (commandSettingsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        commandSettings_ = value;
      } else {
        commandSettingsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public Builder setCommandSettings(
        CommandSettings.Builder builderForValue) {
      if (commandSettingsBuilder_ == null) {
        // The passed builder is built immediately, so later edits to it are not seen.
        commandSettings_ = builderForValue.build();
      } else {
        commandSettingsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public Builder mergeCommandSettings(CommandSettings value) {
      if (commandSettingsBuilder_ == null) {
        // Merges into an existing non-default value; if the field is unset or default, value
        // simply replaces it.
        if (((bitField0_ & 0x00000020) != 0) &&
          commandSettings_ != null &&
          commandSettings_ != CommandSettings.getDefaultInstance()) {
          getCommandSettingsBuilder().mergeFrom(value);
        } else {
          commandSettings_ = value;
        }
      } else {
        commandSettingsBuilder_.mergeFrom(value);
      }
      // Only the direct-assignment path leaves a non-null reference here; in field-builder mode
      // the bit was already set through getCommandSettingsBuilder.
      if (commandSettings_ != null) {
        bitField0_ |= 0x00000020;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public Builder clearCommandSettings() {
      // Clears the bit and both holders so the built message omits field 6.
      bitField0_ = (bitField0_ & ~0x00000020);
      commandSettings_ = null;
      if (commandSettingsBuilder_ != null) {
        commandSettingsBuilder_.dispose();
        commandSettingsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public CommandSettings.Builder getCommandSettingsBuilder() {
      // Presence is marked before the mutable builder is returned, so the field counts as set from
      // now on.
      bitField0_ |= 0x00000020;
      onChanged();
      return getCommandSettingsFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    public CommandSettingsOrBuilder getCommandSettingsOrBuilder() {
      // Returns the nested builder's view when active, avoiding a build.
      if (commandSettingsBuilder_ != null) {
        return commandSettingsBuilder_.getMessageOrBuilder();
      } else {
        return commandSettings_ == null ?
            CommandSettings.getDefaultInstance() : commandSettings_;
      }
    }
    /**
     * <pre>
     * Command settings details.
     * </pre>
     *
     * <code>.cma_master_agent.v1.CommandSettings command_settings = 6;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        CommandSettings, CommandSettings.Builder, CommandSettingsOrBuilder>
        getCommandSettingsFieldBuilder() {
      if (commandSettingsBuilder_ == null) {
        // Seeds the field builder from the current value, then sets the plain reference to null so
        // the field builder alone owns it.
        commandSettingsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            CommandSettings, CommandSettings.Builder, CommandSettingsOrBuilder>(
                getCommandSettings(),
                getParentForChildren(),
                isClean());
        commandSettings_ = null;
      }
      return commandSettingsBuilder_;
    }
    /**
     * Overrides only narrow the return type to Builder; both delegate unchanged.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    // @@protoc_insertion_point(builder_scope:cma_master_agent.v1.Command)
  }

  // @@protoc_insertion_point(class_scope:cma_master_agent.v1.Command)
  private static final com.wellerix.migration.cma.master_agent.v1.Command DEFAULT_INSTANCE;
  static {
    // The single shared empty Command. mergeFrom and toBuilder compare against it by identity to
    // skip work.
    DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.Command();
  }

  public static com.wellerix.migration.cma.master_agent.v1.Command getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<Command>
      PARSER = new com.google.protobuf.AbstractParser<Command>() {
    @Override
    public Command parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses into a fresh builder. On any failure the partly filled message is attached to the
      // exception so callers can see what was read before the error.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // A missing-required-field failure is turned into a protocol exception carrying the
        // partial message.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O errors are wrapped in a protocol exception with the partial message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without an initialization check, which never fails for Command since it has no
      // required fields.
      return builder.buildPartial();
    }
  };

  /**
   * Exposes the same PARSER the parseFrom overloads use.
   */
  public static com.google.protobuf.Parser<Command> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<Command> getParserForType() {
    // Instance-level access to the shared PARSER, for code that holds only a message object.
    return PARSER;
  }

  @Override
  public com.wellerix.migration.cma.master_agent.v1.Command getDefaultInstanceForType() {
    // Each Command reports the one shared DEFAULT_INSTANCE as its default.
    return DEFAULT_INSTANCE;
  }

}
