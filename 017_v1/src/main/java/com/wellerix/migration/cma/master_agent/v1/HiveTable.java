/*
 * Holds one Hive table record as an immutable protocol buffer message, with a numeric id, three
 * nested messages (general, table and partition info), a location URI and a create statement, plus
 * a mutable Builder that assembles it. Data enters either through the Builder setters or through
 * PARSER, which feeds bytes into Builder.mergeFrom(CodedInputStream) and then calls buildPartial
 * to copy the set fields into a new message. The message and the Builder keep separate presence
 * bit masks with different layouts, and buildPartial0 translates between them. String fields are
 * held as either String or ByteString, converted on first access in the other form, and the
 * converted value is cached back into the field. Serialized size and hash code are computed once
 * and then memoized.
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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code cma.master_agent.v1.HiveTable}
 */
public final class HiveTable extends GeneratedMessageV3 implements HiveTableOrBuilder {

    private static final long serialVersionUID = 0L;
    /**
     * Presence bits for the nested messages only: 1 is generalInfo, 2 is tableInfo and 4 is
     * partitionInfo. The id and string fields have no bit here; they count as set when they are
     * non-zero or non-empty.
     */
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;

    private HiveTable(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Creates the default-valued message used for DEFAULT_INSTANCE and newInstance. Strings start
     * empty, id starts at 0 and the nested messages start null, and the getters report null nested
     * messages as each type's default instance.
     */
    private HiveTable() {
        locationUri_ = "";
        createStatement_ = "";
    }

    /**
     * Gives the runtime a fresh blank instance; the argument is not read.
     */
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new HiveTable();
    }

    /**
     * Returns the type descriptor held by Hive, which drives reflection-based access such as the
     * field accessor table below.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return Hive.internal_static_cma_master_agent_v1_HiveTable_descriptor;
    }

    /**
     * Binds the descriptor's fields to the accessor methods of this class and Builder;
     * ensureFieldAccessorsInitialized does the binding on the first call and returns the same
     * table afterwards.
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Hive.internal_static_cma_master_agent_v1_HiveTable_fieldAccessorTable.ensureFieldAccessorsInitialized(
                HiveTable.class, Builder.class);
    }

    /**
     * Field 1. A value of 0 doubles as unset, so writeTo skips it and mergeFrom(HiveTable) never
     * copies a 0 over an existing id.
     */
    private long id_ = 0L;

    public static final int GENERAL_INFO_FIELD_NUMBER = 2;
    /**
     * Null when absent. The getters substitute GeneralInfo's default instance, so only
     * hasGeneralInfo tells an absent field from an empty one; tableInfo_ and partitionInfo_ follow
     * the same rule.
     */
    private GeneralInfo generalInfo_;
    public static final int TABLE_INFO_FIELD_NUMBER = 3;
    private TableInfo tableInfo_;
    public static final int LOCATION_URI_FIELD_NUMBER = 4;
    /**
     * Holds either a String or a ByteString with UTF-8 content. The getters convert to the other
     * form on demand and store the result back, and volatile makes the swapped reference visible
     * to other threads.
     */
    private volatile Object locationUri_ = "";
    public static final int PARTITION_INFO_FIELD_NUMBER = 5;
    private PartitionInfo partitionInfo_;
    public static final int CREATE_STATEMENT_FIELD_NUMBER = 6;
    /**
     * Uses the same String-or-ByteString scheme as locationUri_.
     */
    private volatile Object createStatement_ = "";

