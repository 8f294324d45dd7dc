/*
 * Holds the reply to a save of volume namespaces: an optional ManagedClusterId (field 1), an
 * ordered repeated list of VolumeNamespaceInfo entries (field 2), and any unknown fields kept from
 * the wire. A message cannot be changed once made. It is assembled in the nested Builder, which
 * keeps each field either as a plain value or, once a nested builder is asked for, inside a
 * SingleFieldBuilderV3 or RepeatedFieldBuilderV3, and copies whichever form is active into a new
 * message in buildPartial. Bytes enter through the static parseFrom methods, which all delegate to
 * PARSER, and PARSER drives Builder.mergeFrom(CodedInputStream) tag by tag. writeTo and
 * getSerializedSize walk the same fields in field-number order. In both classes a bit in
 * bitField0_ records that field 1 is present; in the builder a second bit records whether the list
 * is the builder's own mutable copy.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * SaveVolumeNamespaces response.
 * </pre>
 * 
 * Protobuf type {@code cma.master_agent.v1.SaveVolumeNamespacesResponse}
 */
public final class SaveVolumeNamespacesResponse extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.SaveVolumeNamespacesResponse)
    SaveVolumeNamespacesResponseOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SaveVolumeNamespacesResponse.newBuilder() to construct.
  private SaveVolumeNamespacesResponse(GeneratedMessageV3.Builder<?> builder) {
    // Called from Builder.buildPartial. The super call takes the builder's unknown fields; the
    // field values are assigned afterwards by buildPartialRepeatedFields and buildPartial0.
    super(builder);
  }
  private SaveVolumeNamespacesResponse() {
    // Used for DEFAULT_INSTANCE and newInstance. The list starts as the shared empty list so the
    // getters never see null. managedClusterId_ stays null, and the getters turn that into
    // ManagedClusterId.getDefaultInstance().
    volumeNamespaceInfos_ = java.util.Collections.emptyList();
  }

  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Runtime hook for making a fresh empty message; the parameter only selects this overload.
    return new SaveVolumeNamespacesResponse();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return Ozone.internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
    // on first use, so reflection-based get and set calls can reach the fields.
    return Ozone.internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SaveVolumeNamespacesResponse.class, SaveVolumeNamespacesResponse.Builder.class);
  }

  /**
   * Only bit 0x1 is used in the message: it is set when managed_cluster_id was given a value, even
   * an empty one. The list has no bit; an empty list counts as absent.
   */
  private int bitField0_;
  public static final int MANAGED_CLUSTER_ID_FIELD_NUMBER = 1;
  /**
   * Null when never set; read it through getManagedClusterId, which substitutes the default
   * instance.
   */
  private ManagedClusterId managedClusterId_;
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   * @return Whether the managedClusterId field is set.
   */
  @Override
  public boolean hasManagedClusterId() {
    // Presence comes from the bit, not from a null check. A field set to
    // ManagedClusterId.getDefaultInstance() therefore still reports true and is still written by
    // writeTo.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   * @return The managedClusterId.
   */
  @Override
  public ManagedClusterId getManagedClusterId() {
    return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }
  /**
   * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
   */
  @Override
  public ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
    // The message has no nested builder, so the OrBuilder view is the same object
    // getManagedClusterId returns.
    return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
  }

  public static final int VOLUME_NAMESPACE_INFOS_FIELD_NUMBER = 2;
  /**
   * Is either the shared empty list or a list handed over by the builder; a plain builder list is
   * wrapped unmodifiable in buildPartialRepeatedFields before it arrives. The getters return this
   * list directly, without copying.
   */
  @SuppressWarnings("serial")
  private List<VolumeNamespaceInfo> volumeNamespaceInfos_;
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
   */
  @Override
  public List<VolumeNamespaceInfo> getVolumeNamespaceInfosList() {
    return volumeNamespaceInfos_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
   */
  @Override
  public List<? extends VolumeNamespaceInfoOrBuilder> 
      getVolumeNamespaceInfosOrBuilderList() {
    return volumeNamespaceInfos_;
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
   */
  @Override
  public int getVolumeNamespaceInfosCount() {
    return volumeNamespaceInfos_.size();
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
   */
  @Override
  public VolumeNamespaceInfo getVolumeNamespaceInfos(int index) {
    // List.get throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
    return volumeNamespaceInfos_.get(index);
  }
  /**
   * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
   */
  @Override
  public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfosOrBuilder(
      int index) {
    return volumeNamespaceInfos_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet checked, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so there is nothing to check and the first call caches true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Field 1 is written only when its presence bit is set. Each list entry then goes out as its
    // own length-delimited field-2 record, followed by the unknown fields kept from parsing.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getManagedClusterId());
    }
    for (int i = 0; i < volumeNamespaceInfos_.size(); i++) {
      output.writeMessage(2, volumeNamespaceInfos_.get(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. The size is computed once and reused, which is sound because the
    // message does not change after it is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream.computeMessageSize(1, getManagedClusterId());
    }
    for (int i = 0; i < volumeNamespaceInfos_.size(); i++) {
      // computeMessageSize counts the tag, the length varint and the nested message for each
      // entry. For example, a 20-byte entry costs 1 tag byte + 1 length byte + 20 = 22 bytes.
      size += CodedOutputStream.computeMessageSize(2, volumeNamespaceInfos_.get(i));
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
    if (!(obj instanceof SaveVolumeNamespacesResponse)) {
      // An object of another type goes to the superclass comparison rather than returning false
      // here.
      return super.equals(obj);
    }
    SaveVolumeNamespacesResponse other = (SaveVolumeNamespacesResponse) obj;

    // Presence must agree before values are compared, so a field set to its default and an unset
    // field are not equal.
    if (hasManagedClusterId() != other.hasManagedClusterId()) return false;
    if (hasManagedClusterId()) {
      if (!getManagedClusterId()
          .equals(other.getManagedClusterId())) return false;
    }
    // List equality is element by element in order, so the same entries in another order make the
    // messages unequal.
    if (!getVolumeNamespaceInfosList()
        .equals(other.getVolumeNamespaceInfosList())) return false;
    // Unknown fields take part in equality, so two messages that differ only in unrecognised wire
    // data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed. A hash that really works out to 0 is recomputed on every call
    // but gives the same value each time.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each present field folds in its field number and then its value, so equal values in
    // different fields hash differently. With nothing set, hash = 29 * (19 * 41 + descriptor hash)
    // + unknown fields hash, that is 29 * (779 + descriptor hash) + unknown fields hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasManagedClusterId()) {
      hash = (37 * hash) + MANAGED_CLUSTER_ID_FIELD_NUMBER;
      hash = (53 * hash) + getManagedClusterId().hashCode();
    }
    // An empty list adds nothing, in line with equals and writeTo treating it as absent.
    if (getVolumeNamespaceInfosCount() > 0) {
      hash = (37 * hash) + VOLUME_NAMESPACE_INFOS_FIELD_NUMBER;
      hash = (53 * hash) + getVolumeNamespaceInfosList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SaveVolumeNamespacesResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER and so shares the tag loop in
    // Builder.mergeFrom. The byte-array, ByteString and ByteBuffer forms report bad input as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SaveVolumeNamespacesResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SaveVolumeNamespacesResponse parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream forms go through parseWithIOException, which lets an IOException from the stream
    // surface as IOException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static SaveVolumeNamespacesResponse parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Delimited forms first read a varint length and then parse only that many bytes, so several
    // messages can follow one another on one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static SaveVolumeNamespacesResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static SaveVolumeNamespacesResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE makes toBuilder take its cheap branch and return a fresh
    // empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SaveVolumeNamespacesResponse prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom. Any other message is merged
    // in, with its list shared rather than copied until the builder changes it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent receives this builder's change notices through onChanged, so a builder that nests
    // this one sees edits made here.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * SaveVolumeNamespaces response.
   * </pre>
   * 
   * Protobuf type {@code cma.master_agent.v1.SaveVolumeNamespacesResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SaveVolumeNamespacesResponse)
      SaveVolumeNamespacesResponseOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SaveVolumeNamespacesResponse.class, SaveVolumeNamespacesResponse.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesResponse.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // alwaysUseFieldBuilders is a runtime switch. When it is on, both nested field builders are
      // created at once, so every accessor takes its builder branch.
      if (SaveVolumeNamespacesResponse.alwaysUseFieldBuilders) {
        getManagedClusterIdFieldBuilder();
        getVolumeNamespaceInfosFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field. super.clear drops unknown fields and the bits are zeroed. For field 1
      // the nested builder is disposed; for field 2 the repeated builder is only emptied, so the
      // list stays in builder form.
      super.clear();
      bitField0_ = 0;
      managedClusterId_ = null;
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      if (volumeNamespaceInfosBuilder_ == null) {
        volumeNamespaceInfos_ = java.util.Collections.emptyList();
      } else {
        volumeNamespaceInfos_ = null;
        volumeNamespaceInfosBuilder_.clear();
      }
      // Clearing the ownership bit makes the next plain-list edit copy first; without it the edit
      // would write into the shared empty list, which cannot be changed.
      bitField0_ = (bitField0_ & ~0x00000002);
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_SaveVolumeNamespacesResponse_descriptor;
    }

    @Override
    public SaveVolumeNamespacesResponse getDefaultInstanceForType() {
      return SaveVolumeNamespacesResponse.getDefaultInstance();
    }

    @Override
    public SaveVolumeNamespacesResponse build() {
      SaveVolumeNamespacesResponse result = buildPartial();
      // isInitialized in the message can only return true, so this exception path is never taken.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SaveVolumeNamespacesResponse buildPartial() {
      // The list is copied first. buildPartialRepeatedFields clears bit 0x2 on the way, so only
      // the field-1 bit decides whether buildPartial0 runs.
      SaveVolumeNamespacesResponse result = new SaveVolumeNamespacesResponse(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(SaveVolumeNamespacesResponse result) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          // The builder's own ArrayList is wrapped unmodifiable and handed over, and the bit is
          // cleared so a later edit in this builder copies the list instead of changing the one
          // the message now holds. Example: add A, add B, build, add C; the built message keeps
          // [A, B] while the builder holds [A, B, C].
          volumeNamespaceInfos_ = java.util.Collections.unmodifiableList(volumeNamespaceInfos_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.volumeNamespaceInfos_ = volumeNamespaceInfos_;
      } else {
        // In builder form, the repeated field builder produces the list for the message.
        result.volumeNamespaceInfos_ = volumeNamespaceInfosBuilder_.build();
      }
    }

    private void buildPartial0(SaveVolumeNamespacesResponse result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      // Field 1 is copied only when its bit is set. It is taken from the nested builder when one
      // exists, because managedClusterId_ is null in that state.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.managedClusterId_ = managedClusterIdBuilder_ == null
            ? managedClusterId_
            : managedClusterIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      // ORed into the result so the presence bit lands on a message whose bitField0_ starts at
      // zero.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      // clone and the reflective setters below call the superclass and narrow the return type to
      // Builder for chaining.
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
      // Another SaveVolumeNamespacesResponse takes the typed merge below; any other message goes
      // through the reflective merge in the superclass.
      if (other instanceof SaveVolumeNamespacesResponse) {
        return mergeFrom((SaveVolumeNamespacesResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SaveVolumeNamespacesResponse other) {
      // Merging the default instance changes nothing, so it returns at once without firing
      // onChanged.
      if (other == SaveVolumeNamespacesResponse.getDefaultInstance()) return this;
      if (other.hasManagedClusterId()) {
        // Field 1 is merged into what is already here rather than replacing it; see
        // mergeManagedClusterId.
        mergeManagedClusterId(other.getManagedClusterId());
      }
      if (volumeNamespaceInfosBuilder_ == null) {
        if (!other.volumeNamespaceInfos_.isEmpty()) {
          // If this builder's list is empty, the other message's list is shared as is and the
          // ownership bit cleared, so nothing is copied until an edit. Otherwise the other entries
          // are appended after the existing ones; for example, [A] merged with [B, C] gives [A, B,
          // C].
          if (volumeNamespaceInfos_.isEmpty()) {
            volumeNamespaceInfos_ = other.volumeNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureVolumeNamespaceInfosIsMutable();
            volumeNamespaceInfos_.addAll(other.volumeNamespaceInfos_);
          }
          onChanged();
        }
      } else {
        if (!other.volumeNamespaceInfos_.isEmpty()) {
          // An empty repeated field builder is disposed and replaced by the shared list the same
          // way. A new field builder is created only when alwaysUseFieldBuilders is on.
          if (volumeNamespaceInfosBuilder_.isEmpty()) {
            volumeNamespaceInfosBuilder_.dispose();
            volumeNamespaceInfosBuilder_ = null;
            volumeNamespaceInfos_ = other.volumeNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000002);
            volumeNamespaceInfosBuilder_ = 
              SaveVolumeNamespacesResponse.alwaysUseFieldBuilders ?
                 getVolumeNamespaceInfosFieldBuilder() : null;
          } else {
            volumeNamespaceInfosBuilder_.addAllMessages(other.volumeNamespaceInfos_);
          }
        }
      }
      // Unknown fields from the other message are merged as well, so unrecognised data survives a
      // copy.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      if (extensionRegistry == null) {
        // A null registry is rejected before any bytes are read.
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop. A tag is (field number <<
          // 3) | wire type, so field 1 length-delimited is 1 << 3 | 2 = 10 and field 2 is 2 << 3 |
          // 2 = 18.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Field 1 is read into the nested builder, so several field-1 records on the wire
              // merge into one value rather than the last one replacing the rest.
              input.readMessage(
                  getManagedClusterIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // Each field-2 record is parsed into a complete message and appended, so entries
              // keep their wire order.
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
            } // case 18
            default: {
              // Unrecognised tags are kept as unknown fields. A false return marks an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException gives back the stream's own IOException when the protocol exception
        // wraps one.
        throw e.unwrapIOException();
      } finally {
        // Runs even after a failure, so a parent builder still learns of the fields read before
        // the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 marks field 1 as set. Bit 0x2 marks volumeNamespaceInfos_ as this builder's own
     * ArrayList, which may be changed in place.
     */
    private int bitField0_;

    private ManagedClusterId managedClusterId_;
    /**
     * Field 1 lives in one of the two members: managedClusterId_ until
     * getManagedClusterIdFieldBuilder is first called, then in this field builder with
     * managedClusterId_ set to null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder> managedClusterIdBuilder_;
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     * @return Whether the managedClusterId field is set.
     */
    public boolean hasManagedClusterId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     * @return The managedClusterId.
     */
    public ManagedClusterId getManagedClusterId() {
      if (managedClusterIdBuilder_ == null) {
        return managedClusterId_ == null ? ManagedClusterId.getDefaultInstance() : managedClusterId_;
      } else {
        return managedClusterIdBuilder_.getMessage();
      }
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder setManagedClusterId(ManagedClusterId value) {
      if (managedClusterIdBuilder_ == null) {
        // The null check runs only in the plain-value branch.
        if (value == null) {
          throw new NullPointerException();
        }
        managedClusterId_ = value;
      } else {
        managedClusterIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder setManagedClusterId(
        ManagedClusterId.Builder builderForValue) {
      if (managedClusterIdBuilder_ == null) {
        // The given builder is built at once, so later edits to it do not reach this field.
        managedClusterId_ = builderForValue.build();
      } else {
        managedClusterIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder mergeManagedClusterId(ManagedClusterId value) {
      if (managedClusterIdBuilder_ == null) {
        // A present, non-default value is merged field by field through a nested builder.
        // Otherwise the new value simply takes the place of the unset or default one, which has
        // the same effect as a merge.
        if (((bitField0_ & 0x00000001) != 0) &&
          managedClusterId_ != null &&
          managedClusterId_ != ManagedClusterId.getDefaultInstance()) {
          getManagedClusterIdBuilder().mergeFrom(value);
        } else {
          managedClusterId_ = value;
        }
      } else {
        managedClusterIdBuilder_.mergeFrom(value);
      }
      if (managedClusterId_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public Builder clearManagedClusterId() {
      // Clearing the bit and disposing the nested builder returns field 1 to the plain, unset
      // form.
      bitField0_ = (bitField0_ & ~0x00000001);
      managedClusterId_ = null;
      if (managedClusterIdBuilder_ != null) {
        managedClusterIdBuilder_.dispose();
        managedClusterIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public ManagedClusterId.Builder getManagedClusterIdBuilder() {
      // Asking for the nested builder marks field 1 as present even if nothing is then set on it.
      // The field stays in builder form until clearManagedClusterId or clear.
      bitField0_ |= 0x00000001;
      onChanged();
      return getManagedClusterIdFieldBuilder().getBuilder();
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    public ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder() {
      if (managedClusterIdBuilder_ != null) {
        return managedClusterIdBuilder_.getMessageOrBuilder();
      } else {
        return managedClusterId_ == null ?
            ManagedClusterId.getDefaultInstance() : managedClusterId_;
      }
    }
    /**
     * <code>.cma.master_agent.v1.ManagedClusterId managed_cluster_id = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder>
        getManagedClusterIdFieldBuilder() {
      if (managedClusterIdBuilder_ == null) {
        // The current value seeds the field builder and the plain member is nulled, so every later
        // read must go through managedClusterIdBuilder_.
        managedClusterIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            ManagedClusterId, ManagedClusterId.Builder, ManagedClusterIdOrBuilder>(
                getManagedClusterId(),
                getParentForChildren(),
                isClean());
        managedClusterId_ = null;
      }
      return managedClusterIdBuilder_;
    }

    /**
     * Starts as the shared empty list, which cannot be changed, so the ownership bit starts clear.
     */
    private List<VolumeNamespaceInfo> volumeNamespaceInfos_ =
      java.util.Collections.emptyList();
    private void ensureVolumeNamespaceInfosIsMutable() {
      // Copy-on-write. The first edit after a share, a clear or a build copies the current entries
      // into a new ArrayList and sets 0x2; later edits reuse that list. For example, after a
      // 3-entry list is shared by mergeFrom, one add copies 3 entries and then appends, giving 4.
      if (!((bitField0_ & 0x00000002) != 0)) {
        volumeNamespaceInfos_ = new ArrayList<VolumeNamespaceInfo>(volumeNamespaceInfos_);
        bitField0_ |= 0x00000002;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder> volumeNamespaceInfosBuilder_;

    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public List<VolumeNamespaceInfo> getVolumeNamespaceInfosList() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Read views are unmodifiable, so changes must go through the add, set and remove methods,
        // which keep the ownership bit right.
        return java.util.Collections.unmodifiableList(volumeNamespaceInfos_);
      } else {
        return volumeNamespaceInfosBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public int getVolumeNamespaceInfosCount() {
      if (volumeNamespaceInfosBuilder_ == null) {
        return volumeNamespaceInfos_.size();
      } else {
        return volumeNamespaceInfosBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public VolumeNamespaceInfo getVolumeNamespaceInfos(int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        return volumeNamespaceInfos_.get(index);
      } else {
        return volumeNamespaceInfosBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder setVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        // ArrayList.set throws IndexOutOfBoundsException when the index is not an existing
        // position.
        volumeNamespaceInfos_.set(index, value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder setVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo.Builder builderForValue) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        volumeNamespaceInfos_.set(index, builderForValue.build());
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder addVolumeNamespaceInfos(VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        volumeNamespaceInfos_.add(value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder addVolumeNamespaceInfos(
        int index, VolumeNamespaceInfo value) {
      if (volumeNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureVolumeNamespaceInfosIsMutable();
        // The index may equal the current count, which appends; anything larger makes
        // ArrayList.add throw IndexOutOfBoundsException.
        volumeNamespaceInfos_.add(index, value);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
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
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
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
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder addAllVolumeNamespaceInfos(
        Iterable<? extends VolumeNamespaceInfo> values) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, volumeNamespaceInfos_);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder clearVolumeNamespaceInfos() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // Going back to the shared empty list with 0x2 cleared means the next add copies before
        // writing.
        volumeNamespaceInfos_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public Builder removeVolumeNamespaceInfos(int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        ensureVolumeNamespaceInfosIsMutable();
        // Removal shifts later entries down by one, so indexes held for them afterwards point one
        // place further along.
        volumeNamespaceInfos_.remove(index);
        onChanged();
      } else {
        volumeNamespaceInfosBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public VolumeNamespaceInfo.Builder getVolumeNamespaceInfosBuilder(
        int index) {
      // Asking for an element builder puts field 2 into builder form until clear. The index must
      // already exist.
      return getVolumeNamespaceInfosFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public VolumeNamespaceInfoOrBuilder getVolumeNamespaceInfosOrBuilder(
        int index) {
      if (volumeNamespaceInfosBuilder_ == null) {
        return volumeNamespaceInfos_.get(index);  } else {
        return volumeNamespaceInfosBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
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
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfosBuilder() {
      // Appends a default entry and returns its builder; edits made through that builder show in
      // the list.
      return getVolumeNamespaceInfosFieldBuilder().addBuilder(
          VolumeNamespaceInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public VolumeNamespaceInfo.Builder addVolumeNamespaceInfosBuilder(
        int index) {
      return getVolumeNamespaceInfosFieldBuilder().addBuilder(
          index, VolumeNamespaceInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .cma.master_agent.v1.VolumeNamespaceInfo volume_namespace_infos = 2;</code>
     */
    public List<VolumeNamespaceInfo.Builder> 
         getVolumeNamespaceInfosBuilderList() {
      return getVolumeNamespaceInfosFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder> 
        getVolumeNamespaceInfosFieldBuilder() {
      if (volumeNamespaceInfosBuilder_ == null) {
        // The current list, and whether this builder owns it, seed the field builder. The plain
        // list is then nulled, so from here on every list method takes its builder branch.
        volumeNamespaceInfosBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            VolumeNamespaceInfo, VolumeNamespaceInfo.Builder, VolumeNamespaceInfoOrBuilder>(
                volumeNamespaceInfos_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        volumeNamespaceInfos_ = null;
      }
      return volumeNamespaceInfosBuilder_;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SaveVolumeNamespacesResponse)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SaveVolumeNamespacesResponse)
  private static final SaveVolumeNamespacesResponse DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so it has no cluster id and an empty list.
    // newBuilder and getDefaultInstance all share this one instance.
    DEFAULT_INSTANCE = new SaveVolumeNamespacesResponse();
  }

  public static SaveVolumeNamespacesResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SaveVolumeNamespacesResponse>
      PARSER = new com.google.protobuf.AbstractParser<SaveVolumeNamespacesResponse>() {
    @Override
    public SaveVolumeNamespacesResponse parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses into a fresh builder. On any failure the exception carries what was read so far as
      // an unfinished message. On success buildPartial is returned, which skips the isInitialized
      // check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SaveVolumeNamespacesResponse> parser() {
    // Gives out the same PARSER that the static parseFrom methods use.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<SaveVolumeNamespacesResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public SaveVolumeNamespacesResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
