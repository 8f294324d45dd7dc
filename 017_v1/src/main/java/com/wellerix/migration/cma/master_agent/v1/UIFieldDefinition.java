/*
 * Holds one record of seven scalar fields, four strings (label, display type, tooltip id,
 * prefixes) and three int32 values (size, order number, group number), as an immutable protobuf
 * message with a mutable Builder. Values are set on the Builder, which marks each assigned field
 * with a bit in bitField0_; buildPartial then copies only the marked fields into a new message.
 * Parsing runs through PARSER, which fills a fresh Builder via mergeFrom(CodedInputStream, …) and
 * then calls buildPartial. Serialization writes only non-empty strings and non-zero ints, in
 * field-number order, followed by any unknown fields. String fields hold either a String or a
 * ByteString, converted lazily and cached on first access; the serialized size and the hash code
 * are also cached after their first computation.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code cma.master_agent.v1.UIFieldDefinition}
 */
public final class UIFieldDefinition extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.UIFieldDefinition)
    UIFieldDefinitionOrBuilder {
  private static final long serialVersionUID = 0L;

  // Use UIFieldDefinition.newBuilder() to construct.
  private UIFieldDefinition(GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields; the field values are filled
    // in afterwards by Builder.buildPartial0, and any field it skips keeps its initializer
    // default.
    super(builder);
  }

  /**
   * Produces an instance with every field at its default (empty strings, zero ints); used for
   * DEFAULT_INSTANCE and by newInstance.
   */
  private UIFieldDefinition() {
    label_ = "";
    displayType_ = "";
    tooltipId_ = "";
    prefixes_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Called by the protobuf runtime when it needs a blank instance of this type; returns a new
    // empty message rather than the shared default.
    return new UIFieldDefinition();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The message and its Builder both return this same descriptor, so reflection sees one schema
    // for both.
    return Defintions.internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective getters and setters to these two
    // classes on first use, so descriptor-based access works for both message and Builder.
    return Defintions.internal_static_cma_master_agent_v1_UIFieldDefinition_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UIFieldDefinition.class, UIFieldDefinition.Builder.class);
  }

  public static final int LABEL_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object label_ = "";
  /**
   * <code>string label = 1;</code>
   * @return The label.
   */
  @Override
  public String getLabel() {
    // Returns the cached String directly; if the field still holds bytes (for example from
    // setLabelBytes), it decodes them as UTF-8 once and stores the String so later calls skip
    // decoding.
    Object ref = label_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      label_ = s;
      return s;
    }
  }
  /**
   * <code>string label = 1;</code>
   * @return The bytes for label.
   */
  @Override
  public ByteString
      getLabelBytes() {
    // Mirror of getLabel: a String value is encoded to UTF-8 once and the ByteString replaces it
    // in the field, so alternating calls to getLabel and getLabelBytes convert again on each
    // switch.
    Object ref = label_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      label_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Same String-or-ByteString caching scheme as label_.
   */
  public static final int DISPLAY_TYPE_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object displayType_ = "";
  /**
   * <code>string display_type = 2;</code>
   * @return The displayType.
   */
  @Override
  public String getDisplayType() {
    Object ref = displayType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      displayType_ = s;
      return s;
    }
  }
  /**
   * <code>string display_type = 2;</code>
   * @return The bytes for displayType.
   */
  @Override
  public ByteString
      getDisplayTypeBytes() {
    Object ref = displayType_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      displayType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Same String-or-ByteString caching scheme as label_.
   */
  public static final int TOOLTIP_ID_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object tooltipId_ = "";
  /**
   * <code>string tooltip_id = 3;</code>
   * @return The tooltipId.
   */
  @Override
  public String getTooltipId() {
    Object ref = tooltipId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      tooltipId_ = s;
      return s;
    }
  }
  /**
   * <code>string tooltip_id = 3;</code>
   * @return The bytes for tooltipId.
   */
  @Override
  public ByteString
      getTooltipIdBytes() {
    Object ref = tooltipId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      tooltipId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SIZE_FIELD_NUMBER = 4;
  /**
   * Zero is both the default and the "not set" value, so a size of 0 is never written to the wire.
   */
  private int size_ = 0;
  /**
   * <code>int32 size = 4;</code>
   * @return The size.
   */
  @Override
  public int getSize() {
    return size_;
  }

  public static final int PREFIXES_FIELD_NUMBER = 5;
  /**
   * Same String-or-ByteString caching scheme as label_.
   */
  @SuppressWarnings("serial")
  private volatile Object prefixes_ = "";
  /**
   * <code>string prefixes = 5;</code>
   * @return The prefixes.
   */
  @Override
  public String getPrefixes() {
    Object ref = prefixes_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      prefixes_ = s;
      return s;
    }
  }
  /**
   * <code>string prefixes = 5;</code>
   * @return The bytes for prefixes.
   */
  @Override
  public ByteString
      getPrefixesBytes() {
    Object ref = prefixes_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      prefixes_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ORDER_NO_FIELD_NUMBER = 6;
  /**
   * Zero is the default and is omitted when serializing, exactly like size_.
   */
  private int orderNo_ = 0;
  /**
   * <code>int32 order_no = 6;</code>
   * @return The orderNo.
   */
  @Override
  public int getOrderNo() {
    return orderNo_;
  }

  public static final int GROUP_NO_FIELD_NUMBER = 7;
  private int groupNo_ = 0;
  /**
   * <code>int32 group_no = 7;</code>
   * @return The groupNo.
   */
  @Override
  public int getGroupNo() {
    return groupNo_;
  }

  /**
   * Tri-state cache: -1 means not yet checked, 1 means initialized, 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the first check always stores 1 and every later call returns
    // true from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each field is written only when it differs from its default, so an empty string or a zero is
    // indistinguishable from an unset field after a round trip; for example label "Name" with
    // every other field default produces just tag 10, length 4, then the four bytes of "Name".
    if (!GeneratedMessageV3.isStringEmpty(label_)) {
      GeneratedMessageV3.writeString(output, 1, label_);
    }
    if (!GeneratedMessageV3.isStringEmpty(displayType_)) {
      GeneratedMessageV3.writeString(output, 2, displayType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(tooltipId_)) {
      GeneratedMessageV3.writeString(output, 3, tooltipId_);
    }
    if (size_ != 0) {
      output.writeInt32(4, size_);
    }
    if (!GeneratedMessageV3.isStringEmpty(prefixes_)) {
      GeneratedMessageV3.writeString(output, 5, prefixes_);
    }
    if (orderNo_ != 0) {
      output.writeInt32(6, orderNo_);
    }
    if (groupNo_ != 0) {
      output.writeInt32(7, groupNo_);
    }
    // Unknown fields kept from parsing are written last, so data for field numbers this class does
    // not know survives a parse-and-write cycle.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 marks the size as not computed yet; because field values do not change after build, the
    // first computed total can be reused.
    int size = memoizedSize;
    if (size != -1) return size;

    // Each condition below must match the one in writeTo, otherwise the reported size would differ
    // from the bytes actually written and break length-prefixed framing.
    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(label_)) {
      // For label "Name" this adds 6: one tag byte, one length byte and four bytes of text.
      size += GeneratedMessageV3.computeStringSize(1, label_);
    }
    if (!GeneratedMessageV3.isStringEmpty(displayType_)) {
      size += GeneratedMessageV3.computeStringSize(2, displayType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(tooltipId_)) {
      size += GeneratedMessageV3.computeStringSize(3, tooltipId_);
    }
    if (size_ != 0) {
      // A varint int32 costs one tag byte plus its encoded length: size 300 adds 3 bytes, while a
      // negative value such as -1 is sign-extended to 10 bytes and adds 11.
      size += CodedOutputStream
        .computeInt32Size(4, size_);
    }
    if (!GeneratedMessageV3.isStringEmpty(prefixes_)) {
      size += GeneratedMessageV3.computeStringSize(5, prefixes_);
    }
    if (orderNo_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(6, orderNo_);
    }
    if (groupNo_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(7, groupNo_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Fields are compared through their getters, so two messages are equal whether a string is
    // held as a String or as a ByteString.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof UIFieldDefinition)) {
      // Any other object is handed to the superclass comparison, which works from descriptors and
      // field values.
      return super.equals(obj);
    }
    UIFieldDefinition other = (UIFieldDefinition) obj;

    if (!getLabel()
        .equals(other.getLabel())) return false;
    if (!getDisplayType()
        .equals(other.getDisplayType())) return false;
    if (!getTooltipId()
        .equals(other.getTooltipId())) return false;
    if (getSize()
        != other.getSize()) return false;
    if (!getPrefixes()
        .equals(other.getPrefixes())) return false;
    if (getOrderNo()
        != other.getOrderNo()) return false;
    if (getGroupNo()
        != other.getGroupNo()) return false;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different unknown data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not computed; a hash that really comes out as zero is simply recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field mixes in its number and then its value, using the same getters as equals, so
    // equal messages produce equal hashes.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + LABEL_FIELD_NUMBER;
    hash = (53 * hash) + getLabel().hashCode();
    hash = (37 * hash) + DISPLAY_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDisplayType().hashCode();
    hash = (37 * hash) + TOOLTIP_ID_FIELD_NUMBER;
    hash = (53 * hash) + getTooltipId().hashCode();
    hash = (37 * hash) + SIZE_FIELD_NUMBER;
    hash = (53 * hash) + getSize();
    hash = (37 * hash) + PREFIXES_FIELD_NUMBER;
    hash = (53 * hash) + getPrefixes().hashCode();
    hash = (37 * hash) + ORDER_NO_FIELD_NUMBER;
    hash = (53 * hash) + getOrderNo();
    hash = (37 * hash) + GROUP_NO_FIELD_NUMBER;
    hash = (53 * hash) + getGroupNo();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static UIFieldDefinition parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER; the in-memory variants report malformed input
    // as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static UIFieldDefinition parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UIFieldDefinition parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UIFieldDefinition parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UIFieldDefinition parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UIFieldDefinition parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UIFieldDefinition parseFrom(InputStream input)
      throws IOException {
    // Stream variants go through parseWithIOException, which surfaces a wrapped I/O failure as a
    // plain IOException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static UIFieldDefinition parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static UIFieldDefinition parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can be
    // read one after another from one stream; at a clean end of stream it returns null instead of
    // a message.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static UIFieldDefinition parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UIFieldDefinition parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static UIFieldDefinition parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder yields an empty Builder with no field bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UIFieldDefinition prototype) {
    // Only the prototype's non-default fields are copied, through the typed mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would copy nothing, so that case skips mergeFrom and returns a
    // plain new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A Builder with a parent reports its changes to that parent through onChanged, which lets it
    // be nested inside an enclosing builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.UIFieldDefinition}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.UIFieldDefinition)
      UIFieldDefinitionOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Defintions.internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Defintions
          .internal_static_cma_master_agent_v1_UIFieldDefinition_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UIFieldDefinition.class, UIFieldDefinition.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.UIFieldDefinition.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resetting bitField0_ makes buildPartial copy nothing, so a cleared Builder builds a
      // message equal to the default instance.
      bitField0_ = 0;
      label_ = "";
      displayType_ = "";
      tooltipId_ = "";
      size_ = 0;
      prefixes_ = "";
      orderNo_ = 0;
      groupNo_ = 0;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Defintions.internal_static_cma_master_agent_v1_UIFieldDefinition_descriptor;
    }

    @Override
    public UIFieldDefinition getDefaultInstanceForType() {
      return UIFieldDefinition.getDefaultInstance();
    }

    @Override
    public UIFieldDefinition build() {
      // isInitialized is always true for this type, so build never throws here and behaves like
      // buildPartial.
      UIFieldDefinition result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UIFieldDefinition buildPartial() {
      // The constructor takes only the unknown fields; the known fields come from buildPartial0.
      UIFieldDefinition result = new UIFieldDefinition(this);
      // When no bit is set the copy is skipped entirely, since the new message already holds
      // defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(UIFieldDefinition result) {
      // Bit map: 0x01 label, 0x02 display_type, 0x04 tooltip_id, 0x08 size, 0x10 prefixes, 0x20
      // order_no, 0x40 group_no; for example after setLabel and setOrderNo the mask is 0x21 and
      // only those two fields are copied.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // The String or ByteString object is shared by reference; both types are immutable, so the
        // message and the Builder cannot change each other's value.
        result.label_ = label_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.displayType_ = displayType_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.tooltipId_ = tooltipId_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.size_ = size_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.prefixes_ = prefixes_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.orderNo_ = orderNo_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.groupNo_ = groupNo_;
      }
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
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
      // A message of this exact type takes the typed merge below; any other message goes through
      // the superclass's reflective merge.
      if (other instanceof UIFieldDefinition) {
        return mergeFrom((UIFieldDefinition)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UIFieldDefinition other) {
      // Identity check against the shared default, which has nothing to merge.
      if (other == UIFieldDefinition.getDefaultInstance()) return this;
      // Only non-empty strings and non-zero ints in other overwrite this Builder; defaults in
      // other never clear a value, so label "A" here plus an empty label in other stays "A", while
      // a size of 5 in other replaces the size here.
      if (!other.getLabel().isEmpty()) {
        // The raw field is copied, keeping other's String or ByteString form and avoiding a
        // conversion.
        label_ = other.label_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getDisplayType().isEmpty()) {
        displayType_ = other.displayType_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getTooltipId().isEmpty()) {
        tooltipId_ = other.tooltipId_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (other.getSize() != 0) {
        // Going through setSize sets the 0x08 bit and notifies listeners like a direct call.
        setSize(other.getSize());
      }
      if (!other.getPrefixes().isEmpty()) {
        prefixes_ = other.prefixes_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (other.getOrderNo() != 0) {
        setOrderNo(other.getOrderNo());
      }
      if (other.getGroupNo() != 0) {
        setGroupNo(other.getGroupNo());
      }
      // Unknown fields from other are merged in, not replaced.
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
        while (!done) {
          // A tag is the field number shifted left by three, ORed with the wire type: 10 is field
          // 1 length-delimited and 32 is field 4 varint; 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException;
              // if a field appears more than once, the last occurrence overwrites the earlier
              // ones.
              label_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              displayType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              tooltipId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 32: {
              // A field number arriving with an unexpected wire type, such as field 4 as
              // length-delimited (tag 34), matches no case and goes to the default branch as an
              // unknown field.
              size_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 42: {
              prefixes_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 48: {
              orderNo_ = input.readInt32();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            case 56: {
              groupNo_ = input.readInt32();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            default: {
              // parseUnknownField stores the field in the unknown set and returns false only on an
              // end-group tag, which stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the parse error wraps one, so
        // callers see the real I/O failure.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so the parent is notified; fields read before the failure
        // stay in the Builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Each bit records that a field was set, either by a setter or by parsing, and therefore must
     * be copied by buildPartial0.
     */
    private int bitField0_;

    /**
     * The Builder's copy is a plain field, unlike the message's volatile one, but it uses the same
     * String-or-ByteString caching.
     */
    private Object label_ = "";
    /**
     * <code>string label = 1;</code>
     * @return The label.
     */
    @Override
    public String getLabel() {
      // Decodes and caches a ByteString value just as the message getter does, only with the
      // branches in the other order.
      Object ref = label_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        label_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string label = 1;</code>
     * @return The bytes for label.
     */
    @Override
    public ByteString
        getLabelBytes() {
      Object ref = label_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        label_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string label = 1;</code>
     * @param value The label to set.
     * @return This builder for chaining.
     */
    public Builder setLabel(
        String value) {
      // Null is rejected; an empty string is accepted and sets the bit, but it still serializes as
      // nothing because it equals the default.
      if (value == null) { throw new NullPointerException(); }
      label_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string label = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLabel() {
      // Restores the default value and drops the bit, so buildPartial leaves the field at its
      // default.
      label_ = getDefaultInstance().getLabel();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string label = 1;</code>
     * @param value The bytes for label to set.
     * @return This builder for chaining.
     */
    public Builder setLabelBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected with IllegalArgumentException before the field
      // or its bit is changed.
      checkByteStringIsUtf8(value);
      label_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    /**
     * Same caching and bit handling as label_, using bit 0x02.
     */
    private Object displayType_ = "";
    /**
     * <code>string display_type = 2;</code>
     * @return The displayType.
     */
    @Override
    public String getDisplayType() {
      Object ref = displayType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        displayType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string display_type = 2;</code>
     * @return The bytes for displayType.
     */
    @Override
    public ByteString
        getDisplayTypeBytes() {
      Object ref = displayType_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        displayType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string display_type = 2;</code>
     * @param value The displayType to set.
     * @return This builder for chaining.
     */
    public Builder setDisplayType(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      displayType_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string display_type = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDisplayType() {
      displayType_ = getDefaultInstance().getDisplayType();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string display_type = 2;</code>
     * @param value The bytes for displayType to set.
     * @return This builder for chaining.
     */
    public Builder setDisplayTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      displayType_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * Same caching and bit handling as label_, using bit 0x04.
     */
    private Object tooltipId_ = "";
    /**
     * <code>string tooltip_id = 3;</code>
     * @return The tooltipId.
     */
    @Override
    public String getTooltipId() {
      Object ref = tooltipId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tooltipId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string tooltip_id = 3;</code>
     * @return The bytes for tooltipId.
     */
    @Override
    public ByteString
        getTooltipIdBytes() {
      Object ref = tooltipId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        tooltipId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string tooltip_id = 3;</code>
     * @param value The tooltipId to set.
     * @return This builder for chaining.
     */
    public Builder setTooltipId(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      tooltipId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string tooltip_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearTooltipId() {
      tooltipId_ = getDefaultInstance().getTooltipId();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>string tooltip_id = 3;</code>
     * @param value The bytes for tooltipId to set.
     * @return This builder for chaining.
     */
    public Builder setTooltipIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      tooltipId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private int size_ ;
    /**
     * <code>int32 size = 4;</code>
     * @return The size.
     */
    @Override
    public int getSize() {
      return size_;
    }
    /**
     * <code>int32 size = 4;</code>
     * @param value The size to set.
     * @return This builder for chaining.
     */
    public Builder setSize(int value) {

      // Any int is accepted, including zero and negatives; zero sets the bit but writes nothing on
      // the wire.
      size_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>int32 size = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSize() {
      // Drops the 0x08 bit and restores zero.
      bitField0_ = (bitField0_ & ~0x00000008);
      size_ = 0;
      onChanged();
      return this;
    }

    /**
     * Same caching and bit handling as label_, using bit 0x10.
     */
    private Object prefixes_ = "";
    /**
     * <code>string prefixes = 5;</code>
     * @return The prefixes.
     */
    @Override
    public String getPrefixes() {
      Object ref = prefixes_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        prefixes_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string prefixes = 5;</code>
     * @return The bytes for prefixes.
     */
    @Override
    public ByteString
        getPrefixesBytes() {
      Object ref = prefixes_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        prefixes_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string prefixes = 5;</code>
     * @param value The prefixes to set.
     * @return This builder for chaining.
     */
    public Builder setPrefixes(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      prefixes_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string prefixes = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearPrefixes() {
      prefixes_ = getDefaultInstance().getPrefixes();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string prefixes = 5;</code>
     * @param value The bytes for prefixes to set.
     * @return This builder for chaining.
     */
    public Builder setPrefixesBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      prefixes_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private int orderNo_ ;
    /**
     * <code>int32 order_no = 6;</code>
     * @return The orderNo.
     */
    @Override
    public int getOrderNo() {
      return orderNo_;
    }
    /**
     * <code>int32 order_no = 6;</code>
     * @param value The orderNo to set.
     * @return This builder for chaining.
     */
    public Builder setOrderNo(int value) {

      // Any int is accepted; the 0x20 bit makes buildPartial0 copy it.
      orderNo_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>int32 order_no = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearOrderNo() {
      bitField0_ = (bitField0_ & ~0x00000020);
      orderNo_ = 0;
      onChanged();
      return this;
    }

    private int groupNo_ ;
    /**
     * <code>int32 group_no = 7;</code>
     * @return The groupNo.
     */
    @Override
    public int getGroupNo() {
      return groupNo_;
    }
    /**
     * <code>int32 group_no = 7;</code>
     * @param value The groupNo to set.
     * @return This builder for chaining.
     */
    public Builder setGroupNo(int value) {

      // Any int is accepted; the 0x40 bit makes buildPartial0 copy it.
      groupNo_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>int32 group_no = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearGroupNo() {
      bitField0_ = (bitField0_ & ~0x00000040);
      groupNo_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.UIFieldDefinition)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.UIFieldDefinition)
  private static final UIFieldDefinition DEFAULT_INSTANCE;
  static {
    // Created once at class initialization with all defaults; it is shared by getDefaultInstance,
    // newBuilder and toBuilder, and its field values are never changed.
    DEFAULT_INSTANCE = new UIFieldDefinition();
  }

  public static UIFieldDefinition getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Single shared parser used by every parseFrom overload and returned by parser() and
   * getParserForType.
   */
  private static final Parser<UIFieldDefinition>
      PARSER = new AbstractParser<UIFieldDefinition>() {
    @Override
    public UIFieldDefinition parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Builds the message without an initialization check; the library's parseFrom entry points
      // perform that check on the result.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partially filled message is attached to the exception so callers can inspect what
        // was read before the error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Converted to the parser's own exception type so callers handle a single kind of failure.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped the same way, also carrying the partial message.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same shared instance as getParserForType.
   */
  public static Parser<UIFieldDefinition> parser() {
    return PARSER;
  }

  @Override
  public Parser<UIFieldDefinition> getParserForType() {
    return PARSER;
  }

  @Override
  public UIFieldDefinition getDefaultInstanceForType() {
    // Returns the same shared default as getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
