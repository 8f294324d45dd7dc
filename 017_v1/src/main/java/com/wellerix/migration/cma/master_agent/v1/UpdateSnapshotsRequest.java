/*
 * Defines an immutable protocol buffer message that holds one repeated field: a list of
 * SnapshotInfo entries under field number 1. It also defines the mutable Builder and a shared
 * parser. Callers get a builder from newBuilder(), add entries and call build(); buildPartial then
 * hands the builder's list to the new message and freezes it first. Parsing runs through PARSER,
 * which creates a builder, runs the tag loop in Builder.mergeFrom(CodedInputStream, ...) and
 * returns buildPartial. The builder keeps entries either in a plain list or, once nested builders
 * are requested, in a RepeatedFieldBuilderV3, and every list method branches on which of the two
 * holds the data.
 */
package com.wellerix.migration.cma.master_agent.v1;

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
 * <pre>
 * 快照信息信息更新请求
 * </pre>
 */
public final class UpdateSnapshotsRequest extends GeneratedMessageV3
    implements
    UpdateSnapshotsRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use UpdateSnapshotsRequest.newBuilder() to construct.
  private UpdateSnapshotsRequest(GeneratedMessageV3.Builder<?> builder) {
    // Only unknown fields come from the builder here; buildPartialRepeatedFields assigns
    // snapshotInfo_ right after this constructor returns.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance; the shared immutable empty list makes the default
   * message hold zero snapshots.
   */
  private UpdateSnapshotsRequest() {
    snapshotInfo_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new UpdateSnapshotsRequest();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The message and its Builder both read the same static descriptor held by the Hdfs class.
    return Hdfs.internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use; the
    // builder's override returns the same table.
    return Hdfs.internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UpdateSnapshotsRequest.class, UpdateSnapshotsRequest.Builder.class);
  }

  /**
   * Field number 1 appears in writeTo, getSerializedSize and hashCode; combined with wire type 2
   * (length-delimited) it gives the tag value 10 that the parse loop matches.
   */
  public static final int SNAPSHOT_INFO_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private List<SnapshotInfo> snapshotInfo_;
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  @Override
  public List<SnapshotInfo> getSnapshotInfoList() {
    // Returns the internal list itself, so every call sees the same instance.
    return snapshotInfo_;
  }
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  @Override
  public List<? extends SnapshotInfoOrBuilder>
      getSnapshotInfoOrBuilderList() {
    return snapshotInfo_;
  }
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  @Override
  public int getSnapshotInfoCount() {
    return snapshotInfo_.size();
  }
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  @Override
  public SnapshotInfo getSnapshotInfo(int index) {
    return snapshotInfo_.get(index);
  }
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  @Override
  public SnapshotInfoOrBuilder getSnapshotInfoOrBuilder(
      int index) {
    return snapshotInfo_.get(index);
  }

  /**
   * Tri-state cache inherited by convention: -1 means not yet computed and 1 means initialized;
   * with no required fields, the first call stores 1.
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
    // Each entry is written as its own length-delimited field-1 record, in list order; an empty
    // list writes only the unknown fields.
    for (int i = 0; i < snapshotInfo_.size(); i++) {
      output.writeMessage(1, snapshotInfo_.get(i));
    }
    // Unknown fields kept from parsing are written after the known ones, so a parse-then-write
    // round trip preserves them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1; the fields cannot change after build, so the first computed value
    // stays correct.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < snapshotInfo_.size(); i++) {
      // Each entry costs its tag, its length prefix and its body; an entry whose body is 3 bytes
      // adds 1 + 1 + 3 = 5.
      size += CodedOutputStream
        .computeMessageSize(1, snapshotInfo_.get(i));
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
    if (!(obj instanceof UpdateSnapshotsRequest)) {
      // Objects of other types are compared by the superclass's equals.
      return super.equals(obj);
    }
    UpdateSnapshotsRequest other = (UpdateSnapshotsRequest) obj;

    // List equality is element by element and depends on order, so the same snapshots in a
    // different order make two requests unequal.
    if (!getSnapshotInfoList()
        .equals(other.getSnapshotInfoList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks the cache as empty; a hash that really computes to 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The field is mixed in only when the list is non-empty; an empty list then hashes the same as
    // a message that never set the field, which keeps hashCode consistent with equals.
    if (getSnapshotInfoCount() > 0) {
      hash = (37 * hash) + SNAPSHOT_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getSnapshotInfoList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * All parseFrom overloads delegate to PARSER; the in-memory sources throw
   * InvalidProtocolBufferException, and the stream sources below throw IOException.
   */
  public static UpdateSnapshotsRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateSnapshotsRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateSnapshotsRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateSnapshotsRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateSnapshotsRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateSnapshotsRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateSnapshotsRequest parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateSnapshotsRequest parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can follow
   * one another on a single stream.
   */
  public static UpdateSnapshotsRequest parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdateSnapshotsRequest parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static UpdateSnapshotsRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateSnapshotsRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() yields a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UpdateSnapshotsRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the mergeFrom step is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder linked to a parent reports its changes upward, which is needed when this message
    // is nested inside another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * 快照信息信息更新请求
   * </pre>
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UpdateSnapshotsRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Hdfs.internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Hdfs.internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UpdateSnapshotsRequest.class, Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Bit 0x1 of bitField0_ means snapshotInfo_ is an ArrayList this builder owns and may mutate
      // in place.
      bitField0_ = 0;
      // Once a field builder exists, the entries live inside it and snapshotInfo_ stays null, so
      // the field builder is cleared instead.
      if (snapshotInfoBuilder_ == null) {
        snapshotInfo_ = java.util.Collections.emptyList();
      } else {
        snapshotInfo_ = null;
        snapshotInfoBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Hdfs.internal_static_cma_master_agent_v1_UpdateSnapshotsRequest_descriptor;
    }

    @Override
    public UpdateSnapshotsRequest getDefaultInstanceForType() {
      return UpdateSnapshotsRequest.getDefaultInstance();
    }

    @Override
    public UpdateSnapshotsRequest build() {
      // buildPartial does the assembly; build only adds the initialization check on top.
      UpdateSnapshotsRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UpdateSnapshotsRequest buildPartial() {
      // The new message takes its unknown fields from this builder; its list is attached in the
      // next step.
      UpdateSnapshotsRequest result = new UpdateSnapshotsRequest(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * An owned ArrayList is wrapped as unmodifiable and its ownership bit is dropped, so a later
     * edit copies it first. Example: add A and build message M1 with [A]; adding B then copies the
     * list to give [A, B], and M1 still holds [A].
     */
    private void buildPartialRepeatedFields(UpdateSnapshotsRequest result) {
      if (snapshotInfoBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          snapshotInfo_ = java.util.Collections.unmodifiableList(snapshotInfo_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.snapshotInfo_ = snapshotInfo_;
      } else {
        // The field builder returns the list of its built entries.
        result.snapshotInfo_ = snapshotInfoBuilder_.build();
      }
    }

    private void buildPartial0(UpdateSnapshotsRequest result) {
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
      // A request of the same type takes the typed path below; any other Message falls back to the
      // reflective merge in the superclass.
      if (other instanceof UpdateSnapshotsRequest) {
        return mergeFrom((UpdateSnapshotsRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UpdateSnapshotsRequest other) {
      // Merging the default instance would change nothing, so it returns early without calling
      // onChanged.
      if (other == UpdateSnapshotsRequest.getDefaultInstance()) return this;
      if (snapshotInfoBuilder_ == null) {
        if (!other.snapshotInfo_.isEmpty()) {
          // An empty local list simply takes the other message's list, with no copy; clearing the
          // bit records that the list is shared, so the next add copies it.
          if (snapshotInfo_.isEmpty()) {
            snapshotInfo_ = other.snapshotInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureSnapshotInfoIsMutable();
            // Otherwise the other message's entries are appended after the existing ones; merging
            // concatenates lists and never removes duplicates.
            snapshotInfo_.addAll(other.snapshotInfo_);
          }
          onChanged();
        }
      } else {
        if (!other.snapshotInfo_.isEmpty()) {
          // An empty field builder is discarded and the other message's list is adopted; a field
          // builder is recreated only when alwaysUseFieldBuilders is set.
          if (snapshotInfoBuilder_.isEmpty()) {
            snapshotInfoBuilder_.dispose();
            snapshotInfoBuilder_ = null;
            snapshotInfo_ = other.snapshotInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
            snapshotInfoBuilder_ =
              alwaysUseFieldBuilders ? getSnapshotInfoFieldBuilder() : null;
          } else {
            snapshotInfoBuilder_.addAllMessages(other.snapshotInfo_);
          }
        }
      }
      // Unknown fields from the other message are merged as well, so they survive later
      // serialization.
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
      // A null registry is rejected at the start, before any input is read.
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
            // Tag 10 is (1 << 3) | 2, meaning field 1, length-delimited; each occurrence appends
            // one entry, so repeated records add up in order.
            case 10: {
              SnapshotInfo m =
                  input.readMessage(
                      SnapshotInfo.parser(),
                      extensionRegistry);
              if (snapshotInfoBuilder_ == null) {
                ensureSnapshotInfoIsMutable();
                snapshotInfo_.add(m);
              } else {
                snapshotInfoBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              // parseUnknownField stores unrecognised tags for re-serialization; it returns false
              // on an end-group tag, which stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an underlying IOException, that exception is rethrown;
        // otherwise the parse error itself is.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs in finally, so parent builders are notified even when parsing fails
        // partway through.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    private List<SnapshotInfo> snapshotInfo_ =
      java.util.Collections.emptyList();
    /**
     * Copy on write: the first mutation copies the current list, which may be shared or immutable,
     * into a new ArrayList and sets the bit; later mutations reuse that copy.
     */
    private void ensureSnapshotInfoIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        snapshotInfo_ = new ArrayList<SnapshotInfo>(snapshotInfo_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Created lazily by getSnapshotInfoFieldBuilder; while it is non-null it holds every entry and
     * snapshotInfo_ is null.
     */
    private RepeatedFieldBuilderV3<
        SnapshotInfo, SnapshotInfo.Builder, SnapshotInfoOrBuilder> snapshotInfoBuilder_;

    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public List<SnapshotInfo> getSnapshotInfoList() {
      if (snapshotInfoBuilder_ == null) {
        // The unmodifiable view stops callers from skipping ensureSnapshotInfoIsMutable; because
        // it is a view, it shows later in-place edits to an owned list.
        return java.util.Collections.unmodifiableList(snapshotInfo_);
      } else {
        return snapshotInfoBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public int getSnapshotInfoCount() {
      if (snapshotInfoBuilder_ == null) {
        return snapshotInfo_.size();
      } else {
        return snapshotInfoBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public SnapshotInfo getSnapshotInfo(int index) {
      if (snapshotInfoBuilder_ == null) {
        return snapshotInfo_.get(index);
      } else {
        return snapshotInfoBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder setSnapshotInfo(
        int index, SnapshotInfo value) {
      if (snapshotInfoBuilder_ == null) {
        // On the plain-list path, nulls are rejected before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.set(index, value);
        onChanged();
      } else {
        snapshotInfoBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder setSnapshotInfo(
        int index, SnapshotInfo.Builder builderForValue) {
      if (snapshotInfoBuilder_ == null) {
        ensureSnapshotInfoIsMutable();
        // builderForValue.build() takes a snapshot now, so later changes to that builder do not
        // reach this list.
        snapshotInfo_.set(index, builderForValue.build());
        onChanged();
      } else {
        snapshotInfoBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder addSnapshotInfo(SnapshotInfo value) {
      if (snapshotInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.add(value);
        onChanged();
      } else {
        snapshotInfoBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder addSnapshotInfo(
        int index, SnapshotInfo value) {
      if (snapshotInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.add(index, value);
        onChanged();
      } else {
        snapshotInfoBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder addSnapshotInfo(
        SnapshotInfo.Builder builderForValue) {
      if (snapshotInfoBuilder_ == null) {
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.add(builderForValue.build());
        onChanged();
      } else {
        snapshotInfoBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder addSnapshotInfo(
        int index, SnapshotInfo.Builder builderForValue) {
      if (snapshotInfoBuilder_ == null) {
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.add(index, builderForValue.build());
        onChanged();
      } else {
        snapshotInfoBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder addAllSnapshotInfo(
        Iterable<? extends SnapshotInfo> values) {
      if (snapshotInfoBuilder_ == null) {
        ensureSnapshotInfoIsMutable();
        // The values are copied into the owned list made by ensureSnapshotInfoIsMutable, so the
        // caller's Iterable is never kept.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, snapshotInfo_);
        onChanged();
      } else {
        snapshotInfoBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder clearSnapshotInfo() {
      if (snapshotInfoBuilder_ == null) {
        // Rather than emptying the owned list, this switches back to the shared empty list and
        // drops ownership, so the next add allocates a new copy.
        snapshotInfo_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        snapshotInfoBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public Builder removeSnapshotInfo(int index) {
      if (snapshotInfoBuilder_ == null) {
        ensureSnapshotInfoIsMutable();
        snapshotInfo_.remove(index);
        onChanged();
      } else {
        snapshotInfoBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public SnapshotInfo.Builder getSnapshotInfoBuilder(
        int index) {
      // Forces the switch to field-builder mode; edits made through the returned builder then show
      // up in this builder's list and in what it later builds.
      return getSnapshotInfoFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public SnapshotInfoOrBuilder getSnapshotInfoOrBuilder(
        int index) {
      if (snapshotInfoBuilder_ == null) {
        return snapshotInfo_.get(index);  } else {
        return snapshotInfoBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public List<? extends SnapshotInfoOrBuilder>
         getSnapshotInfoOrBuilderList() {
      if (snapshotInfoBuilder_ != null) {
        return snapshotInfoBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(snapshotInfo_);
      }
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public SnapshotInfo.Builder addSnapshotInfoBuilder() {
      // Appends a default SnapshotInfo and returns its builder so the new entry can be filled in
      // place.
      return getSnapshotInfoFieldBuilder().addBuilder(
          SnapshotInfo.getDefaultInstance());
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public SnapshotInfo.Builder addSnapshotInfoBuilder(
        int index) {
      return getSnapshotInfoFieldBuilder().addBuilder(
          index, SnapshotInfo.getDefaultInstance());
    }
    /**
     * <pre>
     * 快照列表
     * </pre>
     */
    public List<SnapshotInfo.Builder>
         getSnapshotInfoBuilderList() {
      return getSnapshotInfoFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        SnapshotInfo, SnapshotInfo.Builder, SnapshotInfoOrBuilder>
        getSnapshotInfoFieldBuilder() {
      // The field builder receives the current list, whether this builder owns it (bit 0x1), the
      // parent link, and whether change notifications are pending (isClean).
      if (snapshotInfoBuilder_ == null) {
        snapshotInfoBuilder_ = new RepeatedFieldBuilderV3<
            SnapshotInfo, SnapshotInfo.Builder, SnapshotInfoOrBuilder>(
                snapshotInfo_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // From here on only the field builder holds the entries, which is why every list method
        // first checks snapshotInfoBuilder_.
        snapshotInfo_ = null;
      }
      return snapshotInfoBuilder_;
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

  }

  /**
   * A single shared empty message, used by getDefaultInstance, by newBuilder and by the identity
   * check at the start of mergeFrom.
   */
  private static final UpdateSnapshotsRequest DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UpdateSnapshotsRequest();
  }

  public static UpdateSnapshotsRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UpdateSnapshotsRequest>
      PARSER = new AbstractParser<UpdateSnapshotsRequest>() {
    @Override
    public UpdateSnapshotsRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Returns buildPartial without an initialization check; each failure is turned into an
      // InvalidProtocolBufferException that carries the entries read so far.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain IOExceptions from the stream are wrapped so every failure leaves with the same
        // exception type.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Exposes the same PARSER instance that the static parseFrom methods use.
   */
  public static Parser<UpdateSnapshotsRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<UpdateSnapshotsRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public UpdateSnapshotsRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
