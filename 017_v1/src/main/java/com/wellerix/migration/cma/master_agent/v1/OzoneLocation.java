/*
 * Holds one location record as an immutable protobuf message, with a mutable Builder used to
 * create and change it. The record has two int64 scalars, four optional nested messages (path,
 * access, block and quota info) and a repeated list of FsAction change events. Reading starts at
 * PARSER, which runs a fresh Builder through its tag loop and then calls buildPartial. Writing
 * goes through writeTo and getSerializedSize, which visit the fields in the same field-number
 * order. The message and the Builder each keep a presence bit field, with different bit layouts,
 * and buildPartial0 translates the Builder's bits into the message's bits. Inside the Builder each
 * nested field is stored either in a plain field or in a field builder; the plain field is set to
 * null when the field builder is created.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Protobuf type {@code cma.master_agent.v1.OzoneLocation}
 */
public final class OzoneLocation extends
        com.google.protobuf.GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:cma.master_agent.v1.OzoneLocation)
        OzoneLocationOrBuilder {
private static final long serialVersionUID = 0L;
    // Use OzoneLocation.newBuilder() to construct.
    private OzoneLocation(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Field values are not taken from the builder here; buildPartial assigns them onto the new
        // object right after this constructor returns.
        super(builder);
    }
    private OzoneLocation() {
        // Used for DEFAULT_INSTANCE and newInstance. Scalars stay 0, nested messages stay null and
        // the list starts as the immutable empty list, so the count and list getters work on a
        // fresh instance without a null check.
        changeEvents_ = java.util.Collections.emptyList();
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
        // Returns a new empty message rather than DEFAULT_INSTANCE, so each caller of this hook
        // gets its own object.
        return new OzoneLocation();
    }

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
        // The descriptor comes from the file-level descriptor holder and describes field names,
        // numbers and types. Reflection uses it, and hashCode mixes it in.
        return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_OzoneLocation_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
        // Builder on first use; later calls return the already bound table.
        return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_OzoneLocation_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                OzoneLocation.class, Builder.class);
    }

    /**
     * Presence bits for the four nested messages only: 0x1 path_info, 0x2 access_info, 0x4
     * block_info and 0x8 quota_info. The int64 fields have no bit here, so an id of 0 and an unset
     * id cannot be told apart. The Builder's own bitField0_ uses a different layout.
     */
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Proto3 scalar with default 0. writeTo skips it when it is 0, so a message carrying id 0
     * serializes exactly like one with no id.
     */
    private long id_ = 0L;
    /**
     * <code>int64 id = 1;</code>
     * @return The id.
     */
    @Override
    public long getId() {
        return id_;
    }

    public static final int BUCKET_NAMESPACE_ID_FIELD_NUMBER = 2;
    /**
     * Follows the same zero-means-absent rule as id_, on field number 2.
     */
    private long bucketNamespaceId_ = 0L;
    /**
     * <code>int64 bucket_namespace_id = 2;</code>
     * @return The bucketNamespaceId.
     */
    @Override
    public long getBucketNamespaceId() {
        return bucketNamespaceId_;
    }

    public static final int PATH_INFO_FIELD_NUMBER = 3;
    /**
     * Stays null until a Builder sets it. The getters substitute PathInfo.getDefaultInstance(), so
     * use hasPathInfo, not a null check, to tell set from unset.
     */
    private PathInfo pathInfo_;
    /**
     * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
     * @return Whether the pathInfo field is set.
     */
    @Override
    public boolean hasPathInfo() {
        // Bit 0x1 marks path_info on the message side; the Builder tracks the same field with 0x4.
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
     * @return The pathInfo.
     */
    @Override
    public PathInfo getPathInfo() {
        return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
    }
    /**
     * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
     */
    @Override
    public PathInfoOrBuilder getPathInfoOrBuilder() {
        // Returns the same object as getPathInfo, because an immutable message also serves as its
        // own read-only view.
        return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
    }

    public static final int ACCESS_INFO_FIELD_NUMBER = 4;
    /**
     * Null when unset. The getters fall back to AccessInfo.getDefaultInstance(), so presence must
     * be read from hasAccessInfo.
     */
    private AccessInfo accessInfo_;
    /**
     * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
     * @return Whether the accessInfo field is set.
     */
    @Override
    public boolean hasAccessInfo() {
        // Bit 0x2 on the message side; the Builder uses 0x8 for this field.
        return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
     * @return The accessInfo.
     */
    @Override
    public AccessInfo getAccessInfo() {
        return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
    }
    /**
     * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
     */
    @Override
    public AccessInfoOrBuilder getAccessInfoOrBuilder() {
        return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
    }

    public static final int BLOCK_INFO_FIELD_NUMBER = 5;
    /**
     * Null when unset, and replaced by BlockInfo.getDefaultInstance() in the getters below.
     */
    private BlockInfo blockInfo_;
    /**
     * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
     * @return Whether the blockInfo field is set.
     */
    @Override
    public boolean hasBlockInfo() {
        // Bit 0x4 on the message side; the Builder uses 0x10 for this field.
        return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
     * @return The blockInfo.
     */
    @Override
    public BlockInfo getBlockInfo() {
        return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
    }
    /**
     * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
     */
    @Override
    public BlockInfoOrBuilder getBlockInfoOrBuilder() {
        return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
    }

    public static final int CHANGE_EVENTS_FIELD_NUMBER = 8;
    /**
     * Always holds a list on a built message, because the constructor and
     * buildPartialRepeatedFields both assign one. Elements keep the order they were added or
     * parsed in, and duplicates are allowed.
     */
    @SuppressWarnings("serial")
    private java.util.List<FsAction> changeEvents_;
    /**
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
     */
    @Override
    public java.util.List<FsAction> getChangeEventsList() {
        // Returns the stored list directly, with no copy and no wrapper.
        return changeEvents_;
    }
    /**
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
     */
    @Override
    public java.util.List<? extends FsActionOrBuilder>
        getChangeEventsOrBuilderList() {
        return changeEvents_;
    }
    /**
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
     */
    @Override
    public int getChangeEventsCount() {
        return changeEvents_.size();
    }
    /**
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
     */
    @Override
    public FsAction getChangeEvents(int index) {
        // List.get throws IndexOutOfBoundsException for any index outside 0 to count minus 1.
        return changeEvents_.get(index);
    }
    /**
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
     */
    @Override
    public FsActionOrBuilder getChangeEventsOrBuilder(
            int index) {
        return changeEvents_.get(index);
    }

    public static final int QUOTA_INFO_FIELD_NUMBER = 20;
    /**
     * Null when unset, and replaced by QuotaInfo.getDefaultInstance() in the getters below.
     */
    private QuotaInfo quotaInfo_;
    /**
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
     * @return Whether the quotaInfo field is set.
     */
    @Override
    public boolean hasQuotaInfo() {
        // Bit 0x8 on the message and 0x40 in the Builder. The Builder's 0x20 is taken by the list
        // mutability flag, so its numbering skips that bit.
        return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
     * @return The quotaInfo.
     */
    @Override
    public QuotaInfo getQuotaInfo() {
        return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
    }
    /**
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
     */
    @Override
    public QuotaInfoOrBuilder getQuotaInfoOrBuilder() {
        return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true and 0 means false. The
     * message has no required fields, so the first call stores 1 and every later call returns true
     * from the cache.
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
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
        // Scalars go out only when nonzero. Nested messages go out whenever their presence bit is
        // set, even if they hold only defaults, so a present but empty path_info still costs a tag
        // byte and a zero length byte.
        if (id_ != 0L) {
            output.writeInt64(1, id_);
        }
        if (bucketNamespaceId_ != 0L) {
            output.writeInt64(2, bucketNamespaceId_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(3, getPathInfo());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeMessage(4, getAccessInfo());
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            output.writeMessage(5, getBlockInfo());
        }
        // Each element is written as its own field-8 record, in list order; an empty list writes
        // nothing.
        for (int i = 0; i < changeEvents_.size(); i++) {
            output.writeMessage(8, changeEvents_.get(i));
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            output.writeMessage(20, getQuotaInfo());
        }
        // Unknown fields kept from parsing are written last, so data under field numbers this
        // class does not know survives a parse-and-write round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed; because the message is immutable, the first result is
        // cached and returned from then on. Each branch below must match a branch in writeTo, or
        // the size used for length prefixes would differ from the bytes actually written.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (id_ != 0L) {
            // computeInt64Size counts the tag plus a varint. For id 300, tag 8 takes 1 byte and
            // 300 takes 2 bytes, 3 in total. A negative int64 always takes 10 varint bytes.
            size += com.google.protobuf.CodedOutputStream
                .computeInt64Size(1, id_);
        }
        if (bucketNamespaceId_ != 0L) {
            size += com.google.protobuf.CodedOutputStream
                .computeInt64Size(2, bucketNamespaceId_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            // computeMessageSize counts the tag, the length prefix and the nested message body. A
            // present but empty path_info adds 2 bytes: tag 26 and length 0.
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(3, getPathInfo());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(4, getAccessInfo());
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(5, getBlockInfo());
        }
        // Each element pays its own tag and length, so three events each of body size 4 add 3 × (1
        // + 1 + 4) = 18 bytes.
        for (int i = 0; i < changeEvents_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream
            .computeMessageSize(8, changeEvents_.get(i));
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            // Field number 20 gives tag 162, which needs two varint bytes, so quota_info costs one
            // more tag byte than the low-numbered fields.
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(20, getQuotaInfo());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares the fields in declaration order and returns at the first difference. A nested
        // message is compared only when both sides agree on presence, so a set-but-default
        // path_info differs from an unset one, even though both getters return equal default
        // instances.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OzoneLocation)) {
            // An object of another type goes to the superclass comparison instead of returning
            // false here.
            return super.equals(obj);
        }
        OzoneLocation other = (OzoneLocation) obj;

        if (getId()
                != other.getId()) return false;
        if (getBucketNamespaceId()
                != other.getBucketNamespaceId()) return false;
        if (hasPathInfo() != other.hasPathInfo()) return false;
        if (hasPathInfo()) {
            if (!getPathInfo()
                    .equals(other.getPathInfo())) return false;
        }
        if (hasAccessInfo() != other.hasAccessInfo()) return false;
        if (hasAccessInfo()) {
            if (!getAccessInfo()
                    .equals(other.getAccessInfo())) return false;
        }
        if (hasBlockInfo() != other.hasBlockInfo()) return false;
        if (hasBlockInfo()) {
            if (!getBlockInfo()
                    .equals(other.getBlockInfo())) return false;
        }
        // List equality is order-sensitive: the same events in a different order make the two
        // messages unequal.
        if (!getChangeEventsList()
            .equals(other.getChangeEventsList())) return false;
        if (hasQuotaInfo() != other.hasQuotaInfo()) return false;
        if (hasQuotaInfo()) {
            if (!getQuotaInfo()
                    .equals(other.getQuotaInfo())) return false;
        }
        // Unknown fields count as well, so inputs that differ only in unrecognized fields parse
        // into unequal messages.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode is 0 until computed. A hash that happens to equal 0 is recomputed on
        // each call, but it still gives the same value.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor separates messages of other types that carry identical values.
        // Each field adds its number times 37 and then its value times 53, so the same value under
        // a different field yields a different hash.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + ID_FIELD_NUMBER;
        // Scalars are always mixed in, even when 0. Nested messages count only when present and
        // the list only when non-empty, which agrees with what equals compares.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
            getId());
        hash = (37 * hash) + BUCKET_NAMESPACE_ID_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
            getBucketNamespaceId());
        if (hasPathInfo()) {
            hash = (37 * hash) + PATH_INFO_FIELD_NUMBER;
            hash = (53 * hash) + getPathInfo().hashCode();
        }
        if (hasAccessInfo()) {
            hash = (37 * hash) + ACCESS_INFO_FIELD_NUMBER;
            hash = (53 * hash) + getAccessInfo().hashCode();
        }
        if (hasBlockInfo()) {
            hash = (37 * hash) + BLOCK_INFO_FIELD_NUMBER;
            hash = (53 * hash) + getBlockInfo().hashCode();
        }
        if (getChangeEventsCount() > 0) {
            hash = (37 * hash) + CHANGE_EVENTS_FIELD_NUMBER;
            hash = (53 * hash) + getChangeEventsList().hashCode();
        }
        if (hasQuotaInfo()) {
            hash = (37 * hash) + QUOTA_INFO_FIELD_NUMBER;
            hash = (53 * hash) + getQuotaInfo().hashCode();
        }
        // Unknown fields are mixed in last, matching their part in equals.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static OzoneLocation parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Every parseFrom overload runs PARSER. On bad input it throws
        // InvalidProtocolBufferException, carrying whatever was read before the failure.
        return PARSER.parseFrom(data);
    }
    public static OzoneLocation parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OzoneLocation parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static OzoneLocation parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OzoneLocation parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static OzoneLocation parseFrom(byte[] data,
                                                       com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OzoneLocation parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // InputStream variants go through parseWithIOException, so an IOException raised by the
        // stream reaches the caller as that IOException rather than as a protocol error.
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }
    public static OzoneLocation parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }


    public static OzoneLocation parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Reads a varint length first and then exactly that many bytes as one message, so messages
        // written back to back can be read one at a time. At end of stream it returns null instead
        // of an empty message.
        return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
    }

    public static OzoneLocation parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static OzoneLocation parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        // Reads until the input ends or a zero tag appears, so a stream that holds more data after
        // this message must be limited by the caller.
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }
    public static OzoneLocation parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder() takes the empty-Builder branch of toBuilder, so no merge
        // runs.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(OzoneLocation prototype) {
        // Copies prototype in through mergeFrom. A zero scalar or an absent nested field in
        // prototype leaves the builder's default in place.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Any other instance is copied into a new Builder by mergeFrom(this). Later edits to that
        // Builder do not change this message: nested messages are immutable, and a list taken by
        // reference has its mutable bit cleared, so the first edit copies it.
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
        // The parent receives change notices from this builder through onChanged, so an enclosing
        // builder learns when this nested value is edited.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code cma.master_agent.v1.OzoneLocation}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.OzoneLocation)
            OzoneLocationOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
            return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_OzoneLocation_descriptor;
        }

        @Override
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
            return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_OzoneLocation_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                    OzoneLocation.class, Builder.class);
        }

        // Construct using OzoneLocation.newBuilder()
        private Builder() {
            // A builder without a parent; apart from the optional field-builder setup, it starts
            // empty.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            // When alwaysUseFieldBuilders is on, every nested and repeated field switches to
            // field-builder mode at construction, so later calls take the builder branches.
            // Otherwise a field builder is created only when a get...Builder method or the parser
            // asks for one.
            if (OzoneLocation.alwaysUseFieldBuilders) {
                getPathInfoFieldBuilder();
                getAccessInfoFieldBuilder();
                getBlockInfoFieldBuilder();
                getChangeEventsFieldBuilder();
                getQuotaInfoFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to its default and drops all presence and mutability bits. Nested
            // field builders are disposed and nulled, which returns those fields to plain mode. An
            // existing change-events builder is cleared but kept, so the list stays in
            // field-builder mode with changeEvents_ null.
            super.clear();
            bitField0_ = 0;
            id_ = 0L;
            bucketNamespaceId_ = 0L;
            pathInfo_ = null;
            if (pathInfoBuilder_ != null) {
                pathInfoBuilder_.dispose();
                pathInfoBuilder_ = null;
            }
            accessInfo_ = null;
            if (accessInfoBuilder_ != null) {
                accessInfoBuilder_.dispose();
                accessInfoBuilder_ = null;
            }
            blockInfo_ = null;
            if (blockInfoBuilder_ != null) {
                blockInfoBuilder_.dispose();
                blockInfoBuilder_ = null;
            }
            if (changeEventsBuilder_ == null) {
                changeEvents_ = java.util.Collections.emptyList();
            } else {
                changeEvents_ = null;
                changeEventsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000020);
            quotaInfo_ = null;
            if (quotaInfoBuilder_ != null) {
                quotaInfoBuilder_.dispose();
                quotaInfoBuilder_ = null;
            }
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
            return com.wellerix.migration.cma.master_agent.v1.Ozone.internal_static_cma_master_agent_v1_OzoneLocation_descriptor;
        }

        @Override
        public OzoneLocation getDefaultInstanceForType() {
            return OzoneLocation.getDefaultInstance();
        }

        @Override
        public OzoneLocation build() {
            OzoneLocation result = buildPartial();
            // isInitialized is always true here, so build differs from buildPartial only by this
            // check.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OzoneLocation buildPartial() {
            // The list is handed over first, whatever the bits say. buildPartial0 is skipped when
            // no bit is set, because the new message already holds every default and skipping it
            // then changes nothing.
            OzoneLocation result = new OzoneLocation(this);
            buildPartialRepeatedFields(result);
            if (bitField0_ != 0) { buildPartial0(result); }
            // Tells the library that a message was produced, which marks the builder clean so that
            // its next change is reported to a parent again.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(OzoneLocation result) {
            // In plain mode, a list this builder made mutable (bit 0x20) is wrapped read-only and
            // the bit cleared. The message and the builder then share one list, and the builder's
            // next edit copies it through ensureChangeEventsIsMutable. In field-builder mode the
            // RepeatedFieldBuilderV3 produces the list.
            if (changeEventsBuilder_ == null) {
                if (((bitField0_ & 0x00000020) != 0)) {
                    changeEvents_ = java.util.Collections.unmodifiableList(changeEvents_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.changeEvents_ = changeEvents_;
            } else {
                result.changeEvents_ = changeEventsBuilder_.build();
            }
        }

        private void buildPartial0(OzoneLocation result) {
            // Translates builder bits into message bits: builder 0x4, 0x8, 0x10 and 0x40 become
            // message 0x1, 0x2, 0x4 and 0x8. For example, builder bits 0x45 (id, path_info,
            // quota_info) copy id_ and give the message bits 0x1 | 0x8 = 0x9. Builder bits 0x1 and
            // 0x2 have no message bit; they only decide whether the scalar is copied.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // Without the builder bit, the message keeps its constructor default of 0.
                result.id_ = id_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.bucketNamespaceId_ = bucketNamespaceId_;
            }
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000004) != 0)) {
                // Takes the stored message in plain mode, or builds one from the field builder.
                // The bit alone decides presence, so a set value that holds only defaults still
                // counts as present.
                result.pathInfo_ = pathInfoBuilder_ == null
                    ? pathInfo_
                        : pathInfoBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.accessInfo_ = accessInfoBuilder_ == null
                    ? accessInfo_
                        : accessInfoBuilder_.build();
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.blockInfo_ = blockInfoBuilder_ == null
                    ? blockInfo_
                        : blockInfoBuilder_.build();
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.quotaInfo_ = quotaInfoBuilder_ == null
                    ? quotaInfo_
                        : quotaInfoBuilder_.build();
                to_bitField0_ |= 0x00000008;
            }
            // OR-ed into the result's bits, which start at 0 on the new object.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            // The reflective setters here and below only delegate; the superclass resolves the
            // field through the accessor table and reaches the typed methods further down.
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
            // A generic Message of this same type takes the typed merge below; any other type goes
            // through the superclass's reflective merge.
            if (other instanceof OzoneLocation) {
                return mergeFrom((OzoneLocation)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(OzoneLocation other) {
            // Merging the shared default instance would change nothing, so it returns early,
            // checked by identity.
            if (other == OzoneLocation.getDefaultInstance()) return this;
            // A scalar is overwritten only when other's value is nonzero. Builder id 5 merged with
            // id 7 becomes 7, while merging id 0 keeps 5.
            if (other.getId() != 0L) {
                setId(other.getId());
            }
            if (other.getBucketNamespaceId() != 0L) {
                setBucketNamespaceId(other.getBucketNamespaceId());
            }
            // Nested messages are merged field by field through mergePathInfo and its siblings,
            // not replaced.
            if (other.hasPathInfo()) {
                mergePathInfo(other.getPathInfo());
            }
            if (other.hasAccessInfo()) {
                mergeAccessInfo(other.getAccessInfo());
            }
            if (other.hasBlockInfo()) {
                mergeBlockInfo(other.getBlockInfo());
            }
            if (changeEventsBuilder_ == null) {
                // In plain mode, if this builder's list is empty it adopts other's list by
                // reference and clears the mutable bit, so a later edit copies the list instead of
                // changing other's. Otherwise other's elements are appended to a private copy: [a]
                // merged with [b, c] gives [a, b, c].
                if (!other.changeEvents_.isEmpty()) {
                    if (changeEvents_.isEmpty()) {
                        changeEvents_ = other.changeEvents_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                    } else {
                        ensureChangeEventsIsMutable();
                        changeEvents_.addAll(other.changeEvents_);
                    }
                    onChanged();
                }
            } else {
                if (!other.changeEvents_.isEmpty()) {
                    // In field-builder mode an empty builder is disposed and other's list adopted
                    // the same way. A new field builder is made again only when
                    // alwaysUseFieldBuilders requires it; otherwise the elements are appended to
                    // the existing builder.
                    if (changeEventsBuilder_.isEmpty()) {
                        changeEventsBuilder_.dispose();
                        changeEventsBuilder_ = null;
                        changeEvents_ = other.changeEvents_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                        changeEventsBuilder_ = 
                            OzoneLocation.alwaysUseFieldBuilders ?
                                getChangeEventsFieldBuilder() : null;
                    } else {
                        changeEventsBuilder_.addAllMessages(other.changeEvents_);
                    }
                }
            }
            if (other.hasQuotaInfo()) {
                mergeQuotaInfo(other.getQuotaInfo());
            }
            // Unknown fields from other are merged in too, and then one onChanged covers the whole
            // merge.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // There are no required fields, so a Builder can always be built.
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected before any input is read; callers without extensions can
            // pass ExtensionRegistryLite.getEmptyRegistry().
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is (field number << 3) | wire type. 8 and 16 are fields 1 and 2 as
                    // varints; 26, 34 and 42 are fields 3, 4 and 5 length-delimited; 66 is field 8
                    // and 162 is field 20, both length-delimited. Tag 0 means the input has ended.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // A repeated occurrence overwrites, so the last value wins. The bit is
                            // set even when the value read is 0.
                            id_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            bucketNamespaceId_ = input.readInt64();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 26: {
                            // Reads into the nested field builder, which switches the field to
                            // field-builder mode. A second field-3 record merges into the first
                            // rather than replacing it.
                            input.readMessage(
                                getPathInfoFieldBuilder().getBuilder(),
                                extensionRegistry);
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34: {
                            input.readMessage(
                                getAccessInfoFieldBuilder().getBuilder(),
                                extensionRegistry);
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 34
                        case 42: {
                            input.readMessage(
                                getBlockInfoFieldBuilder().getBuilder(),
                                extensionRegistry);
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 42
                        case 66: {
                            // Each field-8 record is parsed as a standalone FsAction and appended,
                            // so wire order becomes list order.
                            FsAction m =
                                input.readMessage(
                                    FsAction.parser(),
                                    extensionRegistry);
                            if (changeEventsBuilder_ == null) {
                                ensureChangeEventsIsMutable();
                                changeEvents_.add(m);
                            } else {
                                changeEventsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 66
                        case 162: {
                            input.readMessage(
                                getQuotaInfoFieldBuilder().getBuilder(),
                                extensionRegistry);
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 162
                        default: {
                            // Unrecognized tags, and known numbers with an unexpected wire type,
                            // are stored as unknown fields. parseUnknownField returns false only
                            // for an end-group tag, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // unwrapIOException turns a wrapped stream failure back into the original
                // IOException; other protocol errors are rethrown as they are.
                throw e.unwrapIOException();
            } finally {
                // Runs on failure as well, so fields already read are reported as a change.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Builder-side bits: 0x1 id, 0x2 bucket_namespace_id, 0x4 path_info, 0x8 access_info, 0x10
         * block_info, 0x20 changeEvents_ is a private mutable copy, 0x40 quota_info. Scalars have
         * bits here so that buildPartial0 knows which values to copy.
         */
        private int bitField0_;

        private long id_ ;
        /**
         * <code>int64 id = 1;</code>
         * @return The id.
         */
        @Override
        public long getId() {
            return id_;
        }
        /**
         * <code>int64 id = 1;</code>
         * @param value The id to set.
         * @return This builder for chaining.
         */
        public Builder setId(long value) {

            // setId(0) still sets the bit, so buildPartial0 copies the 0 explicitly; the message's
            // writeTo still omits it.
            id_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>int64 id = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearId() {
            // With the bit cleared, buildPartial0 skips the copy and the built message keeps its
            // default of 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            id_ = 0L;
            onChanged();
            return this;
        }

        private long bucketNamespaceId_ ;
        /**
         * <code>int64 bucket_namespace_id = 2;</code>
         * @return The bucketNamespaceId.
         */
        @Override
        public long getBucketNamespaceId() {
            return bucketNamespaceId_;
        }
        /**
         * <code>int64 bucket_namespace_id = 2;</code>
         * @param value The bucketNamespaceId to set.
         * @return This builder for chaining.
         */
        public Builder setBucketNamespaceId(long value) {

            // Same rule as setId: the bit is set even for 0.
            bucketNamespaceId_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>int64 bucket_namespace_id = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearBucketNamespaceId() {
            // Clearing the bit makes buildPartial0 leave the message's default in place.
            bitField0_ = (bitField0_ & ~0x00000002);
            bucketNamespaceId_ = 0L;
            onChanged();
            return this;
        }

        private PathInfo pathInfo_;
        /**
         * pathInfo_ and pathInfoBuilder_ are alternatives. The plain field is used until
         * getPathInfoFieldBuilder creates the field builder and nulls pathInfo_; from then on
         * every read and write goes through pathInfoBuilder_, until clear or clearPathInfo
         * disposes it.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            PathInfo, PathInfo.Builder, PathInfoOrBuilder> pathInfoBuilder_;
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         * @return Whether the pathInfo field is set.
         */
        public boolean hasPathInfo() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         * @return The pathInfo.
         */
        public PathInfo getPathInfo() {
            // Reads from whichever storage is active and falls back to the default instance, so
            // the result is never null.
            if (pathInfoBuilder_ == null) {
                return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
            } else {
                return pathInfoBuilder_.getMessage();
            }
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public Builder setPathInfo(PathInfo value) {
            if (pathInfoBuilder_ == null) {
                // In plain mode, null is rejected before any state changes.
                if (value == null) {
                    throw new NullPointerException();
                }
                pathInfo_ = value;
            } else {
                pathInfoBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public Builder setPathInfo(
                PathInfo.Builder builderForValue) {
            if (pathInfoBuilder_ == null) {
                // The builder argument is built at call time, so later edits to builderForValue do
                // not reach this field.
                pathInfo_ = builderForValue.build();
            } else {
                pathInfoBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public Builder mergePathInfo(PathInfo value) {
            if (pathInfoBuilder_ == null) {
                // Merges only when a real, non-default value is already present, and then through
                // getPathInfoBuilder, which moves the field into field-builder mode; otherwise
                // value replaces what is stored. An existing value with one field set, merged with
                // a value setting another field, ends with both set.
                if (((bitField0_ & 0x00000004) != 0) &&
                    pathInfo_ != null &&
                    pathInfo_ != PathInfo.getDefaultInstance()) {
                    getPathInfoBuilder().mergeFrom(value);
                } else {
                    pathInfo_ = value;
                }
            } else {
                pathInfoBuilder_.mergeFrom(value);
            }
            if (pathInfo_ != null) {
                bitField0_ |= 0x00000004;
                onChanged();
            }
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public Builder clearPathInfo() {
            // Clears the bit and drops both storages, so the next access starts again in plain
            // mode.
            bitField0_ = (bitField0_ & ~0x00000004);
            pathInfo_ = null;
            if (pathInfoBuilder_ != null) {
                pathInfoBuilder_.dispose();
                pathInfoBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public PathInfo.Builder getPathInfoBuilder() {
            // Asking for the nested builder marks the field present at once, even if the caller
            // never edits it, so an untouched builder still makes path_info written as an empty
            // message.
            bitField0_ |= 0x00000004;
            onChanged();
            return getPathInfoFieldBuilder().getBuilder();
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        public PathInfoOrBuilder getPathInfoOrBuilder() {
            if (pathInfoBuilder_ != null) {
                // In field-builder mode this may return the nested builder itself, whose contents
                // follow later edits, rather than a built snapshot.
                return pathInfoBuilder_.getMessageOrBuilder();
            } else {
                return pathInfo_ == null ?
                    PathInfo.getDefaultInstance() : pathInfo_;
            }
        }
        /**
         * <code>.cma.master_agent.v1.PathInfo path_info = 3;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                PathInfo, PathInfo.Builder, PathInfoOrBuilder>
                getPathInfoFieldBuilder() {
            if (pathInfoBuilder_ == null) {
                // Seeds the field builder with the current value (the default if unset) and with
                // the parent that receives change notices, then nulls pathInfo_ so only one
                // storage holds the value.
                pathInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        PathInfo, PathInfo.Builder, PathInfoOrBuilder>(
                                getPathInfo(),
                                getParentForChildren(),
                                isClean());
                pathInfo_ = null;
            }
            return pathInfoBuilder_;
        }

        private AccessInfo accessInfo_;
        /**
         * Uses the same two-storage scheme as path_info, under builder bit 0x8.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder> accessInfoBuilder_;
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         * @return Whether the accessInfo field is set.
         */
        public boolean hasAccessInfo() {
            // Bit 0x8 here becomes message bit 0x2 in buildPartial0.
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         * @return The accessInfo.
         */
        public AccessInfo getAccessInfo() {
            if (accessInfoBuilder_ == null) {
                return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
            } else {
                return accessInfoBuilder_.getMessage();
            }
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public Builder setAccessInfo(AccessInfo value) {
            if (accessInfoBuilder_ == null) {
                // In plain mode, null is rejected before any state changes.
                if (value == null) {
                    throw new NullPointerException();
                }
                accessInfo_ = value;
            } else {
                accessInfoBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public Builder setAccessInfo(
                AccessInfo.Builder builderForValue) {
            if (accessInfoBuilder_ == null) {
                // Built at call time; later edits to builderForValue are not seen.
                accessInfo_ = builderForValue.build();
            } else {
                accessInfoBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public Builder mergeAccessInfo(AccessInfo value) {
            if (accessInfoBuilder_ == null) {
                // Merges into an existing non-default value through the nested builder; otherwise
                // replaces the stored value, as mergePathInfo does.
                if (((bitField0_ & 0x00000008) != 0) &&
                    accessInfo_ != null &&
                    accessInfo_ != AccessInfo.getDefaultInstance()) {
                    getAccessInfoBuilder().mergeFrom(value);
                } else {
                    accessInfo_ = value;
                }
            } else {
                accessInfoBuilder_.mergeFrom(value);
            }
            if (accessInfo_ != null) {
                bitField0_ |= 0x00000008;
                onChanged();
            }
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public Builder clearAccessInfo() {
            // Drops both storages and the bit, so access_info is absent from the next built
            // message.
            bitField0_ = (bitField0_ & ~0x00000008);
            accessInfo_ = null;
            if (accessInfoBuilder_ != null) {
                accessInfoBuilder_.dispose();
                accessInfoBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public AccessInfo.Builder getAccessInfoBuilder() {
            // Marks access_info present as soon as the builder is requested, even if it is never
            // edited.
            bitField0_ |= 0x00000008;
            onChanged();
            return getAccessInfoFieldBuilder().getBuilder();
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        public AccessInfoOrBuilder getAccessInfoOrBuilder() {
            if (accessInfoBuilder_ != null) {
                return accessInfoBuilder_.getMessageOrBuilder();
            } else {
                return accessInfo_ == null ?
                    AccessInfo.getDefaultInstance() : accessInfo_;
            }
        }
        /**
         * <code>.cma.master_agent.v1.AccessInfo access_info = 4;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>
                getAccessInfoFieldBuilder() {
            if (accessInfoBuilder_ == null) {
                // Hands the current value to the new field builder and nulls the plain field,
                // leaving one storage in use.
                accessInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>(
                                getAccessInfo(),
                                getParentForChildren(),
                                isClean());
                accessInfo_ = null;
            }
            return accessInfoBuilder_;
        }

        private BlockInfo blockInfo_;
        /**
         * Uses the same two-storage scheme as path_info, under builder bit 0x10.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder> blockInfoBuilder_;
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         * @return Whether the blockInfo field is set.
         */
        public boolean hasBlockInfo() {
            // Bit 0x10 here becomes message bit 0x4 in buildPartial0.
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         * @return The blockInfo.
         */
        public BlockInfo getBlockInfo() {
            if (blockInfoBuilder_ == null) {
                return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
            } else {
                return blockInfoBuilder_.getMessage();
            }
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public Builder setBlockInfo(BlockInfo value) {
            if (blockInfoBuilder_ == null) {
                // In plain mode, null is rejected before any state changes.
                if (value == null) {
                    throw new NullPointerException();
                }
                blockInfo_ = value;
            } else {
                blockInfoBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public Builder setBlockInfo(
                BlockInfo.Builder builderForValue) {
            if (blockInfoBuilder_ == null) {
                // Built at call time; later edits to builderForValue are not seen.
                blockInfo_ = builderForValue.build();
            } else {
                blockInfoBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public Builder mergeBlockInfo(BlockInfo value) {
            if (blockInfoBuilder_ == null) {
                // Merges into an existing non-default value through the nested builder; otherwise
                // replaces the stored value.
                if (((bitField0_ & 0x00000010) != 0) &&
                    blockInfo_ != null &&
                    blockInfo_ != BlockInfo.getDefaultInstance()) {
                    getBlockInfoBuilder().mergeFrom(value);
                } else {
                    blockInfo_ = value;
                }
            } else {
                blockInfoBuilder_.mergeFrom(value);
            }
            if (blockInfo_ != null) {
                bitField0_ |= 0x00000010;
                onChanged();
            }
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public Builder clearBlockInfo() {
            // Drops both storages and the bit, so block_info is absent from the next built
            // message.
            bitField0_ = (bitField0_ & ~0x00000010);
            blockInfo_ = null;
            if (blockInfoBuilder_ != null) {
                blockInfoBuilder_.dispose();
                blockInfoBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public BlockInfo.Builder getBlockInfoBuilder() {
            // Marks block_info present as soon as the builder is requested.
            bitField0_ |= 0x00000010;
            onChanged();
            return getBlockInfoFieldBuilder().getBuilder();
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        public BlockInfoOrBuilder getBlockInfoOrBuilder() {
            if (blockInfoBuilder_ != null) {
                return blockInfoBuilder_.getMessageOrBuilder();
            } else {
                return blockInfo_ == null ?
                    BlockInfo.getDefaultInstance() : blockInfo_;
            }
        }
        /**
         * <code>.cma.master_agent.v1.BlockInfo block_info = 5;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder>
                getBlockInfoFieldBuilder() {
            if (blockInfoBuilder_ == null) {
                // Hands the current value to the new field builder and nulls the plain field.
                blockInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder>(
                                getBlockInfo(),
                                getParentForChildren(),
                                isClean());
                blockInfo_ = null;
            }
            return blockInfoBuilder_;
        }

        /**
         * Starts as the immutable empty list. While bit 0x20 is clear, the list may also be shared
         * with a built or merged message, so plain-mode writers must call
         * ensureChangeEventsIsMutable first.
         */
        private java.util.List<FsAction> changeEvents_ =
            java.util.Collections.emptyList();
        private void ensureChangeEventsIsMutable() {
            // Copy-on-write: the first edit after construction, a build or a by-reference merge
            // copies the list into a new ArrayList and sets 0x20, and later edits reuse that copy.
            if (!((bitField0_ & 0x00000020) != 0)) {
                changeEvents_ = new java.util.ArrayList<FsAction>(changeEvents_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * Created by getChangeEventsFieldBuilder; from then on it owns the elements, changeEvents_
         * is null, and every list method takes the builder branch.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<
                FsAction, FsAction.Builder, FsActionOrBuilder> changeEventsBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public java.util.List<FsAction> getChangeEventsList() {
            if (changeEventsBuilder_ == null) {
                // A read-only view over the current list, so later edits through this builder show
                // through it.
                return java.util.Collections.unmodifiableList(changeEvents_);
            } else {
                return changeEventsBuilder_.getMessageList();
            }
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public int getChangeEventsCount() {
            if (changeEventsBuilder_ == null) {
                return changeEvents_.size();
            } else {
                return changeEventsBuilder_.getCount();
            }
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public FsAction getChangeEvents(int index) {
            if (changeEventsBuilder_ == null) {
                return changeEvents_.get(index);
            } else {
                return changeEventsBuilder_.getMessage(index);
            }
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder setChangeEvents(
                int index, FsAction value) {
            if (changeEventsBuilder_ == null) {
                // Plain mode rejects null. The index must already exist, because List.set does not
                // grow the list.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureChangeEventsIsMutable();
                changeEvents_.set(index, value);
                onChanged();
            } else {
                changeEventsBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder setChangeEvents(
                int index, FsAction.Builder builderForValue) {
            if (changeEventsBuilder_ == null) {
                ensureChangeEventsIsMutable();
                changeEvents_.set(index, builderForValue.build());
                onChanged();
            } else {
                changeEventsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder addChangeEvents(FsAction value) {
            if (changeEventsBuilder_ == null) {
                // Appends at the end after the null check.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureChangeEventsIsMutable();
                changeEvents_.add(value);
                onChanged();
            } else {
                changeEventsBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder addChangeEvents(
                int index, FsAction value) {
            if (changeEventsBuilder_ == null) {
                // Inserts at index and shifts later elements right; an index equal to the count
                // appends.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureChangeEventsIsMutable();
                changeEvents_.add(index, value);
                onChanged();
            } else {
                changeEventsBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder addChangeEvents(
                FsAction.Builder builderForValue) {
            if (changeEventsBuilder_ == null) {
                ensureChangeEventsIsMutable();
                // Builds the argument now, so later edits to builderForValue are not seen.
                changeEvents_.add(builderForValue.build());
                onChanged();
            } else {
                changeEventsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder addChangeEvents(
                int index, FsAction.Builder builderForValue) {
            if (changeEventsBuilder_ == null) {
                ensureChangeEventsIsMutable();
                changeEvents_.add(index, builderForValue.build());
                onChanged();
            } else {
                changeEventsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder addAllChangeEvents(
                Iterable<? extends FsAction> values) {
            if (changeEventsBuilder_ == null) {
                ensureChangeEventsIsMutable();
                // AbstractMessageLite.Builder.addAll throws NullPointerException if an element is
                // null.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, changeEvents_);
                onChanged();
            } else {
                changeEventsBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder clearChangeEvents() {
            if (changeEventsBuilder_ == null) {
                // Plain mode returns to the shared empty list and clears 0x20; field-builder mode
                // empties the builder but stays in that mode.
                changeEvents_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                changeEventsBuilder_.clear();
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public Builder removeChangeEvents(int index) {
            if (changeEventsBuilder_ == null) {
                ensureChangeEventsIsMutable();
                // List.remove(int) shifts later elements left, so removing index 0 from [a, b, c]
                // leaves [b, c].
                changeEvents_.remove(index);
                onChanged();
            } else {
                changeEventsBuilder_.remove(index);
            }
            return this;
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public FsAction.Builder getChangeEventsBuilder(
                int index) {
            // Any per-element builder access switches the whole list into field-builder mode for
            // the rest of this builder's life.
            return getChangeEventsFieldBuilder().getBuilder(index);
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public FsActionOrBuilder getChangeEventsOrBuilder(
                int index) {
            if (changeEventsBuilder_ == null) {
                return changeEvents_.get(index);  } else {
                return changeEventsBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public java.util.List<? extends FsActionOrBuilder>
        getChangeEventsOrBuilderList() {
            if (changeEventsBuilder_ != null) {
                // In field-builder mode, elements of this view may be live builders rather than
                // built messages.
                return changeEventsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(changeEvents_);
            }
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public FsAction.Builder addChangeEventsBuilder() {
            // Appends a default FsAction and returns its builder; edits made through it appear in
            // the next built list.
            return getChangeEventsFieldBuilder().addBuilder(
                FsAction.getDefaultInstance());
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public FsAction.Builder addChangeEventsBuilder(
                int index) {
            return getChangeEventsFieldBuilder().addBuilder(
                index, FsAction.getDefaultInstance());
        }
        /**
         * <code>repeated .cma.master_agent.v1.FsAction change_events = 8;</code>
         */
        public java.util.List<FsAction.Builder>
        getChangeEventsBuilderList() {
            // Returns builders for all elements, which switches the list into field-builder mode.
            return getChangeEventsFieldBuilder().getBuilderList();
        }
        private com.google.protobuf.RepeatedFieldBuilderV3<
                FsAction, FsAction.Builder, FsActionOrBuilder>
                getChangeEventsFieldBuilder() {
            if (changeEventsBuilder_ == null) {
                // Passes the current list and its mutability flag to RepeatedFieldBuilderV3, so a
                // list this builder already owns can be taken over as is; changeEvents_ is then
                // nulled.
                changeEventsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                        FsAction, FsAction.Builder, FsActionOrBuilder>(
                                changeEvents_,
                                ((bitField0_ & 0x00000020) != 0),
                                getParentForChildren(),
                                isClean());
                changeEvents_ = null;
            }
            return changeEventsBuilder_;
        }

        private QuotaInfo quotaInfo_;
        /**
         * Uses the same two-storage scheme as path_info, under builder bit 0x40.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder> quotaInfoBuilder_;
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         * @return Whether the quotaInfo field is set.
         */
        public boolean hasQuotaInfo() {
            // Bit 0x40 here becomes message bit 0x8 in buildPartial0.
            return ((bitField0_ & 0x00000040) != 0);
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         * @return The quotaInfo.
         */
        public QuotaInfo getQuotaInfo() {
            if (quotaInfoBuilder_ == null) {
                return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
            } else {
                return quotaInfoBuilder_.getMessage();
            }
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public Builder setQuotaInfo(QuotaInfo value) {
            if (quotaInfoBuilder_ == null) {
                // In plain mode, null is rejected before any state changes.
                if (value == null) {
                    throw new NullPointerException();
                }
                quotaInfo_ = value;
            } else {
                quotaInfoBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public Builder setQuotaInfo(
                QuotaInfo.Builder builderForValue) {
            if (quotaInfoBuilder_ == null) {
                // Built at call time; later edits to builderForValue are not seen.
                quotaInfo_ = builderForValue.build();
            } else {
                quotaInfoBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public Builder mergeQuotaInfo(QuotaInfo value) {
            if (quotaInfoBuilder_ == null) {
                // Merges into an existing non-default value through the nested builder; otherwise
                // replaces the stored value.
                if (((bitField0_ & 0x00000040) != 0) &&
                    quotaInfo_ != null &&
                    quotaInfo_ != QuotaInfo.getDefaultInstance()) {
                    getQuotaInfoBuilder().mergeFrom(value);
                } else {
                    quotaInfo_ = value;
                }
            } else {
                quotaInfoBuilder_.mergeFrom(value);
            }
            if (quotaInfo_ != null) {
                bitField0_ |= 0x00000040;
                onChanged();
            }
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public Builder clearQuotaInfo() {
            // Drops both storages and the bit, so quota_info is absent from the next built
            // message.
            bitField0_ = (bitField0_ & ~0x00000040);
            quotaInfo_ = null;
            if (quotaInfoBuilder_ != null) {
                quotaInfoBuilder_.dispose();
                quotaInfoBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public QuotaInfo.Builder getQuotaInfoBuilder() {
            // Marks quota_info present as soon as the builder is requested, even if it is never
            // edited.
            bitField0_ |= 0x00000040;
            onChanged();
            return getQuotaInfoFieldBuilder().getBuilder();
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        public QuotaInfoOrBuilder getQuotaInfoOrBuilder() {
            if (quotaInfoBuilder_ != null) {
                return quotaInfoBuilder_.getMessageOrBuilder();
            } else {
                return quotaInfo_ == null ?
                    QuotaInfo.getDefaultInstance() : quotaInfo_;
            }
        }
        /**
         * <code>.cma.master_agent.v1.QuotaInfo quota_info = 20;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder>
                getQuotaInfoFieldBuilder() {
            if (quotaInfoBuilder_ == null) {
                // Hands the current value to the new field builder and nulls the plain field.
                quotaInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder>(
                                getQuotaInfo(),
                                getParentForChildren(),
                                isClean());
                quotaInfo_ = null;
            }
            return quotaInfoBuilder_;
        }
            @Override
            public final Builder setUnknownFields(
                    final com.google.protobuf.UnknownFieldSet unknownFields) {
                // Delegates to the superclass; the unknown fields set here are carried into
                // messages built from this builder and written by writeTo after the known fields.
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final com.google.protobuf.UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


        // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.OzoneLocation)
    }

    // @@protoc_insertion_point(class_scope:cma.master_agent.v1.OzoneLocation)
    private static final OzoneLocation DEFAULT_INSTANCE;
    static {
        // Created once, when the class is loaded, with every field at its default. toBuilder and
        // mergeFrom(OzoneLocation) compare against this object by identity.
        DEFAULT_INSTANCE = new OzoneLocation();
    }

    public static OzoneLocation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<OzoneLocation>
        PARSER = new com.google.protobuf.AbstractParser<OzoneLocation>() {
        @Override
        public OzoneLocation parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Parses into a fresh Builder. On success it returns buildPartial without an
            // isInitialized check.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The exception carries buildPartial() of whatever was read before the failure, so
                // callers can inspect partial data.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (com.google.protobuf.UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (java.io.IOException e) {
                // A plain IOException is wrapped as InvalidProtocolBufferException, so this
                // method's only checked failure is a protocol error.
                throw new com.google.protobuf.InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    public static com.google.protobuf.Parser<OzoneLocation> parser() {
        // Lets messages that embed this type read it with this parser, as this class does with
        // FsAction.parser().
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<OzoneLocation> getParserForType() {
        return PARSER;
    }

    @Override
    public OzoneLocation getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
