/*
 * Holds an immutable message with a 64-bit volume namespace id (wire field 1) and an ordered list
 * of BucketNamespaceInfo entries (wire field 2), along with the means to serialize, compare, hash
 * and parse it. Values are gathered in the nested Builder, and buildPartial copies them into a new
 * message whose fields never change afterwards. That is why the serialized size and hash can be
 * cached on first use. Parsing runs through PARSER, which feeds the wire bytes into
 * Builder.mergeFrom and then builds. Inside the Builder, one int of flag bits records whether the
 * id was set and whether the list is a private mutable copy. The repeated field lives either in a
 * plain list or, once nested builders are requested, in a RepeatedFieldBuilderV3.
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
 * <pre>
 **
 * Response containing IDs of the specified buckets.
 * </pre>
 *
 * Protobuf type {@code cma.master_agent.v1.SaveBucketNamespacesResponse}
 */
public final class SaveBucketNamespacesResponse extends GeneratedMessageV3 implements SaveBucketNamespacesResponseOrBuilder {
    /**
     * Fixed serialization id for the Java serialization that the base message class supports.
     */
    private static final long serialVersionUID = 0L;
    // Use SaveBucketNamespacesResponse.newBuilder() to construct.
    private SaveBucketNamespacesResponse(GeneratedMessageV3.Builder<?> builder) {
        // The base class takes the builder's unknown fields here, and buildPartial assigns the
        // declared fields right after this constructor returns.
        super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and by newInstance; the list starts as the shared immutable empty
     * list, so getters never see null.
     */
    private SaveBucketNamespacesResponse() {
        bucketNamespaceInfos_ = Collections.emptyList();
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(UnusedPrivateParameter unused) {
        // The protobuf runtime calls this reflectively when it needs a blank instance of this
        // type.
        return new SaveBucketNamespacesResponse();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        // Returns the descriptor held as a static field of the Ozone class; reflective field
        // access and TextFormat output are driven by it.
        return Ozone.internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the shared accessor table to this class and its Builder on first use, so that
        // reflective getField and setField calls resolve to the methods below.
        return Ozone.internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(SaveBucketNamespacesResponse.class, Builder.class);
    }

    /**
     * Field numbers are combined with wire types to form tags; for example, field 1 as a varint is
     * read as tag 8 in Builder.mergeFrom.
     */
    public static final int VOLUME_NAMESPACE_ID_FIELD_NUMBER = 1;
    /**
     * Defaults to 0, and 0 is never written to the wire, so an unset id and an explicit 0 cannot
     * be told apart after parsing.
     */
    private long volumeNamespaceId_ = 0L;
    /**
     * <pre>
     * The ID of the volume associated with the bucket.
     * </pre>
     *
     * <code>int64 volume_namespace_id = 1;</code>
     * @return The volumeNamespaceId.
     */
    @Override
    public long getVolumeNamespaceId() {
        return volumeNamespaceId_;
    }

    /**
     * Field 2 is length-delimited, so its tag is (2 << 3) | 2 = 18, which is the case
     * Builder.mergeFrom matches.
     */
    public static final int BUCKET_NAMESPACE_INFOS_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private List<BucketNamespaceInfo> bucketNamespaceInfos_;
    /**
     * <pre>
     * A list of all buckets in the specified volume.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
     */
    @Override
    public List<BucketNamespaceInfo> getBucketNamespaceInfosList() {
        // Returns the stored list without copying. A built message holds either the shared empty
        // list, an unmodifiable wrapper, the list built by a nested RepeatedFieldBuilderV3, or a
        // list adopted from another message during a merge.
        return bucketNamespaceInfos_;
    }
    /**
     * <pre>
     * A list of all buckets in the specified volume.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
     */
    @Override
    public List<? extends BucketNamespaceInfoOrBuilder> getBucketNamespaceInfosOrBuilderList() {
        // Hands back the same list as getBucketNamespaceInfosList, viewed through the read-only
        // interface type.
        return bucketNamespaceInfos_;
    }
    /**
     * <pre>
     * A list of all buckets in the specified volume.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
     */
    @Override
    public int getBucketNamespaceInfosCount() {
        // Reads the size of the stored list directly, so it is 0 for a message that came from the
        // default instance.
        return bucketNamespaceInfos_.size();
    }
    /**
     * <pre>
     * A list of all buckets in the specified volume.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
     */
    @Override
    public BucketNamespaceInfo getBucketNamespaceInfos(int index) {
        // An index outside 0..count-1 makes the underlying list throw IndexOutOfBoundsException.
        return bucketNamespaceInfos_.get(index);
    }
    /**
     * <pre>
     * A list of all buckets in the specified volume.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
     */
    @Override
    public BucketNamespaceInfoOrBuilder getBucketNamespaceInfosOrBuilder(int index) {
        // Built elements are already complete messages, so the same object is returned as the
        // read-only view.
        return bucketNamespaceInfos_.get(index);
    }

    /**
     * Caches the answer as -1 for not yet computed, 1 for true and 0 for false. With no required
     * fields, the first call always stores 1.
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
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero is skipped so that a default message serializes to no bytes for this field.
        if (volumeNamespaceId_ != 0L) {
            output.writeInt64(1, volumeNamespaceId_);
        }
        // Each element is written as its own length-delimited record under field 2, in list order,
        // which preserves ordering on the receiving side.
        for (int i = 0; i < bucketNamespaceInfos_.size(); i++) {
            output.writeMessage(2, bucketNamespaceInfos_.get(i));
        }
        // Fields that were unknown during parsing are written back after the known fields, so they
        // survive a round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is inherited and starts at -1. A cached value stays valid because the
        // fields never change after build.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (volumeNamespaceId_ != 0L) {
            // The cost is one tag byte plus the varint length; for example, id 5 costs 1 + 1 = 2
            // bytes, while any negative id takes 10 varint bytes, for 11 in total.
            size += CodedOutputStream.computeInt64Size(1, volumeNamespaceId_);
        }
        for (int i = 0; i < bucketNamespaceInfos_.size(); i++) {
            // Each element costs a tag byte, a varint length and its body; for example, a 3-byte
            // element adds 1 + 1 + 3 = 5.
            size += CodedOutputStream.computeMessageSize(2, bucketNamespaceInfos_.get(i));
        }
        size += getUnknownFields().getSerializedSize();
        // This must agree with what writeTo emits, because length-prefixed writers rely on this
        // size.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SaveBucketNamespacesResponse)) {
            // For any other type, the base class decides equality, typically by comparing
            // descriptors and field values reflectively.
            return super.equals(obj);
        }
        SaveBucketNamespacesResponse other = (SaveBucketNamespacesResponse) obj;

        // Equal means the same id, element-wise equal lists in the same order, and equal unknown
        // fields; the list comparison uses each element's equals.
        if (getVolumeNamespaceId()
                != other.getVolumeNamespaceId()) return false;
        if (!getBucketNamespaceInfosList()
                .equals(other.getBucketNamespaceInfosList())) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks the hash as not computed, so a hash that really works out to 0 is recomputed on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + VOLUME_NAMESPACE_ID_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit id into an int by XOR-ing its high and low halves.
        hash = (53 * hash) + Internal.hashLong(
                getVolumeNamespaceId());
        // An empty list adds nothing, so messages with no entries hash the same whether the list
        // was never touched or was cleared.
        if (getBucketNamespaceInfosCount() > 0) {
            hash = (37 * hash) + BUCKET_NAMESPACE_INFOS_FIELD_NUMBER;
            hash = (53 * hash) + getBucketNamespaceInfosList().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static SaveBucketNamespacesResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Each parseFrom overload below hands its input to PARSER; malformed bytes raise
        // InvalidProtocolBufferException carrying whatever was parsed before the error.
        return PARSER.parseFrom(data);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SaveBucketNamespacesResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SaveBucketNamespacesResponse parseFrom(InputStream input)
            throws IOException {
        // The InputStream and CodedInputStream variants use a helper that rethrows I/O failures as
        // plain IOException rather than as a protocol exception.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SaveBucketNamespacesResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static SaveBucketNamespacesResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static SaveBucketNamespacesResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on the default instance yields a fresh, empty Builder without running a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SaveBucketNamespacesResponse prototype) {
        // Starts empty and merges the prototype, copying a nonzero id and the prototype's entries.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance, since merging an empty message would change
        // nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is informed of later edits, so an enclosing builder can invalidate its own
        // cached built state.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * <pre>
     **
     * Response containing IDs of the specified buckets.
     * </pre>
     *
     * Protobuf type {@code cma.master_agent.v1.SaveBucketNamespacesResponse}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.SaveBucketNamespacesResponse)
            SaveBucketNamespacesResponseOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // Returns the same descriptor as the message class; the Builder collects an id and
            // entries until build or buildPartial snapshots them.
            return Ozone.internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Shares the message's accessor table, so reflective edits on the builder reach the
            // setters below.
            return Ozone.internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SaveBucketNamespacesResponse.class, Builder.class);
        }

        // Construct using com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesResponse.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            // The parent passed here is notified through onChanged whenever this builder is
            // edited.
            super(parent);

        }
        @Override
        public Builder clear() {
            // The base call clears unknown fields; the lines after it reset both declared fields
            // to their defaults.
            super.clear();
            bitField0_ = 0;
            volumeNamespaceId_ = 0L;
            // Which representation to reset depends on whether the nested field builder was ever
            // created; once created, it stays and is emptied in place.
            if (bucketNamespaceInfosBuilder_ == null) {
                bucketNamespaceInfos_ = Collections.emptyList();
            } else {
                bucketNamespaceInfos_ = null;
                bucketNamespaceInfosBuilder_.clear();
            }
            // Marks the list as not privately owned, so the next add copies it before writing.
            bitField0_ = (bitField0_ & ~0x00000002);
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Ozone.internal_static_cma_master_agent_v1_SaveBucketNamespacesResponse_descriptor;
        }

        @Override
        public SaveBucketNamespacesResponse getDefaultInstanceForType() {
            return SaveBucketNamespacesResponse.getDefaultInstance();
        }

        @Override
        public SaveBucketNamespacesResponse build() {
            // Because isInitialized is always true, this never throws, and build behaves like
            // buildPartial.
            SaveBucketNamespacesResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SaveBucketNamespacesResponse buildPartial() {
            // The repeated field is copied first, because buildPartialRepeatedFields may clear bit
            // 0x2. The check on the next line then depends only on whether the id was set.
            SaveBucketNamespacesResponse result = new SaveBucketNamespacesResponse(this);
            buildPartialRepeatedFields(result);
            // For example, if only entries were added, bit 0x2 is cleared above, bitField0_
            // becomes 0 and buildPartial0 is skipped, leaving the result's id at 0.
            if (bitField0_ != 0) { buildPartial0(result); }
            // Marks the builder as clean, so the next edit notifies the parent again.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(SaveBucketNamespacesResponse result) {
            if (bucketNamespaceInfosBuilder_ == null) {
                if (((bitField0_ & 0x00000002) != 0)) {
                    // Freezes the owned list and clears the ownership bit. The built message and
                    // this builder now share one list, and any later edit in the builder copies it
                    // first, leaving the built message unchanged.
                    bucketNamespaceInfos_ = Collections.unmodifiableList(bucketNamespaceInfos_);
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.bucketNamespaceInfos_ = bucketNamespaceInfos_;
            } else {
                // The nested field builder produces its own list of built elements for the result.
                result.bucketNamespaceInfos_ = bucketNamespaceInfosBuilder_.build();
            }
        }

        private void buildPartial0(SaveBucketNamespacesResponse result) {
            int from_bitField0_ = bitField0_;
            // The id is copied only when it was set; otherwise the result keeps its field
            // initializer value of 0.
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.volumeNamespaceId_ = volumeNamespaceId_;
            }
        }

        @Override
        public Builder clone() {
            // Each of these overrides delegates to the base builder, returning this Builder type
            // for call chaining.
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
            // A message of another type is merged reflectively by the base class, field by field
            // using descriptors.
            if (other instanceof SaveBucketNamespacesResponse) {
                return mergeFrom((SaveBucketNamespacesResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(SaveBucketNamespacesResponse other) {
            // Merging the default instance is a no-op, and returning early also skips onChanged.
            if (other == SaveBucketNamespacesResponse.getDefaultInstance()) return this;
            // Zero in the other message never overwrites: ours 7 merged with other 0 stays 7,
            // while merged with other 9 becomes 9.
            if (other.getVolumeNamespaceId() != 0L) {
                setVolumeNamespaceId(other.getVolumeNamespaceId());
            }
            if (bucketNamespaceInfosBuilder_ == null) {
                if (!other.bucketNamespaceInfos_.isEmpty()) {
                    // When our list is empty, the other message's list is adopted by reference
                    // without copying, and the ownership bit is cleared so a later add copies it
                    // first.
                    if (bucketNamespaceInfos_.isEmpty()) {
                        bucketNamespaceInfos_ = other.bucketNamespaceInfos_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        // Otherwise our list is made a private ArrayList if needed, and the other
                        // entries are appended after ours.
                        ensureBucketNamespaceInfosIsMutable();
                        bucketNamespaceInfos_.addAll(other.bucketNamespaceInfos_);
                    }
                    onChanged();
                }
            } else {
                if (!other.bucketNamespaceInfos_.isEmpty()) {
                    // An empty nested builder is dropped and the other list adopted directly. A
                    // field builder is recreated only when the runtime flag alwaysUseFieldBuilders
                    // demands one.
                    if (bucketNamespaceInfosBuilder_.isEmpty()) {
                        bucketNamespaceInfosBuilder_.dispose();
                        bucketNamespaceInfosBuilder_ = null;
                        bucketNamespaceInfos_ = other.bucketNamespaceInfos_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                        bucketNamespaceInfosBuilder_ =
                                alwaysUseFieldBuilders ? getBucketNamespaceInfosFieldBuilder() : null;
                    } else {
                        // With entries already present in the nested builder, the other's entries
                        // are appended after them.
                        bucketNamespaceInfosBuilder_.addAllMessages(other.bucketNamespaceInfos_);
                    }
                }
            }
            // Unknown fields from the other message are merged into ours, so they are kept through
            // the merge.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A registry is required even though this message has no extensions; callers without
            // one pass the empty registry.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input or of the enclosing length limit,
                    // which ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // If field 1 appears more than once, the last value wins, matching
                            // protobuf merge rules for scalars.
                            volumeNamespaceId_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        // Tag 18 is field 2, length-delimited. Every occurrence appends one
                        // element, so entries split across several records are concatenated in
                        // arrival order.
                        case 18: {
                            BucketNamespaceInfo m =
                                    input.readMessage(
                                            BucketNamespaceInfo.parser(),
                                            extensionRegistry);
                            if (bucketNamespaceInfosBuilder_ == null) {
                                ensureBucketNamespaceInfosIsMutable();
                                bucketNamespaceInfos_.add(m);
                            } else {
                                bucketNamespaceInfosBuilder_.addMessage(m);
                            }
                            break;
                        } // case 18
                        default: {
                            // Unrecognized tags are kept as unknown fields; a false return means
                            // an end-group tag was read, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protocol exception merely wraps an I/O failure, the original IOException
                // is rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs even after a failure, so a parent builder learns about fields merged before
                // the error.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Bit 0x1 records that the id was set explicitly. Bit 0x2 records that
         * bucketNamespaceInfos_ is a private ArrayList this builder may mutate.
         */
        private int bitField0_;

        /**
         * Holds the pending id; it reaches a built message only when bit 0x1 is set.
         */
        private long volumeNamespaceId_ ;
        /**
         * <pre>
         * The ID of the volume associated with the bucket.
         * </pre>
         *
         * <code>int64 volume_namespace_id = 1;</code>
         * @return The volumeNamespaceId.
         */
        @Override
        public long getVolumeNamespaceId() {
            // Reads the pending value, which is 0 until it is set or merged in.
            return volumeNamespaceId_;
        }
        /**
         * <pre>
         * The ID of the volume associated with the bucket.
         * </pre>
         *
         * <code>int64 volume_namespace_id = 1;</code>
         * @param value The volumeNamespaceId to set.
         * @return This builder for chaining.
         */
        public Builder setVolumeNamespaceId(long value) {

            // Setting 0 still raises bit 0x1; buildPartial then copies 0, which equals the default
            // anyway.
            volumeNamespaceId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * The ID of the volume associated with the bucket.
         * </pre>
         *
         * <code>int64 volume_namespace_id = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearVolumeNamespaceId() {
            // Clearing the bit means buildPartial leaves the result's id at its default of 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            volumeNamespaceId_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list and is replaced by a private copy only on the
         * first write; it is null while the nested field builder is active.
         */
        private List<BucketNamespaceInfo> bucketNamespaceInfos_ =
                Collections.emptyList();
        private void ensureBucketNamespaceInfosIsMutable() {
            // Copy-on-write: for example, after adopting another message's 3 entries, the first
            // add copies them into a new ArrayList of 3 and then appends, giving 4, while the
            // other message still has 3.
            if (!((bitField0_ & 0x00000002) != 0)) {
                bucketNamespaceInfos_ = new ArrayList<BucketNamespaceInfo>(bucketNamespaceInfos_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * Null until a nested builder view is requested. Once created, it owns the entries and
         * every accessor branches on which representation is active.
         */
        private RepeatedFieldBuilderV3<
                BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder> bucketNamespaceInfosBuilder_;

        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public List<BucketNamespaceInfo> getBucketNamespaceInfosList() {
            if (bucketNamespaceInfosBuilder_ == null) {
                // Wrapped read-only, so callers cannot bypass the ownership bit by mutating the
                // returned list.
                return Collections.unmodifiableList(bucketNamespaceInfos_);
            } else {
                return bucketNamespaceInfosBuilder_.getMessageList();
            }
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public int getBucketNamespaceInfosCount() {
            // Both branches count the same entries, whichever representation currently holds them.
            if (bucketNamespaceInfosBuilder_ == null) {
                return bucketNamespaceInfos_.size();
            } else {
                return bucketNamespaceInfosBuilder_.getCount();
            }
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public BucketNamespaceInfo getBucketNamespaceInfos(int index) {
            if (bucketNamespaceInfosBuilder_ == null) {
                // Out-of-range indexes throw IndexOutOfBoundsException from the list or the nested
                // builder.
                return bucketNamespaceInfos_.get(index);
            } else {
                return bucketNamespaceInfosBuilder_.getMessage(index);
            }
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder setBucketNamespaceInfos(
                int index, BucketNamespaceInfo value) {
            if (bucketNamespaceInfosBuilder_ == null) {
                // Null is rejected before the list is touched, so a failed call leaves the builder
                // unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureBucketNamespaceInfosIsMutable();
                // set replaces one entry in place; the index must already exist, because this
                // never grows the list.
                bucketNamespaceInfos_.set(index, value);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder setBucketNamespaceInfos(
                int index, BucketNamespaceInfo.Builder builderForValue) {
            if (bucketNamespaceInfosBuilder_ == null) {
                ensureBucketNamespaceInfosIsMutable();
                // The passed builder is built immediately, so later edits to it are not reflected
                // here.
                bucketNamespaceInfos_.set(index, builderForValue.build());
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder addBucketNamespaceInfos(BucketNamespaceInfo value) {
            if (bucketNamespaceInfosBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureBucketNamespaceInfosIsMutable();
                // Appends at the end, after the list has been made private if it was shared.
                bucketNamespaceInfos_.add(value);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder addBucketNamespaceInfos(
                int index, BucketNamespaceInfo value) {
            if (bucketNamespaceInfosBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureBucketNamespaceInfosIsMutable();
                // Inserts before the given index, shifting later entries; an index equal to the
                // count appends.
                bucketNamespaceInfos_.add(index, value);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder addBucketNamespaceInfos(
                BucketNamespaceInfo.Builder builderForValue) {
            if (bucketNamespaceInfosBuilder_ == null) {
                ensureBucketNamespaceInfosIsMutable();
                // Snapshots the builder's current state as a new element.
                bucketNamespaceInfos_.add(builderForValue.build());
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder addBucketNamespaceInfos(
                int index, BucketNamespaceInfo.Builder builderForValue) {
            if (bucketNamespaceInfosBuilder_ == null) {
                ensureBucketNamespaceInfosIsMutable();
                bucketNamespaceInfos_.add(index, builderForValue.build());
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder addAllBucketNamespaceInfos(
                Iterable<? extends BucketNamespaceInfo> values) {
            if (bucketNamespaceInfosBuilder_ == null) {
                ensureBucketNamespaceInfosIsMutable();
                // The library helper appends every value from the iterable into the private list
                // in iteration order.
                AbstractMessageLite.Builder.addAll(
                        values, bucketNamespaceInfos_);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder clearBucketNamespaceInfos() {
            if (bucketNamespaceInfosBuilder_ == null) {
                // Returns to the shared empty list rather than clearing in place, because the old
                // list may be shared with a built message.
                bucketNamespaceInfos_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.clear();
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public Builder removeBucketNamespaceInfos(int index) {
            if (bucketNamespaceInfosBuilder_ == null) {
                ensureBucketNamespaceInfosIsMutable();
                // Makes the list private before removing, so a built message sharing the old list
                // is unaffected.
                bucketNamespaceInfos_.remove(index);
                onChanged();
            } else {
                bucketNamespaceInfosBuilder_.remove(index);
            }
            return this;
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public BucketNamespaceInfo.Builder getBucketNamespaceInfosBuilder(
                int index) {
            // Calling this switches the field permanently to the nested builder representation;
            // edits through the returned builder show up in the next build.
            return getBucketNamespaceInfosFieldBuilder().getBuilder(index);
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public BucketNamespaceInfoOrBuilder getBucketNamespaceInfosOrBuilder(
                int index) {
            if (bucketNamespaceInfosBuilder_ == null) {
                // In plain-list mode the stored element itself serves as the read-only view.
                return bucketNamespaceInfos_.get(index);  } else {
                return bucketNamespaceInfosBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public List<? extends BucketNamespaceInfoOrBuilder>
        getBucketNamespaceInfosOrBuilderList() {
            if (bucketNamespaceInfosBuilder_ != null) {
                // The nested builder returns views that reflect pending edits to element builders.
                return bucketNamespaceInfosBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(bucketNamespaceInfos_);
            }
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public BucketNamespaceInfo.Builder addBucketNamespaceInfosBuilder() {
            // Appends an element that starts as the default instance and returns its builder,
            // whose edits are captured at build time.
            return getBucketNamespaceInfosFieldBuilder().addBuilder(
                    BucketNamespaceInfo.getDefaultInstance());
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public BucketNamespaceInfo.Builder addBucketNamespaceInfosBuilder(
                int index) {
            // Same as above, but inserts the new element before the given index.
            return getBucketNamespaceInfosFieldBuilder().addBuilder(
                    index, BucketNamespaceInfo.getDefaultInstance());
        }
        /**
         * <pre>
         * A list of all buckets in the specified volume.
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 2;</code>
         */
        public List<BucketNamespaceInfo.Builder>
        getBucketNamespaceInfosBuilderList() {
            // Forces nested builder mode, so that each entry is reachable as an editable builder.
            return getBucketNamespaceInfosFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder>
        getBucketNamespaceInfosFieldBuilder() {
            // Created lazily from the current list and ownership bit, so the entries move without
            // loss. isClean lets it know whether the parent still needs change notices.
            if (bucketNamespaceInfosBuilder_ == null) {
                bucketNamespaceInfosBuilder_ = new RepeatedFieldBuilderV3<
                        BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder>(
                        bucketNamespaceInfos_,
                        ((bitField0_ & 0x00000002) != 0),
                        getParentForChildren(),
                        isClean());
                // Nulling the plain list ensures that all later access goes through the field
                // builder.
                bucketNamespaceInfos_ = null;
            }
            return bucketNamespaceInfosBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Both overrides only narrow the return type to this Builder for chaining.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.SaveBucketNamespacesResponse)
    }

    // @@protoc_insertion_point(class_scope:cma.master_agent.v1.SaveBucketNamespacesResponse)
    private static final SaveBucketNamespacesResponse DEFAULT_INSTANCE;
    static {
        // The shared empty message: id 0 and an empty list, returned by getDefaultInstance and
        // used as the starting point for newBuilder.
        DEFAULT_INSTANCE = new SaveBucketNamespacesResponse();
    }

    public static SaveBucketNamespacesResponse getDefaultInstance() {
        // Callers can compare against this instance by reference, as mergeFrom does to skip work.
        return DEFAULT_INSTANCE;
    }

    private static final Parser<SaveBucketNamespacesResponse>
            PARSER = new AbstractParser<SaveBucketNamespacesResponse>() {
        @Override
        public SaveBucketNamespacesResponse parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse uses a fresh builder, so PARSER holds no state between calls.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches everything parsed before the error to the exception, so callers can
                // inspect a partial result.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Reported as a protocol error for uniformity, although with no required fields
                // this path is not expected to be reached.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other I/O failures are wrapped, together with the partial message, into a
                // protocol exception.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check, which is always satisfied here anyway.
            return builder.buildPartial();
        }
    };

    public static Parser<SaveBucketNamespacesResponse> parser() {
        // Exposes the parser so enclosing messages and RPC layers can parse this type directly.
        return PARSER;
    }

    @Override
    public Parser<SaveBucketNamespacesResponse> getParserForType() {
        // Reflective and generic code obtains the same shared parser through the instance.
        return PARSER;
    }

    @Override
    public SaveBucketNamespacesResponse getDefaultInstanceForType() {
        // Every instance reports the one shared default, whatever its own field values.
        return DEFAULT_INSTANCE;
    }

}