    /**
     * -1 means not yet computed and 1 means initialized. Nothing in this class sets 0, so the
     * check below always ends up returning true.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            // The first call caches the answer, so later calls return through the fast path.
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    /**
     * Writes the present fields in ascending field-number order, then any unknown fields kept from
     * parsing, so data from fields this schema lacks survives a round trip. The conditions must
     * match getSerializedSize exactly, or the length prefixes written by enclosing messages would
     * be wrong.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.id_ != 0L) {
            output.writeInt64(1, this.id_);
        }

        if ((this.bitField0_ & 1) != 0) {
            output.writeMessage(2, getGeneralInfo());
        }

        if ((this.bitField0_ & 2) != 0) {
            output.writeMessage(3, getTableInfo());
        }

        // isStringEmpty checks the String or ByteString form without converting it.
        if (!GeneratedMessageV3.isStringEmpty(this.locationUri_)) {
            GeneratedMessageV3.writeString(output, 4, this.locationUri_);
        }

        if ((this.bitField0_ & 4) != 0) {
            output.writeMessage(5, getPartitionInfo());
        }

        if (!GeneratedMessageV3.isStringEmpty(this.createStatement_)) {
            GeneratedMessageV3.writeString(output, 6, this.createStatement_);
        }

        getUnknownFields().writeTo(output);
    }

    /**
     * memoizedSize is -1 until the first computation; the message is immutable, so the cached
     * value stays valid. Example: a message holding only id 5 costs 1 tag byte plus 1 varint byte,
     * giving 2.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            if (this.id_ != 0L) {
                size += CodedOutputStream.computeInt64Size(1, this.id_);
            }

            if ((this.bitField0_ & 1) != 0) {
                size += CodedOutputStream.computeMessageSize(2, getGeneralInfo());
            }

            if ((this.bitField0_ & 2) != 0) {
                size += CodedOutputStream.computeMessageSize(3, getTableInfo());
            }

            if (!GeneratedMessageV3.isStringEmpty(this.locationUri_)) {
                size += GeneratedMessageV3.computeStringSize(4, this.locationUri_);
            }

            if ((this.bitField0_ & 4) != 0) {
                size += CodedOutputStream.computeMessageSize(5, getPartitionInfo());
            }

            if (!GeneratedMessageV3.isStringEmpty(this.createStatement_)) {
                size += GeneratedMessageV3.computeStringSize(6, this.createStatement_);
            }

            size += getUnknownFields().getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Two HiveTables are equal when their ids, the presence of each nested message, the nested
     * contents where present, both strings and the unknown fields all match. Objects of other
     * types fall back to super.equals. An absent nested message and an explicitly set default one
     * differ, because presence is compared before content.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof HiveTable)) {
            return super.equals(obj);
        } else {
            HiveTable other = (HiveTable) obj;
            if (this.getId() != other.getId()) {
                return false;
            } else if (this.hasGeneralInfo() != other.hasGeneralInfo()) {
                return false;
            } else if (this.hasGeneralInfo() && !this.getGeneralInfo().equals(other.getGeneralInfo())) {
                return false;
            } else if (this.hasTableInfo() != other.hasTableInfo()) {
                return false;
            } else if (this.hasTableInfo() && !this.getTableInfo().equals(other.getTableInfo())) {
                return false;
            } else if (!this.getLocationUri().equals(other.getLocationUri())) {
                return false;
            } else if (this.hasPartitionInfo() != other.hasPartitionInfo()) {
                return false;
            } else if (this.hasPartitionInfo() && !this.getPartitionInfo().equals(other.getPartitionInfo())) {
                return false;
            } else if (!this.getCreateStatement().equals(other.getCreateStatement())) {
                return false;
            } else {
                return !this.getUnknownFields().equals(other.getUnknownFields()) ? false : true;
            }
        }
    }

    /**
     * Cached in memoizedHashCode, where 0 means not yet computed, so a hash whose true value is 0
     * is simply recomputed on each call. Each field mixes in its field number before its value, so
     * equal values in different fields hash differently. Absent nested messages are skipped, which
     * keeps the hash consistent with equals.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            byte hash = 41;
            int hash1 = 19 * hash + getDescriptor().hashCode();
            hash1 = 37 * hash1 + 1;
            hash1 = 53 * hash1 + Internal.hashLong(this.getId());
            if (this.hasGeneralInfo()) {
                hash1 = 37 * hash1 + 2;
                hash1 = 53 * hash1 + this.getGeneralInfo().hashCode();
            }

            if (this.hasTableInfo()) {
                hash1 = 37 * hash1 + 3;
                hash1 = 53 * hash1 + this.getTableInfo().hashCode();
            }

            hash1 = 37 * hash1 + 4;
            hash1 = 53 * hash1 + this.getLocationUri().hashCode();
            if (this.hasPartitionInfo()) {
                hash1 = 37 * hash1 + 5;
                hash1 = 53 * hash1 + this.getPartitionInfo().hashCode();
            }

            hash1 = 37 * hash1 + 6;
            hash1 = 53 * hash1 + this.getCreateStatement().hashCode();
            hash1 = 29 * hash1 + this.getUnknownFields().hashCode();
            this.memoizedHashCode = hash1;
            return hash1;
        }
    }

    /**
     * All parseFrom overloads delegate to PARSER. The byte-based ones throw
     * InvalidProtocolBufferException on malformed input, while the stream-based ones go through
     * parseWithIOException so plain I/O failures surface as IOException.
     */
    public static HiveTable parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HiveTable parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HiveTable parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HiveTable parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HiveTable parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HiveTable parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HiveTable parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static HiveTable parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream. Returns null if the stream is already at its end.
     */
    public static HiveTable parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static HiveTable parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static HiveTable parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static HiveTable parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public HiveTable.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance; because toBuilder special-cases DEFAULT_INSTANCE, this
     * yields an empty Builder without any merge.
     */
    public static HiveTable.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the non-default fields of prototype into a fresh Builder through
     * mergeFrom(HiveTable).
     */
    public static HiveTable.Builder newBuilder(HiveTable prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public HiveTable.Builder toBuilder() {
        // Skipping the merge for DEFAULT_INSTANCE avoids a pass that would copy nothing; any other
        // message is merged field by field.
        return this == DEFAULT_INSTANCE ? new HiveTable.Builder() : (new HiveTable.Builder()).mergeFrom(this);
    }

    /**
     * Used when this message is nested inside another builder; parent receives change
     * notifications so the enclosing builder knows to rebuild.
     */
    protected HiveTable.Builder newBuilderForType(BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public long getId() {
        return this.id_;
    }

    /**
     * Presence comes from bit 1 of the message mask, not from whether generalInfo_ is non-null.
     */
    public boolean hasGeneralInfo() {
        return (this.bitField0_ & 1) != 0;
    }

    /**
     * Never returns null; an absent field yields the default instance.
     */
    public GeneralInfo getGeneralInfo() {
        return this.generalInfo_ == null ? GeneralInfo.getDefaultInstance() : this.generalInfo_;
    }

    /**
     * On the immutable message, the message itself serves as its OrBuilder view.
     */
    public GeneralInfoOrBuilder getGeneralInfoOrBuilder() {
        return this.generalInfo_ == null ? GeneralInfo.getDefaultInstance() : this.generalInfo_;
    }

    public boolean hasTableInfo() {
        return (this.bitField0_ & 2) != 0;
    }

    public TableInfo getTableInfo() {
        return this.tableInfo_ == null ? TableInfo.getDefaultInstance() : this.tableInfo_;
    }

    public TableInfoOrBuilder getTableInfoOrBuilder() {
        return this.tableInfo_ == null ? TableInfo.getDefaultInstance() : this.tableInfo_;
    }

    /**
     * When the field holds a ByteString, decodes it as UTF-8 and stores the String in its place,
     * so later calls skip the decoding.
     */
    public String getLocationUri() {
        Object ref = this.locationUri_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.locationUri_ = s;
            return s;
        }
    }

    /**
     * Mirror of getLocationUri: encodes a stored String once and caches the bytes for later calls.
     */
    public ByteString getLocationUriBytes() {
        Object ref = this.locationUri_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.locationUri_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public boolean hasPartitionInfo() {
        // Presence comes from bit 4 of the message mask.
        return (this.bitField0_ & 4) != 0;
    }

    public PartitionInfo getPartitionInfo() {
        return this.partitionInfo_ == null ? PartitionInfo.getDefaultInstance() : this.partitionInfo_;
    }

    public PartitionInfoOrBuilder getPartitionInfoOrBuilder() {
        return this.partitionInfo_ == null ? PartitionInfo.getDefaultInstance() : this.partitionInfo_;
    }

    /**
     * Uses the same decode-and-cache scheme as getLocationUri.
     */
    public String getCreateStatement() {
        Object ref = this.createStatement_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.createStatement_ = s;
            return s;
        }
    }

    public ByteString getCreateStatementBytes() {
        Object ref = this.createStatement_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.createStatement_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Shared empty message. newBuilder, the identity check in mergeFrom(HiveTable) and toBuilder
     * all compare against this single instance.
     */
    private static final HiveTable DEFAULT_INSTANCE = new HiveTable();
    /**
     * Parses by merging into a fresh Builder. On any failure the thrown exception carries the
     * result of buildPartial, so callers can inspect the fields read before the error. An
     * IOException from the stream is wrapped as InvalidProtocolBufferException to fit this
     * method's signature.
     */
    private static final Parser<HiveTable> PARSER = new AbstractParser<HiveTable>() {
        public HiveTable parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = HiveTable.newBuilder();

            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
            }

            return builder.buildPartial();
        }
    };

