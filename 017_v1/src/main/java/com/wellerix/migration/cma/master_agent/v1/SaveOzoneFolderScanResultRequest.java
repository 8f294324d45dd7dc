/*
 * Holds one request with a 64-bit bucket namespace id, a parent path string, a repeated list of
 * OzoneLocation messages, a principal string and a scan-mode string, and converts it to and from
 * the protobuf wire format. A built message never changes: callers fill the nested Builder, which
 * records the scalar and string fields it has touched in a bit mask and copies only those into a
 * new message in buildPartial. The list travels either as a plain list or through a nested
 * repeated-field builder that is created on first use. Parsing runs through the static PARSER,
 * which drives Builder.mergeFrom over the input one tag at a time. Each string field holds either
 * a String or a ByteString and caches whichever form was last asked for.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;

import java.io.IOException;
import java.util.List;

/**
 * Protobuf type {@code cma.master_agent.v1.SaveOzoneFolderScanResultRequest}
 */
public final class SaveOzoneFolderScanResultRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.SaveOzoneFolderScanResultRequest)
    SaveOzoneFolderScanResultRequestOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use SaveOzoneFolderScanResultRequest.newBuilder() to construct.
  private SaveOzoneFolderScanResultRequest(GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields; field values are written into
    // the new instance afterwards by buildPartialRepeatedFields and buildPartial0.
    super(builder);
  }
  /**
   * Sets every field to its proto3 default. Serialization skips empty strings and empty lists, so
   * an instance made here encodes to zero bytes apart from unknown fields. It backs
   * DEFAULT_INSTANCE and newInstance.
   */
  private SaveOzoneFolderScanResultRequest() {
    parentPath_ = "";
    scannedOzoneLocations_ = java.util.Collections.emptyList();
    principal_ = "";
    scanMode_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Reflection hook of the runtime: returns a fresh instance with all fields at their defaults.
    return new SaveOzoneFolderScanResultRequest();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor is a static held by the Ozone class, so the message and its Builder share one
    // schema object.
    return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder the first time they are
    // needed; the same table is returned by Builder.internalGetFieldAccessorTable.
    return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.class, com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.Builder.class);
  }

  /**
   * Field numbers become part of each wire tag as (number << 3) | wire type, so field 1 with
   * varint type 0 is tag 8, the case read in Builder.mergeFrom.
   */
  public static final int BUCKET_NAMESPACE_ID_FIELD_NUMBER = 1;
  /**
   * Zero is the default and is never written by writeTo or counted by getSerializedSize.
   */
  private long bucketNamespaceId_ = 0L;
  /**
   * <code>int64 bucket_namespace_id = 1;</code>
   * @return The bucketNamespaceId.
   */
  @Override
  public long getBucketNamespaceId() {
    // Returns the value as stored; 0 can mean either "set to 0" or "never set", because proto3
    // scalars have no presence bit here.
    return bucketNamespaceId_;
  }

  public static final int PARENT_PATH_FIELD_NUMBER = 2;
  /**
   * Holds a String or a ByteString. Volatile makes the form-swapping writes in the two getters
   * below visible across threads.
   */
  @SuppressWarnings("serial")
  private volatile Object parentPath_ = "";
  /**
   * <code>string parent_path = 2;</code>
   * @return The parentPath.
   */
  @Override
  public String getParentPath() {
    // If the field still holds the ByteString read off the wire, decodes it as UTF-8 once and
    // stores the String back, so later calls skip the decoding. Parsed bytes already passed a
    // UTF-8 check in Builder.mergeFrom.
    Object ref = parentPath_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      parentPath_ = s;
      return s;
    }
  }
  /**
   * <code>string parent_path = 2;</code>
   * @return The bytes for parentPath.
   */
  @Override
  public com.google.protobuf.ByteString
      getParentPathBytes() {
    // The reverse of getParentPath: encodes a stored String to UTF-8 and keeps the ByteString.
    // Alternating calls to the two getters therefore convert back and forth each time.
    Object ref = parentPath_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      parentPath_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * Each list element goes on the wire under its own tag 26, that is (3 << 3) | 2 for a
   * length-delimited value.
   */
  public static final int SCANNED_OZONE_LOCATIONS_FIELD_NUMBER = 3;
  /**
   * Assigned only by the Builder or the no-arg constructor; the constructor that takes a builder
   * leaves it null until buildPartialRepeatedFields fills it.
   */
  @SuppressWarnings("serial")
  private List<OzoneLocation> scannedOzoneLocations_;
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
   */
  @Override
  public List<OzoneLocation> getScannedOzoneLocationsList() {
    // Hands out the stored list as it is, with no copy.
    return scannedOzoneLocations_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
   */
  @Override
  public List<? extends OzoneLocationOrBuilder> 
      getScannedOzoneLocationsOrBuilderList() {
    return scannedOzoneLocations_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
   */
  @Override
  public int getScannedOzoneLocationsCount() {
    // Zero for a message built with no locations, since the stored list is then an empty list and
    // not null.
    return scannedOzoneLocations_.size();
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
   */
  @Override
  public OzoneLocation getScannedOzoneLocations(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to count minus one, as List.get
    // does.
    return scannedOzoneLocations_.get(index);
  }
  /**
   * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
   */
  @Override
  public OzoneLocationOrBuilder getScannedOzoneLocationsOrBuilder(
      int index) {
    // Each element is an OzoneLocation, which is also its own OrBuilder view.
    return scannedOzoneLocations_.get(index);
  }

  /**
   * Wire tag for this field is 34, that is (4 << 3) | 2.
   */
  public static final int PRINCIPAL_FIELD_NUMBER = 4;
  /**
   * Same String-or-ByteString storage and caching as parentPath_.
   */
  @SuppressWarnings("serial")
  private volatile Object principal_ = "";
  /**
   * <code>string principal = 4;</code>
   * @return The principal.
   */
  @Override
  public String getPrincipal() {
    Object ref = principal_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      principal_ = s;
      return s;
    }
  }
  /**
   * <code>string principal = 4;</code>
   * @return The bytes for principal.
   */
  @Override
  public com.google.protobuf.ByteString
      getPrincipalBytes() {
    Object ref = principal_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      principal_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * Wire tag for this field is 42, that is (5 << 3) | 2.
   */
  public static final int SCAN_MODE_FIELD_NUMBER = 5;
  /**
   * Same String-or-ByteString storage and caching as parentPath_.
   */
  @SuppressWarnings("serial")
  private volatile Object scanMode_ = "";
  /**
   * <code>string scan_mode = 5;</code>
   * @return The scanMode.
   */
  @Override
  public String getScanMode() {
    Object ref = scanMode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      scanMode_ = s;
      return s;
    }
  }
  /**
   * <code>string scan_mode = 5;</code>
   * @return The bytes for scanMode.
   */
  @Override
  public com.google.protobuf.ByteString
      getScanModeBytes() {
    Object ref = scanMode_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      scanMode_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  /**
   * Cache of the initialization check: -1 not yet computed, 1 initialized, 0 not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check always ends as true and stores 1; only the first call
    // reaches here.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes fields in ascending field-number order and leaves out any scalar or string still at
    // its default, so a message with id 0 and empty strings writes only its list elements and
    // unknown fields.
    if (bucketNamespaceId_ != 0L) {
      output.writeInt64(1, bucketNamespaceId_);
    }
    // isStringEmpty accepts either stored form, so the check needs no String/ByteString
    // conversion.
    if (!GeneratedMessageV3.isStringEmpty(parentPath_)) {
      GeneratedMessageV3.writeString(output, 2, parentPath_);
    }
    // Every element is written, in list order, even one that is itself all defaults; it then costs
    // only its tag and a zero length byte.
    for (int i = 0; i < scannedOzoneLocations_.size(); i++) {
      output.writeMessage(3, scannedOzoneLocations_.get(i));
    }
    if (!GeneratedMessageV3.isStringEmpty(principal_)) {
      GeneratedMessageV3.writeString(output, 4, principal_);
    }
    if (!GeneratedMessageV3.isStringEmpty(scanMode_)) {
      GeneratedMessageV3.writeString(output, 5, scanMode_);
    }
    // Unknown fields kept from parsing are written back last, so data from a newer schema survives
    // a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. The cached value stays valid because a built
    // message's fields never change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (bucketNamespaceId_ != 0L) {
      // Tag byte plus a varint of the value: an id of 300 takes 1 + 2 = 3 bytes, and any negative
      // id takes 1 + 10 bytes because int64 is not zig-zag encoded.
      size += CodedOutputStream
        .computeInt64Size(1, bucketNamespaceId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(parentPath_)) {
      // Tag, a varint length and the UTF-8 bytes: "/a/b" costs 1 + 1 + 4 = 6 bytes.
      size += GeneratedMessageV3.computeStringSize(2, parentPath_);
    }
    for (int i = 0; i < scannedOzoneLocations_.size(); i++) {
      // Tag, a length prefix and the nested message's own serialized size, which that message
      // caches in the same way.
      size += CodedOutputStream
        .computeMessageSize(3, scannedOzoneLocations_.get(i));
    }
    if (!GeneratedMessageV3.isStringEmpty(principal_)) {
      size += GeneratedMessageV3.computeStringSize(4, principal_);
    }
    if (!GeneratedMessageV3.isStringEmpty(scanMode_)) {
      size += GeneratedMessageV3.computeStringSize(5, scanMode_);
    }
    // Must follow the same skip rules as writeTo, or callers that size a buffer with this value
    // would get a length that disagrees with what writeTo writes.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest)) {
      // Other types are handed to the superclass comparison.
      return super.equals(obj);
    }
    com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest other = (com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest) obj;

    // Strings are compared through their getters, so a field stored as a ByteString and one stored
    // as a String with the same UTF-8 text compare equal; those getters may cache the decoded form
    // as a side effect.
    if (getBucketNamespaceId()
        != other.getBucketNamespaceId()) return false;
    if (!getParentPath()
        .equals(other.getParentPath())) return false;
    // List comparison is element by element in order, so the same locations in a different order
    // make the messages unequal.
    if (!getScannedOzoneLocationsList()
        .equals(other.getScannedOzoneLocationsList())) return false;
    if (!getPrincipal()
        .equals(other.getPrincipal())) return false;
    if (!getScanMode()
        .equals(other.getScanMode())) return false;
    // Unknown fields count too: two messages with equal known fields but different unrecognized
    // wire data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 doubles as "not yet computed", so a message whose hash works out to exactly 0 recomputes
    // it on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts at 41 and folds in the descriptor (19 * 41 = 779 plus its hash), then for each field
    // its number and its value using the multipliers 37 and 53, finishing with the unknown fields
    // times 29.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + BUCKET_NAMESPACE_ID_FIELD_NUMBER;
    // Internal.hashLong folds the two 32-bit halves of the long together, so large ids differing
    // only in their upper bits still hash differently.
    hash = (53 * hash) + Internal.hashLong(
        getBucketNamespaceId());
    hash = (37 * hash) + PARENT_PATH_FIELD_NUMBER;
    hash = (53 * hash) + getParentPath().hashCode();
    // An empty list adds nothing, while the scalar and string fields are mixed in even at their
    // defaults; equals still agrees, since an empty list compares equal only to another empty
    // list.
    if (getScannedOzoneLocationsCount() > 0) {
      hash = (37 * hash) + SCANNED_OZONE_LOCATIONS_FIELD_NUMBER;
      hash = (53 * hash) + getScannedOzoneLocationsList().hashCode();
    }
    hash = (37 * hash) + PRINCIPAL_FIELD_NUMBER;
    hash = (53 * hash) + getPrincipal().hashCode();
    hash = (37 * hash) + SCAN_MODE_FIELD_NUMBER;
    hash = (53 * hash) + getScanMode().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom and parseDelimitedFrom overload ends in PARSER. The forms without an
    // extension registry pass none, and the ones reading from memory report malformed input as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream-based forms go through parseWithIOException, which rethrows an I/O failure of the
    // stream itself as a plain IOException instead of a protocol error.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix first, then exactly that many bytes, so several messages can be
    // read one after another from the same stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the short branch below and returns an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest prototype) {
    // Copies only the prototype's non-default fields and its list, following the merge rules of
    // Builder.mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified through onChanged whenever this builder is modified, which keeps a
    // builder nested inside another message's builder in step with it.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.SaveOzoneFolderScanResultRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SaveOzoneFolderScanResultRequest)
      com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.class, com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.newBuilder()
    private Builder() {

    }

    /**
     * Used when this builder sits inside a parent message builder, so that changes here mark the
     * parent as changed.
     */
    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Drops every bit first so buildPartial0 copies nothing, then resets each field to its
      // default. The list keeps its nested builder object if one exists and only empties it.
      bitField0_ = 0;
      bucketNamespaceId_ = 0L;
      parentPath_ = "";
      if (scannedOzoneLocationsBuilder_ == null) {
        scannedOzoneLocations_ = java.util.Collections.emptyList();
      } else {
        scannedOzoneLocations_ = null;
        scannedOzoneLocationsBuilder_.clear();
      }
      // Clearing the ownership bit makes the next list write copy into a fresh ArrayList instead
      // of reusing a list that a built message may share.
      bitField0_ = (bitField0_ & ~0x00000004);
      principal_ = "";
      scanMode_ = "";
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_SaveOzoneFolderScanResultRequest_descriptor;
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest getDefaultInstanceForType() {
      return com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.getDefaultInstance();
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest build() {
      // Never throws for this type, since isInitialized always returns true; the check keeps the
      // build contract for messages that have required fields.
      com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest buildPartial() {
      // Order matters: the constructor takes the unknown fields, the list is always filled next,
      // and scalar fields are copied only when some bit is set. With a zero mask the new message
      // keeps the field initializer defaults.
      com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest result = new com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest result) {
      // The list is assigned unconditionally, because the constructor that takes a builder gives
      // the message's list no value and it would otherwise stay null.
      if (scannedOzoneLocationsBuilder_ == null) {
        // When the builder owns a mutable ArrayList (bit 0x4), it is wrapped read-only and the bit
        // is cleared, so the built message and the builder share a list that later builder edits
        // will first copy.
        if (((bitField0_ & 0x00000004) != 0)) {
          scannedOzoneLocations_ = java.util.Collections.unmodifiableList(scannedOzoneLocations_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.scannedOzoneLocations_ = scannedOzoneLocations_;
      } else {
        // In nested-builder mode the list is built from the element builders instead of shared.
        result.scannedOzoneLocations_ = scannedOzoneLocationsBuilder_.build();
      }
    }

    private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest result) {
      // Bits: 0x1 id, 0x2 parent path, 0x4 list ownership, 0x8 principal, 0x10 scan mode. A mask
      // of 0x0A, for example, copies only parent path and principal and leaves the rest at the
      // message defaults.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.bucketNamespaceId_ = bucketNamespaceId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.parentPath_ = parentPath_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.principal_ = principal_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.scanMode_ = scanMode_;
      }
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * These reflective setters defer to the superclass; the overrides narrow the return type to
     * Builder for chaining.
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
      // A message of this exact type takes the typed merge below; any other Message is merged
      // field by field through reflection in the superclass.
      if (other instanceof com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest) {
        return mergeFrom((com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest other) {
      // Checks identity only: merging the shared default instance changes nothing and skips even
      // the unknown-field merge.
      if (other == com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest.getDefaultInstance()) return this;
      // Proto3 merge rule: a field in other overwrites this one only if it is non-default, so
      // merging can never reset a value to 0 or empty. If this id is 5 and other's is 0, it stays
      // 5.
      if (other.getBucketNamespaceId() != 0L) {
        setBucketNamespaceId(other.getBucketNamespaceId());
      }
      if (!other.getParentPath().isEmpty()) {
        // Copies the raw stored Object, String or ByteString, without converting it.
        parentPath_ = other.parentPath_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      // Lists are concatenated: this builder's elements first, then other's, with no removal of
      // duplicates.
      if (scannedOzoneLocationsBuilder_ == null) {
        if (!other.scannedOzoneLocations_.isEmpty()) {
          // An empty own list simply adopts other's list by reference; clearing bit 0x4 marks it
          // as not owned, so a later add copies it instead of writing into other's list.
          if (scannedOzoneLocations_.isEmpty()) {
            scannedOzoneLocations_ = other.scannedOzoneLocations_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureScannedOzoneLocationsIsMutable();
            scannedOzoneLocations_.addAll(other.scannedOzoneLocations_);
          }
          onChanged();
        }
      } else {
        if (!other.scannedOzoneLocations_.isEmpty()) {
          // An empty nested builder is discarded and other's list adopted directly, which avoids
          // wrapping each element in a builder; a new nested builder is made only when
          // alwaysUseFieldBuilders is on.
          if (scannedOzoneLocationsBuilder_.isEmpty()) {
            scannedOzoneLocationsBuilder_.dispose();
            scannedOzoneLocationsBuilder_ = null;
            scannedOzoneLocations_ = other.scannedOzoneLocations_;
            bitField0_ = (bitField0_ & ~0x00000004);
            scannedOzoneLocationsBuilder_ = 
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getScannedOzoneLocationsFieldBuilder() : null;
          } else {
            // A non-empty nested builder appends other's elements after its own.
            scannedOzoneLocationsBuilder_.addAllMessages(other.scannedOzoneLocations_);
          }
        }
      }
      if (!other.getPrincipal().isEmpty()) {
        principal_ = other.principal_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (!other.getScanMode().isEmpty()) {
        scanMode_ = other.scanMode_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      // Unknown fields from other are merged in as well; onChanged then notifies any parent
      // builder once for the whole merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always complete and build never fails this check.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is refused before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input. Each tag is (field number << 3) | wire type: 8
          // is field 1 as a varint, while 18, 26, 34 and 42 are fields 2 to 5 as length-delimited
          // values.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              // If a scalar field appears more than once in the input, the last value read wins.
              bucketNamespaceId_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 18: {
              // readStringRequireUtf8 throws InvalidProtocolBufferException for bytes that aren't
              // valid UTF-8, so the string getters can decode stored bytes without further checks.
              parentPath_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              // The nested location is parsed in full before being appended; every occurrence of
              // tag 26 adds one element, in wire order.
              com.wellerix.migration.cma.master_agent.v1.OzoneLocation m =
                  input.readMessage(
                      com.wellerix.migration.cma.master_agent.v1.OzoneLocation.parser(),
                      extensionRegistry);
              if (scannedOzoneLocationsBuilder_ == null) {
                ensureScannedOzoneLocationsIsMutable();
                scannedOzoneLocations_.add(m);
              } else {
                scannedOzoneLocationsBuilder_.addMessage(m);
              }
              break;
            } // case 26
            case 34: {
              principal_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              scanMode_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            default: {
              // Unrecognized tags are kept as unknown fields; false comes back only for an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // If the protocol exception wraps a stream IOException, that underlying IOException is
        // rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns of fields that were read before
        // the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit mask of which fields this builder has set; the bit layout is listed in buildPartial0,
     * and bit 0x4 means the builder owns a mutable list instead of marking a field as set.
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

      // Setting 0 still raises bit 0x1, so buildPartial0 copies it; the result equals the default
      // either way.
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
      // Clears the bit and the value together so buildPartial0 leaves the message's default 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      bucketNamespaceId_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Not volatile here: a builder is meant for use by one thread, unlike a built message.
     */
    private Object parentPath_ = "";
    /**
     * <code>string parent_path = 2;</code>
     * @return The parentPath.
     */
    public String getParentPath() {
      Object ref = parentPath_;
      // Decodes a stored ByteString and keeps the String form, as the message's getter does.
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        parentPath_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string parent_path = 2;</code>
     * @return The bytes for parentPath.
     */
    public com.google.protobuf.ByteString
        getParentPathBytes() {
      // Encodes a stored String to UTF-8 and keeps the ByteString form.
      Object ref = parentPath_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        parentPath_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string parent_path = 2;</code>
     * @param value The parentPath to set.
     * @return This builder for chaining.
     */
    public Builder setParentPath(
        String value) {
      // Null is refused; an empty string is accepted and raises the bit, but writeTo still leaves
      // it out.
      if (value == null) { throw new NullPointerException(); }
      parentPath_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string parent_path = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearParentPath() {
      // Resets to the default instance's value, which is the empty string, and clears the bit.
      parentPath_ = getDefaultInstance().getParentPath();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string parent_path = 2;</code>
     * @param value The bytes for parentPath to set.
     * @return This builder for chaining.
     */
    public Builder setParentPathBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8 by throwing, which keeps the string field decodable.
      checkByteStringIsUtf8(value);
      parentPath_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list; bit 0x4 says whether it has been replaced by a
     * private ArrayList that may be changed in place.
     */
    private List<OzoneLocation> scannedOzoneLocations_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the first change after creation, adoption or a build copies the current list
     * into a new ArrayList, so lists shared with built messages or merged messages are never
     * altered.
     */
    private void ensureScannedOzoneLocationsIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        scannedOzoneLocations_ = new java.util.ArrayList<OzoneLocation>(scannedOzoneLocations_);
        bitField0_ |= 0x00000004;
      }
    }

    /**
     * Null until a nested builder is requested. Once created it holds the elements and
     * scannedOzoneLocations_ is set to null, so each list method below branches on which of the
     * two holds the data.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder> scannedOzoneLocationsBuilder_;

    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public List<OzoneLocation> getScannedOzoneLocationsList() {
      if (scannedOzoneLocationsBuilder_ == null) {
        // Returns a read-only view over the current list, not a snapshot.
        return java.util.Collections.unmodifiableList(scannedOzoneLocations_);
      } else {
        return scannedOzoneLocationsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public int getScannedOzoneLocationsCount() {
      if (scannedOzoneLocationsBuilder_ == null) {
        return scannedOzoneLocations_.size();
      } else {
        return scannedOzoneLocationsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public OzoneLocation getScannedOzoneLocations(int index) {
      if (scannedOzoneLocationsBuilder_ == null) {
        return scannedOzoneLocations_.get(index);
      } else {
        return scannedOzoneLocationsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder setScannedOzoneLocations(
        int index, OzoneLocation value) {
      if (scannedOzoneLocationsBuilder_ == null) {
        // Null is refused here before the list is copied for writing.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScannedOzoneLocationsIsMutable();
        // Throws IndexOutOfBoundsException if the index is outside 0 to count minus one, as
        // List.set does.
        scannedOzoneLocations_.set(index, value);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder setScannedOzoneLocations(
        int index, OzoneLocation.Builder builderForValue) {
      if (scannedOzoneLocationsBuilder_ == null) {
        ensureScannedOzoneLocationsIsMutable();
        // The element builder is built at this point; later edits to that builder do not reach the
        // list.
        scannedOzoneLocations_.set(index, builderForValue.build());
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder addScannedOzoneLocations(OzoneLocation value) {
      if (scannedOzoneLocationsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScannedOzoneLocationsIsMutable();
        scannedOzoneLocations_.add(value);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder addScannedOzoneLocations(
        int index, OzoneLocation value) {
      if (scannedOzoneLocationsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureScannedOzoneLocationsIsMutable();
        // Inserts at the index and shifts later elements right; an index equal to the count
        // appends.
        scannedOzoneLocations_.add(index, value);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder addScannedOzoneLocations(
        OzoneLocation.Builder builderForValue) {
      if (scannedOzoneLocationsBuilder_ == null) {
        ensureScannedOzoneLocationsIsMutable();
        scannedOzoneLocations_.add(builderForValue.build());
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder addScannedOzoneLocations(
        int index, OzoneLocation.Builder builderForValue) {
      if (scannedOzoneLocationsBuilder_ == null) {
        ensureScannedOzoneLocationsIsMutable();
        scannedOzoneLocations_.add(index, builderForValue.build());
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder addAllScannedOzoneLocations(
        Iterable<? extends OzoneLocation> values) {
      if (scannedOzoneLocationsBuilder_ == null) {
        ensureScannedOzoneLocationsIsMutable();
        // Adds each element of values to the owned list, after the list has been made mutable.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, scannedOzoneLocations_);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder clearScannedOzoneLocations() {
      if (scannedOzoneLocationsBuilder_ == null) {
        // Swaps back to the shared empty list and drops ownership, instead of clearing a list that
        // a built message may share.
        scannedOzoneLocations_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public Builder removeScannedOzoneLocations(int index) {
      if (scannedOzoneLocationsBuilder_ == null) {
        ensureScannedOzoneLocationsIsMutable();
        // Removes at the index and shifts later elements left.
        scannedOzoneLocations_.remove(index);
        onChanged();
      } else {
        scannedOzoneLocationsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public OzoneLocation.Builder getScannedOzoneLocationsBuilder(
        int index) {
      // Calling this switches the field to nested-builder mode for the rest of the builder's life.
      return getScannedOzoneLocationsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public OzoneLocationOrBuilder getScannedOzoneLocationsOrBuilder(
        int index) {
      if (scannedOzoneLocationsBuilder_ == null) {
        return scannedOzoneLocations_.get(index);  } else {
        return scannedOzoneLocationsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public List<? extends OzoneLocationOrBuilder> 
         getScannedOzoneLocationsOrBuilderList() {
      if (scannedOzoneLocationsBuilder_ != null) {
        return scannedOzoneLocationsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(scannedOzoneLocations_);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public OzoneLocation.Builder addScannedOzoneLocationsBuilder() {
      // Appends a default-valued element and returns its builder, which the caller then edits in
      // place.
      return getScannedOzoneLocationsFieldBuilder().addBuilder(
          OzoneLocation.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public OzoneLocation.Builder addScannedOzoneLocationsBuilder(
        int index) {
      return getScannedOzoneLocationsFieldBuilder().addBuilder(
          index, OzoneLocation.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.OzoneLocation scanned_ozone_locations = 3;</code>
     */
    public List<OzoneLocation.Builder> 
         getScannedOzoneLocationsBuilderList() {
      return getScannedOzoneLocationsFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder> 
        getScannedOzoneLocationsFieldBuilder() {
      // Hands the current list to the new nested builder together with the ownership bit, telling
      // it whether the list may be changed in place. The list field is then nulled so no stale
      // copy is read afterwards.
      if (scannedOzoneLocationsBuilder_ == null) {
        scannedOzoneLocationsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            OzoneLocation, OzoneLocation.Builder, OzoneLocationOrBuilder>(
                scannedOzoneLocations_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        scannedOzoneLocations_ = null;
      }
      return scannedOzoneLocationsBuilder_;
    }

    /**
     * Same String-or-ByteString handling as parentPath_, tracked by bit 0x8.
     */
    private Object principal_ = "";
    /**
     * <code>string principal = 4;</code>
     * @return The principal.
     */
    public String getPrincipal() {
      Object ref = principal_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        principal_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string principal = 4;</code>
     * @return The bytes for principal.
     */
    public com.google.protobuf.ByteString
        getPrincipalBytes() {
      Object ref = principal_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        principal_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string principal = 4;</code>
     * @param value The principal to set.
     * @return This builder for chaining.
     */
    public Builder setPrincipal(
        String value) {
      // Null is refused; the string is stored as given and encoded only when its bytes are asked
      // for.
      if (value == null) { throw new NullPointerException(); }
      principal_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>string principal = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearPrincipal() {
      // Restores the empty default and clears bit 0x8.
      principal_ = getDefaultInstance().getPrincipal();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <code>string principal = 4;</code>
     * @param value The bytes for principal to set.
     * @return This builder for chaining.
     */
    public Builder setPrincipalBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8 by throwing before they are stored.
      checkByteStringIsUtf8(value);
      principal_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString handling as parentPath_, tracked by bit 0x10.
     */
    private Object scanMode_ = "";
    /**
     * <code>string scan_mode = 5;</code>
     * @return The scanMode.
     */
    public String getScanMode() {
      Object ref = scanMode_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        scanMode_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string scan_mode = 5;</code>
     * @return The bytes for scanMode.
     */
    public com.google.protobuf.ByteString
        getScanModeBytes() {
      Object ref = scanMode_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        scanMode_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string scan_mode = 5;</code>
     * @param value The scanMode to set.
     * @return This builder for chaining.
     */
    public Builder setScanMode(
        String value) {
      // Null is refused; the string is stored as given and encoded only when its bytes are asked
      // for.
      if (value == null) { throw new NullPointerException(); }
      scanMode_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string scan_mode = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearScanMode() {
      // Restores the empty default and clears bit 0x10.
      scanMode_ = getDefaultInstance().getScanMode();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string scan_mode = 5;</code>
     * @param value The bytes for scanMode to set.
     * @return This builder for chaining.
     */
    public Builder setScanModeBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8 by throwing before they are stored.
      checkByteStringIsUtf8(value);
      scanMode_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Both unknown-field overrides defer to the superclass; they narrow the return type to
      // Builder and are final.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SaveOzoneFolderScanResultRequest)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SaveOzoneFolderScanResultRequest)
  private static final com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest DEFAULT_INSTANCE;
  static {
    // Built once in static initialization with every field at its default; getDefaultInstance,
    // newBuilder and the builder's clear methods all rely on it.
    DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest();
  }

  public static com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SaveOzoneFolderScanResultRequest>
      PARSER = new com.google.protobuf.AbstractParser<SaveOzoneFolderScanResultRequest>() {
    @Override
    public SaveOzoneFolderScanResultRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing always starts from a fresh builder, so nothing from one parse carries into the
      // next.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Each failure carries the partly filled message via setUnfinishedMessage, so a caller can
        // inspect what was read before the error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // A missing-required-field failure is reported as a protocol error, which keeps this
        // method to a single exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other stream failure is wrapped the same way; parseWithIOException on the static
        // parseFrom side unwraps it again.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; for this type that check would always pass
      // anyway.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SaveOzoneFolderScanResultRequest> parser() {
    // The same shared parser that every static parse method uses.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<SaveOzoneFolderScanResultRequest> getParserForType() {
    // Returns the shared static parser, the same object as parser().
    return PARSER;
  }

  @Override
  public com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest getDefaultInstanceForType() {
    // The same shared instance as getDefaultInstance().
    return DEFAULT_INSTANCE;
  }

}
