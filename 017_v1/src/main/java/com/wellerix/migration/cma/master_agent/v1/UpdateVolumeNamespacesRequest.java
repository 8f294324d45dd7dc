/*
 * Holds an ordered list of VolumeNamespaceInfo messages as protobuf field 1 and converts it to and
 * from the protobuf wire format. The immutable message offers read-only accessors, serialization
 * with a cached size, and value-based equals and hashCode. The nested Builder is the only way to
 * assemble or change the list. It keeps the list either as a plain list, with copy-on-write
 * guarded by bit 0x1 of bitField0_, or inside a RepeatedFieldBuilderV3 once nested element
 * builders are requested. Parsing goes through the shared PARSER, which fills a fresh Builder from
 * a CodedInputStream and returns buildPartial().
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
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Protobuf type {@code cma.master_agent.v1.UpdateVolumeNamespacesRequest}
 * </p>
 */
public final class UpdateVolumeNamespacesRequest extends GeneratedMessageV3
        implements
        UpdateVolumeNamespacesRequestOrBuilder {
  private static final long serialVersionUID = 0L;
  
  // Use UpdateVolumeNamespacesRequest.newBuilder() to construct.
  private UpdateVolumeNamespacesRequest(GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields. The list itself is assigned
    // afterwards by buildPartialRepeatedFields, not here.
    super(builder);
  }
  
  /**
   * Used for DEFAULT_INSTANCE and newInstance. It starts with the immutable empty list so the
   * getters never see null.
   */
  private UpdateVolumeNamespacesRequest() {
    volumeNamespaceInfo_ = Collections.emptyList();
  }
  
  @Override
  @SuppressWarnings({ "unused" })
  protected Object newInstance(UnusedPrivateParameter unused) {
    // Reflective creation returns a fresh empty message rather than the shared DEFAULT_INSTANCE.
    return new UpdateVolumeNamespacesRequest();
  }
  
  /**
   * The descriptor held by Ozone; hashCode and the reflective field accessors both depend on it.
   */
  public static final Descriptors.Descriptor getDescriptor() {
    return Ozone.
            internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor;
  }
  
  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    return Ozone.
            internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            UpdateVolumeNamespacesRequest.class,
                            Builder.class);
  }
  
  /**
   * Embedded messages use length-delimited wire type 2, so the tag for this field is (1 << 3) | 2
   * = 10, the value matched in the Builder's parse loop.
   */
  public static final int VOLUMENAMESPACE_INFO_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private List<VolumeNamespaceInfo> volumeNamespaceInfo_;
  
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
   */
  @Override
  public List<VolumeNamespaceInfo> getVolumeNamespaceInfoList() {
    // Returns the field directly without copying. The Builder never hands over an ArrayList it
    // still owns, because it clears its ownership bit or uses the field builder's result, so later
    // builder changes do not alter this message.
    return volumeNamespaceInfo_;
  }
  
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
   */
  @Override
  public List<? extends VolumeNamespaceInfoOrBuilder> getVolumeNamespaceInfoOrBuilderList() {
    return volumeNamespaceInfo_;
  }
  
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
   */
  @Override
  public int getVolumeNamespaceInfoCount() {
    return volumeNamespaceInfo_.size();
  }
  
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
   */
  @Override
  public VolumeNamespaceInfo getVolumeNamespaceInfo(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
    return volumeNamespaceInfo_.get(index);
  }
  
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
   */
  @Override
  public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfoOrBuilder(
          int index)
  {
    return volumeNamespaceInfo_.get(index);
  }
  
  /**
   * Cache for isInitialized: -1 means not yet checked, 0 means known false and 1 means known true.
   */
  private byte memoizedIsInitialized = -1;
  
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1)
      return true;
    if (isInitialized == 0)
      return false;
    
    // No required fields are checked, so the first call records 1 and every later call returns
    // from the cache.
    memoizedIsInitialized = 1;
    return true;
  }
  
  @Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException
  {
    // Writes each element as its own length-delimited field 1 entry, in list order. An empty list
    // writes nothing for this field.
    for (int i = 0; i < volumeNamespaceInfo_.size(); i++) {
      output.writeMessage(1, volumeNamespaceInfo_.get(i));
    }
    // Unknown fields kept from parsing are written after the known field, so they survive a
    // parse-and-reserialize round trip.
    getUnknownFields().writeTo(output);
  }
  
  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The cached value stays valid because a built message's content
    // does not change.
    int size = memoizedSize;
    if (size != -1)
      return size;
    
    size = 0;
    for (int i = 0; i < volumeNamespaceInfo_.size(); i++) {
      // computeMessageSize counts the tag, the length varint and the nested bytes. For example, an
      // element of 5 bytes costs 1 + 1 + 5 = 7.
      size += CodedOutputStream
              .computeMessageSize(1, volumeNamespaceInfo_.get(i));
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
    // Objects of any other type fall back to the superclass comparison.
    if (!(obj instanceof UpdateVolumeNamespacesRequest)) {
      return super.equals(obj);
    }
    UpdateVolumeNamespacesRequest other = (UpdateVolumeNamespacesRequest) obj;
    
    // List equality is order-sensitive, so the same elements in a different order compare unequal.
    if (!getVolumeNamespaceInfoList()
            .equals(other.getVolumeNamespaceInfoList()))
    {
      return false;
    }
    // Unknown fields must also match, so two messages parsed from bytes with different
    // unrecognized fields are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields()))
      return false;
    return true;
  }
  
  @Override
  public int hashCode() {
    // 0 means not computed, so a hash that happens to be 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor hash, the field number and the list hash using the multipliers 19,
    // 37, 53 and 29. The field step is skipped for an empty list, so an empty message hashes as 29
    // * (19 * 41 + descriptorHash) + unknownFieldsHash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (getVolumeNamespaceInfoCount() > 0) {
      hash = (37 * hash) + VOLUMENAMESPACE_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getVolumeNamespaceInfoList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }
  
  /**
   * The byte-based overloads delegate to PARSER, which throws InvalidProtocolBufferException on
   * malformed input.
   */
  public static UpdateVolumeNamespacesRequest parseFrom(ByteBuffer data)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(ByteBuffer data,
                                                        ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(ByteString data)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(ByteString data,
                                                        ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(byte[] data)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(byte[] data,
                                                        ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  
  /**
   * The stream forms go through parseWithIOException, so plain I/O failures reach the caller as
   * IOException rather than as a wrapped protocol exception.
   */
  public static UpdateVolumeNamespacesRequest parseFrom(InputStream input)
          throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(InputStream input,
                                                        ExtensionRegistryLite extensionRegistry)
          throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, input,
            extensionRegistry);
  }
  
  /**
   * Reads a varint length prefix first and then only that many bytes, so several messages can be
   * read back to back from one stream.
   */
  public static UpdateVolumeNamespacesRequest parseDelimitedFrom(
          InputStream input)
          throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  
  public static UpdateVolumeNamespacesRequest parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input,
            extensionRegistry);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(
          CodedInputStream input)
          throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  
  public static UpdateVolumeNamespacesRequest parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, input,
            extensionRegistry);
  }
  
  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }
  
  /**
   * Every new builder is derived from the default instance, so it begins with an empty list.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  /**
   * Copies the prototype's list and unknown fields into a fresh builder.
   */
  public static Builder newBuilder(UpdateVolumeNamespacesRequest prototype)
  {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so a plain new Builder is enough.
    return this == DEFAULT_INSTANCE
            ? new Builder()
            : new Builder().mergeFrom(this);
  }
  
  /**
   * The parent link lets this builder report its changes to an enclosing builder through
   * onChanged.
   */
  @Override
  protected Builder newBuilderForType(BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  
  /**
   * <p>
   * Protobuf type {@code cma.master_agent.v1.UpdateVolumeNamespacesRequest}
   * </p>
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder>
          implements
          UpdateVolumeNamespacesRequestOrBuilder {
    /**
     * Bit 0x1 set means volumeNamespaceInfo_ is an ArrayList owned by this builder and may be
     * changed in place. When the bit is clear, the list may be shared with a built or merged
     * message and must be copied before any change.
     */
    private int bitField0_;
    
    public static final Descriptors.Descriptor getDescriptor() {
      return Ozone.
              internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor;
    }
    
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Ozone.
              internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_fieldAccessorTable
                      .ensureFieldAccessorsInitialized(
                              UpdateVolumeNamespacesRequest.class,
                              Builder.class);
    }
    
    private Builder() {}
    
    private Builder(BuilderParent parent) {
      super(parent);
    }
    
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      // With no field builder, the list is reset to the shared empty list. Otherwise the field
      // builder owns the elements and is cleared in place while the plain list stays null.
      if (volumeNamespaceInfoBuilder_ == null) {
        volumeNamespaceInfo_ = Collections.emptyList();
      } else {
        volumeNamespaceInfo_ = null;
        volumeNamespaceInfoBuilder_.clear();
      }
      // Clearing the ownership bit makes the next add copy the empty list into a fresh ArrayList.
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }
    
    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return Ozone.
              internal_static_cma_master_agent_v1_UpdateVolumeNamespacesRequest_descriptor;
    }
    
    @Override
    public UpdateVolumeNamespacesRequest getDefaultInstanceForType() {
      return UpdateVolumeNamespacesRequest.getDefaultInstance();
    }
    
    @Override
    public UpdateVolumeNamespacesRequest build() {
      UpdateVolumeNamespacesRequest result = buildPartial();
      // isInitialized on this type never yields false, so this check does not throw and build
      // behaves like buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }
    
    @Override
    public UpdateVolumeNamespacesRequest buildPartial() {
      UpdateVolumeNamespacesRequest result = new UpdateVolumeNamespacesRequest(
              this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) {
        buildPartial0(result);
      }
      onBuilt();
      return result;
    }
    
    private void buildPartialRepeatedFields(
            UpdateVolumeNamespacesRequest result)
    {
      // Freezes the owned ArrayList and clears the bit, so the builder and the message share one
      // unmodifiable list and the next builder change copies it first. For example: add A and
      // build, and the message holds [A]. Then add B: the builder copies into a new [A, B], and
      // the built message still holds [A].
      if (volumeNamespaceInfoBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          volumeNamespaceInfo_ = Collections
                  .unmodifiableList(volumeNamespaceInfo_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.volumeNamespaceInfo_ = volumeNamespaceInfo_;
      } else {
        // With a field builder active, its build() assembles the element messages from any nested
        // builders.
        result.volumeNamespaceInfo_ = volumeNamespaceInfoBuilder_.build();
      }
    }
    
    private void buildPartial0(UpdateVolumeNamespacesRequest result) {
      int from_bitField0_ = bitField0_;
    }
    
    @Override
    public Builder clone() {
      return super.clone();
    }
    
    @Override
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }
    
    @Override
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    
    @Override
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    
    @Override
    public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                    int index, Object value)
    {
      return super.setRepeatedField(field, index, value);
    }
    
    @Override
    public Builder addRepeatedField(Descriptors.FieldDescriptor field,
                                    Object value)
    {
      return super.addRepeatedField(field, value);
    }
    
    @Override
    public Builder mergeFrom(Message other) {
      // Uses the typed merge when possible. Any other Message is merged field by field through the
      // reflective superclass path.
      if (other instanceof UpdateVolumeNamespacesRequest) {
        return mergeFrom((UpdateVolumeNamespacesRequest) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }
    
    public Builder mergeFrom(UpdateVolumeNamespacesRequest other) {
      // Merging the default instance returns at once and does not even call onChanged.
      if (other == UpdateVolumeNamespacesRequest.getDefaultInstance())
        return this;
      if (volumeNamespaceInfoBuilder_ == null) {
        if (!other.volumeNamespaceInfo_.isEmpty()) {
          // If this builder's list is empty, it adopts the other message's list and clears the
          // bit, deferring any copy until the next change.
          if (volumeNamespaceInfo_.isEmpty()) {
            volumeNamespaceInfo_ = other.volumeNamespaceInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise the other entries are appended after the existing ones, so a merge
            // concatenates rather than replaces.
            ensureVolumeNamespaceInfoIsMutable();
            volumeNamespaceInfo_.addAll(other.volumeNamespaceInfo_);
          }
          onChanged();
        }
      } else {
        if (!other.volumeNamespaceInfo_.isEmpty()) {
          // An empty field builder is disposed and replaced by the other list directly. A new
          // field builder is only recreated when alwaysUseFieldBuilders is set; otherwise
          // plain-list mode resumes.
          if (volumeNamespaceInfoBuilder_.isEmpty()) {
            volumeNamespaceInfoBuilder_.dispose();
            volumeNamespaceInfoBuilder_ = null;
            volumeNamespaceInfo_ = other.volumeNamespaceInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
            volumeNamespaceInfoBuilder_ =
                    UpdateVolumeNamespacesRequest.alwaysUseFieldBuilders
                            ? getVolumeNamespaceInfoFieldBuilder()
                            : null;
          } else {
            // A non-empty field builder receives the other elements appended at its end.
            volumeNamespaceInfoBuilder_.addAllMessages(
                    other.volumeNamespaceInfo_);
          }
        }
      }
      // Unknown fields are merged too, so fields this type does not recognize are kept.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }
    
    @Override
    public final boolean isInitialized() {
      return true;
    }
    
    @Override
    public Builder mergeFrom(CodedInputStream input,
                             ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
      // A null registry is rejected up front, even for input that would need no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Each tag-10 entry appends one element, so entries accumulate in wire order and
            // duplicates are kept.
            case 10: {
              VolumeNamespaceInfo m = input.readMessage(
                      VolumeNamespaceInfo.parser(),
                      extensionRegistry);
              if (volumeNamespaceInfoBuilder_ == null) {
                ensureVolumeNamespaceInfoIsMutable();
                volumeNamespaceInfo_.add(m);
              } else {
                volumeNamespaceInfoBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              // Fields with other tags are stored as unknown fields instead of being dropped.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException restores a wrapped I/O failure as IOException, so callers see the
        // underlying cause.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder is notified about elements already
        // appended before the error.
        onChanged();
      } // finally
      return this;
    }
    
    /**
     * Starts as the shared immutable empty list with the ownership bit clear. It becomes null once
     * getVolumeNamespaceInfoFieldBuilder takes over.
     */
    private List<VolumeNamespaceInfo> volumeNamespaceInfo_ = Collections
            .emptyList();
    
    /**
     * Copies at most once while the bit is clear. Later calls with the bit set do nothing and
     * reuse the owned ArrayList.
     */
    private void ensureVolumeNamespaceInfoIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        volumeNamespaceInfo_ = new ArrayList<VolumeNamespaceInfo>(
                volumeNamespaceInfo_);
        bitField0_ |= 0x00000001;
      }
    }
    
    /**
     * Null until an element builder is requested, or until mergeFrom recreates it under
     * alwaysUseFieldBuilders. When non-null, it alone holds the elements and every accessor
     * branches to it.
     */
    private RepeatedFieldBuilderV3<VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder> volumeNamespaceInfoBuilder_;
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public List<VolumeNamespaceInfo> getVolumeNamespaceInfoList() {
      if (volumeNamespaceInfoBuilder_ == null) {
        // The unmodifiable wrapper keeps callers from changing the list behind the ownership bit.
        return Collections.unmodifiableList(volumeNamespaceInfo_);
      } else {
        return volumeNamespaceInfoBuilder_.getMessageList();
      }
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public int getVolumeNamespaceInfoCount() {
      if (volumeNamespaceInfoBuilder_ == null) {
        return volumeNamespaceInfo_.size();
      } else {
        return volumeNamespaceInfoBuilder_.getCount();
      }
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public VolumeNamespaceInfo getVolumeNamespaceInfo(int index) {
      if (volumeNamespaceInfoBuilder_ == null) {
        return volumeNamespaceInfo_.get(index);
      } else {
        return volumeNamespaceInfoBuilder_.getMessage(index);
      }
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder setVolumeNamespaceInfo(
            int index,
            VolumeNamespaceInfo value)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        // Null is rejected before any copy, so a failed call leaves the list unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfoIsMutable();
        volumeNamespaceInfo_.set(index, value);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.setMessage(index, value);
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder setVolumeNamespaceInfo(
            int index,
            VolumeNamespaceInfo.Builder builderForValue)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        ensureVolumeNamespaceInfoIsMutable();
        // The passed builder is built at call time, so later edits to builderForValue do not reach
        // this list.
        volumeNamespaceInfo_.set(index, builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder addVolumeNamespaceInfo(
            VolumeNamespaceInfo value)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfoIsMutable();
        volumeNamespaceInfo_.add(value);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.addMessage(value);
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder addVolumeNamespaceInfo(
            int index,
            VolumeNamespaceInfo value)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfoIsMutable();
        // Inserting shifts later elements right; the index must lie between 0 and the current
        // count.
        volumeNamespaceInfo_.add(index, value);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.addMessage(index, value);
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder addVolumeNamespaceInfo(
            VolumeNamespaceInfo.Builder builderForValue)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        ensureVolumeNamespaceInfoIsMutable();
        volumeNamespaceInfo_.add(builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder addVolumeNamespaceInfo(
            int index,
            VolumeNamespaceInfo.Builder builderForValue)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        ensureVolumeNamespaceInfoIsMutable();
        volumeNamespaceInfo_.add(index, builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder addAllVolumeNamespaceInfo(
            Iterable<? extends VolumeNamespaceInfo> values)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        ensureVolumeNamespaceInfoIsMutable();
        // Appends the values in iteration order into the owned list made mutable just above.
        AbstractMessageLite.Builder.addAll(
                values,
                volumeNamespaceInfo_);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.addAllMessages(values);
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder clearVolumeNamespaceInfo() {
      // Swapping in the shared empty list and clearing the bit drops the old list without copying
      // it.
      if (volumeNamespaceInfoBuilder_ == null) {
        volumeNamespaceInfo_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.clear();
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public Builder removeVolumeNamespaceInfo(int index) {
      if (volumeNamespaceInfoBuilder_ == null) {
        ensureVolumeNamespaceInfoIsMutable();
        // Removing shifts later elements left, so the indexes after it drop by one.
        volumeNamespaceInfo_.remove(index);
        onChanged();
      } else {
        volumeNamespaceInfoBuilder_.remove(index);
      }
      return this;
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public VolumeNamespaceInfo.Builder getVolumeNamespaceInfoBuilder(
            int index)
    {
      // Asking for an element builder switches this builder into field-builder mode. Only
      // mergeFrom's empty-builder case ever leaves that mode again.
      return getVolumeNamespaceInfoFieldBuilder().getBuilder(index);
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfoOrBuilder(
            int index)
    {
      if (volumeNamespaceInfoBuilder_ == null) {
        return volumeNamespaceInfo_.get(index);
      } else {
        return volumeNamespaceInfoBuilder_.getMessageOrBuilder(
                index);
      }
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public List<? extends VolumeNamespaceInfoOrBuilder> getVolumeNamespaceInfoOrBuilderList() {
      if (volumeNamespaceInfoBuilder_ != null) {
        return volumeNamespaceInfoBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(volumeNamespaceInfo_);
      }
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfoBuilder() {
      // Appends an element started from VolumeNamespaceInfo's default instance and returns its
      // builder for in-place edits.
      return getVolumeNamespaceInfoFieldBuilder()
              .addBuilder(VolumeNamespaceInfo.getDefaultInstance());
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfoBuilder(
            int index)
    {
      return getVolumeNamespaceInfoFieldBuilder().addBuilder(
              index, VolumeNamespaceInfo.getDefaultInstance());
    }
    
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volumeNamespace_info = 1;</code>
     */
    public List<VolumeNamespaceInfo.Builder> getVolumeNamespaceInfoBuilderList() {
      return getVolumeNamespaceInfoFieldBuilder().getBuilderList();
    }
    
    private RepeatedFieldBuilderV3<VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder> getVolumeNamespaceInfoFieldBuilder() {
      if (volumeNamespaceInfoBuilder_ == null) {
        // Passes the current list together with the ownership flag, so the field builder knows
        // whether it may change the list or must copy it first. isClean tells it whether changes
        // need reporting to the parent.
        volumeNamespaceInfoBuilder_ = new RepeatedFieldBuilderV3<VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder>(
                volumeNamespaceInfo_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // Nulling the plain list keeps a stale copy from being read; every accessor now goes
        // through the field builder.
        volumeNamespaceInfo_ = null;
      }
      return volumeNamespaceInfoBuilder_;
    }
    
    @Override
    public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields)
    {
      return super.setUnknownFields(unknownFields);
    }
    
    @Override
    public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields)
    {
      return super.mergeUnknownFields(unknownFields);
    }
    
  }
  
  // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.UpdateVolumeNamespacesRequest)
  private static final UpdateVolumeNamespacesRequest DEFAULT_INSTANCE;
  static {
    // Created once at class load with an empty list. newBuilder, the mergeFrom no-op check and
    // getDefaultInstanceForType all share it.
    DEFAULT_INSTANCE = new UpdateVolumeNamespacesRequest();
  }
  
  public static UpdateVolumeNamespacesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  private static final Parser<UpdateVolumeNamespacesRequest> PARSER = new AbstractParser<UpdateVolumeNamespacesRequest>() {
    @Override
    public UpdateVolumeNamespacesRequest parsePartialFrom(CodedInputStream input,
                                                          ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
      // Each parse gets its own builder, so concurrent parses share no mutable state.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Each failure path attaches the message built from whatever was read so far, so callers
        // can inspect partial results through getUnfinishedMessage.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException()
                .setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped into InvalidProtocolBufferException, so this method
        // declares only that exception type.
        throw new InvalidProtocolBufferException(e)
                .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns buildPartial rather than build; the AbstractParser parseFrom entry points check
      // initialization afterwards.
      return builder.buildPartial();
    }
  };
  
  public static Parser<UpdateVolumeNamespacesRequest> parser() {
    return PARSER;
  }
  
  @Override
  public Parser<UpdateVolumeNamespacesRequest> getParserForType() {
    return PARSER;
  }
  
  @Override
  public UpdateVolumeNamespacesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }
  
}
