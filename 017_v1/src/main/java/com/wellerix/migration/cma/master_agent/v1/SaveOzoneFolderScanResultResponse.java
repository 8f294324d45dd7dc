/*
 * A protocol buffer message that carries a 64-bit bucket namespace id (field 1) and an ordered,
 * repeated list of OzoneLocation messages (field 2), together with its mutable Builder. Bytes
 * enter through the static parseFrom overloads, which pass through PARSER into
 * Builder.mergeFrom(CodedInputStream, ...). That method reads tags into the builder, and
 * buildPartial then hands the values to a new message whose fields are not changed after that.
 * writeTo and getSerializedSize turn a message back into bytes: both skip a zero id and write the
 * list in order. The Builder holds the list in one of two modes. In plain-list mode, bit 0x2 of
 * bitField0_ marks whether it owns a private ArrayList. In field-builder mode, a
 * RepeatedFieldBuilderV3 owns the elements once nested builders are requested, and every list
 * accessor branches on which mode is active.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protobuf type {@code cma.master_agent.v1.SaveOzoneFolderScanResultResponse}
 */
public final class SaveOzoneFolderScanResultResponse extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.SaveOzoneFolderScanResultResponse)
    SaveOzoneFolderScanResultResponseOrBuilder {

  private static final long serialVersionUID = 0L;

  // Use SaveOzoneFolderScanResultResponse.newBuilder() to construct.
  private SaveOzoneFolderScanResultResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Builds the empty message that becomes DEFAULT_INSTANCE: the id stays 0, and the list starts as
   * the shared empty list, so list getters never see null.
   */
  private SaveOzoneFolderScanResultResponse() {
    this.savedOzoneLocations_ = java.util.Collections.emptyList();
  }

  @SuppressWarnings({"unused"})
  @Override
  protected Object newInstance(
      GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new SaveOzoneFolderScanResultResponse();
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is shared static state; ensureFieldAccessorsInitialized binds it to this
    // class and its Builder on first use, which the reflective descriptor-based get and set calls
    // rely on.
    return Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SaveOzoneFolderScanResultResponse.class, SaveOzoneFolderScanResultResponse.Builder.class);
  }

  public static final int BUCKET_NAMESPACE_ID_FIELD_NUMBER = 1;
  /**
   * Field 1 has no separate presence flag in the message: 0 is both the default and what an unset
   * id reads as, which is why writeTo skips it when it is 0.
   */
  private long bucketNamespaceId_;
  /**
   * <code>int64 bucket_namespace_id = 1;</code>
   * @return The bucketNamespaceId.
   */
  @Override
  public long getBucketNamespaceId() {
    return bucketNamespaceId_;
  }

  public static final int SAVED_OZONE_LOCATIONS_FIELD_NUMBER = 2;
  /**
   * Holds the shared empty list, a list handed over by the Builder, or a list shared from a merged
   * message; the getters below return it directly without copying.
   */
  @SuppressWarnings("serial")
  private List<OzoneLocation> savedOzoneLocations_;
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
   */
  @Override
  public List<OzoneLocation> getSavedOzoneLocationsList() {
    return savedOzoneLocations_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
   */
  @Override
  public List<? extends OzoneLocationOrBuilder>
      getSavedOzoneLocationsOrBuilderList() {
    return savedOzoneLocations_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
   */
  @Override
  public int getSavedOzoneLocationsCount() {
    return savedOzoneLocations_.size();
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
   */
  @Override
  public OzoneLocation getSavedOzoneLocations(int index) {
    return savedOzoneLocations_.get(index);
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
   */
  @Override
  public OzoneLocationOrBuilder getSavedOzoneLocationsOrBuilder(
      int index) {
    return savedOzoneLocations_.get(index);
  }

  /**
   * Caches the result of isInitialized: -1 means not yet checked, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the first call stores 1 and each later call returns true on the
    // cached-value check.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // A zero id is not written. For example, id 5 is written as tag byte 8 followed by varint 5,
    // which is two bytes; a message with id 0 and no locations writes only its unknown fields.
    if (bucketNamespaceId_ != 0L) {
      output.writeInt64(1, bucketNamespaceId_);
    }
    // Each location is written as tag 18 (field 2, length-delimited) with a length prefix, in list
    // order, so parsing rebuilds the same order.
    for (int i = 0; i < savedOzoneLocations_.size(); i++) {
      output.writeMessage(2, savedOzoneLocations_.get(i));
    }
    // Unknown fields kept from parsing are written last, so a parse-and-write round trip keeps
    // them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call and holds the computed size afterwards; the steps
    // below must match writeTo field by field, skipping a zero id and visiting the list in the
    // same order.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (bucketNamespaceId_ != 0L) {
      // For id 5 this adds 2: one tag byte and one varint byte. A negative id is sign-extended to
      // a 10-byte varint, which adds 11.
      size += CodedOutputStream.computeInt64Size(1, bucketNamespaceId_);
    }
    for (int i = 0; i < savedOzoneLocations_.size(); i++) {
      size += CodedOutputStream.computeMessageSize(2, savedOzoneLocations_.get(i));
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
    // Any object of another type is handed to the base class comparison instead of being rejected
    // here.
    if (!(obj instanceof SaveOzoneFolderScanResultResponse)) {
      return super.equals(obj);
    }
    SaveOzoneFolderScanResultResponse other = (SaveOzoneFolderScanResultResponse) obj;

    // Ids are compared by value, lists element by element in order through List.equals, and then
    // unknown fields, so the same locations in a different order make the messages unequal.
    if (getBucketNamespaceId()
        != other.getBucketNamespaceId()) return false;
    if (!getSavedOzoneLocationsList()
        .equals(other.getSavedOzoneLocationsList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A stored 0 means not yet computed; if the mixed hash itself came out as 0, it would simply
    // be recomputed on each call, with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then the field number and value of the id even when the id is 0,
    // and the list only when it is non-empty; the final unknown-field step keeps equal messages
    // hashing equally.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + BUCKET_NAMESPACE_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getBucketNamespaceId());
    if (getSavedOzoneLocationsCount() > 0) {
      hash = (37 * hash) + SAVED_OZONE_LOCATIONS_FIELD_NUMBER;
      hash = (53 * hash) + getSavedOzoneLocationsList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The buffer, ByteString and byte-array overloads all delegate to PARSER and report malformed
   * input as InvalidProtocolBufferException.
   */
  public static SaveOzoneFolderScanResultResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads go through parseWithIOException, so a failing read reaches the caller as
   * its IOException.
   */
  public static SaveOzoneFolderScanResultResponse parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and then only that many bytes, so several messages can be
   * read one after another from one stream.
   */
  public static SaveOzoneFolderScanResultResponse parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static SaveOzoneFolderScanResultResponse parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static SaveOzoneFolderScanResultResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from DEFAULT_INSTANCE, for which toBuilder skips the merge and returns a blank
    // Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SaveOzoneFolderScanResultResponse prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // There is nothing to copy from the default instance; any other message is merged in, which
    // copies a nonzero id and shares its list.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent calls onChanged on each change, which tells the parent that its
    // nested value changed.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.SaveOzoneFolderScanResultResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SaveOzoneFolderScanResultResponse)
      SaveOzoneFolderScanResultResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SaveOzoneFolderScanResultResponse.class, Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    /**
     * Resets both fields and the ownership bits. In field-builder mode the plain list is set to
     * null and the field builder clears its own elements, because it owns them.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      bucketNamespaceId_ = 0L;
      if (savedOzoneLocationsBuilder_ == null) {
        savedOzoneLocations_ = java.util.Collections.emptyList();
      } else {
        savedOzoneLocations_ = null;
        savedOzoneLocationsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000002);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultResponse_descriptor;
    }

    @Override
    public SaveOzoneFolderScanResultResponse getDefaultInstanceForType() {
      return SaveOzoneFolderScanResultResponse.getDefaultInstance();
    }

    @Override
    public SaveOzoneFolderScanResultResponse build() {
      // isInitialized always returns true for this message, so the exception branch is never taken
      // and build behaves like buildPartial.
      SaveOzoneFolderScanResultResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SaveOzoneFolderScanResultResponse buildPartial() {
      SaveOzoneFolderScanResultResponse result = new SaveOzoneFolderScanResultResponse(this);
      // The list is handed over first; scalar fields are copied only when some bit is set, so with
      // bitField0_ at 0 the result keeps id 0.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * In plain-list mode, the owned list is wrapped as unmodifiable and bit 0x2 is cleared, so the
     * next builder mutation copies it rather than changing the list the result now shares. For
     * example, after adding A and B and then building, a later add of C copies to a new list [A,
     * B, C], while the built message keeps [A, B].
     */
    private void buildPartialRepeatedFields(SaveOzoneFolderScanResultResponse result) {
      if (savedOzoneLocationsBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          savedOzoneLocations_ = java.util.Collections.unmodifiableList(savedOzoneLocations_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.savedOzoneLocations_ = savedOzoneLocations_;
      } else {
        // In field-builder mode, the field builder produces the list for the result from its
        // current elements.
        result.savedOzoneLocations_ = savedOzoneLocationsBuilder_.build();
      }
    }

    private void buildPartial0(SaveOzoneFolderScanResultResponse result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 is set by the setter or by parsing field 1 and cleared by clearBucketNamespaceId;
      // the id is copied only while that bit is set.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.bucketNamespaceId_ = bucketNamespaceId_;
      }
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * These overrides delegate to the base class and narrow the return type to Builder so that
     * chained calls keep the concrete type.
     */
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
      // A message of the same type takes the typed merge below; any other message goes through the
      // base class merge, which works field by field using descriptors.
      if (other instanceof SaveOzoneFolderScanResultResponse) {
        return mergeFrom((SaveOzoneFolderScanResultResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SaveOzoneFolderScanResultResponse other) {
      // Merging the default instance changes nothing and returns at once, without calling
      // onChanged.
      if (other == SaveOzoneFolderScanResultResponse.getDefaultInstance()) return this;
      // The id is merged only when it is nonzero, so merging a message whose id is 0 never
      // overwrites an id already set here.
      if (other.getBucketNamespaceId() != 0L) {
        setBucketNamespaceId(other.getBucketNamespaceId());
      }
      if (savedOzoneLocationsBuilder_ == null) {
        if (!other.savedOzoneLocations_.isEmpty()) {
          // An empty list here adopts the other message's list object and clears bit 0x2, marking
          // it as not owned, so the next mutation copies it first. Otherwise the other list is
          // appended after the current one: [A] merged with [B, C] gives [A, B, C].
          if (savedOzoneLocations_.isEmpty()) {
            savedOzoneLocations_ = other.savedOzoneLocations_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureSavedOzoneLocationsIsMutable();
            savedOzoneLocations_.addAll(other.savedOzoneLocations_);
          }
          onChanged();
        }
      } else {
        if (!other.savedOzoneLocations_.isEmpty()) {
          // An empty field builder is disposed of and replaced by the other message's list, which
          // drops back to plain-list mode; a new field builder is created only when
          // alwaysUseFieldBuilders is set.
          if (savedOzoneLocationsBuilder_.isEmpty()) {
            savedOzoneLocationsBuilder_.dispose();
            savedOzoneLocationsBuilder_ = null;
            savedOzoneLocations_ = other.savedOzoneLocations_;
            bitField0_ = (bitField0_ & ~0x00000002);
            savedOzoneLocationsBuilder_ = 
              SaveOzoneFolderScanResultResponse.alwaysUseFieldBuilders ?
                 getSavedOzoneLocationsFieldBuilder() : null;
          } else {
            savedOzoneLocationsBuilder_.addAllMessages(other.savedOzoneLocations_);
          }
        }
      }
      // Unknown fields from the other message are merged into this builder's set.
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
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        // Reads tags until tag 0 (end of input) or an end-group tag. Tag 8 is field 1 as a varint
        // ((1 << 3) | 0), and tag 18 is field 2 as a length-delimited value ((2 << 3) | 2).
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              // If field 1 appears several times, the last value read wins; the bit is set even
              // when the value read is 0.
              bucketNamespaceId_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 18: {
              // Each tag-18 record is parsed into one OzoneLocation and appended, so repeated
              // records add up in the order they appear on the wire.
              OzoneLocation m =
                  input.readMessage(
                      OzoneLocation.parser(),
                      extensionRegistry);
              if (savedOzoneLocationsBuilder_ == null) {
                ensureSavedOzoneLocationsIsMutable();
                savedOzoneLocations_.add(m);
              } else {
                savedOzoneLocationsBuilder_.addMessage(m);
              }
              break;
            } // case 18
            default: {
              // Unrecognized tags are kept in the unknown-field set; a false return means an
              // end-group tag was read, and the loop stops.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protobuf exception wraps an IOException, that IOException is thrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder is still told about fields already
        // read.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 means the id was set. Bit 0x2 means savedOzoneLocations_ is a mutable ArrayList
     * owned by this builder and not shared with any message.
     */
    private int bitField0_;

    private long bucketNamespaceId_ ;
    /**
     * <code>int64 bucket_namespace_id = 1;</code>
     * @return The bucketNamespaceId.
     */
    @Override
    public long getBucketNamespaceId() {
      return bucketNamespaceId_;
    }
    /**
     * <code>int64 bucket_namespace_id = 1;</code>
     * @param value The bucketNamespaceId to set.
     * @return This builder for chaining.
     */
    public Builder setBucketNamespaceId(long value) {

      // Setting 0 still sets bit 0x1; buildPartial0 then copies 0, which reads the same as an
      // unset id.
      bucketNamespaceId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 bucket_namespace_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearBucketNamespaceId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      bucketNamespaceId_ = 0L;
      onChanged();
      return this;
    }

    private List<OzoneLocation> savedOzoneLocations_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the list is copied only while bit 0x2 is clear, as for the shared empty list
     * or a list taken from another message; once the bit is set, further calls do nothing.
     */
    private void ensureSavedOzoneLocationsIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        savedOzoneLocations_ = new ArrayList<OzoneLocation>(savedOzoneLocations_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Stays null until a nested element builder is requested. Once it exists it owns the elements
     * and savedOzoneLocations_ is null, which is why every list method checks it first.
     */
    private RepeatedFieldBuilderV3<
        OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder> savedOzoneLocationsBuilder_;

    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public List<OzoneLocation> getSavedOzoneLocationsList() {
      if (savedOzoneLocationsBuilder_ == null) {
        // Returns an unmodifiable view, so callers cannot change the builder's list through it.
        return java.util.Collections.unmodifiableList(savedOzoneLocations_);
      } else {
        return savedOzoneLocationsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public int getSavedOzoneLocationsCount() {
      if (savedOzoneLocationsBuilder_ == null) {
        return savedOzoneLocations_.size();
      } else {
        return savedOzoneLocationsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public OzoneLocation getSavedOzoneLocations(int index) {
      if (savedOzoneLocationsBuilder_ == null) {
        return savedOzoneLocations_.get(index);
      } else {
        return savedOzoneLocationsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder setSavedOzoneLocations(
        int index, OzoneLocation value) {
      if (savedOzoneLocationsBuilder_ == null) {
        // The null check is made here only in plain-list mode; in field-builder mode the value is
        // passed to RepeatedFieldBuilderV3 as is.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.set(index, value);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder setSavedOzoneLocations(
        int index, OzoneLocation.Builder builderForValue) {
      if (savedOzoneLocationsBuilder_ == null) {
        ensureSavedOzoneLocationsIsMutable();
        // The element builder is built at this point, so later changes to builderForValue do not
        // reach the stored element.
        savedOzoneLocations_.set(index, builderForValue.build());
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder addSavedOzoneLocations(OzoneLocation value) {
      if (savedOzoneLocationsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.add(value);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder addSavedOzoneLocations(
        int index, OzoneLocation value) {
      if (savedOzoneLocationsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.add(index, value);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder addSavedOzoneLocations(
        OzoneLocation.Builder builderForValue) {
      if (savedOzoneLocationsBuilder_ == null) {
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.add(builderForValue.build());
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder addSavedOzoneLocations(
        int index, OzoneLocation.Builder builderForValue) {
      if (savedOzoneLocationsBuilder_ == null) {
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.add(index, builderForValue.build());
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder addAllSavedOzoneLocations(
        Iterable<? extends OzoneLocation> values) {
      if (savedOzoneLocationsBuilder_ == null) {
        ensureSavedOzoneLocationsIsMutable();
        // The library addAll appends every element of values to the owned list and checks each
        // element for null.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, savedOzoneLocations_);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder clearSavedOzoneLocations() {
      if (savedOzoneLocationsBuilder_ == null) {
        // Switches back to the shared empty list and clears bit 0x2, so the next add makes a fresh
        // owned copy.
        savedOzoneLocations_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public Builder removeSavedOzoneLocations(int index) {
      if (savedOzoneLocationsBuilder_ == null) {
        ensureSavedOzoneLocationsIsMutable();
        savedOzoneLocations_.remove(index);
        onChanged();
      } else {
        savedOzoneLocationsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public OzoneLocation.Builder getSavedOzoneLocationsBuilder(
        int index) {
      // Asking for an element builder switches this Builder into field-builder mode for good,
      // unless a later mergeFrom finds the field builder empty.
      return getSavedOzoneLocationsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public OzoneLocationOrBuilder getSavedOzoneLocationsOrBuilder(
        int index) {
      if (savedOzoneLocationsBuilder_ == null) {
        return savedOzoneLocations_.get(index);  } else {
        return savedOzoneLocationsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public List<? extends OzoneLocationOrBuilder>
         getSavedOzoneLocationsOrBuilderList() {
      if (savedOzoneLocationsBuilder_ != null) {
        return savedOzoneLocationsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(savedOzoneLocations_);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public OzoneLocation.Builder addSavedOzoneLocationsBuilder() {
      // Appends a new element that starts from the default OzoneLocation; edits made through the
      // returned builder appear in the list.
      return getSavedOzoneLocationsFieldBuilder().addBuilder(
          OzoneLocation.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public OzoneLocation.Builder addSavedOzoneLocationsBuilder(
        int index) {
      return getSavedOzoneLocationsFieldBuilder().addBuilder(
          index, OzoneLocation.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation saved_ozone_locations = 2;</code>
     */
    public List<OzoneLocation.Builder>
         getSavedOzoneLocationsBuilderList() {
      return getSavedOzoneLocationsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder>
        getSavedOzoneLocationsFieldBuilder() {
      // Passes the current list and its ownership bit, the parent link and the clean state to the
      // new field builder, then sets the plain list to null so that no code path reads it again.
      if (savedOzoneLocationsBuilder_ == null) {
        savedOzoneLocationsBuilder_ = new RepeatedFieldBuilderV3<
            OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder>(
                savedOzoneLocations_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        savedOzoneLocations_ = null;
      }
      return savedOzoneLocationsBuilder_;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SaveOzoneFolderScanResultResponse)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SaveOzoneFolderScanResultResponse)
  private static final SaveOzoneFolderScanResultResponse DEFAULT_INSTANCE;
  static {
    // The no-argument constructor gives id 0 and an empty list; newBuilder, getDefaultInstance and
    // the early return in the typed mergeFrom all share this instance.
    DEFAULT_INSTANCE = new SaveOzoneFolderScanResultResponse();
  }

  public static SaveOzoneFolderScanResultResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SaveOzoneFolderScanResultResponse>
      PARSER = new AbstractParser<SaveOzoneFolderScanResultResponse>() {
    @Override
    public SaveOzoneFolderScanResultResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Fills a fresh Builder from the input. If reading fails, whatever was read so far is
      // attached to the thrown exception as the unfinished message, with a plain IOException
      // wrapped as InvalidProtocolBufferException; on success buildPartial is returned without an
      // initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<SaveOzoneFolderScanResultResponse> parser() {
    return PARSER;
  }

  @Override
  public Parser<SaveOzoneFolderScanResultResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public SaveOzoneFolderScanResultResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