    public static HiveTable getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<HiveTable> parser() {
        return PARSER;
    }

    public Parser<HiveTable> getParserForType() {
        return PARSER;
    }

    public HiveTable getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart used to assemble a HiveTable. Its bitField0_ tracks every field: 1 is
     * id, 2 generalInfo, 4 tableInfo, 8 locationUri, 16 partitionInfo and 32 createStatement. Each
     * nested message lives either as a plain value or, once a nested builder has been requested,
     * inside a SingleFieldBuilderV3, never both at once. Each mutator calls onChanged so a parent
     * builder learns of the edit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements HiveTableOrBuilder {
        private int bitField0_;
        private long id_;
        private GeneralInfo generalInfo_;
        /**
         * Created lazily by getGeneralInfoFieldBuilder; once it exists it owns the value and
         * generalInfo_ stays null. The table and partition builders below follow the same rule.
         */
        private SingleFieldBuilderV3<GeneralInfo, GeneralInfo.Builder, GeneralInfoOrBuilder> generalInfoBuilder_;
        private TableInfo tableInfo_;
        private SingleFieldBuilderV3<TableInfo, TableInfo.Builder, TableInfoOrBuilder> tableInfoBuilder_;
        /**
         * Either a String or a ByteString, as in the message.
         */
        private Object locationUri_;
        private PartitionInfo partitionInfo_;
        private SingleFieldBuilderV3<PartitionInfo, com.wellerix.migration.cma.master_agent.v1.PartitionInfo.Builder, PartitionInfoOrBuilder> partitionInfoBuilder_;
        private Object createStatement_;

        public final static Descriptors.Descriptor getDescriptor() {
            return Hive.internal_static_cma_master_agent_v1_HiveTable_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Hive.internal_static_cma_master_agent_v1_HiveTable_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    HiveTable.class, Builder.class);
        }

