/*
 * Holds one protobuf message with two fields: an optional nested HiveTable (field 1) and a string
 * new_location_uri (field 2). Built messages are never changed; values are assembled in the nested
 * Builder, which records in a bit mask which fields were touched and copies those into a fresh
 * message in buildPartial. Bytes come in through PARSER, which runs Builder.mergeFrom over the tag
 * stream, and go out through writeTo, whose size getSerializedSize caches. The string is stored as
 * either a String or a UTF-8 ByteString, and each accessor converts to its own form and caches it
 * in place. DEFAULT_INSTANCE is the shared empty message and lets toBuilder and mergeFrom skip
 * work.
 */
package com.wellerix.migration.cma.master_agent.v1;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code cma.master_agent.v1.HiveTableToMigrate}
 */
public final class HiveTableToMigrate extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.HiveTableToMigrate)
    HiveTableToMigrateOrBuilder {
private static final long serialVersionUID = 0L;
  // Use HiveTableToMigrate.newBuilder() to construct.
  private HiveTableToMigrate(GeneratedMessageV3.Builder<?> builder) {
    // Only the base state comes from the builder here; buildPartial0 fills the fields afterwards,
    // and the field initializer has already set newLocationUri_ to "".
    super(builder);
  }
  private HiveTableToMigrate() {
    // Used for DEFAULT_INSTANCE and newInstance; hiveTable_ stays null, which the getters report
    // as the HiveTable default instance.
    newLocationUri_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new HiveTableToMigrate();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Hive.internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors for the message and Builder
    // classes on first use, so each call after the first just returns the table.
    return Hive.internal_static_cma_master_agent_v1_HiveTableToMigrate_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            HiveTableToMigrate.class, HiveTableToMigrate.Builder.class);
  }

  /**
   * Bit 0x1 marks hive_table as present; the message keeps no bit for new_location_uri, whose
   * presence is judged only by whether it is empty.
   */
  private int bitField0_;
  public static final int HIVE_TABLE_FIELD_NUMBER = 1;
  private HiveTable hiveTable_;
  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   * @return Whether the hiveTable field is set.
   */
  @Override
  public boolean hasHiveTable() {
    // Presence comes from the bit rather than from hiveTable_ being null, so a field explicitly
    // set to an empty HiveTable still reports true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   * @return The hiveTable.
   */
  @Override
  public HiveTable getHiveTable() {
    // Never returns null: an unset field yields the HiveTable default instance, so use
    // hasHiveTable to tell unset from set-but-empty.
    return hiveTable_ == null ? HiveTable.getDefaultInstance() : hiveTable_;
  }
  /**
   * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
   */
  @Override
  public HiveTableOrBuilder getHiveTableOrBuilder() {
    return hiveTable_ == null ? HiveTable.getDefaultInstance() : hiveTable_;
  }

  public static final int NEW_LOCATION_URI_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString; volatile so that a converted value cached by one thread
   * is seen by others.
   */
  @SuppressWarnings("serial")
  private volatile Object newLocationUri_ = "";
  /**
   * <code>string new_location_uri = 2;</code>
   * @return The newLocationUri.
   */
  @Override
  public String getNewLocationUri() {
    // Reading the field once into a local keeps the type check and the cast on the same object
    // even if another thread swaps the cached form in between.
    Object ref = newLocationUri_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // The decoded String replaces the bytes, so later calls skip UTF-8 decoding; after a bytes
      // read has cached a ByteString, the next call here decodes and caches a String again.
      newLocationUri_ = s;
      return s;
    }
  }
  /**
   * <code>string new_location_uri = 2;</code>
   * @return The bytes for newLocationUri.
   */
  @Override
  public ByteString
      getNewLocationUriBytes() {
    Object ref = newLocationUri_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      // Mirror of getNewLocationUri: the encoded bytes replace the String, so repeated
      // serialization or byte reads do not re-encode.
      newLocationUri_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Cache of the initialization check: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so nothing is checked and the answer is always true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (((bitField0_ & 0x00000001) != 0)) {
      // Written whenever the presence bit is set, so an empty but set HiveTable still goes out as
      // a zero-length nested message.
      output.writeMessage(1, getHiveTable());
    }
    // An empty string is not written, so on the wire an empty new_location_uri and an unset one
    // look the same.
    if (!GeneratedMessageV3.isStringEmpty(newLocationUri_)) {
      GeneratedMessageV3.writeString(output, 2, newLocationUri_);
    }
    // Fields not known to this type, kept from parsing, are written back after the known ones so
    // they survive a round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation; caching is possible because a built message
    // does not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the nested message bytes
      // together.
      size += CodedOutputStream.computeMessageSize(1, getHiveTable());
    }
    if (!GeneratedMessageV3.isStringEmpty(newLocationUri_)) {
      size += GeneratedMessageV3.computeStringSize(2, newLocationUri_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof HiveTableToMigrate)) {
      // Objects that are not this type are left to the base class comparison.
      return super.equals(obj);
    }
    HiveTableToMigrate other = (HiveTableToMigrate) obj;

    // Presence is compared before content, so an unset hive_table differs from one set to an empty
    // HiveTable.
    if (hasHiveTable() != other.hasHiveTable()) return false;
    if (hasHiveTable()) {
      if (!getHiveTable()
          .equals(other.getHiveTable())) return false;
    }
    // Compared through getNewLocationUri, so one side stored as String and the other as ByteString
    // still match when the text is equal.
    if (!getNewLocationUri()
        .equals(other.getNewLocationUri())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed; a hash that really comes out as 0 is simply recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasHiveTable()) {
      // The field number is mixed in before the value, so the same value placed in different
      // fields contributes a different hash.
      hash = (37 * hash) + HIVE_TABLE_FIELD_NUMBER;
      hash = (53 * hash) + getHiveTable().hashCode();
    }
    hash = (37 * hash) + NEW_LOCATION_URI_FIELD_NUMBER;
    hash = (53 * hash) + getNewLocationUri().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the stream forms go through
   * parseWithIOException, which reports stream failures as IOException instead of
   * InvalidProtocolBufferException.
   */
  public static HiveTableToMigrate parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HiveTableToMigrate parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HiveTableToMigrate parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HiveTableToMigrate parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HiveTableToMigrate parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HiveTableToMigrate parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HiveTableToMigrate parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static HiveTableToMigrate parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static HiveTableToMigrate parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then only that many bytes, so several messages can
    // follow each other on one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static HiveTableToMigrate parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static HiveTableToMigrate parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static HiveTableToMigrate parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder returns a plain new Builder, so nothing is merged here.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(HiveTableToMigrate prototype) {
    // Only the fields the prototype has set are copied, through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skipping mergeFrom for the default instance avoids a pass that would copy nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified when this nested builder changes, so an enclosing builder
    // sees edits made through it.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.HiveTableToMigrate}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.HiveTableToMigrate)
      HiveTableToMigrateOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Hive.internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Hive.internal_static_cma_master_agent_v1_HiveTableToMigrate_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              HiveTableToMigrate.class, HiveTableToMigrate.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.HiveTableToMigrate.newBuilder()
    private Builder() {
      // When alwaysUseFieldBuilders is set, the nested HiveTable field builder is created right
      // away instead of on first need.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (HiveTableToMigrate.alwaysUseFieldBuilders) {
        getHiveTableFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      hiveTable_ = null;
      if (hiveTableBuilder_ != null) {
        // dispose detaches the nested builder from this parent so later edits to it no longer
        // reach this builder.
        hiveTableBuilder_.dispose();
        hiveTableBuilder_ = null;
      }
      newLocationUri_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Hive.internal_static_cma_master_agent_v1_HiveTableToMigrate_descriptor;
    }

    @Override
    public HiveTableToMigrate getDefaultInstanceForType() {
      return HiveTableToMigrate.getDefaultInstance();
    }

    @Override
    public HiveTableToMigrate build() {
      HiveTableToMigrate result = buildPartial();
      if (!result.isInitialized()) {
        // isInitialized always returns true here, so in practice build never throws and acts like
        // buildPartial.
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public HiveTableToMigrate buildPartial() {
      HiveTableToMigrate result = new HiveTableToMigrate(this);
      // When no bit is set, the result keeps the empty values its constructor gave it.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(HiveTableToMigrate result) {
      // Only the hive_table bit is carried over to the message; bit 0x2 marks a touched string for
      // the copy step alone. Example: builder bits 0b11 give message bits 0b01.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // If a nested field builder exists it owns the current value, so it is built now;
        // otherwise the stored message is used as is.
        result.hiveTable_ = hiveTableBuilder_ == null
            ? hiveTable_
            : hiveTableBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // The String or ByteString object is shared, not copied; both types are immutable.
        result.newLocationUri_ = newLocationUri_;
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
      if (other instanceof HiveTableToMigrate) {
        // A message of this exact type takes the typed merge; any other Message goes through the
        // base class's reflective merge.
        return mergeFrom((HiveTableToMigrate)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(HiveTableToMigrate other) {
      // Identity check: merging the shared empty message changes nothing.
      if (other == HiveTableToMigrate.getDefaultInstance()) return this;
      if (other.hasHiveTable()) {
        // The nested table is merged field by field into any existing value rather than replacing
        // it.
        mergeHiveTable(other.getHiveTable());
      }
      // An empty string in other never overwrites: with this holding "x" and other holding "",
      // this keeps "x".
      if (!other.getNewLocationUri().isEmpty()) {
        // The raw stored form is copied, so no UTF-8 decode or encode happens here.
        newLocationUri_ = other.newLocationUri_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 shifted left by three with wire type 2 (length-delimited);
            // readMessage merges into the nested builder, so a repeated field 1 in the input is
            // merged rather than replaced.
            case 10: {
              input.readMessage(
                  getHiveTableFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            // Tag 18 is field 2 with wire type 2; a later occurrence overwrites an earlier one,
            // and readStringRequireUtf8 fails the parse on bytes that are not valid UTF-8.
            case 18: {
              newLocationUri_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            default: {
              // Unrecognized tags are kept in this builder's unknown field set; false means an
              // end-group tag was read, which also ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the parse error wraps one,
        // and this exception otherwise.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, since some fields may already have been set by the time
        // the error occurs.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder bits: 0x1 for hive_table, 0x2 for new_location_uri having been set or merged.
     */
    private int bitField0_;

    private HiveTable hiveTable_;
    /**
     * Once created, hiveTableBuilder_ holds the value and hiveTable_ is cleared, so one of the two
     * is authoritative at any time.
     */
    private SingleFieldBuilderV3<
        HiveTable, HiveTable.Builder, HiveTableOrBuilder> hiveTableBuilder_;
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     * @return Whether the hiveTable field is set.
     */
    public boolean hasHiveTable() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     * @return The hiveTable.
     */
    public HiveTable getHiveTable() {
      if (hiveTableBuilder_ == null) {
        return hiveTable_ == null ? HiveTable.getDefaultInstance() : hiveTable_;
      } else {
        // With a field builder in place, its getMessage supplies the current value.
        return hiveTableBuilder_.getMessage();
      }
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public Builder setHiveTable(HiveTable value) {
      if (hiveTableBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        // The null check guards only this direct path; on the field builder path the value goes to
        // setMessage.
        hiveTable_ = value;
      } else {
        hiveTableBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public Builder setHiveTable(
        HiveTable.Builder builderForValue) {
      if (hiveTableBuilder_ == null) {
        // The given builder is built now, so later edits to builderForValue are not seen by this
        // builder.
        hiveTable_ = builderForValue.build();
      } else {
        hiveTableBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public Builder mergeHiveTable(HiveTable value) {
      if (hiveTableBuilder_ == null) {
        // An existing non-default value is merged into; an unset or default one is simply
        // replaced. Example: with hive_table unset, mergeHiveTable(t) just stores t.
        if (((bitField0_ & 0x00000001) != 0) &&
          hiveTable_ != null &&
          hiveTable_ != HiveTable.getDefaultInstance()) {
          // getHiveTableBuilder creates the field builder from the current value and sets the
          // presence bit before merging.
          getHiveTableBuilder().mergeFrom(value);
        } else {
          hiveTable_ = value;
        }
      } else {
        hiveTableBuilder_.mergeFrom(value);
      }
      if (hiveTable_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public Builder clearHiveTable() {
      // Clears the bit and both storages so neither the old value nor an old field builder
      // survives.
      bitField0_ = (bitField0_ & ~0x00000001);
      hiveTable_ = null;
      if (hiveTableBuilder_ != null) {
        hiveTableBuilder_.dispose();
        hiveTableBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public HiveTable.Builder getHiveTableBuilder() {
      // Asking for the nested builder marks the field present even if nothing is edited, so it is
      // then serialized as an empty message.
      bitField0_ |= 0x00000001;
      onChanged();
      return getHiveTableFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    public HiveTableOrBuilder getHiveTableOrBuilder() {
      if (hiveTableBuilder_ != null) {
        // getMessageOrBuilder hands back the live nested builder when one exists, avoiding a
        // build.
        return hiveTableBuilder_.getMessageOrBuilder();
      } else {
        return hiveTable_ == null ?
            HiveTable.getDefaultInstance() : hiveTable_;
      }
    }
    /**
     * <code>.cma.master_agent.v1.HiveTable hive_table = 1;</code>
     */
    private SingleFieldBuilderV3<
        HiveTable, HiveTable.Builder, HiveTableOrBuilder>
        getHiveTableFieldBuilder() {
      if (hiveTableBuilder_ == null) {
        // The field builder starts from the current value, reports its changes to this builder
        // through getParentForChildren, and takes this builder's clean state from isClean.
        hiveTableBuilder_ = new SingleFieldBuilderV3<
            HiveTable, HiveTable.Builder, HiveTableOrBuilder>(
                getHiveTable(),
                getParentForChildren(),
                isClean());
        // The value now lives in the field builder; keeping it here too would leave two copies to
        // drift apart.
        hiveTable_ = null;
      }
      return hiveTableBuilder_;
    }

    private Object newLocationUri_ = "";
    /**
     * <code>string new_location_uri = 2;</code>
     * @return The newLocationUri.
     */
    public String getNewLocationUri() {
      Object ref = newLocationUri_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        newLocationUri_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string new_location_uri = 2;</code>
     * @return The bytes for newLocationUri.
     */
    public ByteString
        getNewLocationUriBytes() {
      Object ref = newLocationUri_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        newLocationUri_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string new_location_uri = 2;</code>
     * @param value The newLocationUri to set.
     * @return This builder for chaining.
     */
    public Builder setNewLocationUri(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      newLocationUri_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string new_location_uri = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearNewLocationUri() {
      // Resets to the empty string held by the default instance and clears bit 0x2, so
      // buildPartial0 skips the copy and the message keeps its own empty value.
      newLocationUri_ = getDefaultInstance().getNewLocationUri();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string new_location_uri = 2;</code>
     * @param value The bytes for newLocationUri to set.
     * @return This builder for chaining.
     */
    public Builder setNewLocationUriBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid UTF-8,
      // before anything is stored.
      checkByteStringIsUtf8(value);
      newLocationUri_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.HiveTableToMigrate)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.HiveTableToMigrate)
  private static final HiveTableToMigrate DEFAULT_INSTANCE;
  static {
    // Created once when the class loads and returned by getDefaultInstance for every caller.
    DEFAULT_INSTANCE = new HiveTableToMigrate();
  }

  public static HiveTableToMigrate getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<HiveTableToMigrate>
      PARSER = new AbstractParser<HiveTableToMigrate>() {
    @Override
    public HiveTableToMigrate parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh builder, and the result comes from buildPartial, so no
      // initialization check is applied.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached to the error, so a caller can inspect what was
        // decoded before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other IOException is wrapped so every parse failure leaves as
        // InvalidProtocolBufferException carrying the partial message.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<HiveTableToMigrate> parser() {
    return PARSER;
  }

  @Override
  public Parser<HiveTableToMigrate> getParserForType() {
    return PARSER;
  }

  @Override
  public HiveTableToMigrate getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
