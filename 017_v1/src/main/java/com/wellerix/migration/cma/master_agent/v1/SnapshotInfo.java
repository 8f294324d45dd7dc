/*
 * Holds one snapshot record as an immutable protocol buffer message, with an int64 id, a UTF-8
 * name, two optional nested detail messages and a repeated list of FsAction entries, and provides
 * a Builder that assembles it. Parsing runs through PARSER. It creates a Builder, passes the wire
 * bytes to Builder.mergeFrom(CodedInputStream, ...) one tag at a time, and then calls
 * buildPartial, which copies the builder's state into the private fields of a new message. The
 * message tracks presence only for the two nested messages, in a bit mask. The builder keeps a
 * wider mask that also records scalar writes and whether it owns a mutable copy of the action
 * list. Serialized size and hash code are cached on the message the first time they are computed,
 * which relies on a built message never changing afterwards.
 */
package com.wellerix.migration.cma.master_agent.v1;

/**
 * Protobuf type {@code cma.master_agent.v1.SnapshotInfo}
 */
public final class SnapshotInfo extends
        com.google.protobuf.GeneratedMessageV3 implements
        SnapshotInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Presence mask for the built message. Bit 0x1 means snapshot_info_detail was set and bit 0x2
     * means snapshottable_info_detail was set. The id, the name and the action list have no bit
     * here; writeTo, getSerializedSize and hashCode test them against their default values
     * instead.
     */
    private int bitField0_;
    // Use SnapshotInfo.newBuilder() to construct.
    private SnapshotInfo(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // The super call takes the builder's unknown fields. The known fields are filled in
        // afterwards by Builder.buildPartial, which writes straight into this instance's private
        // fields.
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and by newInstance. It sets the name to an empty String and the
     * actions to an immutable empty list, so the getters never return null for these fields on an
     * empty message.
     */
    private SnapshotInfo() {
        snapshotName_ = "";
        snapshotActions_ = java.util.Collections.emptyList();
    }

    @Override
    @SuppressWarnings({ "unused" })
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // The protobuf runtime calls this when it needs a fresh empty instance reflectively. The
        // unused parameter type limits who can call it.
        return new SnapshotInfo();
    }

    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        // The descriptor comes from the file-level holder class, and Builder.getDescriptor returns
        // the same object, so the message and its builder always describe one schema.
        return com.wellerix.migration.cma.master_agent.v1.Hdfs.internal_static_cma_master_agent_v1_SnapshotInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds reflective accessors on first use. It links each
        // descriptor field to the getters of this class and the setters of Builder, and reflective
        // setField and getField calls go through this table.
        return com.wellerix.migration.cma.master_agent.v1.Hdfs.internal_static_cma_master_agent_v1_SnapshotInfo_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.class, com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.Builder.class);
    }

    public static final int SNAPSHOT_ID_FIELD_NUMBER = 1;
    /**
     * Zero counts as unset. writeTo and getSerializedSize skip the field when it is 0L, so an id
     * of 0 costs no bytes and parses back as 0.
     */
    private long snapshotId_ = 0L;

    /**
     * <pre>
     * the snapshot id
     * </pre>
     *
     * <code>int64 snapshot_id = 1;</code>
     * @return The snapshotId.
     */
    @Override
    public long getSnapshotId() {
        return snapshotId_;
    }

    public static final int SNAPSHOT_NAME_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile Object snapshotName_ = "";

    /**
     * <pre>
     * the snapshot name
     * </pre>
     *
     * <code>string snapshot_name = 2;</code>
     * @return The snapshotName.
     */
    @Override
    public String getSnapshotName() {
        // The field is read once into a local, so the instanceof test and the cast always see the
        // same object even if another thread swaps the cached form in between.
        Object ref = snapshotName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            // Decodes the bytes once and stores the String in place of the ByteString. The next
            // getSnapshotName call then takes the fast branch above.
            String s = bs.toStringUtf8();
            snapshotName_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * the snapshot name
     * </pre>
     *
     * <code>string snapshot_name = 2;</code>
     * @return The bytes for snapshotName.
     */
    @Override
    public com.google.protobuf.ByteString
    getSnapshotNameBytes() {
        Object ref = snapshotName_;
        if (ref instanceof String) {
            // Encodes once and caches the ByteString. Serialization and repeated byte access on
            // the same message then reuse it instead of encoding the string again.
            com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8(
                            (String) ref);
            snapshotName_ = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    public static final int SNAPSHOT_INFO_DETAIL_FIELD_NUMBER = 3;
    /**
     * Null when the field was never set. Presence is read from bit 0x1 of bitField0_, not from
     * this reference being null.
     */
    private com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail snapshotInfoDetail_;

    /**
     * <pre>
     * the snapshot detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
     * @return Whether the snapshotInfoDetail field is set.
     */
    @Override
    public boolean hasSnapshotInfoDetail() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <pre>
     * the snapshot detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
     * @return The snapshotInfoDetail.
     */
    @Override
    public com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail getSnapshotInfoDetail() {
        // Never returns null: an absent field reads as the shared default instance. Callers must
        // use hasSnapshotInfoDetail to tell an absent detail from one that was set but is empty.
        return snapshotInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.getDefaultInstance() : snapshotInfoDetail_;
    }

    /**
     * <pre>
     * the snapshot detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
     */
    @Override
    public com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetailOrBuilder getSnapshotInfoDetailOrBuilder() {
        // The message is itself its own OrBuilder view, so the same object or default instance is
        // returned as for the plain getter.
        return snapshotInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.getDefaultInstance() : snapshotInfoDetail_;
    }

    public static final int SNAPSHOTTABLE_INFO_DETAIL_FIELD_NUMBER = 4;
    /**
     * Null when absent. Presence is bit 0x2 of bitField0_.
     */
    private com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail snapshottableInfoDetail_;

    /**
     * <pre>
     * the snapshottable detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
     * @return Whether the snapshottableInfoDetail field is set.
     */
    @Override
    public boolean hasSnapshottableInfoDetail() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <pre>
     * the snapshottable detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
     * @return The snapshottableInfoDetail.
     */
    @Override
    public com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail getSnapshottableInfoDetail() {
        // As with the other detail field, absence reads as the default instance, never null.
        return snapshottableInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.getDefaultInstance() : snapshottableInfoDetail_;
    }

    /**
     * <pre>
     * the snapshottable detail info
     * </pre>
     *
     * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
     */
    @Override
    public com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetailOrBuilder getSnapshottableInfoDetailOrBuilder() {
        return snapshottableInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.getDefaultInstance() : snapshottableInfoDetail_;
    }

    public static final int SNAPSHOT_ACTIONS_FIELD_NUMBER = 5;
    /**
     * Assigned by Builder.buildPartialRepeatedFields. The value is either the builder's list
     * wrapped in unmodifiableList or the list built by a RepeatedFieldBuilderV3, so the message's
     * list cannot be changed through the message.
     */
    @SuppressWarnings("serial")
    private java.util.List<FsAction> snapshotActions_;

    /**
     * <pre>
     * action list to apply to the snapshot
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
     */
    @Override
    public java.util.List<FsAction> getSnapshotActionsList() {
        // Returns the stored list itself rather than a copy. Callers therefore see the same
        // unmodifiable list that equals and hashCode compare.
        return snapshotActions_;
    }

    /**
     * <pre>
     * action list to apply to the snapshot
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
     */
    @Override
    public java.util.List<? extends FsActionOrBuilder>
    getSnapshotActionsOrBuilderList() {
        return snapshotActions_;
    }

    /**
     * <pre>
     * action list to apply to the snapshot
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
     */
    @Override
    public int getSnapshotActionsCount() {
        return snapshotActions_.size();
    }

    /**
     * <pre>
     * action list to apply to the snapshot
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
     */
    @Override
    public FsAction getSnapshotActions(int index) {
        // An index outside 0 to getSnapshotActionsCount() - 1 throws IndexOutOfBoundsException
        // from the list.
        return snapshotActions_.get(index);
    }

    /**
     * <pre>
     * action list to apply to the snapshot
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
     */
    @Override
    public FsActionOrBuilder getSnapshotActionsOrBuilder(
            int index) {
        return snapshotActions_.get(index);
    }

    /**
     * Tri-state cache: -1 means not computed yet, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // No field is required and no nested check is made, so the first call records true and
        // returns it.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in field-number order, 1 to 5. Proto3 default values (0, an empty
        // name, an empty list) are skipped, so they add nothing to the output.
        if (snapshotId_ != 0L) {
            output.writeInt64(1, snapshotId_);
        }
        if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(snapshotName_)) {
            com.google.protobuf.GeneratedMessageV3.writeString(output, 2, snapshotName_);
        }
        // A nested message is written whenever its presence bit is set, even if it is empty. An
        // explicitly set empty detail therefore survives a round trip, and hasSnapshotInfoDetail
        // stays true after parsing.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(3, getSnapshotInfoDetail());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeMessage(4, getSnapshottableInfoDetail());
        }
        // Each action is written as its own length-delimited field-5 entry, in list order. The
        // parser appends the entries back in that same order.
        for (int i = 0; i < snapshotActions_.size(); i++) {
            output.writeMessage(5, snapshotActions_.get(i));
        }
        // Unknown fields kept from parsing are written back at the end, so data for field numbers
        // this class does not know passes through unchanged.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first computation. Reusing the cached value is correct only
        // because a built message never changes.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        // Worked example: id 7 takes 1 tag byte plus 1 varint byte, which is 2 bytes. A name "ab"
        // takes 1 tag byte, 1 length byte and 2 data bytes, which is 4. So a message with only
        // those two fields set serializes to 6 bytes.
        size = 0;
        if (snapshotId_ != 0L) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(1, snapshotId_);
        }
        if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(snapshotName_)) {
            // computeStringSize accepts the Object field in either its String or ByteString form,
            // so measuring does not force a conversion.
            size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, snapshotName_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(3, getSnapshotInfoDetail());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, getSnapshottableInfoDetail());
        }
        for (int i = 0; i < snapshotActions_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(5, snapshotActions_.get(i));
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check gives a quick true, before any field is compared.
        if (obj == this) {
            return true;
        }
        // For an object of another type, the base class comparison decides the result.
        if (!(obj instanceof com.wellerix.migration.cma.master_agent.v1.SnapshotInfo)) {
            return super.equals(obj);
        }
        com.wellerix.migration.cma.master_agent.v1.SnapshotInfo other = (com.wellerix.migration.cma.master_agent.v1.SnapshotInfo) obj;

        if (getSnapshotId()
                != other.getSnapshotId()) {
            return false;
        }
        if (!getSnapshotName()
                .equals(other.getSnapshotName())) {
            return false;
        }
        // Presence must match before contents are compared. An absent detail and a set-but-empty
        // detail are unequal, even though both getters return an empty message.
        if (hasSnapshotInfoDetail() != other.hasSnapshotInfoDetail()) {
            return false;
        }
        if (hasSnapshotInfoDetail()) {
            if (!getSnapshotInfoDetail()
                    .equals(other.getSnapshotInfoDetail())) {
                return false;
            }
        }
        if (hasSnapshottableInfoDetail() != other.hasSnapshottableInfoDetail()) {
            return false;
        }
        if (hasSnapshottableInfoDetail()) {
            if (!getSnapshottableInfoDetail()
                    .equals(other.getSnapshottableInfoDetail())) {
                return false;
            }
        }
        // List equality compares element by element and depends on order, so the same actions in a
        // different order make the messages unequal.
        if (!getSnapshotActionsList()
                .equals(other.getSnapshotActionsList())) {
            return false;
        }
        // Unknown fields take part in equality, so two messages that differ only in unrecognised
        // data are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not computed. A hash that really equals 0 is simply recomputed on
        // each call, which is still correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each field's number and value. The id and the name always
        // contribute. The two details contribute only when present and the actions only when the
        // list is non-empty, which matches the presence rules in equals, so equal messages get
        // equal hashes.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SNAPSHOT_ID_FIELD_NUMBER;
        // hashLong folds the 64-bit id into an int, so ids that differ only in their upper 32 bits
        // still affect the hash.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                getSnapshotId());
        hash = (37 * hash) + SNAPSHOT_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getSnapshotName().hashCode();
        if (hasSnapshotInfoDetail()) {
            hash = (37 * hash) + SNAPSHOT_INFO_DETAIL_FIELD_NUMBER;
            hash = (53 * hash) + getSnapshotInfoDetail().hashCode();
        }
        if (hasSnapshottableInfoDetail()) {
            hash = (37 * hash) + SNAPSHOTTABLE_INFO_DETAIL_FIELD_NUMBER;
            hash = (53 * hash) + getSnapshottableInfoDetail().hashCode();
        }
        if (getSnapshotActionsCount() > 0) {
            hash = (37 * hash) + SNAPSHOT_ACTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getSnapshotActionsList().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Each byte-based parseFrom overload delegates to PARSER and throws
        // InvalidProtocolBufferException on malformed input.
        return PARSER.parseFrom(data);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The stream overloads go through parseWithIOException, which lets an IOException from the
        // stream itself surface as is instead of wrapped as a parse error.
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The delimited form reads a varint length prefix and then exactly that many bytes, so
        // several messages can be read one after another from one stream.
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // toBuilder on the default instance returns a fresh empty Builder without merging
        // anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(com.wellerix.migration.cma.master_agent.v1.SnapshotInfo prototype) {
        // Copies the prototype's non-default fields into a fresh Builder, using the same merge
        // rules as Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The merge is skipped for the default instance, since it has nothing to copy.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A parent-aware builder is used when this message is edited as a nested field of another
        // builder. Changes here then mark the parent as changed.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code cma.master_agent.v1.SnapshotInfo}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            com.wellerix.migration.cma.master_agent.v1.SnapshotInfoOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            // Returns the same descriptor object as the message's static getDescriptor.
            return com.wellerix.migration.cma.master_agent.v1.Hdfs.internal_static_cma_master_agent_v1_SnapshotInfo_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return com.wellerix.migration.cma.master_agent.v1.Hdfs.internal_static_cma_master_agent_v1_SnapshotInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.class, com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.Builder.class);
        }

        // Construct using com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.newBuilder()
        private Builder() {
            // Field builders are created eagerly only when the runtime flag alwaysUseFieldBuilders
            // is set. Otherwise the nested and repeated fields stay plain values until a
            // sub-builder is first requested.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent is told about changes through onChanged once this builder is no longer
            // clean.
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getSnapshotInfoDetailFieldBuilder();
                getSnapshottableInfoDetailFieldBuilder();
                getSnapshotActionsFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to its default. Each sub-builder is disposed, which detaches it
            // from this builder, so later edits through an old sub-builder no longer reach this
            // one.
            super.clear();
            bitField0_ = 0;
            snapshotId_ = 0L;
            snapshotName_ = "";
            snapshotInfoDetail_ = null;
            if (snapshotInfoDetailBuilder_ != null) {
                snapshotInfoDetailBuilder_.dispose();
                snapshotInfoDetailBuilder_ = null;
            }
            snapshottableInfoDetail_ = null;
            if (snapshottableInfoDetailBuilder_ != null) {
                snapshottableInfoDetailBuilder_.dispose();
                snapshottableInfoDetailBuilder_ = null;
            }
            // When a repeated field builder exists it owns the action list, so that builder is
            // emptied and the plain list stays null. Otherwise the plain list goes back to the
            // shared immutable empty list.
            if (snapshotActionsBuilder_ == null) {
                snapshotActions_ = java.util.Collections.emptyList();
            } else {
                snapshotActions_ = null;
                snapshotActionsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000010);
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return com.wellerix.migration.cma.master_agent.v1.Hdfs.internal_static_cma_master_agent_v1_SnapshotInfo_descriptor;
        }

        @Override
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfo getDefaultInstanceForType() {
            return com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.getDefaultInstance();
        }

        @Override
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfo build() {
            // isInitialized is always true for this message, so in practice build differs from
            // buildPartial only by this check.
            com.wellerix.migration.cma.master_agent.v1.SnapshotInfo result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfo buildPartial() {
            // The constructor carries over the unknown fields. The two helpers below copy the
            // known fields directly into result's private fields.
            com.wellerix.migration.cma.master_agent.v1.SnapshotInfo result = new com.wellerix.migration.cma.master_agent.v1.SnapshotInfo(this);
            // Repeated fields are handled first and without any bit test, because the action list
            // must be handed over even when no builder bit is set.
            buildPartialRepeatedFields(result);
            // When no bit is set, buildPartial0 would copy nothing, so the call is skipped and
            // result keeps its field initializers: 0, an empty name and no details.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt marks this builder clean. The next change then notifies the parent again.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(com.wellerix.migration.cma.master_agent.v1.SnapshotInfo result) {
            if (snapshotActionsBuilder_ == null) {
                // The owned list is frozen and the 0x10 ownership bit is cleared, so the message
                // and the builder now share one unmodifiable list. The next edit in this builder
                // copies it again through ensureSnapshotActionsIsMutable, leaving the built
                // message untouched.
                if (((bitField0_ & 0x00000010) != 0)) {
                    snapshotActions_ = java.util.Collections.unmodifiableList(snapshotActions_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.snapshotActions_ = snapshotActions_;
            } else {
                // When a repeated field builder is active, its build produces the immutable list
                // for the message.
                result.snapshotActions_ = snapshotActionsBuilder_.build();
            }
        }

        private void buildPartial0(com.wellerix.migration.cma.master_agent.v1.SnapshotInfo result) {
            // Builder bits map onto message bits. 0x1 (id) and 0x2 (name) only gate the copy and
            // have no message bit; 0x4 becomes 0x1 and 0x8 becomes 0x2. Example: a builder mask of
            // 0x0D (id, detail and snapshottable detail) copies the id and both details and gives
            // the message a mask of 0x3.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.snapshotId_ = snapshotId_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.snapshotName_ = snapshotName_;
            }
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000004) != 0)) {
                // While a sub-builder is active the plain field is null and the value lives in the
                // sub-builder, so the value is taken from its build().
                result.snapshotInfoDetail_ = snapshotInfoDetailBuilder_ == null
                        ? snapshotInfoDetail_
                        : snapshotInfoDetailBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.snapshottableInfoDetail_ = snapshottableInfoDetailBuilder_ == null
                        ? snapshottableInfoDetail_
                        : snapshottableInfoDetailBuilder_.build();
                to_bitField0_ |= 0x00000002;
            }
            // The bits are ORed into result's mask rather than assigned, so bits already set on
            // result are kept.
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
            // This and the neighbouring reflective overrides only narrow the return type to
            // Builder for chaining; the work is done by the base class.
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
            // A message of this same type takes the typed path below. Any other message is merged
            // field by field by the base class using descriptors.
            if (other instanceof com.wellerix.migration.cma.master_agent.v1.SnapshotInfo) {
                return mergeFrom((com.wellerix.migration.cma.master_agent.v1.SnapshotInfo)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.wellerix.migration.cma.master_agent.v1.SnapshotInfo other) {
            // Merging the default instance changes nothing, so it returns at once, without an
            // onChanged call.
            if (other == com.wellerix.migration.cma.master_agent.v1.SnapshotInfo.getDefaultInstance()) {
                return this;
            }
            // Proto3 merge rule: a scalar overwrites only when the source holds a non-default
            // value. Merging a message whose id is 0 keeps this builder's id.
            if (other.getSnapshotId() != 0L) {
                setSnapshotId(other.getSnapshotId());
            }
            if (!other.getSnapshotName().isEmpty()) {
                // Copies the raw field, String or ByteString, as it stands, so no decoding or
                // encoding happens here.
                snapshotName_ = other.snapshotName_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            // A nested detail is merged field by field into any existing value rather than
            // replacing it.
            if (other.hasSnapshotInfoDetail()) {
                mergeSnapshotInfoDetail(other.getSnapshotInfoDetail());
            }
            if (other.hasSnapshottableInfoDetail()) {
                mergeSnapshottableInfoDetail(other.getSnapshottableInfoDetail());
            }
            if (snapshotActionsBuilder_ == null) {
                if (!other.snapshotActions_.isEmpty()) {
                    // If this builder's list is empty, it shares the source's immutable list and
                    // clears the ownership bit, and the first later edit copies it. Otherwise the
                    // list is copied if needed and the source's entries are appended, for example
                    // [a] merged with [b, c] gives [a, b, c].
                    if (snapshotActions_.isEmpty()) {
                        snapshotActions_ = other.snapshotActions_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        ensureSnapshotActionsIsMutable();
                        snapshotActions_.addAll(other.snapshotActions_);
                    }
                    onChanged();
                }
            } else {
                if (!other.snapshotActions_.isEmpty()) {
                    // An empty repeated field builder is disposed and replaced by the shared
                    // source list. It is then recreated only when the runtime forces field
                    // builders, and in that case it is seeded from that list with the ownership
                    // bit cleared.
                    if (snapshotActionsBuilder_.isEmpty()) {
                        snapshotActionsBuilder_.dispose();
                        snapshotActionsBuilder_ = null;
                        snapshotActions_ = other.snapshotActions_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                        snapshotActionsBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders
                                        ? getSnapshotActionsFieldBuilder() : null;
                    } else {
                        snapshotActionsBuilder_.addAllMessages(other.snapshotActions_);
                    }
                }
            }
            // Unknown fields from the source are merged in as well, so they survive a copy made
            // with newBuilder(prototype).
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always considered complete.
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected at once, before any bytes are read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag equals the field number shifted left by 3, ORed with the wire type.
                    // Tag 0 means the end of the input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // 8 is field 1 with varint wire type 0.
                        case 8: {
                            snapshotId_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 18: {
                            // 18 is field 2 with length-delimited wire type 2.
                            // readStringRequireUtf8 throws InvalidProtocolBufferException when the
                            // bytes are not valid UTF-8.
                            snapshotName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26: {
                            // 26 is field 3, length-delimited. The bytes are read into the
                            // sub-builder, so a second occurrence of field 3 in the input merges
                            // into the first instead of replacing it.
                            input.readMessage(
                                    getSnapshotInfoDetailFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34: {
                            // 34 is field 4, length-delimited, and it follows the same merge rule
                            // as field 3.
                            input.readMessage(
                                    getSnapshottableInfoDetailFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 34
                        case 42: {
                            // 42 is field 5. Each occurrence parses one complete FsAction and
                            // appends it, keeping wire order.
                            FsAction m =
                                    input.readMessage(
                                            FsAction.parser(),
                                            extensionRegistry);
                            if (snapshotActionsBuilder_ == null) {
                                ensureSnapshotActionsIsMutable();
                                snapshotActions_.add(m);
                            } else {
                                snapshotActionsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 42
                        default: {
                            // Any other tag is stored as an unknown field, including a known field
                            // number that arrives with an unexpected wire type. A false return
                            // means an end-group tag was read, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // unwrapIOException rethrows the underlying stream IOException when one caused the
                // failure, and the protobuf exception otherwise.
                throw e.unwrapIOException();
            } finally {
                // onChanged runs even when parsing fails, because fields read before the error are
                // already stored in this builder.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Builder mask: 0x1 is the id, 0x2 the name, 0x4 the snapshot detail, 0x8 the
         * snapshottable detail, and 0x10 means snapshotActions_ is a mutable ArrayList owned by
         * this builder.
         */
        private int bitField0_;

        private long snapshotId_ ;
        /**
         * <pre>
         * the snapshot id
         * </pre>
         *
         * <code>int64 snapshot_id = 1;</code>
         * @return The snapshotId.
         */
        @Override
        public long getSnapshotId() {
            return snapshotId_;
        }
        /**
         * <pre>
         * the snapshot id
         * </pre>
         *
         * <code>int64 snapshot_id = 1;</code>
         * @param value The snapshotId to set.
         * @return This builder for chaining.
         */
        public Builder setSnapshotId(long value) {

            // Setting 0 still sets bit 0x1 and copies 0 into the message, which serializes the
            // same as an unset id.
            snapshotId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot id
         * </pre>
         *
         * <code>int64 snapshot_id = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearSnapshotId() {
            // Clearing removes bit 0x1 as well, so buildPartial0 leaves the message's id at its
            // initializer value of 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            snapshotId_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Uses the same dual String and ByteString storage as the message field, converting lazily
         * in the getters below.
         */
        private Object snapshotName_ = "";
        /**
         * <pre>
         * the snapshot name
         * </pre>
         *
         * <code>string snapshot_name = 2;</code>
         * @return The snapshotName.
         */
        public String getSnapshotName() {
            Object ref = snapshotName_;
            if (!(ref instanceof String)) {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                // The decoded String replaces the bytes, so the next call returns it directly.
                snapshotName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <pre>
         * the snapshot name
         * </pre>
         *
         * <code>string snapshot_name = 2;</code>
         * @return The bytes for snapshotName.
         */
        public com.google.protobuf.ByteString
        getSnapshotNameBytes() {
            Object ref = snapshotName_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8(
                                (String) ref);
                // The encoded bytes replace the String, so the next byte access returns them
                // directly.
                snapshotName_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }
        /**
         * <pre>
         * the snapshot name
         * </pre>
         *
         * <code>string snapshot_name = 2;</code>
         * @param value The snapshotName to set.
         * @return This builder for chaining.
         */
        public Builder setSnapshotName(
                String value) {
            // Null is rejected. An empty string is accepted and sets bit 0x2, but it is still
            // skipped on the wire.
            if (value == null) { throw new NullPointerException(); }
            snapshotName_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot name
         * </pre>
         *
         * <code>string snapshot_name = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearSnapshotName() {
            // Resets the field to the default instance's name, which is the empty string.
            snapshotName_ = getDefaultInstance().getSnapshotName();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot name
         * </pre>
         *
         * <code>string snapshot_name = 2;</code>
         * @param value The bytes for snapshotName to set.
         * @return This builder for chaining.
         */
        public Builder setSnapshotNameBytes(
                com.google.protobuf.ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Bytes that are not valid UTF-8 are rejected here with IllegalArgumentException,
            // which matches the UTF-8 check made during parsing.
            checkByteStringIsUtf8(value);
            snapshotName_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        private com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail snapshotInfoDetail_;
        /**
         * Only one of these two fields holds the value at a time. The plain message is used until
         * a sub-builder is requested; getSnapshotInfoDetailFieldBuilder then moves the value into
         * the SingleFieldBuilderV3 and nulls the plain field.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetailOrBuilder> snapshotInfoDetailBuilder_;
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         * @return Whether the snapshotInfoDetail field is set.
         */
        public boolean hasSnapshotInfoDetail() {
            // Presence in the builder is bit 0x4, which buildPartial0 turns into bit 0x1 on the
            // message.
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         * @return The snapshotInfoDetail.
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail getSnapshotInfoDetail() {
            // Without a sub-builder the plain field is read, with the default instance standing in
            // for null.
            if (snapshotInfoDetailBuilder_ == null) {
                return snapshotInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.getDefaultInstance() : snapshotInfoDetail_;
            } else {
                return snapshotInfoDetailBuilder_.getMessage();
            }
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public Builder setSnapshotInfoDetail(com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail value) {
            // On the plain path a null value throws NullPointerException before anything changes.
            if (snapshotInfoDetailBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                snapshotInfoDetail_ = value;
            } else {
                snapshotInfoDetailBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public Builder setSnapshotInfoDetail(
                com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.Builder builderForValue) {
            if (snapshotInfoDetailBuilder_ == null) {
                // The given builder is built now, so later edits to builderForValue do not reach
                // this field.
                snapshotInfoDetail_ = builderForValue.build();
            } else {
                snapshotInfoDetailBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public Builder mergeSnapshotInfoDetail(com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail value) {
            if (snapshotInfoDetailBuilder_ == null) {
                // If a real, non-default value is already present, value is merged into it through
                // the sub-builder. Otherwise value is simply adopted and no sub-builder is
                // created. Example: with nothing set, value is stored as it is; with a value set,
                // value's non-default fields overlay it.
                if (((bitField0_ & 0x00000004) != 0) &&
                        snapshotInfoDetail_ != null &&
                        snapshotInfoDetail_ != com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.getDefaultInstance()) {
                    getSnapshotInfoDetailBuilder().mergeFrom(value);
                } else {
                    snapshotInfoDetail_ = value;
                }
            } else {
                snapshotInfoDetailBuilder_.mergeFrom(value);
            }
            if (snapshotInfoDetail_ != null) {
                bitField0_ |= 0x00000004;
                onChanged();
            }
            return this;
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public Builder clearSnapshotInfoDetail() {
            // Clears the presence bit and drops both the plain value and any sub-builder, so the
            // next access starts again from the default instance.
            bitField0_ = (bitField0_ & ~0x00000004);
            snapshotInfoDetail_ = null;
            if (snapshotInfoDetailBuilder_ != null) {
                snapshotInfoDetailBuilder_.dispose();
                snapshotInfoDetailBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.Builder getSnapshotInfoDetailBuilder() {
            // Requesting the sub-builder marks the field present even if nothing is then set on
            // it, so an empty detail will be serialized.
            bitField0_ |= 0x00000004;
            onChanged();
            return getSnapshotInfoDetailFieldBuilder().getBuilder();
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetailOrBuilder getSnapshotInfoDetailOrBuilder() {
            // Reads from the sub-builder when one exists, since the plain field is null at that
            // point.
            if (snapshotInfoDetailBuilder_ != null) {
                return snapshotInfoDetailBuilder_.getMessageOrBuilder();
            } else {
                return snapshotInfoDetail_ == null ?
                        com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.getDefaultInstance() : snapshotInfoDetail_;
            }
        }
        /**
         * <pre>
         * the snapshot detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshotInfoDetail snapshot_info_detail = 3;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetailOrBuilder>
        getSnapshotInfoDetailFieldBuilder() {
            if (snapshotInfoDetailBuilder_ == null) {
                // The sub-builder is seeded with the current value, or the default, and given this
                // builder as its parent, so edits through it call back into onChanged here.
                snapshotInfoDetailBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetailOrBuilder>(
                        getSnapshotInfoDetail(),
                        getParentForChildren(),
                        isClean());
                // Ownership moves to the sub-builder, which is why every reader checks the
                // sub-builder first.
                snapshotInfoDetail_ = null;
            }
            return snapshotInfoDetailBuilder_;
        }

        /**
         * Same pairing as for the snapshot detail, for field 4 with builder bit 0x8.
         */
        private com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail snapshottableInfoDetail_;
        private com.google.protobuf.SingleFieldBuilderV3<
                com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetailOrBuilder> snapshottableInfoDetailBuilder_;
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         * @return Whether the snapshottableInfoDetail field is set.
         */
        public boolean hasSnapshottableInfoDetail() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         * @return The snapshottableInfoDetail.
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail getSnapshottableInfoDetail() {
            if (snapshottableInfoDetailBuilder_ == null) {
                // Absent reads as the default instance, never null.
                return snapshottableInfoDetail_ == null ? com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.getDefaultInstance() : snapshottableInfoDetail_;
            } else {
                return snapshottableInfoDetailBuilder_.getMessage();
            }
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public Builder setSnapshottableInfoDetail(com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail value) {
            if (snapshottableInfoDetailBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Stored directly on the plain path. Presence comes from bit 0x8, set just below.
                snapshottableInfoDetail_ = value;
            } else {
                snapshottableInfoDetailBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public Builder setSnapshottableInfoDetail(
                com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.Builder builderForValue) {
            if (snapshottableInfoDetailBuilder_ == null) {
                // Built immediately, so later edits to builderForValue are not seen.
                snapshottableInfoDetail_ = builderForValue.build();
            } else {
                snapshottableInfoDetailBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public Builder mergeSnapshottableInfoDetail(com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail value) {
            if (snapshottableInfoDetailBuilder_ == null) {
                // Merges into an existing non-default value. Otherwise value is adopted as it is.
                if (((bitField0_ & 0x00000008) != 0) &&
                        snapshottableInfoDetail_ != null &&
                        snapshottableInfoDetail_ != com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.getDefaultInstance()) {
                    getSnapshottableInfoDetailBuilder().mergeFrom(value);
                } else {
                    snapshottableInfoDetail_ = value;
                }
            } else {
                snapshottableInfoDetailBuilder_.mergeFrom(value);
            }
            if (snapshottableInfoDetail_ != null) {
                bitField0_ |= 0x00000008;
                onChanged();
            }
            return this;
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public Builder clearSnapshottableInfoDetail() {
            // Clearing drops the value, the sub-builder and bit 0x8 together.
            bitField0_ = (bitField0_ & ~0x00000008);
            snapshottableInfoDetail_ = null;
            if (snapshottableInfoDetailBuilder_ != null) {
                snapshottableInfoDetailBuilder_.dispose();
                snapshottableInfoDetailBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.Builder getSnapshottableInfoDetailBuilder() {
            // Marks field 4 present as soon as its builder is requested, even if nothing is set on
            // it.
            bitField0_ |= 0x00000008;
            onChanged();
            return getSnapshottableInfoDetailFieldBuilder().getBuilder();
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        public com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetailOrBuilder getSnapshottableInfoDetailOrBuilder() {
            if (snapshottableInfoDetailBuilder_ != null) {
                return snapshottableInfoDetailBuilder_.getMessageOrBuilder();
            } else {
                return snapshottableInfoDetail_ == null ?
                        com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.getDefaultInstance() : snapshottableInfoDetail_;
            }
        }
        /**
         * <pre>
         * the snapshottable detail info
         * </pre>
         *
         * <code>.cma.master_agent.v1.SnapshottableInfoDetail snapshottable_info_detail = 4;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetailOrBuilder>
        getSnapshottableInfoDetailFieldBuilder() {
            if (snapshottableInfoDetailBuilder_ == null) {
                // The sub-builder is seeded with the current value and linked to this builder as
                // parent; the plain field is nulled on the next line.
                snapshottableInfoDetailBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail.Builder, com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetailOrBuilder>(
                        getSnapshottableInfoDetail(),
                        getParentForChildren(),
                        isClean());
                snapshottableInfoDetail_ = null;
            }
            return snapshottableInfoDetailBuilder_;
        }

        /**
         * Starts as a shared immutable empty list. With bit 0x10 clear it must be copied before
         * any write.
         */
        private java.util.List<FsAction> snapshotActions_ =
                java.util.Collections.emptyList();
        private void ensureSnapshotActionsIsMutable() {
            // Copy-on-write: a list shared with a built message or a merge source is copied into a
            // new ArrayList once, and after that this builder owns it and may write to it.
            if (!((bitField0_ & 0x00000010) != 0)) {
                snapshotActions_ = new java.util.ArrayList<FsAction>(snapshotActions_);
                bitField0_ |= 0x00000010;
            }
        }

        /**
         * When non-null, this owns the action list and snapshotActions_ is null; every accessor
         * checks it first.
         */
        private com.google.protobuf.RepeatedFieldBuilderV3<
                FsAction, FsAction.Builder, FsActionOrBuilder> snapshotActionsBuilder_;

        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public java.util.List<FsAction> getSnapshotActionsList() {
            if (snapshotActionsBuilder_ == null) {
                // A read-only view over the live list, so it reflects later edits made in this
                // builder.
                return java.util.Collections.unmodifiableList(snapshotActions_);
            } else {
                return snapshotActionsBuilder_.getMessageList();
            }
        }

        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public int getSnapshotActionsCount() {
            if (snapshotActionsBuilder_ == null) {
                return snapshotActions_.size();
            } else {
                // Counts through the field builder, since it holds the list once created.
                return snapshotActionsBuilder_.getCount();
            }
        }

        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public FsAction getSnapshotActions(int index) {
            if (snapshotActionsBuilder_ == null) {
                return snapshotActions_.get(index);
            } else {
                return snapshotActionsBuilder_.getMessage(index);
            }
        }

        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder setSnapshotActions(
                int index, FsAction value) {
            if (snapshotActionsBuilder_ == null) {
                // A null element is rejected before the list is copied or changed.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSnapshotActionsIsMutable();
                // An index outside the current size throws IndexOutOfBoundsException from the
                // list.
                snapshotActions_.set(index, value);
                onChanged();
            } else {
                snapshotActionsBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder setSnapshotActions(
                int index, FsAction.Builder builderForValue) {
            if (snapshotActionsBuilder_ == null) {
                ensureSnapshotActionsIsMutable();
                // builderForValue is built at call time, so later edits to it are not seen.
                snapshotActions_.set(index, builderForValue.build());
                onChanged();
            } else {
                snapshotActionsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder addSnapshotActions(FsAction value) {
            if (snapshotActionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSnapshotActionsIsMutable();
                snapshotActions_.add(value);
                onChanged();
            } else {
                snapshotActionsBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder addSnapshotActions(
                int index, FsAction value) {
            if (snapshotActionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSnapshotActionsIsMutable();
                // index may equal the current size to append at the end; a larger index throws
                // IndexOutOfBoundsException.
                snapshotActions_.add(index, value);
                onChanged();
            } else {
                snapshotActionsBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder addSnapshotActions(
                FsAction.Builder builderForValue) {
            if (snapshotActionsBuilder_ == null) {
                ensureSnapshotActionsIsMutable();
                snapshotActions_.add(builderForValue.build());
                onChanged();
            } else {
                snapshotActionsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder addSnapshotActions(
                int index, FsAction.Builder builderForValue) {
            if (snapshotActionsBuilder_ == null) {
                ensureSnapshotActionsIsMutable();
                snapshotActions_.add(index, builderForValue.build());
                onChanged();
            } else {
                snapshotActionsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder addAllSnapshotActions(
                Iterable<? extends FsAction> values) {
            if (snapshotActionsBuilder_ == null) {
                ensureSnapshotActionsIsMutable();
                // AbstractMessageLite.Builder.addAll appends every element of values and throws
                // NullPointerException when it meets a null element.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, snapshotActions_);
                onChanged();
            } else {
                snapshotActionsBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder clearSnapshotActions() {
            if (snapshotActionsBuilder_ == null) {
                // Drops the owned list and returns to the shared empty list, clearing the
                // ownership bit.
                snapshotActions_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                snapshotActionsBuilder_.clear();
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public Builder removeSnapshotActions(int index) {
            if (snapshotActionsBuilder_ == null) {
                ensureSnapshotActionsIsMutable();
                // Copies the list first if it is shared, so removal never touches a built
                // message's list.
                snapshotActions_.remove(index);
                onChanged();
            } else {
                snapshotActionsBuilder_.remove(index);
            }
            return this;
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public FsAction.Builder getSnapshotActionsBuilder(
                int index) {
            // Forces the switch to a repeated field builder, so the returned element builder stays
            // linked and edits made through it show up in this builder's list.
            return getSnapshotActionsFieldBuilder().getBuilder(index);
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public FsActionOrBuilder getSnapshotActionsOrBuilder(
                int index) {
            if (snapshotActionsBuilder_ == null) {
                // Without a field builder the stored FsAction itself serves as the OrBuilder view.
                return snapshotActions_.get(index);  } else {
                return snapshotActionsBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public java.util.List<? extends FsActionOrBuilder>
        getSnapshotActionsOrBuilderList() {
            if (snapshotActionsBuilder_ != null) {
                return snapshotActionsBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(snapshotActions_);
            }
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public FsAction.Builder addSnapshotActionsBuilder() {
            // Appends a default FsAction and returns its builder, so the new entry can be filled
            // in place.
            return getSnapshotActionsFieldBuilder().addBuilder(
                    FsAction.getDefaultInstance());
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public FsAction.Builder addSnapshotActionsBuilder(
                int index) {
            // Inserts a default FsAction at index and returns its builder; the index must be
            // between 0 and the count.
            return getSnapshotActionsFieldBuilder().addBuilder(
                    index, FsAction.getDefaultInstance());
        }
        /**
         * <pre>
         * action list to apply to the snapshot
         * </pre>
         *
         * <code>repeated .cma.master_agent.v1.FsAction snapshot_actions = 5;</code>
         */
        public java.util.List<FsAction.Builder>
        getSnapshotActionsBuilderList() {
            // Also forces the field builder, so each returned element builder stays tied to its
            // entry.
            return getSnapshotActionsFieldBuilder().getBuilderList();
        }
        private com.google.protobuf.RepeatedFieldBuilderV3<
                FsAction, FsAction.Builder, FsActionOrBuilder>
        getSnapshotActionsFieldBuilder() {
            if (snapshotActionsBuilder_ == null) {
                // The current list and its ownership bit are handed over, so the field builder
                // knows whether it must copy the list before writing. snapshotActions_ is then
                // nulled, leaving a single owner.
                snapshotActionsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                        FsAction, FsAction.Builder, FsActionOrBuilder>(
                        snapshotActions_,
                        ((bitField0_ & 0x00000010) != 0),
                        getParentForChildren(),
                        isClean());
                snapshotActions_ = null;
            }
            return snapshotActionsBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Unknown fields are merged into any already held, not replaced.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * The shared empty message. toBuilder and Builder.mergeFrom compare references against it to
     * take their shortcuts.
     */
    private static final com.wellerix.migration.cma.master_agent.v1.SnapshotInfo DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new com.wellerix.migration.cma.master_agent.v1.SnapshotInfo();
    }

    public static com.wellerix.migration.cma.master_agent.v1.SnapshotInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<SnapshotInfo>
            PARSER = new com.google.protobuf.AbstractParser<SnapshotInfo>() {
        @Override
        public SnapshotInfo parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Every parse runs through a fresh Builder. On failure, the fields read so far are
            // attached to the thrown exception with setUnfinishedMessage, so callers can still
            // inspect partial data.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (com.google.protobuf.UninitializedMessageException e) {
                // A missing-field error is converted to InvalidProtocolBufferException, so callers
                // catch a single exception type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (java.io.IOException e) {
                // A plain IOException from the input is wrapped the same way, with the partial
                // message attached.
                throw new com.google.protobuf.InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the isInitialized check; for this message that check would pass
            // anyway.
            return builder.buildPartial();
        }
    };

    public static com.google.protobuf.Parser<SnapshotInfo> parser() {
        // The same single PARSER instance serves all parseFrom overloads and getParserForType.
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<SnapshotInfo> getParserForType() {
        return PARSER;
    }

    @Override
    public com.wellerix.migration.cma.master_agent.v1.SnapshotInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