        private Builder() {
            this.locationUri_ = "";
            this.createStatement_ = "";
            this.maybeForceBuilderInitialization();
        }

        /**
         * The parent form is used for nested builders, so edits made here are reported upward.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.locationUri_ = "";
            this.createStatement_ = "";
            this.maybeForceBuilderInitialization();
        }

        /**
         * When the runtime flag alwaysUseFieldBuilders is set, creates all three nested builders
         * up front instead of on first use.
         */
        private void maybeForceBuilderInitialization() {
            if (HiveTable.alwaysUseFieldBuilders) {
                this.getGeneralInfoFieldBuilder();
                this.getTableInfoFieldBuilder();
                this.getPartitionInfoFieldBuilder();
            }

        }

        /**
         * Resets every field to its default and disposes the nested builders, so they stop
         * reporting to this builder and a fresh one is made on next use.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.id_ = 0L;
            this.generalInfo_ = null;
            if (this.generalInfoBuilder_ != null) {
                this.generalInfoBuilder_.dispose();
                this.generalInfoBuilder_ = null;
            }

            this.tableInfo_ = null;
            if (this.tableInfoBuilder_ != null) {
                this.tableInfoBuilder_.dispose();
                this.tableInfoBuilder_ = null;
            }

            this.locationUri_ = "";
            this.partitionInfo_ = null;
            if (this.partitionInfoBuilder_ != null) {
                this.partitionInfoBuilder_.dispose();
                this.partitionInfoBuilder_ = null;
            }

            this.createStatement_ = "";
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return Hive.internal_static_cma_master_agent_v1_HiveTable_descriptor;
        }

        public HiveTable getDefaultInstanceForType() {
            return HiveTable.getDefaultInstance();
        }

        /**
         * isInitialized on the result always returns true for this type, so build never throws and
         * behaves like buildPartial.
         */
        public HiveTable build() {
            HiveTable result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * The new message takes the unknown fields through the super constructor. The field copy
         * is skipped when no bit is set, leaving the message equal to the default. onBuilt marks
         * the builder clean so the parent is notified on the next change.
         */
        public HiveTable buildPartial() {
            HiveTable result = new HiveTable(this);
            if (this.bitField0_ != 0) {
                this.buildPartial0(result);
            }

            this.onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose builder bit is set and remaps the nested-message bits to
         * the message layout. Example: builder mask 2 | 16 = 18 (generalInfo and partitionInfo)
         * yields message mask 1 | 4 = 5. The id and strings need no message bit because a
         * non-default value is their presence. Nested builders are built here, so later edits to
         * them do not change the returned message.
         */
        private void buildPartial0(HiveTable result) {
            int from_bitField0_ = this.bitField0_;
            if ((from_bitField0_ & 1) != 0) {
                result.id_ = this.id_;
            }

            int to_bitField0_ = 0;
            if ((from_bitField0_ & 2) != 0) {
                result.generalInfo_ = this.generalInfoBuilder_ == null ? this.generalInfo_ : this.generalInfoBuilder_.build();
                to_bitField0_ |= 1;
            }

            if ((from_bitField0_ & 4) != 0) {
                result.tableInfo_ = this.tableInfoBuilder_ == null ? this.tableInfo_ : this.tableInfoBuilder_.build();
                to_bitField0_ |= 2;
            }

            if ((from_bitField0_ & 8) != 0) {
                result.locationUri_ = this.locationUri_;
            }

            if ((from_bitField0_ & 16) != 0) {
                result.partitionInfo_ = this.partitionInfoBuilder_ == null ? this.partitionInfo_ : this.partitionInfoBuilder_.build();
                to_bitField0_ |= 4;
            }

            if ((from_bitField0_ & 32) != 0) {
                result.createStatement_ = this.createStatement_;
            }

            // OR keeps any bits already in result, which starts at 0.
            result.bitField0_ |= to_bitField0_;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Sends a HiveTable to the typed merge; any other Message goes through the superclass's
         * reflective merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof HiveTable) {
                return this.mergeFrom((HiveTable) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merges other into this builder: a non-zero id and non-empty strings overwrite, present
         * nested messages merge recursively, and unknown fields are appended. Merging the default
         * instance does nothing. Example: this id 7 with other id 0 keeps 7; other id 9 replaces
         * it with 9.
         */
        public Builder mergeFrom(HiveTable other) {
            if (other == HiveTable.getDefaultInstance()) {
                return this;
            } else {
                if (other.getId() != 0L) {
                    this.setId(other.getId());
                }

                if (other.hasGeneralInfo()) {
                    this.mergeGeneralInfo(other.getGeneralInfo());
                }

                if (other.hasTableInfo()) {
                    this.mergeTableInfo(other.getTableInfo());
                }

                if (!other.getLocationUri().isEmpty()) {
                    // Copies the raw String-or-ByteString reference, so no encoding or decoding
                    // happens.
                    this.locationUri_ = other.locationUri_;
                    this.bitField0_ |= 8;
                    this.onChanged();
                }

                if (other.hasPartitionInfo()) {
                    this.mergePartitionInfo(other.getPartitionInfo());
                }

                if (!other.getCreateStatement().isEmpty()) {
                    this.createStatement_ = other.createStatement_;
                    this.bitField0_ |= 32;
                    this.onChanged();
                }

                this.mergeUnknownFields(other.getUnknownFields());
                this.onChanged();
                return this;
            }
        }

        /**
         * There are no required fields, so a builder is always initialized.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Reads tag by tag until the end of input (tag 0) or an end-group tag. Each tag is the
         * field number times 8 plus the wire type: 8 is field 1 as a varint, 18 is field 2
         * length-delimited (2 × 8 + 2), and so on up to 50 for field 6. A repeated nested field
         * merges into the existing nested builder, a repeated scalar keeps the last value, and
         * unrecognised tags are kept as unknown fields.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // A null registry is rejected before any input is consumed.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                try {
                    boolean done = false;

                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.id_ = input.readInt64();
                                this.bitField0_ |= 1;
                                break;
                            case 18:
                                // Reading into the nested builder merges into any GeneralInfo
                                // already held, so two occurrences of the field combine.
                                input.readMessage(this.getGeneralInfoFieldBuilder().getBuilder(), extensionRegistry);
                                this.bitField0_ |= 2;
                                break;
                            case 26:
                                input.readMessage(this.getTableInfoFieldBuilder().getBuilder(), extensionRegistry);
                                this.bitField0_ |= 4;
                                break;
                            case 34:
                                // Rejects bytes that are not valid UTF-8 by throwing
                                // InvalidProtocolBufferException.
                                this.locationUri_ = input.readStringRequireUtf8();
                                this.bitField0_ |= 8;
                                break;
                            case 42:
                                input.readMessage(this.getPartitionInfoFieldBuilder().getBuilder(), extensionRegistry);
                                this.bitField0_ |= 16;
                                break;
                            case 50:
                                this.createStatement_ = input.readStringRequireUtf8();
                                this.bitField0_ |= 32;
                                break;
                            default:
                                // Returns false for an end-group tag, which ends this message's
                                // loop.
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // If the protobuf exception only wraps an IOException, rethrows that
                    // underlying exception so callers see the original I/O failure.
                    throw e.unwrapIOException();
                } finally {
                    // Runs even on failure, so a parent builder learns of the fields merged before
                    // the error.
                    this.onChanged();
                }

                return this;
            }
        }

        public long getId() {
            return this.id_;
        }

        /**
         * Sets bit 1 even for 0; buildPartial0 then copies the 0, and the message treats it as
         * absent.
         */
        public Builder setId(long value) {
            this.id_ = value;
            this.bitField0_ |= 1;
            this.onChanged();
            return this;
        }

        public Builder clearId() {
            // -2 has every bit set except 1, so this clears only the id bit; -3, -5, -9, -17 and
            // -33 clear the other fields' bits the same way.
            this.bitField0_ &= -2;
            this.id_ = 0L;
            this.onChanged();
            return this;
        }

        public boolean hasGeneralInfo() {
            return (this.bitField0_ & 2) != 0;
        }

        /**
         * Reads from the nested builder when one exists, because the plain field is null then.
         */
        public GeneralInfo getGeneralInfo() {
            if (this.generalInfoBuilder_ == null) {
                return this.generalInfo_ == null ? GeneralInfo.getDefaultInstance() : this.generalInfo_;
            } else {
                return this.generalInfoBuilder_.getMessage();
            }
        }

        /**
         * The explicit null check covers the plain-field path; with a nested builder the value is
         * handed to setMessage instead.
         */
        public Builder setGeneralInfo(GeneralInfo value) {
            if (this.generalInfoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.generalInfo_ = value;
            } else {
                this.generalInfoBuilder_.setMessage(value);
            }

            this.bitField0_ |= 2;
            this.onChanged();
            return this;
        }

        /**
         * Builds builderForValue right away, so later changes to it do not reach this field.
         */
        public Builder setGeneralInfo(GeneralInfo.Builder builderForValue) {
            if (this.generalInfoBuilder_ == null) {
                this.generalInfo_ = builderForValue.build();
            } else {
                this.generalInfoBuilder_.setMessage(builderForValue.build());
            }

            this.bitField0_ |= 2;
            this.onChanged();
            return this;
        }

        /**
         * If a non-default GeneralInfo is already set, merges value into it field by field through
         * a nested builder; otherwise value replaces the field, which avoids a copy when there is
         * nothing to merge into.
         */
        public Builder mergeGeneralInfo(GeneralInfo value) {
            if (this.generalInfoBuilder_ == null) {
                if ((this.bitField0_ & 2) != 0 && this.generalInfo_ != null && this.generalInfo_ != GeneralInfo.getDefaultInstance()) {
                    this.getGeneralInfoBuilder().mergeFrom(value);
                } else {
                    this.generalInfo_ = value;
                }
            } else {
                this.generalInfoBuilder_.mergeFrom(value);
            }

            if (this.generalInfo_ != null) {
                this.bitField0_ |= 2;
                this.onChanged();
            }

            return this;
        }

        /**
         * Clears the presence bit and both storage forms.
         */
        public Builder clearGeneralInfo() {
            this.bitField0_ &= -3;
            this.generalInfo_ = null;
            if (this.generalInfoBuilder_ != null) {
                this.generalInfoBuilder_.dispose();
                this.generalInfoBuilder_ = null;
            }

            this.onChanged();
            return this;
        }

        /**
         * Marks the field present even if the caller never edits the returned builder, so the
         * built message will carry at least an empty GeneralInfo. Storage moves to the nested
         * builder and stays there until the field is cleared.
         */
        public GeneralInfo.Builder getGeneralInfoBuilder() {
            this.bitField0_ |= 2;
            this.onChanged();
            return this.getGeneralInfoFieldBuilder().getBuilder();
        }

        /**
         * With a nested builder, returns its live view instead of building a message.
         */
        public GeneralInfoOrBuilder getGeneralInfoOrBuilder() {
            if (this.generalInfoBuilder_ != null) {
                return this.generalInfoBuilder_.getMessageOrBuilder();
            } else {
                return this.generalInfo_ == null ? GeneralInfo.getDefaultInstance() : this.generalInfo_;
            }
        }

        /**
         * Moves the current value, or the default instance, into a new SingleFieldBuilderV3 that
         * has this builder as parent, then nulls generalInfo_ so only one store holds the value.
         * isClean tells the nested builder whether it must notify the parent on its first change.
         */
        private SingleFieldBuilderV3<GeneralInfo, GeneralInfo.Builder, GeneralInfoOrBuilder> getGeneralInfoFieldBuilder() {
            if (this.generalInfoBuilder_ == null) {
                this.generalInfoBuilder_ = new SingleFieldBuilderV3(this.getGeneralInfo(), this.getParentForChildren(), this.isClean());
                this.generalInfo_ = null;
            }

            return this.generalInfoBuilder_;
        }

        public boolean hasTableInfo() {
            return (this.bitField0_ & 4) != 0;
        }

        public TableInfo getTableInfo() {
            if (this.tableInfoBuilder_ == null) {
                return this.tableInfo_ == null ? TableInfo.getDefaultInstance() : this.tableInfo_;
            } else {
                return this.tableInfoBuilder_.getMessage();
            }
        }

        /**
         * Same scheme as setGeneralInfo, with builder bit 4.
         */
        public Builder setTableInfo(TableInfo value) {
            if (this.tableInfoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.tableInfo_ = value;
            } else {
                this.tableInfoBuilder_.setMessage(value);
            }

            this.bitField0_ |= 4;
            this.onChanged();
            return this;
        }

        public Builder setTableInfo(TableInfo.Builder builderForValue) {
            if (this.tableInfoBuilder_ == null) {
                this.tableInfo_ = builderForValue.build();
            } else {
                this.tableInfoBuilder_.setMessage(builderForValue.build());
            }

            this.bitField0_ |= 4;
            this.onChanged();
            return this;
        }

        /**
         * Merges into an existing non-default TableInfo or replaces it, as mergeGeneralInfo does.
         */
        public Builder mergeTableInfo(TableInfo value) {
            if (this.tableInfoBuilder_ == null) {
                if ((this.bitField0_ & 4) != 0 && this.tableInfo_ != null && this.tableInfo_ != TableInfo.getDefaultInstance()) {
                    this.getTableInfoBuilder().mergeFrom(value);
                } else {
                    this.tableInfo_ = value;
                }
            } else {
                this.tableInfoBuilder_.mergeFrom(value);
            }

            if (this.tableInfo_ != null) {
                this.bitField0_ |= 4;
                this.onChanged();
            }

            return this;
        }

        public Builder clearTableInfo() {
            this.bitField0_ &= -5;
            this.tableInfo_ = null;
            if (this.tableInfoBuilder_ != null) {
                this.tableInfoBuilder_.dispose();
                this.tableInfoBuilder_ = null;
            }

            this.onChanged();
            return this;
        }

        /**
         * Marks tableInfo present and switches its storage to the nested builder, as
         * getGeneralInfoBuilder does.
         */
        public TableInfo.Builder getTableInfoBuilder() {
            this.bitField0_ |= 4;
            this.onChanged();
            return this.getTableInfoFieldBuilder().getBuilder();
        }

        public TableInfoOrBuilder getTableInfoOrBuilder() {
            if (this.tableInfoBuilder_ != null) {
                return this.tableInfoBuilder_.getMessageOrBuilder();
            } else {
                return this.tableInfo_ == null ? TableInfo.getDefaultInstance() : this.tableInfo_;
            }
        }

        /**
         * Moves the value into a nested builder and nulls tableInfo_, as
         * getGeneralInfoFieldBuilder does.
         */
        private SingleFieldBuilderV3<TableInfo, TableInfo.Builder, TableInfoOrBuilder> getTableInfoFieldBuilder() {
            if (this.tableInfoBuilder_ == null) {
                this.tableInfoBuilder_ = new SingleFieldBuilderV3(this.getTableInfo(), this.getParentForChildren(), this.isClean());
                this.tableInfo_ = null;
            }

            return this.tableInfoBuilder_;
        }

        public String getLocationUri() {
            Object ref = this.locationUri_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.locationUri_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getLocationUriBytes() {
            Object ref = this.locationUri_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.locationUri_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Even an empty string sets bit 8; buildPartial0 copies it, and the message then treats
         * the empty value as absent.
         */
        public Builder setLocationUri(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.locationUri_ = value;
                this.bitField0_ |= 8;
                this.onChanged();
                return this;
            }
        }

        public Builder clearLocationUri() {
            // Resets to the default instance's value, the empty string, and clears bit 8.
            this.locationUri_ = HiveTable.getDefaultInstance().getLocationUri();
            this.bitField0_ &= -9;
            this.onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 rejects bytes that are not valid UTF-8 before they are stored, so
         * the String getter can decode them later.
         */
        public Builder setLocationUriBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                HiveTable.checkByteStringIsUtf8(value);
                this.locationUri_ = value;
                this.bitField0_ |= 8;
                this.onChanged();
                return this;
            }
        }

        public boolean hasPartitionInfo() {
            return (this.bitField0_ & 16) != 0;
        }

        public PartitionInfo getPartitionInfo() {
            if (this.partitionInfoBuilder_ == null) {
                return this.partitionInfo_ == null ? PartitionInfo.getDefaultInstance() : this.partitionInfo_;
            } else {
                return this.partitionInfoBuilder_.getMessage();
            }
        }

        /**
         * Same scheme as setGeneralInfo, with builder bit 16.
         */
        public Builder setPartitionInfo(PartitionInfo value) {
            if (this.partitionInfoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.partitionInfo_ = value;
            } else {
                this.partitionInfoBuilder_.setMessage(value);
            }

            this.bitField0_ |= 16;
            this.onChanged();
            return this;
        }

        public Builder setPartitionInfo(com.wellerix.migration.cma.master_agent.v1.PartitionInfo.Builder builderForValue) {
            if (this.partitionInfoBuilder_ == null) {
                this.partitionInfo_ = builderForValue.build();
            } else {
                this.partitionInfoBuilder_.setMessage(builderForValue.build());
            }

            this.bitField0_ |= 16;
            this.onChanged();
            return this;
        }

        /**
         * Merges into an existing non-default PartitionInfo or replaces it, as mergeGeneralInfo
         * does.
         */
        public Builder mergePartitionInfo(PartitionInfo value) {
            if (this.partitionInfoBuilder_ == null) {
                if ((this.bitField0_ & 16) != 0 && this.partitionInfo_ != null && this.partitionInfo_ != PartitionInfo.getDefaultInstance()) {
                    this.getPartitionInfoBuilder().mergeFrom(value);
                } else {
                    this.partitionInfo_ = value;
                }
            } else {
                this.partitionInfoBuilder_.mergeFrom(value);
            }

            if (this.partitionInfo_ != null) {
                this.bitField0_ |= 16;
                this.onChanged();
            }

            return this;
        }

        public Builder clearPartitionInfo() {
            this.bitField0_ &= -17;
            this.partitionInfo_ = null;
            if (this.partitionInfoBuilder_ != null) {
                this.partitionInfoBuilder_.dispose();
                this.partitionInfoBuilder_ = null;
            }

            this.onChanged();
            return this;
        }

        /**
         * Marks partitionInfo present and switches its storage to the nested builder, as
         * getGeneralInfoBuilder does.
         */
        public com.wellerix.migration.cma.master_agent.v1.PartitionInfo.Builder getPartitionInfoBuilder() {
            this.bitField0_ |= 16;
            this.onChanged();
            return this.getPartitionInfoFieldBuilder().getBuilder();
        }

        public PartitionInfoOrBuilder getPartitionInfoOrBuilder() {
            if (this.partitionInfoBuilder_ != null) {
                return this.partitionInfoBuilder_.getMessageOrBuilder();
            } else {
                return this.partitionInfo_ == null ? PartitionInfo.getDefaultInstance() : this.partitionInfo_;
            }
        }

        /**
         * Moves the value into a nested builder and nulls partitionInfo_, as
         * getGeneralInfoFieldBuilder does.
         */
        private SingleFieldBuilderV3<PartitionInfo, PartitionInfo.Builder, PartitionInfoOrBuilder> getPartitionInfoFieldBuilder() {
            if (this.partitionInfoBuilder_ == null) {
                this.partitionInfoBuilder_ = new SingleFieldBuilderV3(this.getPartitionInfo(), this.getParentForChildren(), this.isClean());
                this.partitionInfo_ = null;
            }

            return this.partitionInfoBuilder_;
        }

        public String getCreateStatement() {
            Object ref = this.createStatement_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.createStatement_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getCreateStatementBytes() {
            Object ref = this.createStatement_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.createStatement_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Even an empty string sets bit 32; the message then treats the empty value as absent.
         */
        public Builder setCreateStatement(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.createStatement_ = value;
                this.bitField0_ |= 32;
                this.onChanged();
                return this;
            }
        }

        public Builder clearCreateStatement() {
            // Resets to the empty default and clears bit 32.
            this.createStatement_ = HiveTable.getDefaultInstance().getCreateStatement();
            this.bitField0_ &= -33;
            this.onChanged();
            return this;
        }

        /**
         * Rejects bytes that are not valid UTF-8 before storing them, as setLocationUriBytes does.
         */
        public Builder setCreateStatementBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                HiveTable.checkByteStringIsUtf8(value);
                this.createStatement_ = value;
                this.bitField0_ |= 32;
                this.onChanged();
                return this;
            }
        }

        /**
         * Unknown fields are held by the superclass and handed to the message in buildPartial;
         * writeTo emits them after the known fields.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
