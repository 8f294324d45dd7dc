/*
 * Holds one upload request whose payload is exactly one of three alternatives: scan metadata
 * (field 1), a data chunk (field 2) or a data checksum (field 3). The payload is kept as a single
 * object slot plus an integer case marker, and the class converts it to and from the protobuf wire
 * format. The immutable message is produced by its nested Builder, whose setters, merges and
 * stream parser record the chosen alternative in the builder's own case marker; buildPartial then
 * copies that marker and value into a new message. Setting any one alternative replaces whatever
 * alternative was set before. Parsing goes through the static PARSER, which runs the builder's
 * stream merge and attaches the partly built message to any parse error, while serialized size and
 * hash code are computed once and cached on the message.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Protobuf type {@code cma.master_agent.v1.UploadScanResultRequest}
 */
public final class UploadScanResultRequest extends
    com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.UploadScanResultRequest)
    UploadScanResultRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use UploadScanResultRequest.newBuilder() to construct.
  private UploadScanResultRequest(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // The base constructor takes over the builder's unknown fields; the oneof marker and value are
    // copied into the new message afterwards by buildPartialOneofs.
    super(builder);
  }
  /**
   * Private, so it is reached only from newInstance and the DEFAULT_INSTANCE initializer; it
   * leaves requestCase_ at 0, so no alternative is set.
   */
  private UploadScanResultRequest() {
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected java.lang.Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a new empty message with no alternative set; the parameter only marks the call and
    // is ignored.
    return new UploadScanResultRequest();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from a static field of the Scan class, and the Builder's getDescriptor
    // returns the same object, so message and builder agree on the schema.
    return com.wellerix.migration.cma.master_agent.v1.Scan.internal_static_cma_master_agent_v1_UploadScanResultRequest_descriptor;
  }

  @java.lang.Override
  protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds reflective accessors to this class and its Builder on
    // first use, which is what lets descriptor-based calls such as getField and setField reach the
    // three alternatives.
    return com.wellerix.migration.cma.master_agent.v1.Scan.internal_static_cma_master_agent_v1_UploadScanResultRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.class, com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.Builder.class);
  }

  /**
   * Selects what request_ holds: 0 means nothing, and 1, 2 and 3 mean scan metadata, data chunk
   * and data checksum; the numbers equal the wire field numbers, so writeTo and the parser use
   * them directly.
   */
  private int requestCase_ = 0;
  @SuppressWarnings("serial")
  private java.lang.Object request_;
  /**
   * Names the three alternatives and the empty state, each carrying its field number, so callers
   * can switch on names while the message stores only the int marker.
   */
  public enum RequestCase
      implements com.google.protobuf.Internal.EnumLite,
          com.google.protobuf.AbstractMessage.InternalOneOfEnum {
    SCAN_METADATA(1),
    DATA_CHUNK(2),
    DATA_CHECKSUM(3),
    REQUEST_NOT_SET(0);
    private final int value;
    private RequestCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static RequestCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a stored number back to its constant; any number outside 0 to 3 yields null, so a
     * caller passing an outside number must handle null.
     */
    public static RequestCase forNumber(int value) {
      switch (value) {
        case 1: return SCAN_METADATA;
        case 2: return DATA_CHUNK;
        case 3: return DATA_CHECKSUM;
        case 0: return REQUEST_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Decodes requestCase_; within this class the field is only assigned 0 to 3, so the result here
   * is never null.
   */
  public RequestCase
  getRequestCase() {
    return RequestCase.forNumber(
        requestCase_);
  }

  public static final int SCAN_METADATA_FIELD_NUMBER = 1;
  /**
   * <pre>
   * Metadata for scan
   * </pre>
   *
   * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
   * @return Whether the scanMetadata field is set.
   */
  @java.lang.Override
  public boolean hasScanMetadata() {
    // Presence follows only the case marker, so a scan_metadata set to an empty ScanMetadata still
    // reports true.
    return requestCase_ == 1;
  }
  /**
   * <pre>
   * Metadata for scan
   * </pre>
   *
   * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
   * @return The scanMetadata.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.ScanMetadata getScanMetadata() {
    // When another alternative or none is set, the empty default ScanMetadata comes back instead
    // of null, so only hasScanMetadata tells absence apart from an empty value.
    if (requestCase_ == 1) {
       return (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_;
    }
    return com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
  }
  /**
   * <pre>
   * Metadata for scan
   * </pre>
   *
   * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.ScanMetadataOrBuilder getScanMetadataOrBuilder() {
    // On the immutable message the stored value is already a read view, so this returns the same
    // object as getScanMetadata.
    if (requestCase_ == 1) {
       return (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_;
    }
    return com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
  }

  public static final int DATA_CHUNK_FIELD_NUMBER = 2;
  /**
   * <pre>
   * Chunk of the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   * @return Whether the dataChunk field is set.
   */
  @java.lang.Override
  public boolean hasDataChunk() {
    // True only while the data chunk is the set alternative; setting scan metadata or a checksum
    // later turns this false.
    return requestCase_ == 2;
  }
  /**
   * <pre>
   * Chunk of the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   * @return The dataChunk.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.DataChunk getDataChunk() {
    // Returns the default DataChunk rather than null when the chunk is not the set alternative.
    if (requestCase_ == 2) {
       return (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_;
    }
    return com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
  }
  /**
   * <pre>
   * Chunk of the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.DataChunkOrBuilder getDataChunkOrBuilder() {
    if (requestCase_ == 2) {
       return (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_;
    }
    // Same default fallback as getDataChunk, since the message has no separate builder view.
    return com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
  }

  public static final int DATA_CHECKSUM_FIELD_NUMBER = 3;
  /**
   * <pre>
   * Checksum for the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   * @return Whether the dataChecksum field is set.
   */
  @java.lang.Override
  public boolean hasDataChecksum() {
    // True only while the checksum is the set alternative.
    return requestCase_ == 3;
  }
  /**
   * <pre>
   * Checksum for the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   * @return The dataChecksum.
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.DataChecksum getDataChecksum() {
    // Falls back to the default DataChecksum, so callers reading without hasDataChecksum get an
    // empty checksum rather than an exception.
    if (requestCase_ == 3) {
       return (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_;
    }
    return com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
  }
  /**
   * <pre>
   * Checksum for the scan result
   * </pre>
   *
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   */
  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.DataChecksumOrBuilder getDataChecksumOrBuilder() {
    if (requestCase_ == 3) {
       return (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_;
    }
    return com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
  }

  /**
   * Cache for isInitialized: -1 not yet checked, 1 known complete, 0 known incomplete.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Nothing is checked before storing 1, so the first call caches 1 and every later call returns
    // true at the first test above.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // At most one of these three branches runs because requestCase_ holds a single value; each
    // writes its nested message length-delimited under its own field number.
    if (requestCase_ == 1) {
      output.writeMessage(1, (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_);
    }
    if (requestCase_ == 2) {
      output.writeMessage(2, (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_);
    }
    if (requestCase_ == 3) {
      output.writeMessage(3, (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_);
    }
    // Unknown fields kept from parsing are written after the known field, so data from fields this
    // schema does not define survives a parse and re-serialize.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; because the message cannot change after building,
    // the cached value stays correct.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // computeMessageSize counts the tag, the length prefix and the nested bytes; for example a
    // 100-byte DataChunk under field 2 costs 1 tag byte, 1 length byte and 100 bytes, giving 102.
    if (requestCase_ == 1) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_);
    }
    if (requestCase_ == 2) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_);
    }
    if (requestCase_ == 3) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_);
    }
    // Unknown fields are counted too, matching exactly what writeTo emits, so the size agrees with
    // the bytes written.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // Any object of another class falls back to the base class comparison rather than returning
    // false directly.
    if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest)) {
      return super.equals(obj);
    }
    com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest other = (com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest) obj;

    // Different cases make the messages unequal before any value is compared; with the same case
    // only that one value is compared, and with case 0 nothing further is compared.
    if (!getRequestCase().equals(other.getRequestCase())) return false;
    switch (requestCase_) {
      case 1:
        if (!getScanMetadata()
            .equals(other.getScanMetadata())) return false;
        break;
      case 2:
        if (!getDataChunk()
            .equals(other.getDataChunk())) return false;
        break;
      case 3:
        if (!getDataChecksum()
            .equals(other.getDataChecksum())) return false;
        break;
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two messages with the same known payload but
    // different unrecognized data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 marks an uncomputed hash; a hash that truly comes out as 0 is simply recomputed on each
    // call, giving the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then the field number and value of the set alternative, then the
    // unknown fields, each step with its own multiplier; with nothing set only the descriptor and
    // unknown-field terms contribute.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    switch (requestCase_) {
      case 1:
        // Adding the field number keeps a set DataChunk and a set DataChecksum apart even if their
        // own hash codes happened to match.
        hash = (37 * hash) + SCAN_METADATA_FIELD_NUMBER;
        hash = (53 * hash) + getScanMetadata().hashCode();
        break;
      case 2:
        hash = (37 * hash) + DATA_CHUNK_FIELD_NUMBER;
        hash = (53 * hash) + getDataChunk().hashCode();
        break;
      case 3:
        hash = (37 * hash) + DATA_CHECKSUM_FIELD_NUMBER;
        hash = (53 * hash) + getDataChecksum().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the in-memory forms throw
   * InvalidProtocolBufferException, while the stream forms below go through parseWithIOException
   * so plain I/O errors reach the caller as IOException.
   */
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages written one
   * after another can be read in sequence from one stream.
   */
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the empty default message, whose toBuilder returns a fresh Builder without any
    // merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest prototype) {
    // Copies the prototype's set alternative and its unknown fields into a fresh builder through
    // the typed mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // Skipping the merge for DEFAULT_INSTANCE is enough because it has nothing set; any other
    // message is merged into a new Builder, so edits never touch the original.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
    // A builder created with a parent is used when this message is edited as a nested field of
    // another builder; its onChanged calls then notify that parent.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.UploadScanResultRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.UploadScanResultRequest)
      com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.wellerix.migration.cma.master_agent.v1.Scan.internal_static_cma_master_agent_v1_UploadScanResultRequest_descriptor;
    }

    @java.lang.Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.wellerix.migration.cma.master_agent.v1.Scan.internal_static_cma_master_agent_v1_UploadScanResultRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.class, com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // The parent is kept by the base class and receives change notifications whenever onChanged
      // runs.
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // Field builders are cleared in place but not discarded; resetting requestCase_ to 0 below
      // is what makes every getter ignore them afterwards.
      super.clear();
      bitField0_ = 0;
      if (scanMetadataBuilder_ != null) {
        scanMetadataBuilder_.clear();
      }
      if (dataChunkBuilder_ != null) {
        dataChunkBuilder_.clear();
      }
      if (dataChecksumBuilder_ != null) {
        dataChecksumBuilder_.clear();
      }
      requestCase_ = 0;
      request_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.wellerix.migration.cma.master_agent.v1.Scan.internal_static_cma_master_agent_v1_UploadScanResultRequest_descriptor;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest getDefaultInstanceForType() {
      return com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.getDefaultInstance();
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest build() {
      // build differs from buildPartial only by this completeness check on the finished message.
      com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest buildPartial() {
      // The constructor carries over unknown fields; the oneof marker and value are copied next by
      // buildPartialOneofs.
      com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest result = new com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest result) {
      int from_bitField0_ = bitField0_;
    }

    /**
     * Copies the marker and the raw slot first; if a field builder exists for the current case,
     * the slot is then replaced with that builder's built message, because request_ is null while
     * a field builder owns the value.
     */
    private void buildPartialOneofs(com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest result) {
      result.requestCase_ = requestCase_;
      result.request_ = this.request_;
      // Only the field builder matching requestCase_ is consulted; builders for other alternatives
      // may still exist after a case switch, but their content never reaches the result.
      if (requestCase_ == 1 &&
          scanMetadataBuilder_ != null) {
        result.request_ = scanMetadataBuilder_.build();
      }
      if (requestCase_ == 2 &&
          dataChunkBuilder_ != null) {
        result.request_ = dataChunkBuilder_.build();
      }
      if (requestCase_ == 3 &&
          dataChecksumBuilder_ != null) {
        result.request_ = dataChecksumBuilder_.build();
      }
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this exact class takes the typed path below; any other message is merged
      // field by field by the base class through the descriptor.
      if (other instanceof com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest) {
        return mergeFrom((com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest other) {
      // Identity comparison with the default instance skips the work when the other message cannot
      // carry anything, not even unknown fields.
      if (other == com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest.getDefaultInstance()) return this;
      // Merges only the alternative set on other; if that differs from this builder's current
      // case, the merge helpers replace the current alternative instead of combining values.
      switch (other.getRequestCase()) {
        case SCAN_METADATA: {
          mergeScanMetadata(other.getScanMetadata());
          break;
        }
        case DATA_CHUNK: {
          mergeDataChunk(other.getDataChunk());
          break;
        }
        case DATA_CHECKSUM: {
          mergeDataChecksum(other.getDataChecksum());
          break;
        }
        // With nothing set on other, this builder keeps its current alternative unchanged.
        case REQUEST_NOT_SET: {
          break;
        }
      }
      // Unknown fields are combined as well, so unrecognized data from both sides is kept.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // The builder reports complete without checking anything, matching the message's
      // isInitialized, so build never finds this message incomplete.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front; callers without extensions pass an empty registry
      // instead.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag packs field number and wire type as number times 8 plus type; tags 10, 18 and 26
          // are fields 1, 2 and 3 with type 2 (length-delimited), for example 2*8+2=18 for
          // data_chunk.
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which ends the loop normally.
            case 0:
              done = true;
              break;
            case 10: {
              // Parses the nested bytes straight into the scan-metadata field builder, which
              // getScanMetadataFieldBuilder creates and seeds if needed; when field 1 appears
              // twice while it is the set case, the second occurrence merges into the first.
              input.readMessage(
                  getScanMetadataFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 1;
              break;
            } // case 10
            // Field 2 follows the same pattern, reading into the data-chunk field builder and then
            // marking case 2.
            case 18: {
              input.readMessage(
                  getDataChunkFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 2;
              break;
            } // case 18
            // Field 3 reads into the checksum field builder; whichever of the three tags appears
            // last decides the case marker.
            case 26: {
              input.readMessage(
                  getDataChecksumFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 3;
              break;
            } // case 26
            default: {
              // Unrecognized tags are stored as unknown fields; parseUnknownField returns false
              // only for an end-group tag, which closes this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the protobuf exception wraps one, so callers
        // see the original I/O failure.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns that fields were already merged
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The builder's own case marker, with the same 0 to 3 meaning as the message's;
     * buildPartialOneofs copies it across.
     */
    private int requestCase_ = 0;
    /**
     * Holds the value directly while no field builder exists for the current case; once a field
     * builder is created the value moves into it and this slot is set to null.
     */
    private java.lang.Object request_;
    public RequestCase
        getRequestCase() {
      return RequestCase.forNumber(
          requestCase_);
    }

    /**
     * Drops whichever alternative is set; existing field builders stay in place but are ignored
     * while requestCase_ is 0.
     */
    public Builder clearRequest() {
      requestCase_ = 0;
      request_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    /**
     * Created lazily by getScanMetadataFieldBuilder; once present it owns the scan_metadata value
     * instead of request_.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.ScanMetadata, com.wellerix.migration.cma.master_agent.v1.ScanMetadata.Builder, com.wellerix.migration.cma.master_agent.v1.ScanMetadataOrBuilder> scanMetadataBuilder_;
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     * @return Whether the scanMetadata field is set.
     */
    @java.lang.Override
    public boolean hasScanMetadata() {
      return requestCase_ == 1;
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     * @return The scanMetadata.
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.ScanMetadata getScanMetadata() {
      // Reads from whichever holder owns the value: request_ before a field builder exists, the
      // field builder afterwards; any other set case yields the default instance.
      if (scanMetadataBuilder_ == null) {
        if (requestCase_ == 1) {
          return (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
      } else {
        if (requestCase_ == 1) {
          return scanMetadataBuilder_.getMessage();
        }
        return com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    public Builder setScanMetadata(com.wellerix.migration.cma.master_agent.v1.ScanMetadata value) {
      // Without a field builder, a null value throws here and a non-null value is stored directly
      // in request_; with a field builder, the builder takes the value.
      if (scanMetadataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        scanMetadataBuilder_.setMessage(value);
      }
      // Setting the marker last switches the oneof to scan_metadata, after which the getters for
      // the other two alternatives return their defaults.
      requestCase_ = 1;
      return this;
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    public Builder setScanMetadata(
        com.wellerix.migration.cma.master_agent.v1.ScanMetadata.Builder builderForValue) {
      if (scanMetadataBuilder_ == null) {
        // build() on the given builder produces an immutable snapshot, so later edits to
        // builderForValue do not change this request.
        request_ = builderForValue.build();
        onChanged();
      } else {
        scanMetadataBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    public Builder mergeScanMetadata(com.wellerix.migration.cma.master_agent.v1.ScanMetadata value) {
      if (scanMetadataBuilder_ == null) {
        // Merges field by field only when scan_metadata is already set to a non-default value;
        // otherwise the incoming value simply becomes the field, since there is nothing of the
        // same type to merge with.
        if (requestCase_ == 1 &&
            request_ != com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance()) {
          // Builds a copy of the current value with the incoming one merged over it; buildPartial
          // skips the completeness check.
          request_ = com.wellerix.migration.cma.master_agent.v1.ScanMetadata.newBuilder((com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // With a field builder, merging happens only if scan_metadata is the set case; otherwise
        // setMessage replaces the builder's content, discarding anything left in it from an
        // earlier time this case was set.
        if (requestCase_ == 1) {
          scanMetadataBuilder_.mergeFrom(value);
        } else {
          scanMetadataBuilder_.setMessage(value);
        }
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    public Builder clearScanMetadata() {
      // When another alternative is set the case marker is left alone; with a field builder
      // present, the builder is cleared in either event, so a later getScanMetadataBuilder starts
      // from an empty value.
      if (scanMetadataBuilder_ == null) {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
        }
        scanMetadataBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.ScanMetadata.Builder getScanMetadataBuilder() {
      // Calling this makes scan_metadata the set alternative even if nothing is then written to
      // the returned builder, because the field-builder accessor sets requestCase_ to 1.
      return getScanMetadataFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.ScanMetadataOrBuilder getScanMetadataOrBuilder() {
      // Returns the live builder view while one exists for the set case, so reads reflect edits
      // made through getScanMetadataBuilder without building a message.
      if ((requestCase_ == 1) && (scanMetadataBuilder_ != null)) {
        return scanMetadataBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 1) {
          return (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Metadata for scan
     * </pre>
     *
     * <code>.cma.master_agent.v1.ScanMetadata scan_metadata = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.ScanMetadata, com.wellerix.migration.cma.master_agent.v1.ScanMetadata.Builder, com.wellerix.migration.cma.master_agent.v1.ScanMetadataOrBuilder> 
        getScanMetadataFieldBuilder() {
      // On first use the field builder is seeded with the current scan_metadata value, or with the
      // default instance when another alternative or none is set; request_ is then nulled because
      // the field builder now owns the value.
      if (scanMetadataBuilder_ == null) {
        if (!(requestCase_ == 1)) {
          request_ = com.wellerix.migration.cma.master_agent.v1.ScanMetadata.getDefaultInstance();
        }
        scanMetadataBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.ScanMetadata, com.wellerix.migration.cma.master_agent.v1.ScanMetadata.Builder, com.wellerix.migration.cma.master_agent.v1.ScanMetadataOrBuilder>(
                (com.wellerix.migration.cma.master_agent.v1.ScanMetadata) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      // Switches the oneof to scan_metadata and notifies the parent, since handing out a mutable
      // builder counts as a change.
      requestCase_ = 1;
      onChanged();
      return scanMetadataBuilder_;
    }

    /**
     * Created lazily by getDataChunkFieldBuilder; once present it holds the chunk instead of
     * request_.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.DataChunk, com.wellerix.migration.cma.master_agent.v1.DataChunk.Builder, com.wellerix.migration.cma.master_agent.v1.DataChunkOrBuilder> dataChunkBuilder_;
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     * @return Whether the dataChunk field is set.
     */
    @java.lang.Override
    public boolean hasDataChunk() {
      return requestCase_ == 2;
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     * @return The dataChunk.
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.DataChunk getDataChunk() {
      // Same two-holder read as getScanMetadata: request_ without a field builder, the field
      // builder with one, the default when case 2 is not set.
      if (dataChunkBuilder_ == null) {
        if (requestCase_ == 2) {
          return (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
      } else {
        if (requestCase_ == 2) {
          return dataChunkBuilder_.getMessage();
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder setDataChunk(com.wellerix.migration.cma.master_agent.v1.DataChunk value) {
      // A null chunk throws only on the path without a field builder; either way case 2 is set
      // afterwards, replacing any other alternative.
      if (dataChunkBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        dataChunkBuilder_.setMessage(value);
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder setDataChunk(
        com.wellerix.migration.cma.master_agent.v1.DataChunk.Builder builderForValue) {
      if (dataChunkBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        dataChunkBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder mergeDataChunk(com.wellerix.migration.cma.master_agent.v1.DataChunk value) {
      if (dataChunkBuilder_ == null) {
        // Merges into the existing chunk only when case 2 is set to a non-default value; otherwise
        // the incoming chunk becomes the value as is.
        if (requestCase_ == 2 &&
            request_ != com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance()) {
          request_ = com.wellerix.migration.cma.master_agent.v1.DataChunk.newBuilder((com.wellerix.migration.cma.master_agent.v1.DataChunk) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 2) {
          // With a field builder, merge for the live case and replace the content otherwise, so
          // stale chunk data is not combined with the new value.
          dataChunkBuilder_.mergeFrom(value);
        } else {
          dataChunkBuilder_.setMessage(value);
        }
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder clearDataChunk() {
      // Leaves other alternatives alone; the field builder, if any, is cleared regardless of the
      // current case.
      if (dataChunkBuilder_ == null) {
        if (requestCase_ == 2) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 2) {
          requestCase_ = 0;
          request_ = null;
        }
        dataChunkBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.DataChunk.Builder getDataChunkBuilder() {
      // Switches the oneof to data_chunk as a side effect, even if the returned builder is never
      // written.
      return getDataChunkFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.DataChunkOrBuilder getDataChunkOrBuilder() {
      // Prefers the live field-builder view for the set case, otherwise the stored chunk or the
      // default.
      if ((requestCase_ == 2) && (dataChunkBuilder_ != null)) {
        return dataChunkBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 2) {
          return (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Chunk of the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.DataChunk, com.wellerix.migration.cma.master_agent.v1.DataChunk.Builder, com.wellerix.migration.cma.master_agent.v1.DataChunkOrBuilder> 
        getDataChunkFieldBuilder() {
      // Seeds the field builder from the current chunk, or the default when case 2 is not set,
      // then hands ownership to it by nulling request_.
      if (dataChunkBuilder_ == null) {
        if (!(requestCase_ == 2)) {
          request_ = com.wellerix.migration.cma.master_agent.v1.DataChunk.getDefaultInstance();
        }
        dataChunkBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.DataChunk, com.wellerix.migration.cma.master_agent.v1.DataChunk.Builder, com.wellerix.migration.cma.master_agent.v1.DataChunkOrBuilder>(
                (com.wellerix.migration.cma.master_agent.v1.DataChunk) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      // Marks case 2 and notifies the parent because the caller now holds a mutable view.
      requestCase_ = 2;
      onChanged();
      return dataChunkBuilder_;
    }

    /**
     * Created lazily by getDataChecksumFieldBuilder; once present it holds the checksum instead of
     * request_.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.DataChecksum, com.wellerix.migration.cma.master_agent.v1.DataChecksum.Builder, com.wellerix.migration.cma.master_agent.v1.DataChecksumOrBuilder> dataChecksumBuilder_;
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     * @return Whether the dataChecksum field is set.
     */
    @java.lang.Override
    public boolean hasDataChecksum() {
      return requestCase_ == 3;
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     * @return The dataChecksum.
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.DataChecksum getDataChecksum() {
      // Reads the checksum from request_ or from the field builder depending on which exists, and
      // gives the default whenever case 3 is not set.
      if (dataChecksumBuilder_ == null) {
        if (requestCase_ == 3) {
          return (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
      } else {
        if (requestCase_ == 3) {
          return dataChecksumBuilder_.getMessage();
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder setDataChecksum(com.wellerix.migration.cma.master_agent.v1.DataChecksum value) {
      // A null checksum throws only without a field builder; afterwards case 3 is the set
      // alternative.
      if (dataChecksumBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        dataChecksumBuilder_.setMessage(value);
      }
      requestCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder setDataChecksum(
        com.wellerix.migration.cma.master_agent.v1.DataChecksum.Builder builderForValue) {
      if (dataChecksumBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        dataChecksumBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder mergeDataChecksum(com.wellerix.migration.cma.master_agent.v1.DataChecksum value) {
      if (dataChecksumBuilder_ == null) {
        // Field-by-field merge happens only into an existing non-default checksum under case 3;
        // otherwise the incoming checksum is taken whole.
        if (requestCase_ == 3 &&
            request_ != com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance()) {
          request_ = com.wellerix.migration.cma.master_agent.v1.DataChecksum.newBuilder((com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 3) {
          // The live case merges into the field builder; any other case makes setMessage overwrite
          // whatever the builder held.
          dataChecksumBuilder_.mergeFrom(value);
        } else {
          dataChecksumBuilder_.setMessage(value);
        }
      }
      requestCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder clearDataChecksum() {
      // Only resets the marker when the checksum is the set case; a field builder is cleared
      // either way.
      if (dataChecksumBuilder_ == null) {
        if (requestCase_ == 3) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 3) {
          requestCase_ = 0;
          request_ = null;
        }
        dataChecksumBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public com.wellerix.migration.cma.master_agent.v1.DataChecksum.Builder getDataChecksumBuilder() {
      // Switches the oneof to data_checksum as a side effect of obtaining the builder.
      return getDataChecksumFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    @java.lang.Override
    public com.wellerix.migration.cma.master_agent.v1.DataChecksumOrBuilder getDataChecksumOrBuilder() {
      // Returns the live field-builder view when case 3 is set and a builder exists, so pending
      // edits are visible.
      if ((requestCase_ == 3) && (dataChecksumBuilder_ != null)) {
        return dataChecksumBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 3) {
          return (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_;
        }
        return com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Checksum for the scan result
     * </pre>
     *
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.wellerix.migration.cma.master_agent.v1.DataChecksum, com.wellerix.migration.cma.master_agent.v1.DataChecksum.Builder, com.wellerix.migration.cma.master_agent.v1.DataChecksumOrBuilder> 
        getDataChecksumFieldBuilder() {
      // First use seeds the field builder with the current checksum or the default, then moves
      // ownership into it.
      if (dataChecksumBuilder_ == null) {
        if (!(requestCase_ == 3)) {
          request_ = com.wellerix.migration.cma.master_agent.v1.DataChecksum.getDefaultInstance();
        }
        dataChecksumBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.wellerix.migration.cma.master_agent.v1.DataChecksum, com.wellerix.migration.cma.master_agent.v1.DataChecksum.Builder, com.wellerix.migration.cma.master_agent.v1.DataChecksumOrBuilder>(
                (com.wellerix.migration.cma.master_agent.v1.DataChecksum) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      // Marks case 3 and notifies the parent, matching the other two field-builder accessors.
      requestCase_ = 3;
      onChanged();
      return dataChecksumBuilder_;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Overridden only to return this Builder type; the behaviour is the base class's.
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.UploadScanResultRequest)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.UploadScanResultRequest)
  private static final com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest DEFAULT_INSTANCE;
  static {
    // Created once at class load; newBuilder, toBuilder and the identity check in mergeFrom all
    // rely on this single shared empty instance.
    DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest();
  }

  public static com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<UploadScanResultRequest>
      PARSER = new com.google.protobuf.AbstractParser<UploadScanResultRequest>() {
    @java.lang.Override
    public UploadScanResultRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses into a fresh builder; on any failure the thrown exception carries whatever was read
      // so far through buildPartial.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // A completeness failure is reported as a protocol error, so callers only need to catch
        // one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped the same way, again with the partial message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is used here because the completeness check is left to the parser's public
      // parse methods.
      return builder.buildPartial();
    }
  };

  /**
   * Returns the shared stateless parser, usable from any thread for this message type.
   */
  public static com.google.protobuf.Parser<UploadScanResultRequest> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<UploadScanResultRequest> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
