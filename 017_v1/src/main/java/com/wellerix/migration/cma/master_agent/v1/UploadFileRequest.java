/*
 * Holds one upload request whose payload is at most one of three alternatives: file metadata, a
 * data chunk or a data checksum. The integer requestCase_ (1, 2, 3, or 0 for none) is kept
 * alongside the single Object request_ that stores whichever alternative is set. Messages expose
 * no setters; the nested Builder assembles them through setters, merges or by parsing the protobuf
 * wire format, and buildPartial copies its case and payload into a new message. Serialization,
 * equality and hashing all switch on requestCase_, so only the active alternative and any unknown
 * fields count. The shared PARSER creates a builder, feeds it the input and returns the partial
 * message, attaching it to any parse exception.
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
import com.google.protobuf.Internal;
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
 * Protobuf type {@code cma.master_agent.v1.UploadFileRequest}
 */
public final class UploadFileRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.UploadFileRequest)
    UploadFileRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use UploadFileRequest.newBuilder() to construct.
  private UploadFileRequest(GeneratedMessageV3.Builder<?> builder) {
    // Hands the builder to the base class, which takes over its unknown fields; the oneof state is
    // copied in afterwards by buildPartialOneofs.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and by newInstance; leaves requestCase_ at 0 and request_ null, so
   * every getter returns an empty payload.
   */
  private UploadFileRequest() {
  }

  /**
   * Lets the protobuf runtime create an empty instance reflectively; the parameter carries no
   * data.
   */
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new UploadFileRequest();
  }

  /**
   * The descriptor stored in Files is the schema that reflection, the accessor table and hashCode
   * all key off.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return Files.internal_static_cma_master_agent_v1_UploadFileRequest_descriptor;
  }

  /**
   * Binds reflective field accessors on first use; later calls reuse the same initialized table.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Files.internal_static_cma_master_agent_v1_UploadFileRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UploadFileRequest.class, UploadFileRequest.Builder.class);
  }

  /**
   * Selects which alternative request_ holds: 1 file_metadata, 2 data_chunk, 3 data_checksum, 0
   * none. Every accessor tests this before casting request_, so the two must always change
   * together.
   */
  private int requestCase_ = 0;
  /**
   * Holds the active alternative's message, or null when requestCase_ is 0; its runtime type must
   * match requestCase_ or the casts in the getters fail.
   */
  @SuppressWarnings("serial")
  private Object request_;
  /**
   * The numbers equal the schema's field numbers, with 0 meaning no alternative is set.
   */
  public enum RequestCase
      implements Internal.EnumLite,
          AbstractMessageLite.InternalOneOfEnum {
    FILE_METADATA(1),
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
    @Deprecated
    public static RequestCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for any number outside 0 to 3, so callers passing outside values must check;
     * getRequestCase never hits that branch because requestCase_ only takes those four values.
     */
    public static RequestCase forNumber(int value) {
      switch (value) {
        case 1: return FILE_METADATA;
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

  public RequestCase
  getRequestCase() {
    return RequestCase.forNumber(
        requestCase_);
  }

  public static final int FILE_METADATA_FIELD_NUMBER = 1;
  /**
   * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
   * @return Whether the fileMetadata field is set.
   */
  @Override
  public boolean hasFileMetadata() {
    // True only while file_metadata is the active alternative; setting another alternative later
    // makes this false.
    return requestCase_ == 1;
  }
  /**
   * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
   * @return The fileMetadata.
   */
  @Override
  public UploadFileMetadata getFileMetadata() {
    // Never returns null: when another alternative or none is active, the shared empty
    // UploadFileMetadata comes back, so use hasFileMetadata to tell unset from empty.
    if (requestCase_ == 1) {
       return (UploadFileMetadata) request_;
    }
    return UploadFileMetadata.getDefaultInstance();
  }
  /**
   * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
   */
  @Override
  public UploadFileMetadataOrBuilder getFileMetadataOrBuilder() {
    // Same object as getFileMetadata, typed as the read-only interface so the builder can override
    // it to return a live nested builder.
    if (requestCase_ == 1) {
       return (UploadFileMetadata) request_;
    }
    return UploadFileMetadata.getDefaultInstance();
  }

  public static final int DATA_CHUNK_FIELD_NUMBER = 2;
  /**
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   * @return Whether the dataChunk field is set.
   */
  @Override
  public boolean hasDataChunk() {
    return requestCase_ == 2;
  }
  /**
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   * @return The dataChunk.
   */
  @Override
  public DataChunk getDataChunk() {
    // Falls back to the shared empty DataChunk when data_chunk is not active.
    if (requestCase_ == 2) {
       return (DataChunk) request_;
    }
    return DataChunk.getDefaultInstance();
  }
  /**
   * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
   */
  @Override
  public DataChunkOrBuilder getDataChunkOrBuilder() {
    if (requestCase_ == 2) {
       return (DataChunk) request_;
    }
    return DataChunk.getDefaultInstance();
  }

  public static final int DATA_CHECKSUM_FIELD_NUMBER = 3;
  /**
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   * @return Whether the dataChecksum field is set.
   */
  @Override
  public boolean hasDataChecksum() {
    return requestCase_ == 3;
  }
  /**
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   * @return The dataChecksum.
   */
  @Override
  public DataChecksum getDataChecksum() {
    // Falls back to the shared empty DataChecksum when data_checksum is not active.
    if (requestCase_ == 3) {
       return (DataChecksum) request_;
    }
    return DataChecksum.getDefaultInstance();
  }
  /**
   * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
   */
  @Override
  public DataChecksumOrBuilder getDataChecksumOrBuilder() {
    if (requestCase_ == 3) {
       return (DataChecksum) request_;
    }
    return DataChecksum.getDefaultInstance();
  }

  /**
   * Cache for isInitialized: -1 not yet computed, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The check has nothing to verify, so it succeeds and is cached as 1; 0 is never stored here.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes at most one alternative, since requestCase_ holds a single value, as a
    // length-delimited field under its number, followed by any unknown fields kept from parsing.
    if (requestCase_ == 1) {
      output.writeMessage(1, (UploadFileMetadata) request_);
    }
    if (requestCase_ == 2) {
      output.writeMessage(2, (DataChunk) request_);
    }
    if (requestCase_ == 3) {
      output.writeMessage(3, (DataChecksum) request_);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; the message has no setters, so the cached value
    // stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (requestCase_ == 1) {
      // computeMessageSize counts the tag byte, the length varint and the nested bytes: a 5-byte
      // metadata message adds 1 + 1 + 5 = 7. This total must match what writeTo emits.
      size += CodedOutputStream.computeMessageSize(1, (UploadFileMetadata) request_);
    }
    if (requestCase_ == 2) {
      size += CodedOutputStream.computeMessageSize(2, (DataChunk) request_);
    }
    if (requestCase_ == 3) {
      size += CodedOutputStream.computeMessageSize(3, (DataChecksum) request_);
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
    // Objects of any other type are left to the base class's comparison.
    if (!(obj instanceof UploadFileRequest)) {
      return super.equals(obj);
    }
    UploadFileRequest other = (UploadFileRequest) obj;

    // Different active alternatives make the messages unequal before payloads are compared; when
    // both are unset only the unknown fields decide.
    if (!getRequestCase().equals(other.getRequestCase())) return false;
    switch (requestCase_) {
      case 1:
        if (!getFileMetadata()
            .equals(other.getFileMetadata())) return false;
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
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks an uncached hash, so a hash that really computes to 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, the active field number and its payload hash with fixed multipliers,
    // so the same payload bytes under different alternatives feed in differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    switch (requestCase_) {
      case 1:
        hash = (37 * hash) + FILE_METADATA_FIELD_NUMBER;
        hash = (53 * hash) + getFileMetadata().hashCode();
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
   * These overloads rely on AbstractParser, which calls parsePartialFrom and then isInitialized;
   * that check always passes here, so only malformed bytes raise InvalidProtocolBufferException.
   */
  public static UploadFileRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UploadFileRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UploadFileRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UploadFileRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UploadFileRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UploadFileRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads go through parseWithIOException so read failures surface as IOException
   * instead of being wrapped.
   */
  public static UploadFileRequest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static UploadFileRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can share
   * one stream; returns null when the stream is already at its end.
   */
  public static UploadFileRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static UploadFileRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UploadFileRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static UploadFileRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the empty DEFAULT_INSTANCE, so toBuilder takes its fast path and returns a blank
   * Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype's active alternative and unknown fields into a fresh builder through
   * mergeFrom.
   */
  public static Builder newBuilder(UploadFileRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Used when this message sits inside another builder; that parent is told of edits through
   * onChanged.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.UploadFileRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.UploadFileRequest)
      UploadFileRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Files.internal_static_cma_master_agent_v1_UploadFileRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Files.internal_static_cma_master_agent_v1_UploadFileRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UploadFileRequest.class, UploadFileRequest.Builder.class);
    }

    // Construct using UploadFileRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    /**
     * Resets to no alternative; nested field builders are kept as objects but each one is emptied.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      if (fileMetadataBuilder_ != null) {
        fileMetadataBuilder_.clear();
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

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Files.internal_static_cma_master_agent_v1_UploadFileRequest_descriptor;
    }

    @Override
    public UploadFileRequest getDefaultInstanceForType() {
      return UploadFileRequest.getDefaultInstance();
    }

    /**
     * Throws only if the built message fails isInitialized, which it never does here, so build and
     * buildPartial return equal messages.
     */
    @Override
    public UploadFileRequest build() {
      UploadFileRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UploadFileRequest buildPartial() {
      // The constructor takes the unknown fields, buildPartialOneofs copies the oneof, and onBuilt
      // lets the base class record that a message was produced.
      UploadFileRequest result = new UploadFileRequest(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(UploadFileRequest result) {
      int from_bitField0_ = bitField0_;
    }

    private void buildPartialOneofs(UploadFileRequest result) {
      // Copies the case and raw request_ first, then replaces request_ with a freshly built nested
      // message when a field builder exists for the active case; in that state request_ does not
      // carry the payload, so the copy alone would be wrong.
      result.requestCase_ = requestCase_;
      result.request_ = this.request_;
      if (requestCase_ == 1 &&
          fileMetadataBuilder_ != null) {
        result.request_ = fileMetadataBuilder_.build();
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
    /**
     * Same-type messages take the typed merge below; any other Message is merged field by field by
     * the base class through descriptors.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof UploadFileRequest) {
        return mergeFrom((UploadFileRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UploadFileRequest other) {
      // Merging the empty default changes nothing, so it returns early without calling onChanged.
      if (other == UploadFileRequest.getDefaultInstance()) return this;
      // A different alternative in other replaces the current one; a matching alternative has its
      // fields merged. Example: a builder holding data_chunk merged with a message holding
      // data_checksum ends up with only data_checksum.
      switch (other.getRequestCase()) {
        case FILE_METADATA: {
          mergeFileMetadata(other.getFileMetadata());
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
        case REQUEST_NOT_SET: {
          break;
        }
      }
      // Unknown fields from both sides are combined rather than replaced.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    /**
     * No field of this message is required, so the builder is always complete.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any bytes are consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        // Loops tag by tag until end of input (tag 0) or an end-group tag. A tag packs field
        // number and wire type as number << 3 | 2, so 10, 18 and 26 are fields 1, 2 and 3 as
        // length-delimited messages.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Reads into the nested builder, which also switches the case to 1; when field 1
              // appears twice in a row the second copy merges into the first.
              input.readMessage(
                  getFileMetadataFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 1;
              break;
            } // case 10
            case 18: {
              input.readMessage(
                  getDataChunkFieldBuilder().getBuilder(),
                  extensionRegistry);
              // The last alternative on the wire wins: field 1 followed by field 2 leaves the case
              // at 2.
              requestCase_ = 2;
              break;
            } // case 18
            case 26: {
              input.readMessage(
                  getDataChecksumFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 3;
              break;
            } // case 26
            default: {
              // Unrecognized fields are kept in the unknown-field set so writeTo emits them again;
              // false from parseUnknownField means an end-group tag closed this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the parse error wrapped one, so stream failures
        // keep their own type.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns of the partial changes.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The builder's own oneof state. While a nested field builder exists for the active
     * alternative, that builder holds the payload and request_ is not used for it.
     */
    private int requestCase_ = 0;
    private Object request_;
    public RequestCase
        getRequestCase() {
      return RequestCase.forNumber(
          requestCase_);
    }

    /**
     * Drops the active alternative but leaves every nested field builder as is, so a later
     * getFileMetadataBuilder call brings back the metadata it held.
     */
    public Builder clearRequest() {
      requestCase_ = 0;
      request_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    /**
     * Created lazily by getFileMetadataFieldBuilder; once it exists, set, merge and clear for
     * field 1 go through it instead of request_.
     */
    private SingleFieldBuilderV3<
        UploadFileMetadata, UploadFileMetadata.Builder, UploadFileMetadataOrBuilder> fileMetadataBuilder_;
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     * @return Whether the fileMetadata field is set.
     */
    @Override
    public boolean hasFileMetadata() {
      return requestCase_ == 1;
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     * @return The fileMetadata.
     */
    @Override
    public UploadFileMetadata getFileMetadata() {
      // Reads from whichever store owns the value: request_ before a nested builder exists, the
      // nested builder afterwards, which builds a message on request.
      if (fileMetadataBuilder_ == null) {
        if (requestCase_ == 1) {
          return (UploadFileMetadata) request_;
        }
        return UploadFileMetadata.getDefaultInstance();
      } else {
        if (requestCase_ == 1) {
          return fileMetadataBuilder_.getMessage();
        }
        return UploadFileMetadata.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    public Builder setFileMetadata(UploadFileMetadata value) {
      // Null is rejected directly when no nested builder exists; otherwise the value is handed to
      // the nested builder.
      if (fileMetadataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        fileMetadataBuilder_.setMessage(value);
      }
      // Set on both paths, so the setter also switches the oneof away from any other alternative.
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    public Builder setFileMetadata(
        UploadFileMetadata.Builder builderForValue) {
      // builderForValue is built at once, so later edits to it do not reach this request.
      if (fileMetadataBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        fileMetadataBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    public Builder mergeFileMetadata(UploadFileMetadata value) {
      // Merges only when file_metadata is already active and holds something other than the shared
      // empty instance; otherwise value replaces whatever was there. The identity test against the
      // default skips a needless copy.
      if (fileMetadataBuilder_ == null) {
        if (requestCase_ == 1 &&
            request_ != UploadFileMetadata.getDefaultInstance()) {
          // Copies the current metadata into a new builder, merges value on top and stores the
          // result without an initialization check.
          request_ = UploadFileMetadata.newBuilder((UploadFileMetadata) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 1) {
          fileMetadataBuilder_.mergeFrom(value);
        } else {
          fileMetadataBuilder_.setMessage(value);
        }
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    public Builder clearFileMetadata() {
      // Leaves the oneof alone when another alternative is active, so clearing an unset field
      // cannot erase a chunk or checksum; a nested builder, if present, is emptied either way.
      if (fileMetadataBuilder_ == null) {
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
        fileMetadataBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    public UploadFileMetadata.Builder getFileMetadataBuilder() {
      // Switches the oneof to file_metadata even if the caller only reads, because
      // getFileMetadataFieldBuilder sets the case.
      return getFileMetadataFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    @Override
    public UploadFileMetadataOrBuilder getFileMetadataOrBuilder() {
      // Returns the live nested builder view when one owns the value, so the result changes as
      // that builder is edited.
      if ((requestCase_ == 1) && (fileMetadataBuilder_ != null)) {
        return fileMetadataBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 1) {
          return (UploadFileMetadata) request_;
        }
        return UploadFileMetadata.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.UploadFileMetadata file_metadata = 1;</code>
     */
    private SingleFieldBuilderV3<
        UploadFileMetadata, UploadFileMetadata.Builder, UploadFileMetadataOrBuilder>
        getFileMetadataFieldBuilder() {
      // On first call seeds the nested builder with the current metadata, or with the empty
      // instance if another alternative was active, then gives it ownership by nulling request_.
      // Example: with data_chunk held in request_, the chunk is dropped and the case becomes 1
      // with empty metadata.
      if (fileMetadataBuilder_ == null) {
        if (!(requestCase_ == 1)) {
          request_ = UploadFileMetadata.getDefaultInstance();
        }
        fileMetadataBuilder_ = new SingleFieldBuilderV3<
            UploadFileMetadata, UploadFileMetadata.Builder, UploadFileMetadataOrBuilder>(
                (UploadFileMetadata) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 1;
      // Notifies the parent every time, even when the nested builder already existed.
      onChanged();
      return fileMetadataBuilder_;
    }

    /**
     * Same lazy ownership scheme as fileMetadataBuilder_, for field 2.
     */
    private SingleFieldBuilderV3<
        DataChunk, DataChunk.Builder, DataChunkOrBuilder> dataChunkBuilder_;
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     * @return Whether the dataChunk field is set.
     */
    @Override
    public boolean hasDataChunk() {
      return requestCase_ == 2;
    }
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     * @return The dataChunk.
     */
    @Override
    public DataChunk getDataChunk() {
      if (dataChunkBuilder_ == null) {
        if (requestCase_ == 2) {
          return (DataChunk) request_;
        }
        return DataChunk.getDefaultInstance();
      } else {
        if (requestCase_ == 2) {
          return dataChunkBuilder_.getMessage();
        }
        return DataChunk.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder setDataChunk(DataChunk value) {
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
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder setDataChunk(
        DataChunk.Builder builderForValue) {
      // Built at once, so later edits to builderForValue are not seen.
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
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder mergeDataChunk(DataChunk value) {
      // Merges only into an active, non-default chunk; otherwise value replaces the current
      // alternative.
      if (dataChunkBuilder_ == null) {
        if (requestCase_ == 2 &&
            request_ != DataChunk.getDefaultInstance()) {
          request_ = DataChunk.newBuilder((DataChunk) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 2) {
          dataChunkBuilder_.mergeFrom(value);
        } else {
          dataChunkBuilder_.setMessage(value);
        }
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public Builder clearDataChunk() {
      // Resets the oneof only if data_chunk is the active alternative.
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
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    public DataChunk.Builder getDataChunkBuilder() {
      // Switches the oneof to data_chunk as a side effect.
      return getDataChunkFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    @Override
    public DataChunkOrBuilder getDataChunkOrBuilder() {
      if ((requestCase_ == 2) && (dataChunkBuilder_ != null)) {
        return dataChunkBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 2) {
          return (DataChunk) request_;
        }
        return DataChunk.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.DataChunk data_chunk = 2;</code>
     */
    private SingleFieldBuilderV3<
        DataChunk, DataChunk.Builder, DataChunkOrBuilder>
        getDataChunkFieldBuilder() {
      // Like getFileMetadataFieldBuilder for field 2: metadata or a checksum held in request_ is
      // replaced by an empty DataChunk before the nested builder takes over.
      if (dataChunkBuilder_ == null) {
        if (!(requestCase_ == 2)) {
          request_ = DataChunk.getDefaultInstance();
        }
        dataChunkBuilder_ = new SingleFieldBuilderV3<
            DataChunk, DataChunk.Builder, DataChunkOrBuilder>(
                (DataChunk) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 2;
      onChanged();
      return dataChunkBuilder_;
    }

    /**
     * Same lazy ownership scheme as fileMetadataBuilder_, for field 3.
     */
    private SingleFieldBuilderV3<
        DataChecksum, DataChecksum.Builder, DataChecksumOrBuilder> dataChecksumBuilder_;
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     * @return Whether the dataChecksum field is set.
     */
    @Override
    public boolean hasDataChecksum() {
      return requestCase_ == 3;
    }
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     * @return The dataChecksum.
     */
    @Override
    public DataChecksum getDataChecksum() {
      if (dataChecksumBuilder_ == null) {
        if (requestCase_ == 3) {
          return (DataChecksum) request_;
        }
        return DataChecksum.getDefaultInstance();
      } else {
        if (requestCase_ == 3) {
          return dataChecksumBuilder_.getMessage();
        }
        return DataChecksum.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder setDataChecksum(DataChecksum value) {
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
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder setDataChecksum(
        DataChecksum.Builder builderForValue) {
      // Built at once, so later edits to builderForValue are not seen.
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
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder mergeDataChecksum(DataChecksum value) {
      // Merges only into an active, non-default checksum; otherwise value replaces the current
      // alternative.
      if (dataChecksumBuilder_ == null) {
        if (requestCase_ == 3 &&
            request_ != DataChecksum.getDefaultInstance()) {
          request_ = DataChecksum.newBuilder((DataChecksum) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 3) {
          dataChecksumBuilder_.mergeFrom(value);
        } else {
          dataChecksumBuilder_.setMessage(value);
        }
      }
      requestCase_ = 3;
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public Builder clearDataChecksum() {
      // Resets the oneof only if data_checksum is the active alternative.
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
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    public DataChecksum.Builder getDataChecksumBuilder() {
      // Switches the oneof to data_checksum as a side effect.
      return getDataChecksumFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    @Override
    public DataChecksumOrBuilder getDataChecksumOrBuilder() {
      if ((requestCase_ == 3) && (dataChecksumBuilder_ != null)) {
        return dataChecksumBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 3) {
          return (DataChecksum) request_;
        }
        return DataChecksum.getDefaultInstance();
      }
    }
    /**
     * <code>.cma.master_agent.v1.DataChecksum data_checksum = 3;</code>
     */
    private SingleFieldBuilderV3<
        DataChecksum, DataChecksum.Builder, DataChecksumOrBuilder>
        getDataChecksumFieldBuilder() {
      // Like getFileMetadataFieldBuilder for field 3: another alternative held in request_ is
      // replaced by an empty DataChecksum before the nested builder takes over.
      if (dataChecksumBuilder_ == null) {
        if (!(requestCase_ == 3)) {
          request_ = DataChecksum.getDefaultInstance();
        }
        dataChecksumBuilder_ = new SingleFieldBuilderV3<
            DataChecksum, DataChecksum.Builder, DataChecksumOrBuilder>(
                (DataChecksum) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 3;
      onChanged();
      return dataChecksumBuilder_;
    }
    /**
     * Both unknown-field methods are final and only delegate to the base class.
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.UploadFileRequest)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.UploadFileRequest)
  private static final UploadFileRequest DEFAULT_INSTANCE;
  static {
    // Built once at class load with requestCase_ 0, so its getters return empty payloads and
    // toBuilder on it returns a blank Builder.
    DEFAULT_INSTANCE = new UploadFileRequest();
  }

  /**
   * Shared by every caller; getters return such defaults instead of null.
   */
  public static UploadFileRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses into a fresh builder and returns buildPartial, with no initialization check of its own.
   */
  private static final Parser<UploadFileRequest>
      PARSER = new AbstractParser<UploadFileRequest>() {
    @Override
    public UploadFileRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Attaches what was parsed before the failure, so callers can read the partial data
        // through getUnfinishedMessage.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converted so every failure from this parser surfaces as InvalidProtocolBufferException.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain read errors are wrapped the same way, with the partial message attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<UploadFileRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<UploadFileRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public UploadFileRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
