/*
 * Holds three bucket settings as a protobuf message: a bucket layout string and two flags for
 * versioning and snapshots. Callers build one through the nested Builder's setters, or decode
 * bytes through PARSER, which feeds a fresh Builder's tag loop and then calls buildPartial. The
 * Builder records each assigned field in a bit mask, and buildPartial copies only the marked
 * fields into a new message. Serialization skips fields holding their default value. The layout
 * string is stored as either a String or a ByteString, and each getter converts and caches it on
 * demand. Serialized size and hash code are memoized on first use.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * bucket feature info
 * </pre>
 *
 * Protobuf type {@code cma.master_agent.v1.BucketFeatureInfo}
 */
public final class BucketFeatureInfo extends GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.BucketFeatureInfo)
    BucketFeatureInfoOrBuilder {
  private static final long serialVersionUID = 0L;

  // Use BucketFeatureInfo.newBuilder() to construct.
  private BucketFeatureInfo(GeneratedMessageV3.Builder<?> builder) {
    // Fields start from their initializers, and Builder.buildPartial0 then overwrites those whose
    // mask bit is set; the superclass constructor takes the builder's unknown fields.
    super(builder);
  }

  /**
   * Backs DEFAULT_INSTANCE and newInstance, so every field has its proto default: empty layout and
   * both flags false.
   */
  private BucketFeatureInfo() {
    bucketLayout_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new BucketFeatureInfo();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The shared descriptor lives in Ozone; hashCode below mixes its hash into every message's
    // hash.
    return Ozone.internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective accessors to this class and Builder on first use; the Builder's
    // setField and clearField overrides go through this table.
    return Ozone.internal_static_cma_master_agent_v1_BucketFeatureInfo_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            BucketFeatureInfo.class, Builder.class);
  }

  public static final int BUCKET_LAYOUT_FIELD_NUMBER = 1;

  @SuppressWarnings("serial")
  private volatile Object bucketLayout_ = "";
  /**
   * <pre>
   ** ozone bucket features
   * </pre>
   *
   * <code>string bucket_layout = 1;</code>
   * @return The bucketLayout.
   */
  @Override
  public String getBucketLayout() {
    Object ref = bucketLayout_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // The bytes are decoded once and the String is stored back, so later calls return without
      // decoding; calling the two getters alternately flips the stored form each time.
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      bucketLayout_ = s;
      return s;
    }
  }
  /**
   * <pre>
   ** ozone bucket features
   * </pre>
   *
   * <code>string bucket_layout = 1;</code>
   * @return The bytes for bucketLayout.
   */
  @Override
  public ByteString
      getBucketLayoutBytes() {
    Object ref = bucketLayout_;
    if (ref instanceof String) {
      // Encodes to UTF-8 once and caches the ByteString; writeTo and computeStringSize accept
      // either stored form.
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      bucketLayout_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VERSIONING_ENABLED_FIELD_NUMBER = 2;
  /**
   * False is the proto default, so writeTo never emits it and a parsed message lacking field 2
   * reads false.
   */
  private boolean versioningEnabled_ = false;
  /**
   * <code>bool versioning_enabled = 2;</code>
   * @return The versioningEnabled.
   */
  @Override
  public boolean getVersioningEnabled() {
    return versioningEnabled_;
  }

  public static final int SNAPSHOTTABLE_FIELD_NUMBER = 3;
  private boolean snapshottable_ = false;
  /**
   * <code>bool snapshottable = 3;</code>
   * @return The snapshottable.
   */
  @Override
  public boolean getSnapshottable() {
    return snapshottable_;
  }

  /**
   * -1 means not yet checked, 1 valid, 0 invalid; with no required fields the check below always
   * settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // An empty layout and false flags are skipped, so the default instance encodes to zero bytes
    // apart from unknown fields; fields go out in field-number order.
    if (!GeneratedMessageV3.isStringEmpty(bucketLayout_)) {
      GeneratedMessageV3.writeString(output, 1, bucketLayout_);
    }
    if (versioningEnabled_ != false) {
      output.writeBool(2, versioningEnabled_);
    }
    if (snapshottable_ != false) {
      output.writeBool(3, snapshottable_);
    }
    // Fields the parser did not recognise are written back, so unrecognised data survives a
    // parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 marks the size as not yet computed; caching is sound because the message's fields do not
    // change after build.
    int size = memoizedSize;
    if (size != -1) return size;

    // Example: layout "abc" with versioning true and snapshottable false gives 1 tag + 1 length +
    // 3 bytes = 5 for field 1, plus 1 tag + 1 value = 2 for field 2, so 7 in total.
    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(bucketLayout_)) {
      size += GeneratedMessageV3.computeStringSize(1, bucketLayout_);
    }
    if (versioningEnabled_ != false) {
      size += CodedOutputStream
        .computeBoolSize(2, versioningEnabled_);
    }
    if (snapshottable_ != false) {
      size += CodedOutputStream
        .computeBoolSize(3, snapshottable_);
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
    // Any other type is handed to the superclass comparison.
    if (!(obj instanceof BucketFeatureInfo)) {
      return super.equals(obj);
    }
    BucketFeatureInfo other = (BucketFeatureInfo) obj;

    // Compares the decoded text, so a message storing the layout as a String equals one storing
    // the same text as a ByteString.
    if (!getBucketLayout()
        .equals(other.getBucketLayout())) return false;
    if (getVersioningEnabled()
        != other.getVersioningEnabled()) return false;
    if (getSnapshottable()
        != other.getSnapshottable()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed, so a hash that really comes out as 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field's number and value are mixed in with different prime multipliers, keeping equal
    // messages (see equals) equal in hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + BUCKET_LAYOUT_FIELD_NUMBER;
    hash = (53 * hash) + getBucketLayout().hashCode();
    hash = (37 * hash) + VERSIONING_ENABLED_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getVersioningEnabled());
    hash = (37 * hash) + SNAPSHOTTABLE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getSnapshottable());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the InputStream and CodedInputStream forms let
   * plain IOExceptions pass through instead of wrapping them.
   */
  public static BucketFeatureInfo parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketFeatureInfo parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BucketFeatureInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketFeatureInfo parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BucketFeatureInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketFeatureInfo parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BucketFeatureInfo parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BucketFeatureInfo parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first, then exactly that many bytes, so several messages can
   * follow each other on one stream.
   */
  public static BucketFeatureInfo parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static BucketFeatureInfo parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static BucketFeatureInfo parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BucketFeatureInfo parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder yields an empty Builder, so a new builder starts with all
    // mask bits clear.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(BucketFeatureInfo prototype) {
    // Merging copies only the prototype's non-default fields, which is enough because the builder
    // starts from the defaults.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance because it has nothing to copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes to that parent, which lets it be nested inside
    // another message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * bucket feature info
   * </pre>
   *
   * Protobuf type {@code cma.master_agent.v1.BucketFeatureInfo}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.BucketFeatureInfo)
      BucketFeatureInfoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_BucketFeatureInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              BucketFeatureInfo.class, Builder.class);
    }

    // Construct using BucketFeatureInfo.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // Clearing the mask means a later buildPartial copies nothing, so the result holds only
      // defaults.
      super.clear();
      bitField0_ = 0;
      bucketLayout_ = "";
      versioningEnabled_ = false;
      snapshottable_ = false;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_BucketFeatureInfo_descriptor;
    }

    @Override
    public BucketFeatureInfo getDefaultInstanceForType() {
      return BucketFeatureInfo.getDefaultInstance();
    }

    @Override
    public BucketFeatureInfo build() {
      BucketFeatureInfo result = buildPartial();
      // The message's isInitialized always returns true here, so this exception path is not
      // reached for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public BucketFeatureInfo buildPartial() {
      BucketFeatureInfo result = new BucketFeatureInfo(this);
      // With no bits set the result keeps its constructor defaults, and the copy is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(BucketFeatureInfo result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 is the layout, 0x2 versioning and 0x4 snapshottable; after only
      // setSnapshottable(true) the mask is 4, so only that flag is copied.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.bucketLayout_ = bucketLayout_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.versioningEnabled_ = versioningEnabled_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.snapshottable_ = snapshottable_;
      }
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
      // A message of this same type takes the typed path below; any other message is merged field
      // by field through the descriptor.
      if (other instanceof BucketFeatureInfo) {
        return mergeFrom((BucketFeatureInfo)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(BucketFeatureInfo other) {
      // Merging the default instance is a no-op because all its fields are defaults.
      if (other == BucketFeatureInfo.getDefaultInstance()) return this;
      // Only a non-empty layout or a true flag overwrites, so merging can never reset a field to
      // empty or false. The raw field is copied to keep its current String or ByteString form
      // without converting it.
      if (!other.getBucketLayout().isEmpty()) {
        bucketLayout_ = other.bucketLayout_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (other.getVersioningEnabled() != false) {
        setVersioningEnabled(other.getVersioningEnabled());
      }
      if (other.getSnapshottable() != false) {
        setSnapshottable(other.getSnapshottable());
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
      // A null registry is rejected before reading, even though this message type has no
      // extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input. A tag is the field number shifted left three bits
          // OR the wire type: field 1 as length-delimited (type 2) gives 10, and fields 2 and 3 as
          // varints (type 0) give 16 and 24.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Throws InvalidProtocolBufferException on malformed UTF-8. If a field appears more
              // than once, the last value read wins.
              bucketLayout_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              versioningEnabled_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              snapshottable_ = input.readBool();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            default: {
              // Unrecognised tags are kept as unknown fields; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protobuf exception wraps an IOException, the underlying IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so the fields read so far stay in the builder; PARSER
        // relies on that to attach a partial message to the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Records which fields were assigned since creation or the last clear, using the bits listed
     * in buildPartial0.
     */
    private int bitField0_;

    private Object bucketLayout_ = "";
    /**
     * <pre>
     ** ozone bucket features
     * </pre>
     *
     * <code>string bucket_layout = 1;</code>
     * @return The bucketLayout.
     */
    public String getBucketLayout() {
      Object ref = bucketLayout_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        bucketLayout_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     ** ozone bucket features
     * </pre>
     *
     * <code>string bucket_layout = 1;</code>
     * @return The bytes for bucketLayout.
     */
    public ByteString
        getBucketLayoutBytes() {
      Object ref = bucketLayout_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        bucketLayout_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     ** ozone bucket features
     * </pre>
     *
     * <code>string bucket_layout = 1;</code>
     * @param value The bucketLayout to set.
     * @return This builder for chaining.
     */
    public Builder setBucketLayout(
        String value) {
      // Null is rejected because the wire format has no null string; clearBucketLayout resets the
      // field to empty instead.
      if (value == null) { throw new NullPointerException(); }
      bucketLayout_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     ** ozone bucket features
     * </pre>
     *
     * <code>string bucket_layout = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearBucketLayout() {
      // Resets to the default instance's layout, the empty string, and clears bit 0x1 so
      // buildPartial leaves the result's default in place.
      bucketLayout_ = getDefaultInstance().getBucketLayout();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <pre>
     ** ozone bucket features
     * </pre>
     *
     * <code>string bucket_layout = 1;</code>
     * @param value The bytes for bucketLayout to set.
     * @return This builder for chaining.
     */
    public Builder setBucketLayoutBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Throws IllegalArgumentException for bytes that are not valid UTF-8, so only valid text
      // reaches the stored field.
      checkByteStringIsUtf8(value);
      bucketLayout_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private boolean versioningEnabled_ ;
    /**
     * <code>bool versioning_enabled = 2;</code>
     * @return The versioningEnabled.
     */
    @Override
    public boolean getVersioningEnabled() {
      return versioningEnabled_;
    }
    /**
     * <code>bool versioning_enabled = 2;</code>
     * @param value The versioningEnabled to set.
     * @return This builder for chaining.
     */
    public Builder setVersioningEnabled(boolean value) {

      // The bit is set even for false, so buildPartial copies the value explicitly; the outcome
      // matches the default.
      versioningEnabled_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>bool versioning_enabled = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearVersioningEnabled() {
      // Clearing the bit alone would leave the old value visible through this builder's getter, so
      // the value is reset to false as well.
      bitField0_ = (bitField0_ & ~0x00000002);
      versioningEnabled_ = false;
      onChanged();
      return this;
    }

    private boolean snapshottable_ ;
    /**
     * <code>bool snapshottable = 3;</code>
     * @return The snapshottable.
     */
    @Override
    public boolean getSnapshottable() {
      return snapshottable_;
    }
    /**
     * <code>bool snapshottable = 3;</code>
     * @param value The snapshottable to set.
     * @return This builder for chaining.
     */
    public Builder setSnapshottable(boolean value) {

      snapshottable_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>bool snapshottable = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearSnapshottable() {
      bitField0_ = (bitField0_ & ~0x00000004);
      snapshottable_ = false;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.BucketFeatureInfo)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.BucketFeatureInfo)
  private static final BucketFeatureInfo DEFAULT_INSTANCE;
  static {
    // Created once when the class loads; toBuilder and mergeFrom compare against it by identity.
    DEFAULT_INSTANCE = new BucketFeatureInfo();
  }

  public static BucketFeatureInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<BucketFeatureInfo>
      PARSER = new AbstractParser<BucketFeatureInfo>() {
    @Override
    public BucketFeatureInfo parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh builder; on any failure, the fields read before the error are attached
      // to the thrown exception as an unfinished message.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Cannot occur for this type, since nothing here reports as uninitialized, but the error
        // is still turned into the parser's exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; the AbstractParser entry points that call
      // this method run that check afterwards.
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same stateless PARSER used by every parseFrom overload.
   */
  public static Parser<BucketFeatureInfo> parser() {
    return PARSER;
  }

  @Override
  public Parser<BucketFeatureInfo> getParserForType() {
    return PARSER;
  }

  @Override
  public BucketFeatureInfo getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
