/*
 * Defines an immutable protobuf message whose only field is a repeated list of VolumeNamespaceInfo
 * messages (field number 1), plus a nested Builder that assembles it and a static PARSER that
 * decodes it. The Builder keeps the list in one of two modes: a plain list whose ownership is
 * tracked by bit 0x1 of bitField0_, or a RepeatedFieldBuilderV3 once element builders are
 * requested. Every accessor branches on which mode is active. Decoding runs
 * PARSER.parsePartialFrom, then newBuilder, then Builder.mergeFrom(CodedInputStream), then
 * buildPartial. Built messages cache their serialized size and hash code, since their contents
 * never change.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Protobuf type {@code cma.master_agent.v1.GetVolumeNamespacesResponse}
 */
public final class GetVolumeNamespacesResponse extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.GetVolumeNamespacesResponse)
    GetVolumeNamespacesResponseOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use GetVolumeNamespacesResponse.newBuilder() to construct.
  private GetVolumeNamespacesResponse(GeneratedMessageV3.Builder<?> builder) {
    // The field list is not set here; Builder.buildPartialRepeatedFields assigns it right after
    // this constructor returns.
    super(builder);
  }
  private GetVolumeNamespacesResponse() {
    // Used for DEFAULT_INSTANCE and newInstance; starting with the shared empty list means getters
    // never see null.
    volumeNamespaceInfos_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // The GeneratedMessageV3 runtime calls this to obtain a fresh empty instance; the unused
    // parameter type only limits who can call it.
    return new GetVolumeNamespacesResponse();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Ozone.internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Lazily binds the reflective field accessors to this class and its Builder on first use;
    // later calls reuse the bound table.
    return Ozone.internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetVolumeNamespacesResponse.class, GetVolumeNamespacesResponse.Builder.class);
  }

  /**
   * Combined with wire type 2 (length-delimited), this field number gives the tag (1 << 3) | 2 =
   * 10 that Builder.mergeFrom switches on.
   */
  public static final int VOLUME_NAMESPACE_INFOS_FIELD_NUMBER = 1;
  /**
   * Never null in a built message; it holds the shared empty list, a list frozen by the Builder,
   * or a list adopted from another message during a merge.
   */
  @SuppressWarnings("serial")
  private List<VolumeNamespaceInfo> volumeNamespaceInfos_;
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
   */
  @Override
  public List<VolumeNamespaceInfo> getVolumeNamespaceInfosList() {
    // Returns the internal list itself without copying; the Builder only hands over lists it will
    // not mutate later.
    return volumeNamespaceInfos_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
   */
  @Override
  public List<? extends VolumeNamespaceInfoOrBuilder>
      getVolumeNamespaceInfosOrBuilderList() {
    // Same list as getVolumeNamespaceInfosList, exposed through the read-only OrBuilder interface.
    return volumeNamespaceInfos_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
   */
  @Override
  public int getVolumeNamespaceInfosCount() {
    return volumeNamespaceInfos_.size();
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
   */
  @Override
  public VolumeNamespaceInfo getVolumeNamespaceInfos(int index) {
    // Throws IndexOutOfBoundsException when index is outside [0, count).
    return volumeNamespaceInfos_.get(index);
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
   */
  @Override
  public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfosOrBuilder(
      int index) {
    return volumeNamespaceInfos_.get(index);
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 false, 1 true. The message has no required fields, so
   * the check always settles on 1.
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
    // Writes each element as a length-delimited field 1 in list order. Unknown fields are written
    // last so data from unrecognized fields survives a parse-and-write round trip.
    for (int i = 0; i < volumeNamespaceInfos_.size(); i++) {
      output.writeMessage(1, volumeNamespaceInfos_.get(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize comes from the base class, and -1 means not yet computed. Caching is sound
    // because the message is immutable.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < volumeNamespaceInfos_.size(); i++) {
      // Each element's size includes its tag byte, its length varint and its body. For example, a
      // 5-byte element costs 1 + 1 + 5 = 7 bytes.
      size += CodedOutputStream
        .computeMessageSize(1, volumeNamespaceInfos_.get(i));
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
    // For other types, the comparison falls back to the base class implementation.
    if (!(obj instanceof GetVolumeNamespacesResponse)) {
      return super.equals(obj);
    }
    GetVolumeNamespacesResponse other = (GetVolumeNamespacesResponse) obj;

    // List equality is element-wise and order-sensitive, so [A, B] and [B, A] are not equal.
    if (!getVolumeNamespaceInfosList()
        .equals(other.getVolumeNamespaceInfosList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that really is 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing to the hash, which matches equals treating all empty lists as
    // equal.
    if (getVolumeNamespaceInfosCount() > 0) {
      hash = (37 * hash) + VOLUME_NAMESPACE_INFOS_FIELD_NUMBER;
      hash = (53 * hash) + getVolumeNamespaceInfosList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static GetVolumeNamespacesResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload delegates to PARSER. Malformed input surfaces as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetVolumeNamespacesResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetVolumeNamespacesResponse parseFrom(java.io.InputStream input)
      throws IOException {
    // parseWithIOException rethrows I/O failures from the stream as plain IOException rather than
    // wrapping them.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static GetVolumeNamespacesResponse parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static GetVolumeNamespacesResponse parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetVolumeNamespacesResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder takes the shortcut in toBuilder and returns an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetVolumeNamespacesResponse prototype) {
    // Merging the prototype copies its elements and unknown fields into the new Builder; later
    // Builder edits do not affect the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance, which has nothing to copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified through onChanged whenever this Builder is edited while
    // nested inside it.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code cma.master_agent.v1.GetVolumeNamespacesResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.GetVolumeNamespacesResponse)
      GetVolumeNamespacesResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetVolumeNamespacesResponse.class, GetVolumeNamespacesResponse.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // When a field builder exists, it is kept and emptied, and the plain list stays null because
      // the field builder owns the elements.
      super.clear();
      bitField0_ = 0;
      if (volumeNamespaceInfosBuilder_ == null) {
        volumeNamespaceInfos_ = java.util.Collections.emptyList();
      } else {
        volumeNamespaceInfos_ = null;
        volumeNamespaceInfosBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_GetVolumeNamespacesResponse_descriptor;
    }

    @Override
    public GetVolumeNamespacesResponse getDefaultInstanceForType() {
      return GetVolumeNamespacesResponse.getDefaultInstance();
    }

    @Override
    public GetVolumeNamespacesResponse build() {
      // isInitialized is always true for this message, so build behaves like buildPartial and does
      // not throw here.
      GetVolumeNamespacesResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetVolumeNamespacesResponse buildPartial() {
      GetVolumeNamespacesResponse result = new GetVolumeNamespacesResponse(this);
      // Hands the repeated field to the message before onBuilt marks the builder as built.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      // Records that the builder's state has been built, so the next edit notifies a parent
      // builder again.
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(GetVolumeNamespacesResponse result) {
      // Freezing works by wrapping the owned list and clearing bit 0x1, so the next edit through
      // this Builder copies into a fresh ArrayList. For example: add A, then build, and the
      // message gets [A]; add B, and the builder now holds [A, B] while the message still holds
      // [A].
      if (volumeNamespaceInfosBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          volumeNamespaceInfos_ = java.util.Collections.unmodifiableList(volumeNamespaceInfos_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.volumeNamespaceInfos_ = volumeNamespaceInfos_;
      } else {
        // In field-builder mode, the field builder assembles the element list for the message.
        result.volumeNamespaceInfos_ = volumeNamespaceInfosBuilder_.build();
      }
    }

    private void buildPartial0(GetVolumeNamespacesResponse result) {
      int from_bitField0_ = bitField0_;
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
      // A message of the same type takes the typed fast path. Any other message is merged field by
      // field through reflection in the base class.
      if (other instanceof GetVolumeNamespacesResponse) {
        return mergeFrom((GetVolumeNamespacesResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(GetVolumeNamespacesResponse other) {
      // Compared by identity: merging the default instance is a no-op and does not even call
      // onChanged.
      if (other == GetVolumeNamespacesResponse.getDefaultInstance()) return this;
      if (volumeNamespaceInfosBuilder_ == null) {
        // Merging an empty list changes nothing, so the list is left as is.
        if (!other.volumeNamespaceInfos_.isEmpty()) {
          if (volumeNamespaceInfos_.isEmpty()) {
            // When this builder is empty, it adopts the other message's list by reference. Bit 0x1
            // is cleared so that any later edit copies the list before changing it.
            volumeNamespaceInfos_ = other.volumeNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise the other message's elements are appended after the existing ones, keeping
            // their order. For example, [A] merged with [B, C] gives [A, B, C].
            ensureVolumeNamespaceInfosIsMutable();
            volumeNamespaceInfos_.addAll(other.volumeNamespaceInfos_);
          }
          onChanged();
        }
      } else {
        if (!other.volumeNamespaceInfos_.isEmpty()) {
          // An empty field builder is discarded so that the other list can be adopted without
          // copying. A new field builder is created only when the runtime flag
          // alwaysUseFieldBuilders is on.
          if (volumeNamespaceInfosBuilder_.isEmpty()) {
            volumeNamespaceInfosBuilder_.dispose();
            volumeNamespaceInfosBuilder_ = null;
            volumeNamespaceInfos_ = other.volumeNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000001);
            volumeNamespaceInfosBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getVolumeNamespaceInfosFieldBuilder() : null;
          } else {
            // Appends the other message's elements after the elements already held by the field
            // builder.
            volumeNamespaceInfosBuilder_.addAllMessages(other.volumeNamespaceInfos_);
          }
        }
      }
      // Unknown fields from the other message are merged as well, so fields this type does not
      // recognize are carried forward.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field of this message is required, so a builder is always complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which stops the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2. Repeated occurrences append elements, so
            // concatenated encodings merge into one list.
            case 10: {
              // Each element is decoded by its own parser and then stored in whichever storage
              // mode is currently active.
              VolumeNamespaceInfo m =
                  input.readMessage(
                      VolumeNamespaceInfo.parser(),
                      extensionRegistry);
              if (volumeNamespaceInfosBuilder_ == null) {
                ensureVolumeNamespaceInfosIsMutable();
                volumeNamespaceInfos_.add(m);
              } else {
                volumeNamespaceInfosBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              // Unrecognized tags are kept in the unknown field set. A false return means an
              // end-group tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the failure wraps an underlying IOException, that exception is rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns about elements merged
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 set means volumeNamespaceInfos_ is a private ArrayList owned by this builder.
     * Cleared means the list may be shared with a built message or be the immutable empty list.
     */
    private int bitField0_;

    /**
     * Starts as the shared immutable empty list, so nothing is allocated until the first edit.
     */
    private List<VolumeNamespaceInfo> volumeNamespaceInfos_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write guard: every mutation in plain-list mode calls this first, so a shared or
     * immutable list is never changed in place.
     */
    private void ensureVolumeNamespaceInfosIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        volumeNamespaceInfos_ = new ArrayList<VolumeNamespaceInfo>(volumeNamespaceInfos_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until element builders are requested. Once set, it owns all elements and
     * volumeNamespaceInfos_ is null, which is why every accessor checks it first.
     */
    private RepeatedFieldBuilderV3<
        VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder> volumeNamespaceInfosBuilder_;

    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public List<VolumeNamespaceInfo> getVolumeNamespaceInfosList() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Returns a read-only view rather than a copy, so callers cannot edit the list without
        // going through the copy-on-write guard.
        return java.util.Collections.unmodifiableList(volumeNamespaceInfos_);
      } else {
        return volumeNamespaceInfosBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public int getVolumeNamespaceInfosCount() {
      if (volumeNamespaceInfosBuilder_ == null) {
        return volumeNamespaceInfos_.size();
      } else {
        return volumeNamespaceInfosBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public VolumeNamespaceInfo getVolumeNamespaceInfos(int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        return volumeNamespaceInfos_.get(index);
      } else {
        return volumeNamespaceInfosBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder setVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Null values are rejected before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        // Replaces the element in place; index must be in [0, count).
        volumeNamespaceInfos_.set(index, value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder setVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo.Builder builderForValue) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        // The element builder is built at call time, so later changes to that builder are not
        // reflected in this list.
        volumeNamespaceInfos_.set(index, builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder addVolumeNamespaceInfos(VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        // Appends at the end, after ensuring this builder owns a private copy of the list.
        volumeNamespaceInfos_.add(value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder addVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        // Inserts at index and shifts later elements right; index must be in [0, count].
        volumeNamespaceInfos_.add(index, value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder addVolumeNamespaceInfos(
        VolumeNamespaceInfo.Builder builderForValue) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        volumeNamespaceInfos_.add(builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder addVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo.Builder builderForValue) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        volumeNamespaceInfos_.add(index, builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder addAllVolumeNamespaceInfos(
        Iterable<? extends VolumeNamespaceInfo> values) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        // Goes through the protobuf addAll helper, which checks the incoming values for null
        // before they enter the list.
        AbstractMessageLite.Builder.addAll(
            values, volumeNamespaceInfos_);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder clearVolumeNamespaceInfos() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Replaces the list instead of clearing it, because the old list may be shared with an
        // already built message.
        volumeNamespaceInfos_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public Builder removeVolumeNamespaceInfos(int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        // Removes the element at index and shifts later elements left; index must be in [0,
        // count).
        volumeNamespaceInfos_.remove(index);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public VolumeNamespaceInfo.Builder getVolumeNamespaceInfosBuilder(
        int index) {
      // Asking for an element builder switches this Builder into field-builder mode, and it stays
      // in that mode.
      return getVolumeNamespaceInfosFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfosOrBuilder(
        int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Returns the stored element directly without switching to field-builder mode.
        return volumeNamespaceInfos_.get(index);  } else {
        return volumeNamespaceInfosBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public List<? extends VolumeNamespaceInfoOrBuilder>
         getVolumeNamespaceInfosOrBuilderList() {
      if (volumeNamespaceInfosBuilder_ != null) {
        return volumeNamespaceInfosBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(volumeNamespaceInfos_);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfosBuilder() {
      // Appends a default element and returns its builder; edits made through that builder appear
      // in this list.
      return getVolumeNamespaceInfosFieldBuilder().addBuilder(
          VolumeNamespaceInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfosBuilder(
        int index) {
      return getVolumeNamespaceInfosFieldBuilder().addBuilder(
          index, VolumeNamespaceInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 1;</code>
     */
    public List<VolumeNamespaceInfo.Builder>
         getVolumeNamespaceInfosBuilderList() {
      // Like the other element-builder accessors, this forces field-builder mode.
      return getVolumeNamespaceInfosFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder>
        getVolumeNamespaceInfosFieldBuilder() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Passes the current list, whether this builder owns it (bit 0x1), the parent for change
        // notifications, and the clean state, so the field builder copies a shared list before
        // modifying it.
        volumeNamespaceInfosBuilder_ = new RepeatedFieldBuilderV3<
            VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder>(
                volumeNamespaceInfos_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // Ownership of the elements moves to the field builder, so the plain list is dropped to
        // keep only one copy of the data live.
        volumeNamespaceInfos_ = null;
      }
      return volumeNamespaceInfosBuilder_;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.GetVolumeNamespacesResponse)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.GetVolumeNamespacesResponse)
  private static final GetVolumeNamespacesResponse DEFAULT_INSTANCE;
  static {
    // The default instance holds the empty list, and newBuilder and getDefaultInstance both start
    // from it.
    DEFAULT_INSTANCE = new GetVolumeNamespacesResponse();
  }

  public static GetVolumeNamespacesResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<GetVolumeNamespacesResponse>
      PARSER = new AbstractParser<GetVolumeNamespacesResponse>() {
    @Override
    public GetVolumeNamespacesResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Decodes into a fresh builder and returns the result without an initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partially decoded message is attached to the exception, so callers can inspect what
        // was read before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An initialization failure is converted into InvalidProtocolBufferException, keeping the
        // partial message attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O error is wrapped the same way, so this method only ever throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<GetVolumeNamespacesResponse> parser() {
    // Exposes the shared parser, which the parseFrom overloads also use.
    return PARSER;
  }

  @Override
  public Parser<GetVolumeNamespacesResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public GetVolumeNamespacesResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
