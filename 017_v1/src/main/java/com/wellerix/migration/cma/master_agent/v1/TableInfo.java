/*
 * Describes one table (type, size, format, serde library and a transactional flag) as a protobuf
 * message that is not changed after it is built, and provides a nested Builder to create and edit
 * it. Values enter through Builder setters or through PARSER, which feeds a CodedInputStream to
 * Builder.mergeFrom and then calls buildPartial; buildPartial copies only the fields whose bits
 * are set in bitField0_. Values leave through writeTo, which skips fields at their default, and
 * through getSerializedSize, whose skip rules must match writeTo. String fields hold either a
 * String or a ByteString and convert lazily the first time the other form is asked for.
 * DEFAULT_INSTANCE, made once in a static block, is the all-default message that newBuilder and
 * the clear methods start from.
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
 * Protobuf type {@code cma.master_agent.v1.TableInfo}
 */
@SuppressWarnings({"doclint:reference"})
public final class TableInfo extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.TableInfo)
    TableInfoOrBuilder {
private static final long serialVersionUID = 0L;
  // Use TableInfo.newBuilder() to construct.
  private TableInfo(GeneratedMessageV3.Builder<?> builder) {
    // No field values are passed in here; the superclass takes the builder's unknown fields, and
    // buildPartial assigns fields through buildPartial0 afterwards, so any field whose bit is not
    // set keeps its declared default.
    super(builder);
  }
  // Used for DEFAULT_INSTANCE and newInstance; all three string fields start empty so the default
  // message never holds null, while tblSize_ and transactional_ keep their Java defaults of 0 and
  // false.
  private TableInfo() {
    tblType_ = "";
    tblFormat_ = "";
    serdeLibrary_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Hands the library a fresh empty message of this type, separate from DEFAULT_INSTANCE.
    return new TableInfo();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor that Hive holds for cma.master_agent.v1.TableInfo; the field numbers 1 to 5
    // used in this class must match it.
    return Hive.internal_static_cma_master_agent_v1_TableInfo_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use; generic
    // getField and setField calls go through this table.
    return Hive.internal_static_cma_master_agent_v1_TableInfo_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TableInfo.class, TableInfo.Builder.class);
  }

  // Field 1 is length-delimited (wire type 2), so its tag is 1 << 3 | 2 = 10, the case
  // Builder.mergeFrom matches. hashCode also mixes this number in.
  public static final int TBL_TYPE_FIELD_NUMBER = 1;
  // Holds either a String or the UTF-8 ByteString read from input. It is volatile so a form cached
  // by one getter is seen by other threads; both forms carry the same text, so a race only repeats
  // the conversion.
  private volatile Object tblType_ = "";
  /**
   * <pre>
   * @param tbl_type        Table Type
   * </pre>
   *
   * <code>string tbl_type = 1;</code>
   * @return The tblType.
   */
  @Override
  public String getTblType() {
    // A ByteString is decoded once and the String is stored back into the field, so later calls
    // return it without decoding again.
    Object ref = tblType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      tblType_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * @param tbl_type        Table Type
   * </pre>
   *
   * <code>string tbl_type = 1;</code>
   * @return The bytes for tblType.
   */
  @Override
  public ByteString
      getTblTypeBytes() {
    // The reverse of getTblType: a String is encoded to UTF-8 once and the ByteString is cached.
    // Calling the two getters in turn flips the stored form each time.
    Object ref = tblType_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      tblType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 2 is a varint (wire type 0), so its tag is 2 << 3 | 0 = 16.
  public static final int TBL_SIZE_FIELD_NUMBER = 2;
  // 0 counts as unset: writeTo and getSerializedSize skip it and mergeFrom does not copy it.
  private long tblSize_;
  /**
   * <pre>
   * @param tbl_size         Table Size
   * </pre>
   *
   * <code>int64 tbl_size = 2;</code>
   * @return The tblSize.
   */
  @Override
  public long getTblSize() {
    return tblSize_;
  }

  // Tag 3 << 3 | 2 = 26.
  public static final int TBL_FORMAT_FIELD_NUMBER = 3;
  // Same String-or-ByteString caching as tblType_.
  private volatile Object tblFormat_ = "";
  /**
   * <pre>
   * @param tbl_format        Table Format
   * </pre>
   *
   * <code>string tbl_format = 3;</code>
   * @return The tblFormat.
   */
  @Override
  public String getTblFormat() {
    Object ref = tblFormat_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      tblFormat_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * @param tbl_format        Table Format
   * </pre>
   *
   * <code>string tbl_format = 3;</code>
   * @return The bytes for tblFormat.
   */
  @Override
  public ByteString
      getTblFormatBytes() {
    Object ref = tblFormat_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      tblFormat_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Tag 4 << 3 | 2 = 34.
  public static final int SERDE_LIBRARY_FIELD_NUMBER = 4;
  private volatile Object serdeLibrary_ = "";
  /**
   * <pre>
   * @param serde_library        Serde Library
   * </pre>
   *
   * <code>string serde_library = 4;</code>
   * @return The serdeLibrary.
   */
  @Override
  public String getSerdeLibrary() {
    Object ref = serdeLibrary_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      serdeLibrary_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * @param serde_library        Serde Library
   * </pre>
   *
   * <code>string serde_library = 4;</code>
   * @return The bytes for serdeLibrary.
   */
  @Override
  public ByteString
      getSerdeLibraryBytes() {
    Object ref = serdeLibrary_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      serdeLibrary_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Tag 5 << 3 | 0 = 40; the value is a single varint byte, 0 or 1.
  public static final int TRANSACTIONAL_FIELD_NUMBER = 5;
  // false counts as unset and is never written.
  private boolean transactional_;
  /**
   * <pre>
   * @param transactional        Transactional
   * </pre>
   *
   * <code>bool transactional = 5;</code>
   * @return The transactional.
   */
  @Override
  public boolean getTransactional() {
    return transactional_;
  }

  // -1 means not yet checked.
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // TableInfo has no required fields, and the only value ever stored here is 1, so every call
    // returns true. As a result Builder.build never throws for this type.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order, skipping empty strings, a zero size and false, so
    // an all-default message encodes to no bytes apart from unknown fields. isStringEmpty accepts
    // either stored form.
    if (!isStringEmpty(tblType_)) {
      GeneratedMessageV3.writeString(output, 1, tblType_);
    }
    if (tblSize_ != 0L) {
      output.writeInt64(2, tblSize_);
    }
    if (!isStringEmpty(tblFormat_)) {
      GeneratedMessageV3.writeString(output, 3, tblFormat_);
    }
    if (!isStringEmpty(serdeLibrary_)) {
      GeneratedMessageV3.writeString(output, 4, serdeLibrary_);
    }
    if (transactional_ != false) {
      output.writeBool(5, transactional_);
    }
    // Unknown fields kept from parsing are written last, so fields this type does not know survive
    // a parse and re-write.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. The first computed size is cached and returned from then on,
    // because the values do not change after build.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Each skip test here must match writeTo exactly, or a length prefix taken from this size
    // would disagree with the bytes written. Example: tblType "ABC" costs 1 tag byte, 1 length
    // byte and 3 data bytes, 5 in all; tblSize 300 costs 1 tag byte plus a 2-byte varint, 3 in
    // all; a negative tblSize always takes a 10-byte varint.
    if (!isStringEmpty(tblType_)) {
      size += GeneratedMessageV3.computeStringSize(1, tblType_);
    }
    if (tblSize_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, tblSize_);
    }
    if (!isStringEmpty(tblFormat_)) {
      size += GeneratedMessageV3.computeStringSize(3, tblFormat_);
    }
    if (!isStringEmpty(serdeLibrary_)) {
      size += GeneratedMessageV3.computeStringSize(4, serdeLibrary_);
    }
    // A true flag adds 2 bytes: tag 40 and value 1.
    if (transactional_ != false) {
      size += CodedOutputStream
        .computeBoolSize(5, transactional_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Values are compared through the getters, so a String in one message and an equal ByteString
    // in the other still match. Unknown fields must also be equal.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof TableInfo)) {
      return super.equals(obj);
    }
    TableInfo other = (TableInfo) obj;

    if (!getTblType()
        .equals(other.getTblType())) return false;
    if (getTblSize()
        != other.getTblSize()) return false;
    if (!getTblFormat()
        .equals(other.getTblFormat())) return false;
    if (!getSerdeLibrary()
        .equals(other.getSerdeLibrary())) return false;
    if (getTransactional()
        != other.getTransactional()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed, so a hash that happens to come out as 0 is recomputed
    // on every call; any other result is cached.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, then each field number followed by its value, with different
    // multipliers so that moving a value to another field changes the hash. Unknown fields go in
    // last, matching what equals compares.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TBL_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getTblType().hashCode();
    hash = (37 * hash) + TBL_SIZE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getTblSize());
    hash = (37 * hash) + TBL_FORMAT_FIELD_NUMBER;
    hash = (53 * hash) + getTblFormat().hashCode();
    hash = (37 * hash) + SERDE_LIBRARY_FIELD_NUMBER;
    hash = (53 * hash) + getSerdeLibrary().hashCode();
    hash = (37 * hash) + TRANSACTIONAL_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getTransactional());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  // The byte-array, ByteBuffer and ByteString overloads all delegate to PARSER and throw
  // InvalidProtocolBufferException on malformed input.
  public static TableInfo parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TableInfo parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TableInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TableInfo parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TableInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TableInfo parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  // Reads to the end of the stream; parseWithIOException rethrows a wrapped I/O failure as the
  // underlying IOException.
  public static TableInfo parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TableInfo parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  // Reads a varint length prefix and then exactly that many bytes, so several messages can be read
  // one after another from one stream. Returns null if the stream is already at its end.
  @SuppressWarnings("checkstyle:JavadocMethod")
  public static TableInfo parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  @SuppressWarnings("checkstyle:JavadocMethod")
  public static TableInfo parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  // Uses the caller's CodedInputStream as it is; parsing stops at the end of its input or at an
  // end-group tag.
  public static TableInfo parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TableInfo parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  // Every new builder starts from DEFAULT_INSTANCE.toBuilder(), which is an empty Builder with no
  // field bits set.
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TableInfo prototype) {
    // Copies only the prototype's non-default fields, because mergeFrom(TableInfo) skips empty
    // strings, zero and false.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so it gets a plain empty Builder without calling
    // mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder nested under a parent; its onChanged calls report edits to that parent.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.TableInfo}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.TableInfo)
      TableInfoOrBuilder {
    /**
     * Returns the descriptor for this message type.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Hive.internal_static_cma_master_agent_v1_TableInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Hive.internal_static_cma_master_agent_v1_TableInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TableInfo.class, Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.TableInfo.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // super.clear drops unknown fields. Resetting bitField0_ to 0 means a later buildPartial
      // copies nothing at all.
      super.clear();
      bitField0_ = 0;
      tblType_ = "";

      tblSize_ = 0L;

      tblFormat_ = "";

      serdeLibrary_ = "";

      transactional_ = false;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Hive.internal_static_cma_master_agent_v1_TableInfo_descriptor;
    }

    @Override
    public TableInfo getDefaultInstanceForType() {
      return TableInfo.getDefaultInstance();
    }

    @Override
    public TableInfo build() {
      // buildPartial plus an initialization check. The check always passes for this type, so build
      // and buildPartial give the same result.
      TableInfo result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TableInfo buildPartial() {
      TableInfo result = new TableInfo(this);
      // With no bit set, buildPartial0 is skipped and every field keeps its declared default.
      // onBuilt marks the builder clean, so a later edit notifies the parent again.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Copies each field whose bit is set. For strings the stored object, String or ByteString, is
     * passed on unchanged, and the message converts it later through its own getters. Example:
     * after setTblSize(0), bit 0x2 is set and 0 is copied, which equals the default anyway.
     */
    private void buildPartial0(TableInfo result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.tblType_ = tblType_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.tblSize_ = tblSize_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.tblFormat_ = tblFormat_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.serdeLibrary_ = serdeLibrary_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.transactional_ = transactional_;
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
      // These reflective mutators only delegate to the superclass, which finds the field through
      // the accessor table.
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
        int index,
        Object value) {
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
      // A TableInfo takes the typed path below; any other message is merged by the superclass
      // field by field through its descriptor.
      if (other instanceof TableInfo) {
        return mergeFrom((TableInfo)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(TableInfo other) {
      // Merging the default instance changes nothing, so the method returns at once.
      if (other == TableInfo.getDefaultInstance()) return this;
      // A field is copied only when other holds a non-default value, so a merge can set a field
      // but never clear it. Example: if this builder has tblSize 100 and other has 0, the result
      // keeps 100; if other has 7, the result is 7.
      if (!other.getTblType().isEmpty()) {
        // The raw object is shared; the getTblType call just above has already cached it in other
        // as a String.
        tblType_ = other.tblType_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (other.getTblSize() != 0L) {
        setTblSize(other.getTblSize());
      }
      if (!other.getTblFormat().isEmpty()) {
        tblFormat_ = other.tblFormat_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (!other.getSerdeLibrary().isEmpty()) {
        serdeLibrary_ = other.serdeLibrary_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (other.getTransactional() != false) {
        setTransactional(other.getTransactional());
      }
      // Unknown fields from both sides are combined, and onChanged runs even when no field was
      // copied.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields, so the builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is refused up front, even though this type declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop. Each known tag packs the
          // field number and wire type; for example 10 is field 1 with wire type 2.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Throws InvalidProtocolBufferException if the bytes are not valid UTF-8. If a field
              // number appears twice, the later value overwrites the earlier one, so the last one
              // read wins.
              tblType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              tblSize_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              tblFormat_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              serdeLibrary_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 40: {
              transactional_ = input.readBool();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            // Tags this type does not know are kept as unknown fields. parseUnknownField returns
            // false for an end-group tag, which ends this message when it sits inside a group.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException, that IOException is rethrown; otherwise the
        // parse error itself is.
        throw e.unwrapIOException();
      } finally {
        // Runs on success and on failure, so a parent builder learns of fields already read before
        // an error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One bit per field marks it as set on this builder: 0x1 tblType, 0x2 tblSize, 0x4 tblFormat,
     * 0x8 serdeLibrary, 0x10 transactional. buildPartial0 copies only flagged fields, so every
     * setter must set its bit and every clear method must drop it.
     */
    private int bitField0_;

    /**
     * Holds a String or a ByteString and converts lazily like the message field, but it is not
     * volatile.
     */
    private Object tblType_ = "";
    /**
     * <pre>
     * @param tbl_type        Table Type
     * </pre>
     *
     * <code>string tbl_type = 1;</code>
     * @return The tblType.
     */
    @Override
    public String getTblType() {
      Object ref = tblType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tblType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * @param tbl_type        Table Type
     * </pre>
     *
     * <code>string tbl_type = 1;</code>
     * @return The bytes for tblType.
     */
    @Override
    public ByteString
        getTblTypeBytes() {
      Object ref = tblType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        tblType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * @param tbl_type        Table Type
     * </pre>
     *
     * <code>string tbl_type = 1;</code>
     * @param value The tblType to set.
     * @return This builder for chaining.
     */
    public Builder setTblType(
        String value) {
      // Null is refused. An empty string is accepted and sets the bit, but it is still left out
      // when the message is written.
      if (value == null) { throw new NullPointerException(); }
      tblType_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param tbl_type        Table Type
     * </pre>
     *
     * <code>string tbl_type = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearTblType() {
      // Restores the default empty string and drops bit 0x1.
      tblType_ = getDefaultInstance().getTblType();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param tbl_type        Table Type
     * </pre>
     *
     * <code>string tbl_type = 1;</code>
     * @param value The bytes for tblType to set.
     * @return This builder for chaining.
     */
    public Builder setTblTypeBytes(
        ByteString value) {
      // Bytes that are not valid UTF-8 are rejected. Valid bytes are stored as given and decoded
      // only when getTblType is called.
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      tblType_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private long tblSize_ ;
    /**
     * <pre>
     * @param tbl_size         Table Size
     * </pre>
     *
     * <code>int64 tbl_size = 2;</code>
     * @return The tblSize.
     */
    @Override
    public long getTblSize() {
      return tblSize_;
    }
    /**
     * <pre>
     * @param tbl_size         Table Size
     * </pre>
     *
     * <code>int64 tbl_size = 2;</code>
     * @param value The tblSize to set.
     * @return This builder for chaining.
     */
    public Builder setTblSize(long value) {

      // Any long, including 0 and negative values, is stored and flagged; 0 is still skipped on
      // write.
      tblSize_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param tbl_size         Table Size
     * </pre>
     *
     * <code>int64 tbl_size = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearTblSize() {
      bitField0_ = (bitField0_ & ~0x00000002);
      tblSize_ = 0L;
      onChanged();
      return this;
    }

    private Object tblFormat_ = "";
    /**
     * <pre>
     * @param tbl_format        Table Format
     * </pre>
     *
     * <code>string tbl_format = 3;</code>
     * @return The tblFormat.
     */
    @Override
    public String getTblFormat() {
      Object ref = tblFormat_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tblFormat_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * @param tbl_format        Table Format
     * </pre>
     *
     * <code>string tbl_format = 3;</code>
     * @return The bytes for tblFormat.
     */
    @Override
    public ByteString
        getTblFormatBytes() {
      Object ref = tblFormat_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        tblFormat_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * @param tbl_format        Table Format
     * </pre>
     *
     * <code>string tbl_format = 3;</code>
     * @param value The tblFormat to set.
     * @return This builder for chaining.
     */
    public Builder setTblFormat(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      tblFormat_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param tbl_format        Table Format
     * </pre>
     *
     * <code>string tbl_format = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearTblFormat() {
      tblFormat_ = getDefaultInstance().getTblFormat();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param tbl_format        Table Format
     * </pre>
     *
     * <code>string tbl_format = 3;</code>
     * @param value The bytes for tblFormat to set.
     * @return This builder for chaining.
     */
    public Builder setTblFormatBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as setTblTypeBytes; the bit is 0x4.
      checkByteStringIsUtf8(value);
      tblFormat_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private Object serdeLibrary_ = "";
    /**
     * <pre>
     * @param serde_library        Serde Library
     * </pre>
     *
     * <code>string serde_library = 4;</code>
     * @return The serdeLibrary.
     */
    @Override
    public String getSerdeLibrary() {
      Object ref = serdeLibrary_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        serdeLibrary_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * @param serde_library        Serde Library
     * </pre>
     *
     * <code>string serde_library = 4;</code>
     * @return The bytes for serdeLibrary.
     */
    @Override
    public ByteString
        getSerdeLibraryBytes() {
      Object ref = serdeLibrary_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        serdeLibrary_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * @param serde_library        Serde Library
     * </pre>
     *
     * <code>string serde_library = 4;</code>
     * @param value The serdeLibrary to set.
     * @return This builder for chaining.
     */
    public Builder setSerdeLibrary(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      serdeLibrary_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param serde_library        Serde Library
     * </pre>
     *
     * <code>string serde_library = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSerdeLibrary() {
      serdeLibrary_ = getDefaultInstance().getSerdeLibrary();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param serde_library        Serde Library
     * </pre>
     *
     * <code>string serde_library = 4;</code>
     * @param value The bytes for serdeLibrary to set.
     * @return This builder for chaining.
     */
    public Builder setSerdeLibraryBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check; the bit is 0x8.
      checkByteStringIsUtf8(value);
      serdeLibrary_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private boolean transactional_ ;
    /**
     * <pre>
     * @param transactional        Transactional
     * </pre>
     *
     * <code>bool transactional = 5;</code>
     * @return The transactional.
     */
    @Override
    public boolean getTransactional() {
      return transactional_;
    }
    /**
     * <pre>
     * @param transactional        Transactional
     * </pre>
     *
     * <code>bool transactional = 5;</code>
     * @param value The transactional to set.
     * @return This builder for chaining.
     */
    public Builder setTransactional(boolean value) {

      // Setting false still sets bit 0x10, but false is not written on the wire.
      transactional_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * @param transactional        Transactional
     * </pre>
     *
     * <code>bool transactional = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearTransactional() {
      // Drops the bit and restores false.
      bitField0_ = (bitField0_ & ~0x00000010);
      transactional_ = false;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the unknown fields outright; mergeUnknownFields below combines them instead.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.TableInfo)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.TableInfo)
  private static final TableInfo DEFAULT_INSTANCE;
  static {
    // Made once when the class loads. newBuilder, toBuilder, getDefaultInstance and the clear
    // methods all refer to it, so it must stay at its defaults.
    DEFAULT_INSTANCE = new TableInfo();
  }

  public static TableInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<TableInfo>
      PARSER = new AbstractParser<TableInfo>() {
    @Override
    public TableInfo parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh builder. On every failure path the fields read so far are attached to
      // the exception as an unfinished message, so callers can inspect the partial data.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain I/O errors are wrapped, so this method only throws InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; AbstractParser's parseFrom methods apply that
      // check afterwards.
      return builder.buildPartial();
    }
  };

  // The anonymous parser has no fields of its own, so this single instance serves parser() and
  // getParserForType() alike.
  public static Parser<TableInfo> parser() {
    return PARSER;
  }

  @Override
  public Parser<TableInfo> getParserForType() {
    return PARSER;
  }

  @Override
  public TableInfo getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
