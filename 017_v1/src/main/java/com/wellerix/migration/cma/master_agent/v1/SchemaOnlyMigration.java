/*
 * Holds one immutable protobuf message with an optional source database (field 1), an optional
 * target database (field 2) and an ordered list of tables (field 3), and converts it to and from
 * the wire format. Instances are built only through the nested Builder, which keeps presence bits
 * and copy-on-write list state in its own bitField0_ and copies them into the message in
 * buildPartial. Parsing goes through PARSER, which fills a fresh Builder by reading tags in
 * Builder.mergeFrom(CodedInputStream, ...) and then calls buildPartial. Descriptors and reflection
 * accessors come from static fields of Hive.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable once built: every field is written only by Builder.buildPartial before the instance is
 * returned, which is what lets the size and hash caches below be filled once and reused.
 */
public final class SchemaOnlyMigration extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.SchemaOnlyMigration)
    SchemaOnlyMigrationOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SchemaOnlyMigration.newBuilder() to construct.
  private SchemaOnlyMigration(GeneratedMessageV3.Builder<?> builder) {
    // Called only from Builder.buildPartial; the field values are filled in by that method after
    // this constructor returns.
    super(builder);
  }
  private SchemaOnlyMigration() {
    // Used for DEFAULT_INSTANCE and newInstance; the list starts as the shared immutable empty
    // list so list getters never see null, while the two sub-message fields stay null and their
    // getters map null to the default instance.
    tablesToMigrate_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Lets the protobuf runtime create an empty instance without going through a Builder.
    return new SchemaOnlyMigration();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Hive.internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective accessor table to this class and its Builder on first use; reflective
    // getField and setField calls depend on this being done.
    return Hive.internal_static_cma_master_agent_v1_SchemaOnlyMigration_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SchemaOnlyMigration.class, SchemaOnlyMigration.Builder.class);
  }

  /**
   * Presence bits for the built message: 0x1 means source_db was set and 0x2 means target_db was
   * set, so an explicitly set empty sub-message differs from an unset one.
   */
  private int bitField0_;
  public static final int SOURCE_DB_FIELD_NUMBER = 1;
  private HiveDatabaseToMigrate sourceDb_;
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   * @return Whether the sourceDb field is set.
   */
  @Override
  public boolean hasSourceDb() {
    // Example: with bitField0_ equal to 0x3 both this and hasTargetDb return true; with 0x2 only
    // hasTargetDb does.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   * @return The sourceDb.
   */
  @Override
  public HiveDatabaseToMigrate getSourceDb() {
    // Never returns null: an unset field yields the shared default instance, so callers must use
    // hasSourceDb to tell unset from set-but-empty.
    return sourceDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
  }
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
   */
  @Override
  public HiveDatabaseToMigrateOrBuilder getSourceDbOrBuilder() {
    return sourceDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
  }

  public static final int TARGET_DB_FIELD_NUMBER = 2;
  private HiveDatabaseToMigrate targetDb_;
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   * @return Whether the targetDb field is set.
   */
  @Override
  public boolean hasTargetDb() {
    // Checks bit 0x2; see bitField0_ for the bit layout.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   * @return The targetDb.
   */
  @Override
  public HiveDatabaseToMigrate getTargetDb() {
    // Same null fallback as getSourceDb, so an unset target reads as the default instance.
    return targetDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
  }
  /**
   * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
   */
  @Override
  public HiveDatabaseToMigrateOrBuilder getTargetDbOrBuilder() {
    return targetDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
  }

  public static final int TABLES_TO_MIGRATE_FIELD_NUMBER = 3;
  /**
   * In a built message this is either the shared empty list, an unmodifiable wrapper made in
   * buildPartialRepeatedFields, or a list taken over from a nested list builder; it is never null.
   */
  @SuppressWarnings("serial")
  private List<HiveTableToMigrate> tablesToMigrate_;
  /**
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @Override
  public List<HiveTableToMigrate> getTablesToMigrateList() {
    // Returns the stored list without copying; the builder wraps it as unmodifiable before the
    // message is built, so callers cannot change the message through it.
    return tablesToMigrate_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @Override
  public List<? extends HiveTableToMigrateOrBuilder>
      getTablesToMigrateOrBuilderList() {
    return tablesToMigrate_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @Override
  public int getTablesToMigrateCount() {
    return tablesToMigrate_.size();
  }
  /**
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @Override
  public HiveTableToMigrate getTablesToMigrate(int index) {
    // An index outside 0 to count minus one throws IndexOutOfBoundsException from List.get.
    return tablesToMigrate_.get(index);
  }
  /**
   * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
   */
  @Override
  public HiveTableToMigrateOrBuilder getTablesToMigrateOrBuilder(
      int index) {
    return tablesToMigrate_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields to check, so the first call stores 1 and every later call
    // returns true from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Fields are written in field-number order, each only when its presence bit is set; a set but
    // empty sub-message is still written as a zero-length field.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getSourceDb());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(2, getTargetDb());
    }
    // Each table becomes its own length-delimited record with field number 3, in list order, so
    // reading them back restores the same order.
    for (int i = 0; i < tablesToMigrate_.size(); i++) {
      output.writeMessage(3, tablesToMigrate_.get(i));
    }
    // Unknown fields kept from parsing are written last, so data from fields this class does not
    // know survives a read and write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call; the stored result is reused afterwards because the
    // fields never change after build.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the sub-message bytes, matching
      // what writeTo emits for the same field.
      size += CodedOutputStream.computeMessageSize(1, getSourceDb());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream.computeMessageSize(2, getTargetDb());
    }
    for (int i = 0; i < tablesToMigrate_.size(); i++) {
      size += CodedOutputStream.computeMessageSize(3, tablesToMigrate_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Presence is compared before values, so a message with source_db set to an empty value does
    // not equal one with source_db unset.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof SchemaOnlyMigration)) {
      // Objects of any other type are handed to the superclass comparison.
      return super.equals(obj);
    }
    SchemaOnlyMigration other = (SchemaOnlyMigration) obj;

    if (hasSourceDb() != other.hasSourceDb()) return false;
    if (hasSourceDb()) {
      if (!getSourceDb()
          .equals(other.getSourceDb())) return false;
    }
    if (hasTargetDb() != other.hasTargetDb()) return false;
    if (hasTargetDb()) {
      if (!getTargetDb()
          .equals(other.getTargetDb())) return false;
    }
    // List equality is element by element in order, so the same tables in a different order make
    // the messages unequal.
    if (!getTablesToMigrateList()
        .equals(other.getTablesToMigrateList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means not yet computed; a message whose hash really comes out as 0 is
    // recomputed on each call, with the same result.
    int hash = memoizedHashCode;
    if (hash != 0) {
      return hash;
    }
    // Each present field mixes in its field number and then its value, so the same value stored in
    // source_db or target_db gives different hashes; for example, with only source_db set the
    // steps are 41, then 19*41 plus the descriptor hash, then 37*hash plus 1, then 53*hash plus
    // the value hash, then 29*hash plus the unknown-field hash.
    hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasSourceDb()) {
      hash = (37 * hash) + SOURCE_DB_FIELD_NUMBER;
      hash = (53 * hash) + getSourceDb().hashCode();
    }
    if (hasTargetDb()) {
      hash = (37 * hash) + TARGET_DB_FIELD_NUMBER;
      hash = (53 * hash) + getTargetDb().hashCode();
    }
    // An empty list adds nothing, which matches equals, where two empty lists compare equal.
    if (getTablesToMigrateCount() > 0) {
      hash = (37 * hash) + TABLES_TO_MIGRATE_FIELD_NUMBER;
      hash = (53 * hash) + getTablesToMigrateList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SchemaOnlyMigration parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All parseFrom overloads delegate to PARSER and throw InvalidProtocolBufferException when the
    // bytes are not a valid encoding of this message.
    return PARSER.parseFrom(data);
  }
  public static SchemaOnlyMigration parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SchemaOnlyMigration parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SchemaOnlyMigration parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SchemaOnlyMigration parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SchemaOnlyMigration parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SchemaOnlyMigration parseFrom(java.io.InputStream input)
      throws IOException {
    // The stream variants go through parseWithIOException so that an IOException from the stream
    // reaches the caller as itself rather than wrapped.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SchemaOnlyMigration parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static SchemaOnlyMigration parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then only that many bytes, so several messages can be
    // read one after another from one stream; returns null if the stream is already at its end.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static SchemaOnlyMigration parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SchemaOnlyMigration parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SchemaOnlyMigration parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, for which toBuilder returns a fresh empty Builder without
    // any merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SchemaOnlyMigration prototype) {
    // Copies every set field of prototype into a new builder by merging, so later builder changes
    // leave prototype untouched.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge step is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder made with a parent reports its changes to that parent through onChanged, which is
    // how nested builders of an enclosing message stay in sync.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.SchemaOnlyMigration}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SchemaOnlyMigration)
      SchemaOnlyMigrationOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Returns the same descriptor as the message class, since the builder describes the same
      // message type.
      return Hive.internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Hive.internal_static_cma_master_agent_v1_SchemaOnlyMigration_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SchemaOnlyMigration.class, SchemaOnlyMigration.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.SchemaOnlyMigration.newBuilder()
    private Builder() {
      // With the runtime flag alwaysUseFieldBuilders set, all three nested field builders are
      // created up front; otherwise they are created only on first need.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (SchemaOnlyMigration.alwaysUseFieldBuilders) {
        getSourceDbFieldBuilder();
        getTargetDbFieldBuilder();
        getTablesToMigrateFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets to the empty state; nested field builders are disposed so they stop reporting
      // changes to this builder.
      super.clear();
      bitField0_ = 0;
      sourceDb_ = null;
      if (sourceDbBuilder_ != null) {
        sourceDbBuilder_.dispose();
        sourceDbBuilder_ = null;
      }
      targetDb_ = null;
      if (targetDbBuilder_ != null) {
        targetDbBuilder_.dispose();
        targetDbBuilder_ = null;
      }
      // Without a list builder the list is replaced by the shared empty list, not cleared in
      // place, because the current list may be shared with a message built earlier.
      if (tablesToMigrateBuilder_ == null) {
        tablesToMigrate_ = java.util.Collections.emptyList();
      } else {
        tablesToMigrate_ = null;
        tablesToMigrateBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Hive.internal_static_cma_master_agent_v1_SchemaOnlyMigration_descriptor;
    }

    @Override
    public SchemaOnlyMigration getDefaultInstanceForType() {
      return SchemaOnlyMigration.getDefaultInstance();
    }

    @Override
    public SchemaOnlyMigration build() {
      // Because isInitialized always returns true for this type, this never throws here and gives
      // the same result as buildPartial.
      SchemaOnlyMigration result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SchemaOnlyMigration buildPartial() {
      SchemaOnlyMigration result = new SchemaOnlyMigration(this);
      // The list is handed over before the singular fields; buildPartial0 is skipped when no bit
      // is set, since then neither sub-message is present.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(
        SchemaOnlyMigration result) {
      if (tablesToMigrateBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          // Wraps the builder-owned list as unmodifiable and clears bit 0x4, so the next edit on
          // this builder copies the list first and the built message keeps its contents.
          tablesToMigrate_ = java.util.Collections.unmodifiableList(tablesToMigrate_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.tablesToMigrate_ = tablesToMigrate_;
      } else {
        // With a nested list builder, its build gives the list the message stores.
        result.tablesToMigrate_ = tablesToMigrateBuilder_.build();
      }
    }

    private void buildPartial0(SchemaOnlyMigration result) {
      // Only presence bits 0x1 and 0x2 move into the message; bit 0x4 is builder-only state, so
      // for a builder with bits 0x5 the message gets 0x1.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // When a nested field builder exists it holds the value, so the message gets that
        // builder's built result instead of the plain field.
        result.sourceDb_ = sourceDbBuilder_ == null
            ? sourceDb_
            : sourceDbBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.targetDb_ = targetDbBuilder_ == null
            ? targetDb_
            : targetDbBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // Same-type messages take the typed fast path; any other Message is merged field by field
      // through descriptors by the superclass.
      if (other instanceof SchemaOnlyMigration) {
        return mergeFrom((SchemaOnlyMigration)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SchemaOnlyMigration other) {
      // Merging the default instance changes nothing, so it returns at once; this is an identity
      // check, so an equal but distinct empty message still goes through the steps below.
      if (other == SchemaOnlyMigration.getDefaultInstance()) return this;
      // Sub-messages present in other are merged into this builder's values rather than replacing
      // them; absent ones leave this builder's values as they are.
      if (other.hasSourceDb()) {
        mergeSourceDb(other.getSourceDb());
      }
      if (other.hasTargetDb()) {
        mergeTargetDb(other.getTargetDb());
      }
      // Lists are appended: for example, this builder holding [A] merged with other holding [B, C]
      // ends with [A, B, C].
      if (tablesToMigrateBuilder_ == null) {
        if (!other.tablesToMigrate_.isEmpty()) {
          if (tablesToMigrate_.isEmpty()) {
            // When this builder's list is empty the other message's immutable list is shared
            // without copying, and bit 0x4 is cleared so any later edit copies it first.
            tablesToMigrate_ = other.tablesToMigrate_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureTablesToMigrateIsMutable();
            tablesToMigrate_.addAll(other.tablesToMigrate_);
          }
          onChanged();
        }
      } else {
        if (!other.tablesToMigrate_.isEmpty()) {
          // An empty nested list builder is dropped and the other list is adopted directly; a new
          // nested builder is made only when alwaysUseFieldBuilders is set.
          if (tablesToMigrateBuilder_.isEmpty()) {
            tablesToMigrateBuilder_.dispose();
            tablesToMigrateBuilder_ = null;
            tablesToMigrate_ = other.tablesToMigrate_;
            bitField0_ = (bitField0_ & ~0x00000004);
            tablesToMigrateBuilder_ = 
              SchemaOnlyMigration.alwaysUseFieldBuilders ?
                 getTablesToMigrateFieldBuilder() : null;
          } else {
            tablesToMigrateBuilder_.addAllMessages(other.tablesToMigrate_);
          }
        }
      }
      // Unknown fields of other are merged in as well, so they survive the merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Matches the message class: no field is required, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      if (extensionRegistry == null) {
        // A null registry is rejected up front, before any input is read.
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and wire type as number shifted left by three plus type;
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 10 is field 1 with wire type 2 (length-delimited): 1 shifted left by 3 is 8, plus 2
            // is 10.
            case 10: {
              // Reading into the existing nested builder means a source_db that appears twice in
              // the input is merged, not replaced.
              input.readMessage(
                  getSourceDbFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            // 18 is field 2 with wire type 2: 2 shifted left by 3 is 16, plus 2 is 18.
            case 18: {
              input.readMessage(
                  getTargetDbFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // 26 is field 3 with wire type 2: 3 shifted left by 3 is 24, plus 2 is 26; each such
            // record is parsed into a whole table and appended in input order.
            case 26: {
              HiveTableToMigrate m =
                  input.readMessage(
                      HiveTableToMigrate.parser(),
                      extensionRegistry);
              if (tablesToMigrateBuilder_ == null) {
                ensureTablesToMigrateIsMutable();
                tablesToMigrate_.add(m);
              } else {
                tablesToMigrateBuilder_.addMessage(m);
              }
              break;
            } // case 26
            default: {
              // Unrecognised tags are kept in the unknown field set; parseUnknownField returns
              // false on an end-group tag, which stops reading.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException from the underlying stream, that IOException is
        // thrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails partway, so a parent builder still learns that this one
        // changed.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder state bits: 0x1 and 0x2 are presence for source_db and target_db; 0x4 means
     * tablesToMigrate_ is a mutable ArrayList owned by this builder and may be changed in place.
     */
    private int bitField0_;

    /**
     * At most one of sourceDb_ and sourceDbBuilder_ holds the value: once the nested builder
     * exists, sourceDb_ is set to null and the nested builder is used from then on.
     */
    private HiveDatabaseToMigrate sourceDb_;
    private SingleFieldBuilderV3<
        HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder> sourceDbBuilder_;
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     * @return Whether the sourceDb field is set.
     */
    public boolean hasSourceDb() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     * @return The sourceDb.
     */
    public HiveDatabaseToMigrate getSourceDb() {
      // Unset or null reads as the default instance; with a nested builder the current value is
      // built from it.
      if (sourceDbBuilder_ == null) {
        return sourceDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
      } else {
        return sourceDbBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder setSourceDb(HiveDatabaseToMigrate value) {
      if (sourceDbBuilder_ == null) {
        // The null check is made here on the plain path; with a nested builder the value goes to
        // setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        sourceDb_ = value;
      } else {
        sourceDbBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder setSourceDb(
        HiveDatabaseToMigrate.Builder builderForValue) {
      if (sourceDbBuilder_ == null) {
        // The given builder is built at once, so later changes to builderForValue do not reach
        // this field.
        sourceDb_ = builderForValue.build();
      } else {
        sourceDbBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder mergeSourceDb(HiveDatabaseToMigrate value) {
      if (sourceDbBuilder_ == null) {
        // A non-default value already present is merged field by field through the nested builder;
        // otherwise value simply becomes the field, for example an unset field merged with X ends
        // up holding X.
        if (((bitField0_ & 0x00000001) != 0) &&
          sourceDb_ != null &&
          sourceDb_ != HiveDatabaseToMigrate.getDefaultInstance()) {
          getSourceDbBuilder().mergeFrom(value);
        } else {
          sourceDb_ = value;
        }
      } else {
        sourceDbBuilder_.mergeFrom(value);
      }
      if (sourceDb_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public Builder clearSourceDb() {
      // Clearing the bit first and disposing the nested builder returns the field to unset, so
      // hasSourceDb gives false and getSourceDb gives the default instance.
      bitField0_ = (bitField0_ & ~0x00000001);
      sourceDb_ = null;
      if (sourceDbBuilder_ != null) {
        sourceDbBuilder_.dispose();
        sourceDbBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public HiveDatabaseToMigrate.Builder getSourceDbBuilder() {
      // Marks the field present even if nothing is then set on the returned builder, so
      // hasSourceDb is true after this call alone.
      bitField0_ |= 0x00000001;
      onChanged();
      return getSourceDbFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    public HiveDatabaseToMigrateOrBuilder getSourceDbOrBuilder() {
      // With a nested builder this gives its live view, which reflects later edits on the nested
      // builder.
      if (sourceDbBuilder_ != null) {
        return sourceDbBuilder_.getMessageOrBuilder();
      } else {
        return sourceDb_ == null ?
            HiveDatabaseToMigrate.getDefaultInstance() : sourceDb_;
      }
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate source_db = 1;</code>
     */
    private SingleFieldBuilderV3<
        HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder> 
        getSourceDbFieldBuilder() {
      if (sourceDbBuilder_ == null) {
        // Seeds the nested builder with the current value and passes this builder as parent so
        // edits made through it mark this builder changed.
        sourceDbBuilder_ = new SingleFieldBuilderV3<
            HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder>(
                getSourceDb(),
                getParentForChildren(),
                isClean());
        // From here the nested builder is the only holder of the value; getters and buildPartial0
        // check it first.
        sourceDb_ = null;
      }
      return sourceDbBuilder_;
    }

    /**
     * Same storage scheme as sourceDb_, with presence in bit 0x2.
     */
    private HiveDatabaseToMigrate targetDb_;
    private SingleFieldBuilderV3<
        HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder> targetDbBuilder_;
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     * @return Whether the targetDb field is set.
     */
    public boolean hasTargetDb() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     * @return The targetDb.
     */
    public HiveDatabaseToMigrate getTargetDb() {
      // Unset or null reads as the default instance; with a nested builder the current value is
      // built from it.
      if (targetDbBuilder_ == null) {
        return targetDb_ == null ? HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
      } else {
        return targetDbBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder setTargetDb(HiveDatabaseToMigrate value) {
      if (targetDbBuilder_ == null) {
        // The null check is made here on the plain path; with a nested builder the value goes to
        // setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        targetDb_ = value;
      } else {
        targetDbBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder setTargetDb(
        HiveDatabaseToMigrate.Builder builderForValue) {
      if (targetDbBuilder_ == null) {
        // The given builder is built at once, so later changes to builderForValue do not reach
        // this field.
        targetDb_ = builderForValue.build();
      } else {
        targetDbBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder mergeTargetDb(HiveDatabaseToMigrate value) {
      if (targetDbBuilder_ == null) {
        // Same rule as mergeSourceDb: merge into a non-default existing value, otherwise take
        // value as the new field.
        if (((bitField0_ & 0x00000002) != 0) &&
          targetDb_ != null &&
          targetDb_ != HiveDatabaseToMigrate.getDefaultInstance()) {
          getTargetDbBuilder().mergeFrom(value);
        } else {
          targetDb_ = value;
        }
      } else {
        targetDbBuilder_.mergeFrom(value);
      }
      if (targetDb_ != null) {
        bitField0_ |= 0x00000002;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public Builder clearTargetDb() {
      // Clears the bit and the stored value and disposes the nested builder, so hasTargetDb gives
      // false afterwards.
      bitField0_ = (bitField0_ & ~0x00000002);
      targetDb_ = null;
      if (targetDbBuilder_ != null) {
        targetDbBuilder_.dispose();
        targetDbBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public HiveDatabaseToMigrate.Builder getTargetDbBuilder() {
      // Marks target_db present even if nothing is then set on the returned builder.
      bitField0_ |= 0x00000002;
      onChanged();
      return getTargetDbFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    public HiveDatabaseToMigrateOrBuilder getTargetDbOrBuilder() {
      // With a nested builder this gives its live view, which reflects later edits on the nested
      // builder.
      if (targetDbBuilder_ != null) {
        return targetDbBuilder_.getMessageOrBuilder();
      } else {
        return targetDb_ == null ?
            HiveDatabaseToMigrate.getDefaultInstance() : targetDb_;
      }
    }
    /**
     * <code>optional .cma.master_agent.v1.HiveDatabaseToMigrate target_db = 2;</code>
     */
    private SingleFieldBuilderV3<
        HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder> 
        getTargetDbFieldBuilder() {
      if (targetDbBuilder_ == null) {
        // Seeds the nested builder with the current value and then nulls targetDb_, so the nested
        // builder becomes the only holder.
        targetDbBuilder_ = new SingleFieldBuilderV3<
            HiveDatabaseToMigrate, HiveDatabaseToMigrate.Builder, HiveDatabaseToMigrateOrBuilder>(
                getTargetDb(),
                getParentForChildren(),
                isClean());
        targetDb_ = null;
      }
      return targetDbBuilder_;
    }

    /**
     * Starts as the shared immutable empty list with bit 0x4 clear, meaning this builder does not
     * own it and must copy before any change.
     */
    private List<HiveTableToMigrate> tablesToMigrate_ =
      java.util.Collections.emptyList();
    private void ensureTablesToMigrateIsMutable() {
      // Copy on write: for example, after merging a message with [A, B] the list is shared, and
      // the first add copies it into a new ArrayList and sets 0x4; later adds then change it in
      // place.
      if (!((bitField0_ & 0x00000004) != 0)) {
        tablesToMigrate_ = new ArrayList<HiveTableToMigrate>(tablesToMigrate_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Once created, tablesToMigrate_ is set to null and every list operation goes through this
     * nested builder.
     */
    private RepeatedFieldBuilderV3<
        HiveTableToMigrate, HiveTableToMigrate.Builder, HiveTableToMigrateOrBuilder> tablesToMigrateBuilder_;

    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public List<HiveTableToMigrate> getTablesToMigrateList() {
      if (tablesToMigrateBuilder_ == null) {
        // An unmodifiable view, so callers cannot change the list without going through the
        // copy-on-write step.
        return java.util.Collections.unmodifiableList(tablesToMigrate_);
      } else {
        return tablesToMigrateBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public int getTablesToMigrateCount() {
      if (tablesToMigrateBuilder_ == null) {
        // With no nested builder the count comes from the plain list; otherwise from the nested
        // builder.
        return tablesToMigrate_.size();
      } else {
        return tablesToMigrateBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public HiveTableToMigrate getTablesToMigrate(int index) {
      if (tablesToMigrateBuilder_ == null) {
        return tablesToMigrate_.get(index);
      } else {
        return tablesToMigrateBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder setTablesToMigrate(
        int index, HiveTableToMigrate value) {
      // The list is made mutable before set; an index outside the current size throws
      // IndexOutOfBoundsException from List.set.
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTablesToMigrateIsMutable();
        tablesToMigrate_.set(index, value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder setTablesToMigrate(
        int index, HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // The given builder is built at once, so only its state at this moment is stored.
        tablesToMigrate_.set(index, builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(HiveTableToMigrate value) {
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Copy first, then append at the end; onChanged lets a parent builder know.
        ensureTablesToMigrateIsMutable();
        tablesToMigrate_.add(value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        int index, HiveTableToMigrate value) {
      if (tablesToMigrateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTablesToMigrateIsMutable();
        // Inserts at index and shifts later tables up by one; index may equal the size to append.
        tablesToMigrate_.add(index, value);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // The given builder is built at once, so only its state at this moment is stored.
        tablesToMigrate_.add(builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addTablesToMigrate(
        int index, HiveTableToMigrate.Builder builderForValue) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // The given builder is built at once before being inserted at index.
        tablesToMigrate_.add(index, builderForValue.build());
        onChanged();
      } else {
        tablesToMigrateBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder addAllTablesToMigrate(
        Iterable<? extends HiveTableToMigrate> values) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // The library helper appends every element of values to the now-owned list and rejects
        // null elements with a NullPointerException.
        AbstractMessageLite.Builder.addAll(
            values, tablesToMigrate_);
        onChanged();
      } else {
        tablesToMigrateBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder clearTablesToMigrate() {
      if (tablesToMigrateBuilder_ == null) {
        // Replaced with the shared empty list and bit 0x4 cleared, so a list shared with a built
        // message is never changed in place.
        tablesToMigrate_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        tablesToMigrateBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public Builder removeTablesToMigrate(int index) {
      if (tablesToMigrateBuilder_ == null) {
        ensureTablesToMigrateIsMutable();
        // Removes the table at index and shifts later ones down; an index outside the list throws.
        tablesToMigrate_.remove(index);
        onChanged();
      } else {
        tablesToMigrateBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public HiveTableToMigrate.Builder getTablesToMigrateBuilder(
        int index) {
      // Asking for a per-element builder moves the whole list into the nested list builder, which
      // this builder then keeps using.
      return getTablesToMigrateFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public HiveTableToMigrateOrBuilder getTablesToMigrateOrBuilder(
        int index) {
      if (tablesToMigrateBuilder_ == null) {
        // With no nested builder the plain list element is returned; otherwise a live view from
        // the nested builder.
        return tablesToMigrate_.get(index);
      } else {
        return tablesToMigrateBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public List<? extends HiveTableToMigrateOrBuilder>
         getTablesToMigrateOrBuilderList() {
      if (tablesToMigrateBuilder_ != null) {
        // With a nested builder the list reflects live element builders; otherwise it is an
        // unmodifiable view of the plain list.
        return tablesToMigrateBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(tablesToMigrate_);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public HiveTableToMigrate.Builder addTablesToMigrateBuilder() {
      // Appends a default table at the end and returns its builder, whose later edits change that
      // list entry.
      return getTablesToMigrateFieldBuilder().addBuilder(
          HiveTableToMigrate.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public HiveTableToMigrate.Builder addTablesToMigrateBuilder(
        int index) {
      // Inserts a default table at index and returns its builder.
      return getTablesToMigrateFieldBuilder().addBuilder(
          index, HiveTableToMigrate.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.HiveTableToMigrate tables_to_migrate = 3;</code>
     */
    public List<HiveTableToMigrate.Builder>
         getTablesToMigrateBuilderList() {
      // Moves the list into the nested list builder and returns one editable builder per table.
      return getTablesToMigrateFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        HiveTableToMigrate, HiveTableToMigrate.Builder, HiveTableToMigrateOrBuilder> 
        getTablesToMigrateFieldBuilder() {
      if (tablesToMigrateBuilder_ == null) {
        // The nested list builder receives the current list and whether this builder owns it (bit
        // 0x4), so it can tell whether it may change that list or must copy it first.
        tablesToMigrateBuilder_ = new RepeatedFieldBuilderV3<
            HiveTableToMigrate, HiveTableToMigrate.Builder, HiveTableToMigrateOrBuilder>(
                tablesToMigrate_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        // From here the nested list builder is the only holder of the tables.
        tablesToMigrate_ = null;
      }
      return tablesToMigrateBuilder_;
    }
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SchemaOnlyMigration)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SchemaOnlyMigration)
  private static final SchemaOnlyMigration DEFAULT_INSTANCE;
  static {
    // Created once when the class loads; it is the empty message returned by getDefaultInstance
    // and used as the starting point of newBuilder.
    DEFAULT_INSTANCE = new SchemaOnlyMigration();
  }

  public static SchemaOnlyMigration getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SchemaOnlyMigration>
      PARSER = new AbstractParser<SchemaOnlyMigration>() {
    @Override
    public SchemaOnlyMigration parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse fills a fresh builder, so no state is shared between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error the tables and fields read so far are attached as an unfinished message
        // before the error is rethrown.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing-required-field error is turned into InvalidProtocolBufferException, with the
        // partial message attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O errors are wrapped in InvalidProtocolBufferException so this method throws
        // only that type.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the isInitialized check; for this message type that check would always
      // pass anyway.
      return builder.buildPartial();
    }
  };

  public static Parser<SchemaOnlyMigration> parser() {
    // The same shared parser used by every parseFrom overload above.
    return PARSER;
  }

  @Override
  public Parser<SchemaOnlyMigration> getParserForType() {
    return PARSER;
  }

  @Override
  public SchemaOnlyMigration getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
