/*
 * Holds one policy record as an immutable message with an int64 id, an optional nested detail
 * message and five ordered lists: resources plus four condition lists. It converts the record to
 * and from the protobuf binary wire format. Reads go through the message getters, while changes go
 * through the nested Builder, which keeps each field either in a plain field or in a lazily
 * created field builder until build() or buildPartial() freezes them into a new instance. PARSER
 * fills a fresh Builder tag by tag and returns buildPartial(). Serialized size and hash code are
 * computed once and cached on the instance.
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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code cma.master_agent.v1.Policy}
 */
public final class Policy extends GeneratedMessageV3 implements PolicyOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Presence bits for the built message. Only bit 0x1 is read here, and it means policy_detail
     * was set. The Builder uses a different layout, with 0x2 for policy_detail, and buildPartial0
     * translates that bit into this one.
     */
    private int bitField0_;

    /**
     * Used only by buildPartial. The superclass constructor takes the builder's unknown fields,
     * and the field values are assigned afterwards by buildPartialRepeatedFields and
     * buildPartial0.
     */
    private Policy(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets up the empty state used by DEFAULT_INSTANCE. Immutable empty lists mean the list
     * getters never return null, policyId_ keeps its 0L default, and policyDetail_ stays null,
     * which getPolicyDetail maps to the nested default instance.
     */
    private Policy() {
        resources_ = Collections.emptyList();
        allowConditions_ = Collections.emptyList();
        allowExcludes_ = Collections.emptyList();
        denyConditions_ = Collections.emptyList();
        denyExcludes_ = Collections.emptyList();
    }

    @Override
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        // Lets the library's reflection path create a blank Policy through the private no-argument
        // constructor.
        return new Policy();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor is held as a static field on Ranger. Reflection-based operations and
        // hashCode below both depend on it.
        return Ranger.internal_static_cma_master_agent_v1_Policy_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the accessor table to the Policy and Builder classes on first use, so that
        // reflective getField and setField can reach the typed accessors.
        return Ranger.internal_static_cma_master_agent_v1_Policy_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Policy.class, Builder.class);
    }

    public static final int POLICY_ID_FIELD_NUMBER = 1;

    /**
     * Zero is treated as absent by writeTo, getSerializedSize and Builder.mergeFrom, so an
     * explicit 0 never reaches the wire and a merge from a message whose id is 0 leaves the
     * target's id unchanged.
     */
    private long policyId_;

    /**
     * <code>int64 policy_id = 1;</code>
     * @return The policyId.
     */
    @Override
    public long getPolicyId() {
        return policyId_;
    }

    public static final int POLICY_DETAIL_FIELD_NUMBER = 2;

    /**
     * Null means never set. The getters substitute PolicyDetail.getDefaultInstance(), and presence
     * is decided by bit 0x1 of bitField0_ rather than by a null test on this field.
     */
    private PolicyDetail policyDetail_;

    @Override
    public boolean hasPolicyDetail() {
        // Reads the presence bit that buildPartial0 copies from Builder bit 0x2. This is the only
        // way to tell an unset detail from one that was set to an empty detail.
        return ((bitField0_ & 1) != 0);
    }

    @Override
    public PolicyDetail getPolicyDetail() {
        // Never returns null: an unset detail yields the shared default instance, so callers that
        // care about presence must ask hasPolicyDetail first.
        return policyDetail_ == null ? PolicyDetail.getDefaultInstance() : policyDetail_;
    }

    @Override
    public PolicyDetailOrBuilder getPolicyDetailOrBuilder() {
        // Returns the same object as getPolicyDetail, because a built message has no live nested
        // builder to hand out.
        return policyDetail_ == null ? PolicyDetail.getDefaultInstance() : policyDetail_;
    }

    public static final int RESOURCES_FIELD_NUMBER = 3;

    /**
     * Assigned once by buildPartialRepeatedFields. It holds Collections.emptyList, an unmodifiable
     * wrapper over the builder's list, or the list produced by a RepeatedFieldBuilderV3. The
     * getters below return it without copying.
     */
    @SuppressWarnings("serial")
    private List<PolicyResource> resources_;

    /**
     * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
     */
    @Override
    public List<PolicyResource> getResourcesList() {
        // Returns the read-only list installed at build time, not a copy. The order is the order
        // the builder or the parser appended the entries.
        return resources_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
     */
    @Override
    public List<? extends PolicyResourceOrBuilder> getResourcesOrBuilderList() {
        // The same list, typed as the OrBuilder view. On a built message every element is already
        // a finished PolicyResource.
        return resources_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
     */
    @Override
    public int getResourcesCount() {
        // Count used by hashCode to skip the field when it is empty.
        return resources_.size();
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
     */
    @Override
    public PolicyResource getResources(int index) {
        // An index below 0 or not below getResourcesCount() throws IndexOutOfBoundsException from
        // the underlying list.
        return resources_.get(index);
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
     */
    @Override
    public PolicyResourceOrBuilder getResourcesOrBuilder(int index) {
        return resources_.get(index);
    }

    /**
     * The field number appears as wire tag 34, which is (4 << 3) | 2 for a length-delimited field,
     * and it is also mixed into hashCode as a salt.
     */
    public static final int ALLOW_CONDITIONS_FIELD_NUMBER = 4;

    /**
     * Frozen list of allow conditions, assigned by buildPartialRepeatedFields in the same way as
     * resources_.
     */
    @SuppressWarnings("serial")
    private List<PolicyCondition> allowConditions_;

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
     */
    @Override
    public List<PolicyCondition> getAllowConditionsList() {
        // Returns the frozen list itself; its entry order is significant for equals and for the
        // order written by writeTo.
        return allowConditions_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
     */
    @Override
    public List<? extends PolicyConditionOrBuilder> getAllowConditionsOrBuilderList() {
        return allowConditions_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
     */
    @Override
    public int getAllowConditionsCount() {
        return allowConditions_.size();
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
     */
    @Override
    public PolicyCondition getAllowConditions(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getAllowConditionsCount() -
        // 1.
        return allowConditions_.get(index);
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
     */
    @Override
    public PolicyConditionOrBuilder getAllowConditionsOrBuilder(int index) {
        return allowConditions_.get(index);
    }

    /**
     * Wire tag 42, which is (5 << 3) | 2. The element type is shared with the other three
     * condition lists, so only the field number tells them apart on the wire.
     */
    public static final int ALLOW_EXCLUDES_FIELD_NUMBER = 5;

    /**
     * Frozen list of allow-exclude entries, installed at build time and never null.
     */
    @SuppressWarnings("serial")
    private List<PolicyCondition> allowExcludes_;

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
     */
    @Override
    public List<PolicyCondition> getAllowExcludesList() {
        // Returns the frozen list, in the order its entries were added or parsed.
        return allowExcludes_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
     */
    @Override
    public List<? extends PolicyConditionOrBuilder> getAllowExcludesOrBuilderList() {
        return allowExcludes_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
     */
    @Override
    public int getAllowExcludesCount() {
        return allowExcludes_.size();
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
     */
    @Override
    public PolicyCondition getAllowExcludes(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getAllowExcludesCount() - 1.
        return allowExcludes_.get(index);
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
     */
    @Override
    public PolicyConditionOrBuilder getAllowExcludesOrBuilder(int index) {
        return allowExcludes_.get(index);
    }

    /**
     * Wire tag 50, which is (6 << 3) | 2, and the salt hashCode uses for this list.
     */
    public static final int DENY_CONDITIONS_FIELD_NUMBER = 6;

    /**
     * Frozen list of deny conditions, installed at build time and never null.
     */
    @SuppressWarnings("serial")
    private List<PolicyCondition> denyConditions_;

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
     */
    @Override
    public List<PolicyCondition> getDenyConditionsList() {
        // Returns the frozen list directly; an empty list is Collections.emptyList from the
        // constructor or from the builder.
        return denyConditions_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
     */
    @Override
    public List<? extends PolicyConditionOrBuilder> getDenyConditionsOrBuilderList() {
        return denyConditions_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
     */
    @Override
    public int getDenyConditionsCount() {
        return denyConditions_.size();
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
     */
    @Override
    public PolicyCondition getDenyConditions(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getDenyConditionsCount() - 1.
        return denyConditions_.get(index);
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
     */
    @Override
    public PolicyConditionOrBuilder getDenyConditionsOrBuilder(int index) {
        return denyConditions_.get(index);
    }

    /**
     * Wire tag 58, which is (7 << 3) | 2, the highest field number in this message.
     */
    public static final int DENY_EXCLUDES_FIELD_NUMBER = 7;

    /**
     * Frozen list of deny-exclude entries, installed at build time and never null.
     */
    @SuppressWarnings("serial")
    private List<PolicyCondition> denyExcludes_;

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
     */
    @Override
    public List<PolicyCondition> getDenyExcludesList() {
        // Returns the frozen list without copying.
        return denyExcludes_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
     */
    @Override
    public List<? extends PolicyConditionOrBuilder> getDenyExcludesOrBuilderList() {
        return denyExcludes_;
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
     */
    @Override
    public int getDenyExcludesCount() {
        return denyExcludes_.size();
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
     */
    @Override
    public PolicyCondition getDenyExcludes(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getDenyExcludesCount() - 1.
        return denyExcludes_.get(index);
    }

    /**
     * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
     */
    @Override
    public PolicyConditionOrBuilder getDenyExcludesOrBuilder(int index) {
        return denyExcludes_.get(index);
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means initialized and 0 means not
     * initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // Reads the cache once into a local, so the checks below see a single value.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field is checked here, so the first call stores 1 and every later call returns true
        // from the cache.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Zero is skipped, following the proto3 default rule. For example, policyId_ = 5 writes
        // tag byte 0x08, which is (1 << 3) | 0 for a varint, followed by the varint byte 0x05.
        if (policyId_ != 0L) {
            output.writeInt64(1, policyId_);
        }
        // Presence comes from the bit, not from a null test. The detail is written as
        // length-delimited field 2 (tag byte 0x12) with its own size as the length prefix.
        if (((bitField0_ & 1) != 0)) {
            output.writeMessage(2, getPolicyDetail());
        }
        // Each element becomes its own field-3 record, in list order. An empty list writes
        // nothing, and the parser appends the records back in the same order.
        for (int i = 0; i < resources_.size(); i++) {
            output.writeMessage(3, resources_.get(i));
        }
        // Allow conditions follow as field-4 records, one per element.
        for (int i = 0; i < allowConditions_.size(); i++) {
            output.writeMessage(4, allowConditions_.get(i));
        }
        for (int i = 0; i < allowExcludes_.size(); i++) {
            output.writeMessage(5, allowExcludes_.get(i));
        }
        // Deny conditions and deny excludes (fields 6 and 7) follow the allow lists, so the output
        // is in field-number order.
        for (int i = 0; i < denyConditions_.size(); i++) {
            output.writeMessage(6, denyConditions_.get(i));
        }
        for (int i = 0; i < denyExcludes_.size(); i++) {
            output.writeMessage(7, denyExcludes_.get(i));
        }
        // Unknown fields kept from parsing are written last, so bytes with field numbers this
        // class does not handle survive a parse and re-serialize round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call. Because the message is immutable, the cached
        // value stays correct for its whole lifetime.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (policyId_ != 0L) {
            // computeInt64Size adds the tag size to the varint size. A policyId_ of 5 gives 1 + 1
            // = 2 bytes, 300 gives 1 + 2 = 3 bytes, and any negative id needs a 10-byte varint,
            // giving 11 bytes.
            size += CodedOutputStream.computeInt64Size(1, policyId_);
        }
        if (((bitField0_ & 1) != 0)) {
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // size. Every condition here must match writeTo, because the length prefixes written
            // by writeTo come from these sizes.
            size += CodedOutputStream.computeMessageSize(2, getPolicyDetail());
        }
        // Each list element is sized separately because each one carries its own tag and length
        // prefix on the wire.
        for (int i = 0; i < resources_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(3, resources_.get(i));
        }
        for (int i = 0; i < allowConditions_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(4, allowConditions_.get(i));
        }
        for (int i = 0; i < allowExcludes_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(5, allowExcludes_.get(i));
        }
        for (int i = 0; i < denyConditions_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(6, denyConditions_.get(i));
        }
        for (int i = 0; i < denyExcludes_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(7, denyExcludes_.get(i));
        }
        // Adds the bytes of any retained unknown fields, which writeTo emits at the end.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut that avoids comparing every field.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Policy)) {
            // Objects that are not a Policy are handed to the superclass comparison.
            return super.equals(obj);
        }
        Policy other = (Policy) obj;

        // Ids are compared as plain longs, so 0 matches 0 whether or not it was ever set on a
        // builder.
        if (getPolicyId()
                != other.getPolicyId()) return false;
        // Presence is compared before value, so an unset detail and a set-but-empty detail are
        // unequal even though both getters return an equal empty detail.
        if (hasPolicyDetail() != other.hasPolicyDetail()) return false;
        if (hasPolicyDetail()) {
            if (!getPolicyDetail()
                    .equals(other.getPolicyDetail())) return false;
        }
        // List.equals needs the same length, the same order and pairwise-equal elements, so [A, B]
        // and [B, A] make two policies unequal.
        if (!getResourcesList()
                .equals(other.getResourcesList())) return false;
        if (!getAllowConditionsList()
                .equals(other.getAllowConditionsList())) return false;
        if (!getAllowExcludesList()
                .equals(other.getAllowExcludesList())) return false;
        if (!getDenyConditionsList()
                .equals(other.getDenyConditionsList())) return false;
        if (!getDenyExcludesList()
                .equals(other.getDenyExcludesList())) return false;
        // Unknown fields count too, so two messages parsed from bytes that differ only in
        // unrecognized fields are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed yet". A hash that itself comes out as 0 is simply recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from 41 and mixes in the descriptor with 19. Each included field then adds 37 *
        // hash + field number and 53 * hash + value hash, so both the field's identity and its
        // value shape the result.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + POLICY_ID_FIELD_NUMBER;
        // The id is always mixed in, even when it is 0. Internal.hashLong folds the high and low
        // halves as (int) (v ^ (v >>> 32)), so 5 gives 5 and 1L << 32 gives 1.
        hash = (53 * hash) + Internal.hashLong(
                getPolicyId());
        // The detail contributes only when present, which matches the presence check in equals.
        if (hasPolicyDetail()) {
            hash = (37 * hash) + POLICY_DETAIL_FIELD_NUMBER;
            hash = (53 * hash) + getPolicyDetail().hashCode();
        }
        // Empty lists are skipped entirely, which keeps the hash equal for two messages that
        // equals treats as equal.
        if (getResourcesCount() > 0) {
            hash = (37 * hash) + RESOURCES_FIELD_NUMBER;
            hash = (53 * hash) + getResourcesList().hashCode();
        }
        if (getAllowConditionsCount() > 0) {
            hash = (37 * hash) + ALLOW_CONDITIONS_FIELD_NUMBER;
            hash = (53 * hash) + getAllowConditionsList().hashCode();
        }
        if (getAllowExcludesCount() > 0) {
            hash = (37 * hash) + ALLOW_EXCLUDES_FIELD_NUMBER;
            hash = (53 * hash) + getAllowExcludesList().hashCode();
        }
        if (getDenyConditionsCount() > 0) {
            hash = (37 * hash) + DENY_CONDITIONS_FIELD_NUMBER;
            hash = (53 * hash) + getDenyConditionsList().hashCode();
        }
        if (getDenyExcludesCount() > 0) {
            hash = (37 * hash) + DENY_EXCLUDES_FIELD_NUMBER;
            hash = (53 * hash) + getDenyExcludesList().hashCode();
        }
        // Unknown fields are mixed in last with 29, and the result is cached. Int overflow along
        // the way simply wraps.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static Policy parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Parses the whole buffer as one Policy. Bytes that are not a valid encoding raise
        // InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static Policy parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // The registry is only forwarded to the parser for use during nested reads.
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Policy parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        // Same as the ByteBuffer form, for an immutable ByteString.
        return PARSER.parseFrom(data);
    }

    public static Policy parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Policy parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        // Parses the whole array; trailing bytes are read as further fields, not ignored.
        return PARSER.parseFrom(data);
    }

    public static Policy parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Policy parseFrom(InputStream input)
            throws IOException {
        // Reads to the end of the stream. parseWithIOException makes the caller see the stream's
        // own IOException rather than a wrapping protocol exception.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Policy parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Policy parseDelimitedFrom(InputStream input)
            throws IOException {
        // First reads a varint length prefix and then exactly that many bytes, so several Policy
        // messages can be read back to back from one stream. Returns null when the stream is
        // already at its end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Policy parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Policy parseFrom(
            CodedInputStream input)
            throws IOException {
        // For a CodedInputStream that the caller already positioned; reading stops at the stream's
        // end or at an end-group tag.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Policy parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Delegates to the static factory, so every new builder starts from the empty default
        // state.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // For the default instance, toBuilder skips the merge and yields an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Policy prototype) {
        // Starts empty and merges the prototype under the mergeFrom(Policy) rules: a nonzero id, a
        // present detail and all list entries are carried over.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so the identity check just avoids the
        // work.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this Policy is edited as a nested field of another builder. The parent is
        // notified through onChanged whenever this builder changes.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code cma.master_agent.v1.Policy}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.Policy)
            PolicyOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // The same descriptor as the message, exposed on the builder for reflective callers.
            return Ranger.internal_static_cma_master_agent_v1_Policy_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Shares the accessor table with the message class; the call is idempotent once the
            // table is initialized.
            return Ranger.internal_static_cma_master_agent_v1_Policy_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Policy.class, Builder.class);
        }

        private Builder() {
            // Only reached through newBuilder and toBuilder; they guarantee the starting state is
            // the empty default.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent receives change notifications from onChanged; without one, those
            // notifications go nowhere.
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // alwaysUseFieldBuilders is a library-wide static switch. When it is on, every field
            // builder is created up front, so all edits take the field-builder branches instead of
            // the plain-field branches.
            if (Policy.alwaysUseFieldBuilders) {
                getPolicyDetailFieldBuilder();
                getResourcesFieldBuilder();
                getAllowConditionsFieldBuilder();
                getAllowExcludesFieldBuilder();
                getDenyConditionsFieldBuilder();
                getDenyExcludesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // The superclass call resets the unknown fields.
            super.clear();
            // Drops every presence and ownership bit at once. The per-list masks below clear the
            // list bits again for each list.
            bitField0_ = 0;
            policyId_ = 0L;
            policyDetail_ = null;
            // The nested detail builder is disposed and dropped, so the next access to the detail
            // starts again from the plain null field.
            if (policyDetailBuilder_ != null) {
                policyDetailBuilder_.dispose();
                policyDetailBuilder_ = null;
            }
            // With no list builder the list is swapped for the shared empty list. With one, the
            // builder is kept and emptied, and resources_ stays null because the field builder
            // owns the data.
            if (resourcesBuilder_ == null) {
                resources_ = Collections.emptyList();
            } else {
                resources_ = null;
                resourcesBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000004);
            // Same reset for the allow conditions, followed by clearing their ownership bit 0x8.
            if (allowConditionsBuilder_ == null) {
                allowConditions_ = Collections.emptyList();
            } else {
                allowConditions_ = null;
                allowConditionsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000008);
            // Same reset for allow excludes, bit 0x10.
            if (allowExcludesBuilder_ == null) {
                allowExcludes_ = Collections.emptyList();
            } else {
                allowExcludes_ = null;
                allowExcludesBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000010);
            // Same reset for deny conditions, bit 0x20.
            if (denyConditionsBuilder_ == null) {
                denyConditions_ = Collections.emptyList();
            } else {
                denyConditions_ = null;
                denyConditionsBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000020);
            // Same reset for deny excludes, bit 0x40.
            if (denyExcludesBuilder_ == null) {
                denyExcludes_ = Collections.emptyList();
            } else {
                denyExcludes_ = null;
                denyExcludesBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00000040);
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Ranger.internal_static_cma_master_agent_v1_Policy_descriptor;
        }

        @Override
        public Policy getDefaultInstanceForType() {
            // Returns the shared empty message, which mergeFrom(Policy) also recognizes by
            // identity.
            return Policy.getDefaultInstance();
        }

        @Override
        public Policy build() {
            // isInitialized on Policy always returns true, so in practice build never throws here
            // and behaves like buildPartial.
            Policy result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public Policy buildPartial() {
            // The new instance carries the unknown fields. The lists are set first, then the id
            // and the detail only if any bit is still set.
            Policy result = new Policy(this);
            // Runs first. Freezing a plain list also clears its ownership bit, so the builder
            // copies the list before any later write instead of changing a list that is now shared
            // with the result.
            buildPartialRepeatedFields(result);
            // Skips the id and detail copy in the common case where nothing was set and no list is
            // owned.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // Lets the library record that the current state has been handed out, before the
            // result is returned.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(Policy result) {
            if (resourcesBuilder_ == null) {
                if (((bitField0_ & 0x00000004) != 0)) {
                    // Wraps the list without copying, so the result and the builder share one
                    // ArrayList. For example, after building with [A], a later addResources(B)
                    // first copies [A] into a new list and then appends, and the built message
                    // still sees [A].
                    resources_ = Collections.unmodifiableList(resources_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                // When the ownership bit was already clear, the list is shared as it is, either
                // the empty list or a list adopted from another message by mergeFrom.
                result.resources_ = resources_;
            } else {
                // In field-builder mode, RepeatedFieldBuilderV3.build produces the finished list,
                // building any outstanding element builders.
                result.resources_ = resourcesBuilder_.build();
            }
            if (allowConditionsBuilder_ == null) {
                if (((bitField0_ & 0x00000008) != 0)) {
                    // Same freeze for allow conditions under bit 0x8; the builder keeps a
                    // reference and copies before its next edit.
                    allowConditions_ = Collections.unmodifiableList(allowConditions_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.allowConditions_ = allowConditions_;
            } else {
                result.allowConditions_ = allowConditionsBuilder_.build();
            }
            if (allowExcludesBuilder_ == null) {
                if (((bitField0_ & 0x00000010) != 0)) {
                    // Same freeze for allow excludes under bit 0x10.
                    allowExcludes_ = Collections.unmodifiableList(allowExcludes_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.allowExcludes_ = allowExcludes_;
            } else {
                result.allowExcludes_ = allowExcludesBuilder_.build();
            }
            if (denyConditionsBuilder_ == null) {
                if (((bitField0_ & 0x00000020) != 0)) {
                    // Same freeze for deny conditions under bit 0x20.
                    denyConditions_ = Collections.unmodifiableList(denyConditions_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.denyConditions_ = denyConditions_;
            } else {
                result.denyConditions_ = denyConditionsBuilder_.build();
            }
            if (denyExcludesBuilder_ == null) {
                if (((bitField0_ & 0x00000040) != 0)) {
                    // Same freeze for deny excludes under bit 0x40.
                    denyExcludes_ = Collections.unmodifiableList(denyExcludes_);
                    bitField0_ = (bitField0_ & ~0x00000040);
                }
                result.denyExcludes_ = denyExcludes_;
            } else {
                result.denyExcludes_ = denyExcludesBuilder_.build();
            }
        }

        private void buildPartial0(Policy result) {
            // Reads the bits once so that both checks below see the same snapshot.
            int from_bitField0_ = bitField0_;
            // The id is copied only if it was set by a setter, a merge or the parser; otherwise
            // the result keeps 0L, which has the same effect on the wire.
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.policyId_ = policyId_;
            }
            // Collects the message-side presence bits, which use a different layout from the
            // builder's.
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // The detail comes either from the plain field or from the live nested builder,
                // which is built at this point.
                result.policyDetail_ = policyDetailBuilder_ == null
                        ? policyDetail_
                        : policyDetailBuilder_.build();
                // Builder bit 0x2 becomes message bit 0x1, which hasPolicyDetail and writeTo read.
                to_bitField0_ |= 0x00000001;
            }
            // OR-ed in so that bits already on the result are kept; a fresh result starts at 0.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder clone() {
            // The superclass produces a separate builder holding the same field values, so edits
            // to the copy do not reach this one.
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // This and the following reflective overrides delegate to the superclass, which finds
            // the typed accessors through the field accessor table.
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
            // Takes the typed path when given a Policy. Other message types go to the superclass's
            // reflective merge.
            if (other instanceof Policy) {
                return mergeFrom((Policy) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(Policy other) {
            // Merging the empty default instance changes nothing, so the method returns early.
            if (other == Policy.getDefaultInstance()) return this;
            // Proto3 scalar merge rule: a nonzero id overwrites and zero leaves the current value.
            // If this builder has 7 and other has 0, the result stays 7; if other has 9, it
            // becomes 9.
            if (other.getPolicyId() != 0L) {
                setPolicyId(other.getPolicyId());
            }
            // A present detail is merged field by field through mergePolicyDetail rather than
            // replacing the current detail.
            if (other.hasPolicyDetail()) {
                mergePolicyDetail(other.getPolicyDetail());
            }
            if (resourcesBuilder_ == null) {
                // Nothing happens when the other list is empty, so merging never drops existing
                // entries.
                if (!other.resources_.isEmpty()) {
                    if (resources_.isEmpty()) {
                        // Adopts the other message's frozen list by reference instead of copying
                        // it. Clearing 0x4 marks it as shared, so ensureResourcesIsMutable copies
                        // it before any write. For example, with an empty list here and [A, B] in
                        // other, a following addResources(C) builds a new [A, B, C] and leaves
                        // other untouched.
                        resources_ = other.resources_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        // When both lists have entries, this list is made private if needed and
                        // the other's entries are appended after it: [X] merged with [A, B] gives
                        // [X, A, B].
                        ensureResourcesIsMutable();
                        resources_.addAll(other.resources_);
                    }
                    onChanged();
                }
            } else {
                if (!other.resources_.isEmpty()) {
                    // An empty field builder is thrown away so the same sharing shortcut applies.
                    // It is recreated right away only when alwaysUseFieldBuilders is on.
                    if (resourcesBuilder_.isEmpty()) {
                        resourcesBuilder_.dispose();
                        resourcesBuilder_ = null;
                        resources_ = other.resources_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                        resourcesBuilder_ =
                                Policy.alwaysUseFieldBuilders ? getResourcesFieldBuilder() : null;
                    } else {
                        // A non-empty field builder keeps its entries and has the other message's
                        // entries appended after them.
                        resourcesBuilder_.addAllMessages(other.resources_);
                    }
                }
            }
            if (allowConditionsBuilder_ == null) {
                if (!other.allowConditions_.isEmpty()) {
                    // Same adopt-or-append rule for allow conditions; adopting clears ownership
                    // bit 0x8.
                    if (allowConditions_.isEmpty()) {
                        allowConditions_ = other.allowConditions_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureAllowConditionsIsMutable();
                        allowConditions_.addAll(other.allowConditions_);
                    }
                    onChanged();
                }
            } else {
                if (!other.allowConditions_.isEmpty()) {
                    if (allowConditionsBuilder_.isEmpty()) {
                        allowConditionsBuilder_.dispose();
                        allowConditionsBuilder_ = null;
                        allowConditions_ = other.allowConditions_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        allowConditionsBuilder_ =
                                Policy.alwaysUseFieldBuilders ? getAllowConditionsFieldBuilder() : null;
                    } else {
                        allowConditionsBuilder_.addAllMessages(other.allowConditions_);
                    }
                }
            }
            if (allowExcludesBuilder_ == null) {
                if (!other.allowExcludes_.isEmpty()) {
                    // Same rule for allow excludes with bit 0x10; entries from other go after the
                    // existing ones.
                    if (allowExcludes_.isEmpty()) {
                        allowExcludes_ = other.allowExcludes_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        ensureAllowExcludesIsMutable();
                        allowExcludes_.addAll(other.allowExcludes_);
                    }
                    onChanged();
                }
            } else {
                if (!other.allowExcludes_.isEmpty()) {
                    if (allowExcludesBuilder_.isEmpty()) {
                        allowExcludesBuilder_.dispose();
                        allowExcludesBuilder_ = null;
                        allowExcludes_ = other.allowExcludes_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                        allowExcludesBuilder_ =
                                Policy.alwaysUseFieldBuilders ? getAllowExcludesFieldBuilder() : null;
                    } else {
                        allowExcludesBuilder_.addAllMessages(other.allowExcludes_);
                    }
                }
            }
            if (denyConditionsBuilder_ == null) {
                if (!other.denyConditions_.isEmpty()) {
                    // Same rule for deny conditions with bit 0x20.
                    if (denyConditions_.isEmpty()) {
                        denyConditions_ = other.denyConditions_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                    } else {
                        ensureDenyConditionsIsMutable();
                        denyConditions_.addAll(other.denyConditions_);
                    }
                    onChanged();
                }
            } else {
                if (!other.denyConditions_.isEmpty()) {
                    if (denyConditionsBuilder_.isEmpty()) {
                        denyConditionsBuilder_.dispose();
                        denyConditionsBuilder_ = null;
                        denyConditions_ = other.denyConditions_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                        denyConditionsBuilder_ =
                                Policy.alwaysUseFieldBuilders ? getDenyConditionsFieldBuilder() : null;
                    } else {
                        denyConditionsBuilder_.addAllMessages(other.denyConditions_);
                    }
                }
            }
            if (denyExcludesBuilder_ == null) {
                if (!other.denyExcludes_.isEmpty()) {
                    // Same rule for deny excludes with bit 0x40.
                    if (denyExcludes_.isEmpty()) {
                        denyExcludes_ = other.denyExcludes_;
                        bitField0_ = (bitField0_ & ~0x00000040);
                    } else {
                        ensureDenyExcludesIsMutable();
                        denyExcludes_.addAll(other.denyExcludes_);
                    }
                    onChanged();
                }
            } else {
                if (!other.denyExcludes_.isEmpty()) {
                    if (denyExcludesBuilder_.isEmpty()) {
                        denyExcludesBuilder_.dispose();
                        denyExcludesBuilder_ = null;
                        denyExcludes_ = other.denyExcludes_;
                        bitField0_ = (bitField0_ & ~0x00000040);
                        denyExcludesBuilder_ =
                                Policy.alwaysUseFieldBuilders ? getDenyExcludesFieldBuilder() : null;
                    } else {
                        denyExcludesBuilder_.addAllMessages(other.denyExcludes_);
                    }
                }
            }
            // Unknown fields from both sides are kept, so unrecognized data in other carries over
            // into the next build.
            this.mergeUnknownFields(other.getUnknownFields());
            // Notifies any parent once at the end, whether or not any field actually changed.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Policy has nothing to check, so this always reports true.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected before any byte is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                // Reads tag after tag until readTag reports the end of the input or an end-group
                // tag stops the loop.
                while (!done) {
                    // Each tag packs the field number and the wire type as (number << 3) | type. A
                    // value of 0 means the end of the input or of the enclosing length-limited
                    // message.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 as a varint. A later occurrence overwrites an earlier
                        // one, so an id sent first as 3 and then as 4 ends as 4.
                        case 8: {
                            policyId_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        // Tag 18 is field 2, length-delimited. The bytes are read into the nested
                        // builder, so two occurrences of field 2 are merged rather than the second
                        // replacing the first.
                        case 18: {
                            input.readMessage(
                                    getPolicyDetailFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        // Tag 26 is field 3. Each record is parsed into a complete PolicyResource
                        // and appended, which preserves the wire order.
                        case 26: {
                            PolicyResource m =
                                    input.readMessage(
                                            PolicyResource.parser(),
                                            extensionRegistry);
                            if (resourcesBuilder_ == null) {
                                ensureResourcesIsMutable();
                                resources_.add(m);
                            } else {
                                resourcesBuilder_.addMessage(m);
                            }
                            break;
                        } // case 26
                        // Tag 34 is field 4. The four condition lists share the PolicyCondition
                        // parser, and only the tag decides which list receives the element.
                        case 34: {
                            PolicyCondition m =
                                    input.readMessage(
                                            PolicyCondition.parser(),
                                            extensionRegistry);
                            if (allowConditionsBuilder_ == null) {
                                ensureAllowConditionsIsMutable();
                                allowConditions_.add(m);
                            } else {
                                allowConditionsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 34
                        // Tag 42 is field 5, appended to allow excludes.
                        case 42: {
                            PolicyCondition m =
                                    input.readMessage(
                                            PolicyCondition.parser(),
                                            extensionRegistry);
                            if (allowExcludesBuilder_ == null) {
                                ensureAllowExcludesIsMutable();
                                allowExcludes_.add(m);
                            } else {
                                allowExcludesBuilder_.addMessage(m);
                            }
                            break;
                        } // case 42
                        // Tag 50 is field 6, appended to deny conditions.
                        case 50: {
                            PolicyCondition m =
                                    input.readMessage(
                                            PolicyCondition.parser(),
                                            extensionRegistry);
                            if (denyConditionsBuilder_ == null) {
                                ensureDenyConditionsIsMutable();
                                denyConditions_.add(m);
                            } else {
                                denyConditionsBuilder_.addMessage(m);
                            }
                            break;
                        } // case 50
                        // Tag 58 is field 7, appended to deny excludes.
                        case 58: {
                            PolicyCondition m =
                                    input.readMessage(
                                            PolicyCondition.parser(),
                                            extensionRegistry);
                            if (denyExcludesBuilder_ == null) {
                                ensureDenyExcludesIsMutable();
                                denyExcludes_.add(m);
                            } else {
                                denyExcludesBuilder_.addMessage(m);
                            }
                            break;
                        } // case 58
                        // Any other tag is kept as an unknown field. This includes a known number
                        // arriving with an unexpected wire type, such as tag 10 (field 1,
                        // length-delimited). A false return means an end-group tag was reached and
                        // the loop stops.
                        default: {
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protocol exception wraps an IOException from the stream, that original
                // IOException is rethrown; otherwise the protocol exception itself is.
                throw e.unwrapIOException();
            } finally {
                // Runs even after a failure, so fields read before the error stay in the builder
                // and the parent is notified. PARSER relies on this partial state for
                // setUnfinishedMessage.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Builder bit layout: 0x1 means policy_id set and 0x2 means policy_detail set. Bits 0x4,
         * 0x8, 0x10, 0x20 and 0x40 mean the resources, allow_conditions, allow_excludes,
         * deny_conditions and deny_excludes lists are private ArrayLists this builder may change
         * in place.
         */
        private int bitField0_;

        private long policyId_;

        /**
         * <code>int64 policy_id = 1;</code>
         *
         * @return The policyId.
         */
        @Override
        public long getPolicyId() {
            // Returns the current value whether or not it was set; an unset id reads as 0.
            return policyId_;
        }

        /**
         * <code>int64 policy_id = 1;</code>
         *
         * @param value The policyId to set.
         * @return This builder for chaining.
         */
        public Builder setPolicyId(long value) {

            // Setting 0 still raises bit 0x1, so buildPartial0 copies it, but writeTo still leaves
            // a zero id off the wire.
            policyId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>int64 policy_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPolicyId() {
            // Clears the presence bit as well as the value, so buildPartial0 leaves the result's
            // id at its default.
            bitField0_ = (bitField0_ & ~0x00000001);
            policyId_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Holds the detail only until getPolicyDetailFieldBuilder runs. From then on it stays null
         * and policyDetailBuilder_ is the single holder.
         */
        private PolicyDetail policyDetail_;
        private SingleFieldBuilderV3<
                PolicyDetail, PolicyDetail.Builder, PolicyDetailOrBuilder> policyDetailBuilder_;

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         *
         * @return Whether the policyDetail field is set.
         */
        public boolean hasPolicyDetail() {
            // Builder-side presence uses bit 0x2.
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         *
         * @return The policyDetail.
         */
        public PolicyDetail getPolicyDetail() {
            // Reads from whichever holder is active, falling back to the default instance so the
            // result is never null.
            if (policyDetailBuilder_ == null) {
                return policyDetail_ == null ? PolicyDetail.getDefaultInstance() : policyDetail_;
            } else {
                return policyDetailBuilder_.getMessage();
            }
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public Builder setPolicyDetail(PolicyDetail value) {
            // Null is rejected on the plain-field path; on the field-builder path the value is
            // passed straight to setMessage.
            if (policyDetailBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                policyDetail_ = value;
            } else {
                policyDetailBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public Builder setPolicyDetail(
                PolicyDetail.Builder builderForValue) {
            if (policyDetailBuilder_ == null) {
                // builderForValue.build() takes a snapshot, so later edits to that builder do not
                // affect this one.
                policyDetail_ = builderForValue.build();
            } else {
                policyDetailBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public Builder mergePolicyDetail(PolicyDetail value) {
            if (policyDetailBuilder_ == null) {
                // Merges only into a detail that is already set and not the default instance; in
                // every other case the incoming value is adopted by reference. For example, an
                // existing detail with one field set, merged with a value carrying another field,
                // ends with both fields.
                if (((bitField0_ & 0x00000002) != 0) &&
                        policyDetail_ != null &&
                        policyDetail_ != PolicyDetail.getDefaultInstance()) {
                    // getPolicyDetailBuilder moves the current detail into a field builder and
                    // raises bit 0x2 before the merge.
                    getPolicyDetailBuilder().mergeFrom(value);
                } else {
                    policyDetail_ = value;
                }
            } else {
                policyDetailBuilder_.mergeFrom(value);
            }
            // The presence bit is raised here only when the plain field now holds a value.
            if (policyDetail_ != null) {
                bitField0_ |= 0x00000002;
                onChanged();
            }
            return this;
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public Builder clearPolicyDetail() {
            // Clears the presence bit and both holders, so the next read returns the default
            // instance.
            bitField0_ = (bitField0_ & ~0x00000002);
            policyDetail_ = null;
            if (policyDetailBuilder_ != null) {
                policyDetailBuilder_.dispose();
                policyDetailBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public PolicyDetail.Builder getPolicyDetailBuilder() {
            // Marks the detail as set before returning, so fetching the nested builder alone makes
            // hasPolicyDetail() true on the next build, even if nothing is edited.
            bitField0_ |= 0x00000002;
            onChanged();
            return getPolicyDetailFieldBuilder().getBuilder();
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        public PolicyDetailOrBuilder getPolicyDetailOrBuilder() {
            // Prefers the live nested builder so that callers see edits that have not been built
            // yet.
            if (policyDetailBuilder_ != null) {
                return policyDetailBuilder_.getMessageOrBuilder();
            } else {
                return policyDetail_ == null
                        ? PolicyDetail.getDefaultInstance() : policyDetail_;
            }
        }

        /**
         * <code>.cma.master_agent.v1.PolicyDetail policy_detail = 2;</code>
         */
        private SingleFieldBuilderV3<
                PolicyDetail, PolicyDetail.Builder, PolicyDetailOrBuilder>
        getPolicyDetailFieldBuilder() {
            // Created on first need from the current detail, with this builder as parent so that
            // nested edits call back into it. The plain field is then nulled so only one holder
            // remains.
            if (policyDetailBuilder_ == null) {
                policyDetailBuilder_ = new SingleFieldBuilderV3<>(
                        getPolicyDetail(),
                        getParentForChildren(),
                        isClean());
                policyDetail_ = null;
            }
            return policyDetailBuilder_;
        }

        /**
         * Starts as the shared empty list with bit 0x4 clear, so the first write triggers a copy.
         */
        private List<PolicyResource> resources_ =
                Collections.emptyList();

        /**
         * Copy-on-write: the list is copied into a fresh ArrayList only when bit 0x4 is clear,
         * that is, while it may still be shared with a built or merged message. After that, writes
         * go to it in place.
         */
        private void ensureResourcesIsMutable() {
            if (!((bitField0_ & 0x00000004) != 0)) {
                resources_ = new ArrayList<>(resources_);
                bitField0_ |= 0x00000004;
            }
        }

        /**
         * Null until a nested-builder accessor is used. Once created, it owns the data and
         * resources_ stays null.
         */
        private RepeatedFieldBuilderV3<
                PolicyResource, PolicyResource.Builder, PolicyResourceOrBuilder> resourcesBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public List<PolicyResource> getResourcesList() {
            // Returns a read-only view of the current list, not a copy.
            if (resourcesBuilder_ == null) {
                return Collections.unmodifiableList(resources_);
            } else {
                return resourcesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public int getResourcesCount() {
            // The count comes from whichever holder is active.
            if (resourcesBuilder_ == null) {
                return resources_.size();
            } else {
                return resourcesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public PolicyResource getResources(int index) {
            if (resourcesBuilder_ == null) {
                return resources_.get(index);
            } else {
                return resourcesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder setResources(
                int index, PolicyResource value) {
            // Null is rejected before copying. An out-of-range index throws
            // IndexOutOfBoundsException from the copied list.
            if (resourcesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureResourcesIsMutable();
                resources_.set(index, value);
                onChanged();
            } else {
                resourcesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder setResources(
                int index, PolicyResource.Builder builderForValue) {
            if (resourcesBuilder_ == null) {
                ensureResourcesIsMutable();
                // The element is a snapshot taken from the builder at call time.
                resources_.set(index, builderForValue.build());
                onChanged();
            } else {
                resourcesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder addResources(PolicyResource value) {
            // Appends at the end, after ensuring the list is privately owned.
            if (resourcesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureResourcesIsMutable();
                resources_.add(value);
                onChanged();
            } else {
                resourcesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder addResources(
                int index, PolicyResource value) {
            // Inserts at index and shifts the later entries: adding X at 1 to [A, B] gives [A, X,
            // B].
            if (resourcesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureResourcesIsMutable();
                resources_.add(index, value);
                onChanged();
            } else {
                resourcesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder addResources(
                PolicyResource.Builder builderForValue) {
            // Appends a snapshot built from the given builder.
            if (resourcesBuilder_ == null) {
                ensureResourcesIsMutable();
                resources_.add(builderForValue.build());
                onChanged();
            } else {
                resourcesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder addResources(
                int index, PolicyResource.Builder builderForValue) {
            // Inserts a snapshot at index, shifting the later entries.
            if (resourcesBuilder_ == null) {
                ensureResourcesIsMutable();
                resources_.add(index, builderForValue.build());
                onChanged();
            } else {
                resourcesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder addAllResources(
                Iterable<? extends PolicyResource> values) {
            // Appends every value in iteration order into the privately owned list.
            if (resourcesBuilder_ == null) {
                ensureResourcesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, resources_);
                onChanged();
            } else {
                resourcesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder clearResources() {
            // Replaces the list with the shared empty list rather than clearing it in place,
            // because the current list may be shared with a built message.
            if (resourcesBuilder_ == null) {
                resources_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
            } else {
                resourcesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public Builder removeResources(int index) {
            // Removes by position and shifts the later entries down; an out-of-range index throws
            // IndexOutOfBoundsException.
            if (resourcesBuilder_ == null) {
                ensureResourcesIsMutable();
                resources_.remove(index);
                onChanged();
            } else {
                resourcesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public PolicyResource.Builder getResourcesBuilder(
                int index) {
            // Switches the field permanently to field-builder mode, and the returned element
            // builder's edits appear at the next build.
            return getResourcesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public PolicyResourceOrBuilder getResourcesOrBuilder(
                int index) {
            // On the plain path the stored element is already a finished message.
            if (resourcesBuilder_ == null) {
                return resources_.get(index);
            } else {
                return resourcesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public List<? extends PolicyResourceOrBuilder>
        getResourcesOrBuilderList() {
            // In field-builder mode the list can mix finished messages and live element builders.
            if (resourcesBuilder_ != null) {
                return resourcesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(resources_);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public PolicyResource.Builder addResourcesBuilder() {
            // Appends a default element and returns its builder, so the new entry exists even if
            // nothing is set on it.
            return getResourcesFieldBuilder().addBuilder(
                    PolicyResource.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public PolicyResource.Builder addResourcesBuilder(
                int index) {
            // Inserts a default element at index, shifting the later entries.
            return getResourcesFieldBuilder().addBuilder(
                    index, PolicyResource.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyResource resources = 3;</code>
         */
        public List<PolicyResource.Builder>
        getResourcesBuilderList() {
            // Lists the element builders, creating them on demand through the field builder.
            return getResourcesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PolicyResource, PolicyResource.Builder, PolicyResourceOrBuilder>
        getResourcesFieldBuilder() {
            // Hands the list over to a new field builder, passing bit 0x4 so it knows whether it
            // may change the list in place or must copy it first. resources_ is then nulled.
            if (resourcesBuilder_ == null) {
                resourcesBuilder_ = new RepeatedFieldBuilderV3<>(
                        resources_,
                        ((bitField0_ & 0x00000004) != 0),
                        getParentForChildren(),
                        isClean());
                resources_ = null;
            }
            return resourcesBuilder_;
        }

        /**
         * Starts shared and empty with bit 0x8 clear, like resources_.
         */
        private List<PolicyCondition> allowConditions_ =
                Collections.emptyList();

        /**
         * Copies the allow conditions into a private ArrayList on the first write after a build, a
         * merge or a clear, then raises 0x8.
         */
        private void ensureAllowConditionsIsMutable() {
            if (!((bitField0_ & 0x00000008) != 0)) {
                allowConditions_ = new ArrayList<>(allowConditions_);
                bitField0_ |= 0x00000008;
            }
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder> allowConditionsBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public List<PolicyCondition> getAllowConditionsList() {
            // Returns a read-only view, not a copy.
            if (allowConditionsBuilder_ == null) {
                return Collections.unmodifiableList(allowConditions_);
            } else {
                return allowConditionsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public int getAllowConditionsCount() {
            if (allowConditionsBuilder_ == null) {
                return allowConditions_.size();
            } else {
                return allowConditionsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public PolicyCondition getAllowConditions(int index) {
            if (allowConditionsBuilder_ == null) {
                return allowConditions_.get(index);
            } else {
                return allowConditionsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder setAllowConditions(
                int index, PolicyCondition value) {
            // Null is rejected before the copy; an out-of-range index throws from the list.
            if (allowConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowConditionsIsMutable();
                allowConditions_.set(index, value);
                onChanged();
            } else {
                allowConditionsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder setAllowConditions(
                int index, PolicyCondition.Builder builderForValue) {
            if (allowConditionsBuilder_ == null) {
                ensureAllowConditionsIsMutable();
                allowConditions_.set(index, builderForValue.build());
                onChanged();
            } else {
                allowConditionsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder addAllowConditions(PolicyCondition value) {
            // Appends at the end after the copy-on-write check.
            if (allowConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowConditionsIsMutable();
                allowConditions_.add(value);
                onChanged();
            } else {
                allowConditionsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder addAllowConditions(
                int index, PolicyCondition value) {
            // Inserts at index, shifting the later entries.
            if (allowConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowConditionsIsMutable();
                allowConditions_.add(index, value);
                onChanged();
            } else {
                allowConditionsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder addAllowConditions(
                PolicyCondition.Builder builderForValue) {
            if (allowConditionsBuilder_ == null) {
                ensureAllowConditionsIsMutable();
                allowConditions_.add(builderForValue.build());
                onChanged();
            } else {
                allowConditionsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder addAllowConditions(
                int index, PolicyCondition.Builder builderForValue) {
            if (allowConditionsBuilder_ == null) {
                ensureAllowConditionsIsMutable();
                allowConditions_.add(index, builderForValue.build());
                onChanged();
            } else {
                allowConditionsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder addAllAllowConditions(
                Iterable<? extends PolicyCondition> values) {
            // Appends all values in iteration order.
            if (allowConditionsBuilder_ == null) {
                ensureAllowConditionsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, allowConditions_);
                onChanged();
            } else {
                allowConditionsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder clearAllowConditions() {
            // Resets to the shared empty list and clears bit 0x8.
            if (allowConditionsBuilder_ == null) {
                allowConditions_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                allowConditionsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public Builder removeAllowConditions(int index) {
            // Removes by position and shifts the later entries down.
            if (allowConditionsBuilder_ == null) {
                ensureAllowConditionsIsMutable();
                allowConditions_.remove(index);
                onChanged();
            } else {
                allowConditionsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public PolicyCondition.Builder getAllowConditionsBuilder(
                int index) {
            // Switches allow conditions to field-builder mode permanently.
            return getAllowConditionsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public PolicyConditionOrBuilder getAllowConditionsOrBuilder(
                int index) {
            if (allowConditionsBuilder_ == null) {
                return allowConditions_.get(index);
            } else {
                return allowConditionsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public List<? extends PolicyConditionOrBuilder>
        getAllowConditionsOrBuilderList() {
            if (allowConditionsBuilder_ != null) {
                return allowConditionsBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(allowConditions_);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public PolicyCondition.Builder addAllowConditionsBuilder() {
            // Appends a default condition and returns its builder.
            return getAllowConditionsFieldBuilder().addBuilder(
                    PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public PolicyCondition.Builder addAllowConditionsBuilder(
                int index) {
            return getAllowConditionsFieldBuilder().addBuilder(
                    index, PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_conditions = 4;</code>
         */
        public List<PolicyCondition.Builder>
        getAllowConditionsBuilderList() {
            return getAllowConditionsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder>
        getAllowConditionsFieldBuilder() {
            // Transfers ownership of the list and the meaning of bit 0x8 to the new field builder.
            if (allowConditionsBuilder_ == null) {
                allowConditionsBuilder_ = new RepeatedFieldBuilderV3<>(
                        allowConditions_,
                        ((bitField0_ & 0x00000008) != 0),
                        getParentForChildren(),
                        isClean());
                allowConditions_ = null;
            }
            return allowConditionsBuilder_;
        }

        private List<PolicyCondition> allowExcludes_ =
                Collections.emptyList();

        /**
         * Copy-on-write guard for allow excludes, keyed on bit 0x10.
         */
        private void ensureAllowExcludesIsMutable() {
            if (!((bitField0_ & 0x00000010) != 0)) {
                allowExcludes_ = new ArrayList<>(allowExcludes_);
                bitField0_ |= 0x00000010;
            }
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder> allowExcludesBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public List<PolicyCondition> getAllowExcludesList() {
            // Read-only view of the current allow excludes.
            if (allowExcludesBuilder_ == null) {
                return Collections.unmodifiableList(allowExcludes_);
            } else {
                return allowExcludesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public int getAllowExcludesCount() {
            if (allowExcludesBuilder_ == null) {
                return allowExcludes_.size();
            } else {
                return allowExcludesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public PolicyCondition getAllowExcludes(int index) {
            if (allowExcludesBuilder_ == null) {
                return allowExcludes_.get(index);
            } else {
                return allowExcludesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder setAllowExcludes(
                int index, PolicyCondition value) {
            // Null is rejected; the index must already exist.
            if (allowExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowExcludesIsMutable();
                allowExcludes_.set(index, value);
                onChanged();
            } else {
                allowExcludesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder setAllowExcludes(
                int index, PolicyCondition.Builder builderForValue) {
            if (allowExcludesBuilder_ == null) {
                ensureAllowExcludesIsMutable();
                allowExcludes_.set(index, builderForValue.build());
                onChanged();
            } else {
                allowExcludesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder addAllowExcludes(PolicyCondition value) {
            // Appends after making the list private.
            if (allowExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowExcludesIsMutable();
                allowExcludes_.add(value);
                onChanged();
            } else {
                allowExcludesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder addAllowExcludes(
                int index, PolicyCondition value) {
            // Inserts at index, shifting the later entries.
            if (allowExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAllowExcludesIsMutable();
                allowExcludes_.add(index, value);
                onChanged();
            } else {
                allowExcludesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder addAllowExcludes(
                PolicyCondition.Builder builderForValue) {
            if (allowExcludesBuilder_ == null) {
                ensureAllowExcludesIsMutable();
                allowExcludes_.add(builderForValue.build());
                onChanged();
            } else {
                allowExcludesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder addAllowExcludes(
                int index, PolicyCondition.Builder builderForValue) {
            if (allowExcludesBuilder_ == null) {
                ensureAllowExcludesIsMutable();
                allowExcludes_.add(index, builderForValue.build());
                onChanged();
            } else {
                allowExcludesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder addAllAllowExcludes(
                Iterable<? extends PolicyCondition> values) {
            // Appends all values in iteration order.
            if (allowExcludesBuilder_ == null) {
                ensureAllowExcludesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, allowExcludes_);
                onChanged();
            } else {
                allowExcludesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder clearAllowExcludes() {
            // Resets to the shared empty list and clears bit 0x10.
            if (allowExcludesBuilder_ == null) {
                allowExcludes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                allowExcludesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public Builder removeAllowExcludes(int index) {
            // Removes by position.
            if (allowExcludesBuilder_ == null) {
                ensureAllowExcludesIsMutable();
                allowExcludes_.remove(index);
                onChanged();
            } else {
                allowExcludesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public PolicyCondition.Builder getAllowExcludesBuilder(
                int index) {
            // Switches allow excludes to field-builder mode permanently.
            return getAllowExcludesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public PolicyConditionOrBuilder getAllowExcludesOrBuilder(
                int index) {
            if (allowExcludesBuilder_ == null) {
                return allowExcludes_.get(index);
            } else {
                return allowExcludesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public List<? extends PolicyConditionOrBuilder>
        getAllowExcludesOrBuilderList() {
            if (allowExcludesBuilder_ != null) {
                return allowExcludesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(allowExcludes_);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public PolicyCondition.Builder addAllowExcludesBuilder() {
            // Appends a default condition and returns its builder.
            return getAllowExcludesFieldBuilder().addBuilder(
                    PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public PolicyCondition.Builder addAllowExcludesBuilder(
                int index) {
            return getAllowExcludesFieldBuilder().addBuilder(
                    index, PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition allow_excludes = 5;</code>
         */
        public List<PolicyCondition.Builder>
        getAllowExcludesBuilderList() {
            return getAllowExcludesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder>
        getAllowExcludesFieldBuilder() {
            // Transfers the list and bit 0x10 to the new field builder and nulls the plain field.
            if (allowExcludesBuilder_ == null) {
                allowExcludesBuilder_ = new RepeatedFieldBuilderV3<>(
                        allowExcludes_,
                        ((bitField0_ & 0x00000010) != 0),
                        getParentForChildren(),
                        isClean());
                allowExcludes_ = null;
            }
            return allowExcludesBuilder_;
        }

        private List<PolicyCondition> denyConditions_ =
                Collections.emptyList();

        /**
         * Copy-on-write guard for deny conditions, keyed on bit 0x20.
         */
        private void ensureDenyConditionsIsMutable() {
            if (!((bitField0_ & 0x00000020) != 0)) {
                denyConditions_ = new ArrayList<>(denyConditions_);
                bitField0_ |= 0x00000020;
            }
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder> denyConditionsBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public List<PolicyCondition> getDenyConditionsList() {
            // Read-only view of the current deny conditions.
            if (denyConditionsBuilder_ == null) {
                return Collections.unmodifiableList(denyConditions_);
            } else {
                return denyConditionsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public int getDenyConditionsCount() {
            if (denyConditionsBuilder_ == null) {
                return denyConditions_.size();
            } else {
                return denyConditionsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public PolicyCondition getDenyConditions(int index) {
            if (denyConditionsBuilder_ == null) {
                return denyConditions_.get(index);
            } else {
                return denyConditionsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder setDenyConditions(
                int index, PolicyCondition value) {
            // Null is rejected; the index must already exist.
            if (denyConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyConditionsIsMutable();
                denyConditions_.set(index, value);
                onChanged();
            } else {
                denyConditionsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder setDenyConditions(
                int index, PolicyCondition.Builder builderForValue) {
            if (denyConditionsBuilder_ == null) {
                ensureDenyConditionsIsMutable();
                denyConditions_.set(index, builderForValue.build());
                onChanged();
            } else {
                denyConditionsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder addDenyConditions(PolicyCondition value) {
            // Appends after making the list private.
            if (denyConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyConditionsIsMutable();
                denyConditions_.add(value);
                onChanged();
            } else {
                denyConditionsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder addDenyConditions(
                int index, PolicyCondition value) {
            // Inserts at index, shifting the later entries.
            if (denyConditionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyConditionsIsMutable();
                denyConditions_.add(index, value);
                onChanged();
            } else {
                denyConditionsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder addDenyConditions(
                PolicyCondition.Builder builderForValue) {
            if (denyConditionsBuilder_ == null) {
                ensureDenyConditionsIsMutable();
                denyConditions_.add(builderForValue.build());
                onChanged();
            } else {
                denyConditionsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder addDenyConditions(
                int index, PolicyCondition.Builder builderForValue) {
            if (denyConditionsBuilder_ == null) {
                ensureDenyConditionsIsMutable();
                denyConditions_.add(index, builderForValue.build());
                onChanged();
            } else {
                denyConditionsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder addAllDenyConditions(
                Iterable<? extends PolicyCondition> values) {
            // Appends all values in iteration order.
            if (denyConditionsBuilder_ == null) {
                ensureDenyConditionsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, denyConditions_);
                onChanged();
            } else {
                denyConditionsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder clearDenyConditions() {
            // Resets to the shared empty list and clears bit 0x20.
            if (denyConditionsBuilder_ == null) {
                denyConditions_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                denyConditionsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public Builder removeDenyConditions(int index) {
            // Removes by position.
            if (denyConditionsBuilder_ == null) {
                ensureDenyConditionsIsMutable();
                denyConditions_.remove(index);
                onChanged();
            } else {
                denyConditionsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public PolicyCondition.Builder getDenyConditionsBuilder(
                int index) {
            // Switches deny conditions to field-builder mode permanently.
            return getDenyConditionsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public PolicyConditionOrBuilder getDenyConditionsOrBuilder(
                int index) {
            if (denyConditionsBuilder_ == null) {
                return denyConditions_.get(index);
            } else {
                return denyConditionsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public List<? extends PolicyConditionOrBuilder>
        getDenyConditionsOrBuilderList() {
            if (denyConditionsBuilder_ != null) {
                return denyConditionsBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(denyConditions_);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public PolicyCondition.Builder addDenyConditionsBuilder() {
            // Appends a default condition and returns its builder.
            return getDenyConditionsFieldBuilder().addBuilder(
                    PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public PolicyCondition.Builder addDenyConditionsBuilder(
                int index) {
            return getDenyConditionsFieldBuilder().addBuilder(
                    index, PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_conditions = 6;</code>
         */
        public List<PolicyCondition.Builder>
        getDenyConditionsBuilderList() {
            return getDenyConditionsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder>
        getDenyConditionsFieldBuilder() {
            // Transfers the list and bit 0x20 to the new field builder and nulls the plain field.
            if (denyConditionsBuilder_ == null) {
                denyConditionsBuilder_ = new RepeatedFieldBuilderV3<>(
                        denyConditions_,
                        ((bitField0_ & 0x00000020) != 0),
                        getParentForChildren(),
                        isClean());
                denyConditions_ = null;
            }
            return denyConditionsBuilder_;
        }

        private List<PolicyCondition> denyExcludes_ =
                Collections.emptyList();

        /**
         * Copy-on-write guard for deny excludes, keyed on bit 0x40.
         */
        private void ensureDenyExcludesIsMutable() {
            if (!((bitField0_ & 0x00000040) != 0)) {
                denyExcludes_ = new ArrayList<>(denyExcludes_);
                bitField0_ |= 0x00000040;
            }
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder> denyExcludesBuilder_;

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public List<PolicyCondition> getDenyExcludesList() {
            // Read-only view of the current deny excludes.
            if (denyExcludesBuilder_ == null) {
                return Collections.unmodifiableList(denyExcludes_);
            } else {
                return denyExcludesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public int getDenyExcludesCount() {
            if (denyExcludesBuilder_ == null) {
                return denyExcludes_.size();
            } else {
                return denyExcludesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public PolicyCondition getDenyExcludes(int index) {
            if (denyExcludesBuilder_ == null) {
                return denyExcludes_.get(index);
            } else {
                return denyExcludesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder setDenyExcludes(
                int index, PolicyCondition value) {
            // Null is rejected; the index must already exist.
            if (denyExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyExcludesIsMutable();
                denyExcludes_.set(index, value);
                onChanged();
            } else {
                denyExcludesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder setDenyExcludes(
                int index, PolicyCondition.Builder builderForValue) {
            if (denyExcludesBuilder_ == null) {
                ensureDenyExcludesIsMutable();
                denyExcludes_.set(index, builderForValue.build());
                onChanged();
            } else {
                denyExcludesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder addDenyExcludes(PolicyCondition value) {
            // Appends after making the list private.
            if (denyExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyExcludesIsMutable();
                denyExcludes_.add(value);
                onChanged();
            } else {
                denyExcludesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder addDenyExcludes(
                int index, PolicyCondition value) {
            // Inserts at index, shifting the later entries.
            if (denyExcludesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDenyExcludesIsMutable();
                denyExcludes_.add(index, value);
                onChanged();
            } else {
                denyExcludesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder addDenyExcludes(
                PolicyCondition.Builder builderForValue) {
            if (denyExcludesBuilder_ == null) {
                ensureDenyExcludesIsMutable();
                denyExcludes_.add(builderForValue.build());
                onChanged();
            } else {
                denyExcludesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder addDenyExcludes(
                int index, PolicyCondition.Builder builderForValue) {
            if (denyExcludesBuilder_ == null) {
                ensureDenyExcludesIsMutable();
                denyExcludes_.add(index, builderForValue.build());
                onChanged();
            } else {
                denyExcludesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder addAllDenyExcludes(
                Iterable<? extends PolicyCondition> values) {
            // Appends all values in iteration order.
            if (denyExcludesBuilder_ == null) {
                ensureDenyExcludesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, denyExcludes_);
                onChanged();
            } else {
                denyExcludesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder clearDenyExcludes() {
            // Resets to the shared empty list and clears bit 0x40.
            if (denyExcludesBuilder_ == null) {
                denyExcludes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000040);
                onChanged();
            } else {
                denyExcludesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public Builder removeDenyExcludes(int index) {
            // Removes by position and shifts the later entries down.
            if (denyExcludesBuilder_ == null) {
                ensureDenyExcludesIsMutable();
                denyExcludes_.remove(index);
                onChanged();
            } else {
                denyExcludesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public PolicyCondition.Builder getDenyExcludesBuilder(
                int index) {
            // Switches deny excludes to field-builder mode permanently.
            return getDenyExcludesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public PolicyConditionOrBuilder getDenyExcludesOrBuilder(
                int index) {
            if (denyExcludesBuilder_ == null) {
                return denyExcludes_.get(index);
            } else {
                return denyExcludesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public List<? extends PolicyConditionOrBuilder>
        getDenyExcludesOrBuilderList() {
            if (denyExcludesBuilder_ != null) {
                return denyExcludesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(denyExcludes_);
            }
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public PolicyCondition.Builder addDenyExcludesBuilder() {
            // Appends a default condition and returns its builder.
            return getDenyExcludesFieldBuilder().addBuilder(
                    PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public PolicyCondition.Builder addDenyExcludesBuilder(
                int index) {
            return getDenyExcludesFieldBuilder().addBuilder(
                    index, PolicyCondition.getDefaultInstance());
        }

        /**
         * <code>repeated .cma.master_agent.v1.PolicyCondition deny_excludes = 7;</code>
         */
        public List<PolicyCondition.Builder>
        getDenyExcludesBuilderList() {
            return getDenyExcludesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PolicyCondition, PolicyCondition.Builder, PolicyConditionOrBuilder>
        getDenyExcludesFieldBuilder() {
            // Transfers the list and bit 0x40 to the new field builder and nulls the plain field.
            if (denyExcludesBuilder_ == null) {
                denyExcludesBuilder_ = new RepeatedFieldBuilderV3<>(
                        denyExcludes_,
                        ((bitField0_ & 0x00000040) != 0),
                        getParentForChildren(),
                        isClean());
                denyExcludes_ = null;
            }
            return denyExcludesBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces all unknown fields; declared final so subclasses cannot alter this.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges the given unknown fields with those already held, as mergeFrom(Policy) does.
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.Policy)
    }

    // @@protoc_insertion_point(class_scope:cma.master_agent.v1.Policy)
    private static final Policy DEFAULT_INSTANCE;

    static {
        // Created once when the class loads, in the empty state. newBuilder, toBuilder and the
        // early return in mergeFrom all depend on this single instance.
        DEFAULT_INSTANCE = new Policy();
    }

    public static Policy getDefaultInstance() {
        // Every caller receives the same shared empty message.
        return DEFAULT_INSTANCE;
    }

    private static final Parser<Policy>
            PARSER = new AbstractParser<>() {
        @Override
        public Policy parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // A fresh builder for each call keeps the parser free of state, so one PARSER instance
            // serves every caller.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches whatever was read before the failure, so the caller can inspect the
                // partial message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted into a protocol exception carrying the partial message.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other stream errors are wrapped the same way, also carrying the partial message.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check.
            return builder.buildPartial();
        }
    };

    public static Parser<Policy> parser() {
        // Exposes the shared parser, which other messages use when Policy appears as a nested
        // field.
        return PARSER;
    }

    @Override
    public Parser<Policy> getParserForType() {
        // The same parser, reached through an instance.
        return PARSER;
    }

    @Override
    public Policy getDefaultInstanceForType() {
        // The same shared empty instance as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
