/*
 * Holds an immutable protobuf message made of an int64 id (field 1) and five optional sub-messages
 * (fields 2 to 5 and 20), together with a mutable Builder that assembles it. Data comes in through
 * the Builder: setters, or the tag-switch parsing loop, fill builder fields and a presence
 * bitmask. buildPartial then copies those fields into a fresh message and remaps the bits. The
 * static PARSER backs every parseFrom overload: it creates a Builder, merges the input and calls
 * buildPartial. Serialization, size, equality and hashing read a sub-message only when its
 * presence bit is set, and read the id whenever it is nonzero.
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

public final class HdfsLocation extends GeneratedMessageV3 implements HdfsLocationOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Presence bits for the sub-messages: 0x1 pathInfo, 0x2 accessInfo, 0x4 blockInfo, 0x8
    * snapshottableInfo, 0x10 quotaInfo. The id has no bit here; a value of 0 is treated as absent.
    */
   private int bitField0_;
   public static final int ID_FIELD_NUMBER = 1;
   /**
    * Zero is both the default and the "not present" marker, so writeTo, getSerializedSize and
    * Builder.mergeFrom all skip an id of 0.
    */
   private long id_ = 0L;
   public static final int PATH_INFO_FIELD_NUMBER = 2;
   private PathInfo pathInfo_;
   public static final int ACCESS_INFO_FIELD_NUMBER = 3;
   private AccessInfo accessInfo_;
   public static final int BLOCK_INFO_FIELD_NUMBER = 4;
   private BlockInfo blockInfo_;
   public static final int SNAPSHOTTABLE_INFO_FIELD_NUMBER = 5;
   private SnapshottableInfo snapshottableInfo_;
   /**
    * Field number 20 appears on the wire as tag 162, which is (20 << 3) | 2 for a length-delimited
    * message, and that tag needs a two-byte varint.
    */
   public static final int QUOTA_INFO_FIELD_NUMBER = 20;
   private QuotaInfo quotaInfo_;

   /**
    * Only the superclass state, such as unknown fields, comes from the builder here; buildPartial0
    * fills the typed fields and bits after construction.
    */
   private HdfsLocation(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }
   /**
    * Leaves every field null or 0 and bitField0_ at 0. It serves as the empty message for
    * DEFAULT_INSTANCE and for newInstance.
    */
   private HdfsLocation() {
   }
   @Override
   protected Object newInstance(
           UnusedPrivateParameter unused) {
      return new HdfsLocation();
   }

   public static final Descriptors.Descriptor
   getDescriptor() {
      return Hdfs.internal_static_cma_master_agent_v1_HdfsLocation_descriptor;
   }

   @Override
   protected FieldAccessorTable
   internalGetFieldAccessorTable() {
      // Binds the reflection accessor table to this class and its Builder on first use, so
      // descriptor-based getField and setField calls reach the typed accessors.
      return Hdfs.internal_static_cma_master_agent_v1_HdfsLocation_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      HdfsLocation.class, Builder.class);
   }

   @Override
   public long getId() {
      return id_;
   }

   @Override
   public boolean hasPathInfo() {
      // Tests presence through the bit rather than pathInfo_ != null, so a sub-message that was
      // explicitly set to an empty value still counts as present.
      return ((bitField0_ & 0x00000001) != 0);
   }
   @Override
   public PathInfo getPathInfo() {
      // Never returns null: an unset field yields the shared default instance, so callers must use
      // hasPathInfo to tell "unset" from "set but empty".
      return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
   }
   @Override
   public PathInfoOrBuilder getPathInfoOrBuilder() {
      return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
   }

   @Override
   public boolean hasAccessInfo() {
      return ((bitField0_ & 0x00000002) != 0);
   }
   @Override
   public AccessInfo getAccessInfo() {
      return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
   }
   @Override
   public AccessInfoOrBuilder getAccessInfoOrBuilder() {
      return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
   }

   @Override
   public boolean hasBlockInfo() {
      return ((bitField0_ & 0x00000004) != 0);
   }
   @Override
   public BlockInfo getBlockInfo() {
      return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
   }
   @Override
   public BlockInfoOrBuilder getBlockInfoOrBuilder() {
      return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
   }

   @Override
   public boolean hasSnapshottableInfo() {
      return ((bitField0_ & 0x00000008) != 0);
   }
   @Override
   public SnapshottableInfo getSnapshottableInfo() {
      return snapshottableInfo_ == null ? SnapshottableInfo.getDefaultInstance() : snapshottableInfo_;
   }
   @Override
   public SnapshottableInfoOrBuilder getSnapshottableInfoOrBuilder() {
      return snapshottableInfo_ == null ? SnapshottableInfo.getDefaultInstance() : snapshottableInfo_;
   }

   @Override
   public boolean hasQuotaInfo() {
      return ((bitField0_ & 0x00000010) != 0);
   }
   @Override
   public QuotaInfo getQuotaInfo() {
      return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
   }
   @Override
   public QuotaInfoOrBuilder getQuotaInfoOrBuilder() {
      return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
   }

   /**
    * Tri-state cache: -1 means not yet computed, 0 means false and 1 means true.
    */
   private byte memoizedIsInitialized = -1;
   @Override
   public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // No field here needs a check, so the first call stores 1 and every later call returns true
      // from the cache.
      memoizedIsInitialized = 1;
      return true;
   }

   @Override
   public void writeTo(CodedOutputStream output)
           throws IOException {
      // An id of 0 is not written, so after a round trip an explicit 0 and an absent id look the
      // same.
      if (id_ != 0L) {
         output.writeInt64(1, id_);
      }
      // Sub-messages are written when their bit is set, even if they are empty; an empty one still
      // emits its tag and a zero length. Fields go out in ascending field-number order.
      if (((bitField0_ & 0x00000001) != 0)) {
         output.writeMessage(2, getPathInfo());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
         output.writeMessage(3, getAccessInfo());
      }
      if (((bitField0_ & 0x00000004) != 0)) {
         output.writeMessage(4, getBlockInfo());
      }
      if (((bitField0_ & 0x00000008) != 0)) {
         output.writeMessage(5, getSnapshottableInfo());
      }
      if (((bitField0_ & 0x00000010) != 0)) {
         output.writeMessage(20, getQuotaInfo());
      }
      // Unknown fields kept from an earlier parse are appended after the known ones, so data from
      // newer schemas survives a read-then-write cycle.
      getUnknownFields().writeTo(output);
   }

   @Override
   public int getSerializedSize() {
      // memoizedSize of -1 means not yet computed. The cached value stays valid because a built
      // message is never modified.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (id_ != 0L) {
         size += CodedOutputStream
                 .computeInt64Size(1, id_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
         size += CodedOutputStream.computeMessageSize(2, getPathInfo());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
         size += CodedOutputStream.computeMessageSize(3, getAccessInfo());
      }
      if (((bitField0_ & 0x00000004) != 0)) {
         size += CodedOutputStream.computeMessageSize(4, getBlockInfo());
      }
      if (((bitField0_ & 0x00000008) != 0)) {
         size += CodedOutputStream.computeMessageSize(5, getSnapshottableInfo());
      }
      if (((bitField0_ & 0x00000010) != 0)) {
         // The size includes the two-byte tag for field 20, the varint length prefix and the
         // nested message's own size.
         size += CodedOutputStream.computeMessageSize(20, getQuotaInfo());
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
      if (!(obj instanceof HdfsLocation)) {
         // Objects of any other type are compared by the superclass logic instead of being
         // rejected outright.
         return super.equals(obj);
      }
      HdfsLocation other = (HdfsLocation) obj;

      if (getId()
              != other.getId()) return false;
      // Presence must match before values are compared. For example, a message with pathInfo set
      // to an empty value is unequal to one with pathInfo unset, even though both getters return
      // equal defaults.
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
      if (hasSnapshottableInfo() != other.hasSnapshottableInfo()) return false;
      if (hasSnapshottableInfo()) {
         if (!getSnapshottableInfo()
                 .equals(other.getSnapshottableInfo())) return false;
      }
      if (hasQuotaInfo() != other.hasQuotaInfo()) return false;
      if (hasQuotaInfo()) {
         if (!getQuotaInfo()
                 .equals(other.getQuotaInfo())) return false;
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
   }

   @Override
   public int hashCode() {
      // A memoized value of 0 means "not computed". If the computed hash really is 0, it is
      // recomputed on every call, which gives the same result each time.
      if (memoizedHashCode != 0) {
         return memoizedHashCode;
      }
      // Each field mixes in its field number (multiplier 37) and then its value (multiplier 53),
      // so the same value in different fields hashes differently. Absent sub-messages are skipped,
      // just as in equals.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + ID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
              getId());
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
      if (hasSnapshottableInfo()) {
         hash = (37 * hash) + SNAPSHOTTABLE_INFO_FIELD_NUMBER;
         hash = (53 * hash) + getSnapshottableInfo().hashCode();
      }
      if (hasQuotaInfo()) {
         hash = (37 * hash) + QUOTA_INFO_FIELD_NUMBER;
         hash = (53 * hash) + getQuotaInfo().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
   }

   /**
    * Each byte-based overload delegates to PARSER and reports malformed input as
    * InvalidProtocolBufferException; the registry overloads also let extensions be recognised.
    */
   public static HdfsLocation parseFrom(
           ByteBuffer data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static HdfsLocation parseFrom(
           ByteBuffer data,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   public static HdfsLocation parseFrom(
           ByteString data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static HdfsLocation parseFrom(
           ByteString data,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   public static HdfsLocation parseFrom(byte[] data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static HdfsLocation parseFrom(
           byte[] data,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   /**
    * The stream overloads go through parseWithIOException, so an underlying I/O failure surfaces
    * as a plain IOException rather than a wrapped protobuf exception.
    */
   public static HdfsLocation parseFrom(InputStream input)
           throws IOException {
      return GeneratedMessageV3
              .parseWithIOException(PARSER, input);
   }
   public static HdfsLocation parseFrom(
           InputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessageV3
              .parseWithIOException(PARSER, input, extensionRegistry);
   }
   /**
    * Reads a varint length prefix first and stops after that many bytes, which lets several
    * messages be read in turn from one stream.
    */
   public static HdfsLocation parseDelimitedFrom(InputStream input)
           throws IOException {
      return GeneratedMessageV3
              .parseDelimitedWithIOException(PARSER, input);
   }
   public static HdfsLocation parseDelimitedFrom(
           InputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessageV3
              .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }
   public static HdfsLocation parseFrom(
           CodedInputStream input)
           throws IOException {
      return GeneratedMessageV3
              .parseWithIOException(PARSER, input);
   }
   public static HdfsLocation parseFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessageV3
              .parseWithIOException(PARSER, input, extensionRegistry);
   }

   @Override
   public Builder newBuilderForType() { return newBuilder(); }
   public static Builder newBuilder() {
      // Starting from the default instance gives a Builder with no fields set.
      return DEFAULT_INSTANCE.toBuilder();
   }
   public static Builder newBuilder(HdfsLocation prototype) {
      // Equivalent to an empty Builder merged with prototype: nonzero id and present sub-messages
      // are copied, and sub-messages are merged into fresh nested builders.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }
   @Override
   public Builder toBuilder() {
      // The default instance carries nothing, so the merge is skipped for it.
      return this == DEFAULT_INSTANCE
              ? new Builder() : new Builder().mergeFrom(this);
   }

   @Override
   protected Builder newBuilderForType(
           BuilderParent parent) {
      // A Builder with a parent notifies that parent on changes, which lets it be embedded as a
      // nested field builder of another message.
      Builder builder = new Builder(parent);
      return builder;
   }

   public static final class Builder extends
           GeneratedMessageV3.Builder<Builder> implements
           HdfsLocationOrBuilder {
      /**
       * Builder presence bits are shifted one place relative to the message: 0x1 id, 0x2 pathInfo,
       * 0x4 accessInfo, 0x8 blockInfo, 0x10 snapshottableInfo, 0x20 quotaInfo. buildPartial0
       * translates them.
       */
      private int bitField0_;

      private long id_ ;

      public static final Descriptors.Descriptor
      getDescriptor() {
         return Hdfs.internal_static_cma_master_agent_v1_HdfsLocation_descriptor;
      }

      @Override
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
         return Hdfs.internal_static_cma_master_agent_v1_HdfsLocation_fieldAccessorTable
                 .ensureFieldAccessorsInitialized(
                         HdfsLocation.class, Builder.class);
      }

      private Builder() {
         maybeForceBuilderInitialization();
      }

      private Builder(
              BuilderParent parent) {
         super(parent);
         maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
         // When this flag is set, all five nested field builders are created at once; otherwise
         // each is created lazily by its getXxxFieldBuilder call during parsing or getXxxBuilder.
         if (HdfsLocation.alwaysUseFieldBuilders) {
            getPathInfoFieldBuilder();
            getAccessInfoFieldBuilder();
            getBlockInfoFieldBuilder();
            getSnapshottableInfoFieldBuilder();
            getQuotaInfoFieldBuilder();
         }
      }
      /**
       * Besides nulling each value, it disposes any nested field builder so that builder stops
       * notifying this one, then drops the reference so a later access starts fresh.
       */
      @Override
      public Builder clear() {
         super.clear();
         bitField0_ = 0;
         id_ = 0L ;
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
         snapshottableInfo_ = null;
         if (snapshottableInfoBuilder_ != null) {
            snapshottableInfoBuilder_.dispose();
            snapshottableInfoBuilder_ = null;
         }
         quotaInfo_ = null;
         if (quotaInfoBuilder_ != null) {
            quotaInfoBuilder_.dispose();
            quotaInfoBuilder_ = null;
         }
         return this;
      }

      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
         return Hdfs.internal_static_cma_master_agent_v1_HdfsLocation_descriptor;
      }

      @Override
      public HdfsLocation getDefaultInstanceForType() {
         return HdfsLocation.getDefaultInstance();
      }

      @Override
      public HdfsLocation build() {
         HdfsLocation result = buildPartial();
         // isInitialized on the message always returns true here, so build never throws and
         // produces the same result as buildPartial.
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         }
         return result;
      }

      @Override
      public HdfsLocation buildPartial() {
         HdfsLocation result = new HdfsLocation(this);
         // With no bits set, copying is skipped and the result keeps the empty field values from
         // its constructor.
         if (bitField0_ != 0) { buildPartial0(result); }
         onBuilt();
         return result;
      }

      private void buildPartial0(HdfsLocation result) {
         // Worked example: builder bits 0x21 (id and quotaInfo) copy id_, skip the four middle
         // branches and reach to_bitField0_ = 0x10, so the result reports hasQuotaInfo true and
         // the rest absent.
         int from_bitField0_ = bitField0_;
         if (((from_bitField0_ & 0x00000001) != 0)) {
            // The id is copied whenever its builder bit is set, even if it is 0; the message does
            // not keep a bit for it.
            result.id_ = id_;
         }
         int to_bitField0_ = 0;
         if (((from_bitField0_ & 0x00000002) != 0)) {
            // If a nested field builder exists, it holds the live value and is built now;
            // otherwise the plain reference is used directly.
            result.pathInfo_ = pathInfoBuilder_ == null
                    ? pathInfo_
                    : pathInfoBuilder_.build();
            to_bitField0_ |= 0x00000001;
         }
         if (((from_bitField0_ & 0x00000004) != 0)) {
            result.accessInfo_ = accessInfoBuilder_ == null
                    ? accessInfo_
                    : accessInfoBuilder_.build();
            to_bitField0_ |= 0x00000002;
         }
         if (((from_bitField0_ & 0x00000008) != 0)) {
            result.blockInfo_ = blockInfoBuilder_ == null
                    ? blockInfo_
                    : blockInfoBuilder_.build();
            to_bitField0_ |= 0x00000004;
         }
         if (((from_bitField0_ & 0x00000010) != 0)) {
            result.snapshottableInfo_ = snapshottableInfoBuilder_ == null
                    ? snapshottableInfo_
                    : snapshottableInfoBuilder_.build();
            to_bitField0_ |= 0x00000008;
         }
         if (((from_bitField0_ & 0x00000020) != 0)) {
            result.quotaInfo_ = quotaInfoBuilder_ == null
                    ? quotaInfo_
                    : quotaInfoBuilder_.build();
            to_bitField0_ |= 0x00000010;
         }
         // OR-ing into result.bitField0_ keeps any bits already on the result, which here starts
         // at 0.
         result.bitField0_ |= to_bitField0_;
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
         // A typed HdfsLocation takes the field-by-field path below; any other Message type falls
         // back to the superclass's descriptor-based merge.
         if (other instanceof HdfsLocation) {
            return mergeFrom((HdfsLocation)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public Builder mergeFrom(HdfsLocation other) {
         // Comparing by reference against the default instance makes merging an empty message a
         // no-op without inspecting any field.
         if (other == HdfsLocation.getDefaultInstance()) return this;
         // Only a nonzero id overwrites, so merging never resets an existing id to 0.
         if (other.getId() !=  0L) {
            setId(other.getId());
         }
         // Present sub-messages are merged into the existing ones field by field, not swapped in,
         // so values already set in this builder and absent from the other survive.
         if (other.hasPathInfo()) {
            mergePathInfo(other.getPathInfo());
         }
         if (other.hasAccessInfo()) {
            mergeAccessInfo(other.getAccessInfo());
         }
         if (other.hasBlockInfo()) {
            mergeBlockInfo(other.getBlockInfo());
         }
         if (other.hasSnapshottableInfo()) {
            mergeSnapshottableInfo(other.getSnapshottableInfo());
         }
         if (other.hasQuotaInfo()) {
            mergeQuotaInfo(other.getQuotaInfo());
         }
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
         // A null registry is rejected before any bytes are consumed.
         if (extensionRegistry == null) {
            throw new NullPointerException();
         }
         try {
            boolean done = false;
            while (!done) {
               // Each tag is (fieldNumber << 3) | wireType. Case 8 is field 1 as a varint, and
               // cases 18, 26, 34 and 42 are fields 2 to 5 as length-delimited. Case 162 is field
               // 20, and tag 0 marks the end of input.
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  case 8: {
                     id_ = input.readInt64();
                     bitField0_ |= 0x00000001;
                     break;
                  }
                  case 18: {
                     // readMessage merges into the nested builder, so if the same field appears
                     // twice in the stream, the two occurrences combine rather than the second
                     // replacing the first.
                     input.readMessage(
                             getPathInfoFieldBuilder().getBuilder(),
                             extensionRegistry);
                     bitField0_ |= 0x00000002;
                     break;
                  }
                  case 26: {
                     input.readMessage(
                             getAccessInfoFieldBuilder().getBuilder(),
                             extensionRegistry);
                     bitField0_ |= 0x00000004;
                     break;
                  }
                  case 34: {
                     input.readMessage(
                             getBlockInfoFieldBuilder().getBuilder(),
                             extensionRegistry);
                     bitField0_ |= 0x00000008;
                     break;
                  }
                  case 42: {
                     input.readMessage(
                             getSnapshottableInfoFieldBuilder().getBuilder(),
                             extensionRegistry);
                     bitField0_ |= 0x00000010;
                     break;
                  }
                  case 162: {
                     input.readMessage(
                             getQuotaInfoFieldBuilder().getBuilder(),
                             extensionRegistry);
                     bitField0_ |= 0x00000020;
                     break;
                  }
                  default: {
                     // Unrecognised tags are kept as unknown fields; parseUnknownField returns
                     // false only for an end-group tag, which ends this message.
                     if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                        done = true; // was an endgroup tag
                     }
                     break;
                  } 
               } 
            } 
         } catch (InvalidProtocolBufferException e) {
            // If the protobuf exception wraps a real I/O error, that IOException is rethrown
            // instead.
            throw e.unwrapIOException();
         } finally {
            // Runs in finally so a parent builder is notified even when parsing fails partway,
            // since fields read before the failure stay in this builder.
            onChanged();
         } 
         return this;
      }

      @Override
      public long getId() {
         return id_;
      }
      /**
       * Setting 0 still raises the presence bit, so buildPartial copies it, but writeTo will not
       * emit it.
       */
      public Builder setId(long value) {

         id_ = value;
         bitField0_ |= 0x00000001;
         onChanged();
         return this;
      }
      public Builder clearId() {
         bitField0_ = (bitField0_ & ~0x00000001);
         id_ = 0L;
         onChanged();
         return this;
      }

      /**
       * Only one of pathInfo_ and pathInfoBuilder_ holds the value at a time; once the field
       * builder is created, pathInfo_ is nulled and the field builder owns the value.
       */
      private PathInfo pathInfo_;
      private SingleFieldBuilderV3<
              PathInfo, PathInfo.Builder, PathInfoOrBuilder> pathInfoBuilder_;
      @Override
      public boolean hasPathInfo() {
         return ((bitField0_ & 0x00000002) != 0);
      }
      @Override
      public PathInfo getPathInfo() {
         if (pathInfoBuilder_ == null) {
            return pathInfo_ == null ? PathInfo.getDefaultInstance() : pathInfo_;
         } else {
            return pathInfoBuilder_.getMessage();
         }
      }
      /**
       * The null check covers only the plain-reference path; when a nested field builder exists,
       * the value goes to its setMessage.
       */
      public Builder setPathInfo(PathInfo value) {
         if (pathInfoBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            pathInfo_ = value;
            
         } else {
            pathInfoBuilder_.setMessage(value);
         }
         bitField0_ = (bitField0_ | 0x00000002);
         onChanged();
         return this;
      }
      /**
       * The argument is built immediately, so later changes to builderForValue are not seen by
       * this builder.
       */
      public Builder setPathInfo(PathInfo.Builder builderForValue) {
         if (pathInfoBuilder_ == null) {
            pathInfo_ = builderForValue.build();
         } else {
            pathInfoBuilder_.setMessage(builderForValue.build());
         }
         bitField0_ = (bitField0_ | 0x00000002);
         onChanged();
         return this;
      }
      public Builder mergePathInfo(PathInfo value) {
         if (pathInfoBuilder_ == null) {
            // Only a set, non-default existing value needs a field-wise merge; in every other
            // case, merging into nothing equals the incoming value, so the reference is simply
            // stored.
            if (((bitField0_ & 0x00000002) != 0) &&
                    pathInfo_ != null &&
                    pathInfo_ != PathInfo.getDefaultInstance()) {
               // getPathInfoBuilder raises the presence bit and moves the current value into a
               // nested field builder, which nulls pathInfo_.
               getPathInfoBuilder().mergeFrom(value);
            } else {
               pathInfo_ = value;
            }
         } else {
            pathInfoBuilder_.mergeFrom(value);
         }
         if (pathInfo_ != null) {
            bitField0_ = (bitField0_ | 0x00000002);
            onChanged();
         }
         return this;
      }
      /**
       * Disposing the nested builder detaches it, so edits made later through a previously
       * returned PathInfo.Builder no longer reach this builder.
       */
      public Builder clearPathInfo() {
         bitField0_ = (bitField0_ & ~0x00000002);
         pathInfo_ = null;
         if (pathInfoBuilder_ != null) {
            pathInfoBuilder_.dispose();
            pathInfoBuilder_ = null;
         }
         onChanged();
         return this;
      }
      /**
       * Marks the field present even if the caller never edits the returned builder, so an empty
       * PathInfo will be built and serialized.
       */
      public PathInfo.Builder getPathInfoBuilder() {
         bitField0_ |= 0x00000002;
         onChanged();
         return getPathInfoFieldBuilder().getBuilder();
      }
      @Override
      public PathInfoOrBuilder getPathInfoOrBuilder() {
         // When a nested builder exists, its live view is returned without building a message.
         if (pathInfoBuilder_ != null) {
            return pathInfoBuilder_.getMessageOrBuilder();
         } else {
            return pathInfo_ == null ?
                    PathInfo.getDefaultInstance() : pathInfo_;
         }
      }
      private SingleFieldBuilderV3<
              PathInfo, PathInfo.Builder, PathInfoOrBuilder>
      getPathInfoFieldBuilder() {
         if (pathInfoBuilder_ == null) {
            // The field builder is seeded with the current value, reports changes to this builder
            // through getParentForChildren, and starts clean or dirty to match this builder.
            pathInfoBuilder_ = new SingleFieldBuilderV3<
                    PathInfo, PathInfo.Builder, PathInfoOrBuilder>(
                    getPathInfo(),
                    getParentForChildren(),
                    isClean());
            // Nulled so the field builder becomes the only holder of the value.
            pathInfo_ = null;
         }
         return pathInfoBuilder_;
      }

      private AccessInfo accessInfo_;
      private SingleFieldBuilderV3<
              AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder> accessInfoBuilder_;
      @Override
      public boolean hasAccessInfo() {
         return ((bitField0_ & 0x00000004) != 0);
      }
      @Override
      public AccessInfo getAccessInfo() {
         if (accessInfoBuilder_ == null) {
            return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
         } else {
            return accessInfoBuilder_.getMessage();
         }
      }
      /**
       * Follows the pathInfo setter, using presence bit 0x4.
       */
      public Builder setAccessInfo(AccessInfo value) {
         if (accessInfoBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            accessInfo_ = value;
            
         } else {
            accessInfoBuilder_.setMessage(value);
         }
         bitField0_ = (bitField0_ | 0x00000004);
         onChanged();
         return this;
      }
      public Builder setAccessInfo(AccessInfo.Builder builderForValue) {
         if (accessInfoBuilder_ == null) {
            accessInfo_ = builderForValue.build();
         } else {
            accessInfoBuilder_.setMessage(builderForValue.build());
         }
         bitField0_ = (bitField0_ | 0x00000004);
         onChanged();
         return this;
      }
      public Builder mergeAccessInfo(AccessInfo value) {
         // Merges field by field only into an existing non-default value under bit 0x4; otherwise
         // the incoming reference is stored.
         if (accessInfoBuilder_ == null) {
            if (((bitField0_ & 0x00000004) != 0) &&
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
            bitField0_ = (bitField0_ | 0x00000004);
            onChanged();
         }
         return this;
      }
      public Builder clearAccessInfo() {
         bitField0_ = (bitField0_ & ~0x00000004);
         accessInfo_ = null;
         if (accessInfoBuilder_ != null) {
            accessInfoBuilder_.dispose();
            accessInfoBuilder_ = null;
         }
         onChanged();
         return this;
      }
      /**
       * Raises bit 0x4 before returning the nested builder, so the field counts as present even if
       * it is left empty.
       */
      public AccessInfo.Builder getAccessInfoBuilder() {
         bitField0_ |= 0x00000004;
         onChanged();
         return getAccessInfoFieldBuilder().getBuilder();
      }
      @Override
      public AccessInfoOrBuilder getAccessInfoOrBuilder() {
         if (accessInfoBuilder_ != null) {
            return accessInfoBuilder_.getMessageOrBuilder();
         } else {
            return accessInfo_ == null ?
                    AccessInfo.getDefaultInstance() : accessInfo_;
         }
      }
      private SingleFieldBuilderV3<
              AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>
      getAccessInfoFieldBuilder() {
         if (accessInfoBuilder_ == null) {
            // Seeds the lazily created field builder with the current value and then nulls
            // accessInfo_ so only one holder remains.
            accessInfoBuilder_ = new SingleFieldBuilderV3<
                    AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>(
                    getAccessInfo(),
                    getParentForChildren(),
                    isClean());
            accessInfo_ = null;
         }
         return accessInfoBuilder_;
      }

      private BlockInfo blockInfo_;
      private SingleFieldBuilderV3<
              BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder> blockInfoBuilder_;
      @Override
      public boolean hasBlockInfo() {
         return ((bitField0_ & 0x00000008) != 0);
      }
      @Override
      public BlockInfo getBlockInfo() {
         if (blockInfoBuilder_ == null) {
            return blockInfo_ == null ? BlockInfo.getDefaultInstance() : blockInfo_;
         } else {
            return blockInfoBuilder_.getMessage();
         }
      }
      /**
       * Follows the pathInfo setter, using presence bit 0x8.
       */
      public Builder setBlockInfo(BlockInfo value) {
         if (blockInfoBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            blockInfo_ = value;
            
         } else {
            blockInfoBuilder_.setMessage(value);
         }
         bitField0_ = (bitField0_ | 0x00000008);
         onChanged();
         return this;
      }
      public Builder setBlockInfo(BlockInfo.Builder builderForValue) {
         if (blockInfoBuilder_ == null) {
            blockInfo_ = builderForValue.build();
         } else {
            blockInfoBuilder_.setMessage(builderForValue.build());
         }
         bitField0_ = (bitField0_ | 0x00000008);
         onChanged();
         return this;
      }
      public Builder mergeBlockInfo(BlockInfo value) {
         // Merges field by field only into an existing non-default value under bit 0x8; otherwise
         // the incoming reference is stored.
         if (blockInfoBuilder_ == null) {
            if (((bitField0_ & 0x00000008) != 0) &&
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
            bitField0_ = (bitField0_ | 0x00000008);
            onChanged();
         }
         return this;
      }
      public Builder clearBlockInfo() {
         bitField0_ = (bitField0_ & ~0x00000008);
         blockInfo_ = null;
         if (blockInfoBuilder_ != null) {
            blockInfoBuilder_.dispose();
            blockInfoBuilder_ = null;
         }
         onChanged();
         return this;
      }
      /**
       * Raises bit 0x8 before handing out the nested builder.
       */
      public BlockInfo.Builder getBlockInfoBuilder() {
         bitField0_ |= 0x00000008;
         onChanged();
         return getBlockInfoFieldBuilder().getBuilder();
      }
      @Override
      public BlockInfoOrBuilder getBlockInfoOrBuilder() {
         if (blockInfoBuilder_ != null) {
            return blockInfoBuilder_.getMessageOrBuilder();
         } else {
            return blockInfo_ == null ?
                    BlockInfo.getDefaultInstance() : blockInfo_;
         }
      }
      private SingleFieldBuilderV3<
              BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder>
      getBlockInfoFieldBuilder() {
         if (blockInfoBuilder_ == null) {
            // Lazily replaces blockInfo_ with a field builder seeded from it.
            blockInfoBuilder_ = new SingleFieldBuilderV3<
                    BlockInfo, BlockInfo.Builder, BlockInfoOrBuilder>(
                    getBlockInfo(),
                    getParentForChildren(),
                    isClean());
            blockInfo_ = null;
         }
         return blockInfoBuilder_;
      }

      private SnapshottableInfo snapshottableInfo_;
      private SingleFieldBuilderV3<
              SnapshottableInfo, SnapshottableInfo.Builder, SnapshottableInfoOrBuilder> snapshottableInfoBuilder_;
      @Override
      public boolean hasSnapshottableInfo() {
         return ((bitField0_ & 0x00000010) != 0);
      }
      @Override
      public SnapshottableInfo getSnapshottableInfo() {
         if (snapshottableInfoBuilder_ == null) {
            return snapshottableInfo_ == null ? SnapshottableInfo.getDefaultInstance() : snapshottableInfo_;
         } else {
            return snapshottableInfoBuilder_.getMessage();
         }
      }
      /**
       * Follows the pathInfo setter, using presence bit 0x10, which buildPartial0 maps to message
       * bit 0x8.
       */
      public Builder setSnapshottableInfo(SnapshottableInfo value) {
         if (snapshottableInfoBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            snapshottableInfo_ = value;
            
         } else {
            snapshottableInfoBuilder_.setMessage(value);
         }
         bitField0_ = (bitField0_ | 0x00000010);
         onChanged();
         return this;
      }
      public Builder setSnapshottableInfo(SnapshottableInfo.Builder builderForValue) {
         if (snapshottableInfoBuilder_ == null) {
            snapshottableInfo_ = builderForValue.build();
         } else {
            snapshottableInfoBuilder_.setMessage(builderForValue.build());
         }
         bitField0_ = (bitField0_ | 0x00000010);
         onChanged();
         return this;
      }
      public Builder mergeSnapshottableInfo(SnapshottableInfo value) {
         // Merges field by field only into an existing non-default value under bit 0x10; otherwise
         // the incoming reference is stored.
         if (snapshottableInfoBuilder_ == null) {
            if (((bitField0_ & 0x00000010) != 0) &&
                    snapshottableInfo_ != null &&
                    snapshottableInfo_ != SnapshottableInfo.getDefaultInstance()) {
               getSnapshottableInfoBuilder().mergeFrom(value);
            } else {
               snapshottableInfo_ = value;
            }
         } else {
            snapshottableInfoBuilder_.mergeFrom(value);
         }
         if (snapshottableInfo_ != null) {
            bitField0_ = (bitField0_ | 0x00000010);
            onChanged();
         }
         return this;
      }
      public Builder clearSnapshottableInfo() {
         bitField0_ = (bitField0_ & ~0x00000010);
         snapshottableInfo_ = null;
         if (snapshottableInfoBuilder_ != null) {
            snapshottableInfoBuilder_.dispose();
            snapshottableInfoBuilder_ = null;
         }
         onChanged();
         return this;
      }
      /**
       * Raises bit 0x10 before handing out the nested builder.
       */
      public SnapshottableInfo.Builder getSnapshottableInfoBuilder() {
         bitField0_ |= 0x00000010;
         onChanged();
         return getSnapshottableInfoFieldBuilder().getBuilder();
      }
      @Override
      public SnapshottableInfoOrBuilder getSnapshottableInfoOrBuilder() {
         if (snapshottableInfoBuilder_ != null) {
            return snapshottableInfoBuilder_.getMessageOrBuilder();
         } else {
            return snapshottableInfo_ == null ?
                    SnapshottableInfo.getDefaultInstance() : snapshottableInfo_;
         }
      }
      private SingleFieldBuilderV3<
              SnapshottableInfo, SnapshottableInfo.Builder, SnapshottableInfoOrBuilder>
      getSnapshottableInfoFieldBuilder() {
         if (snapshottableInfoBuilder_ == null) {
            // Lazily replaces snapshottableInfo_ with a field builder seeded from it.
            snapshottableInfoBuilder_ = new SingleFieldBuilderV3<
                    SnapshottableInfo, SnapshottableInfo.Builder, SnapshottableInfoOrBuilder>(
                    getSnapshottableInfo(),
                    getParentForChildren(),
                    isClean());
            snapshottableInfo_ = null;
         }
         return snapshottableInfoBuilder_;
      }

      private QuotaInfo quotaInfo_;
      private SingleFieldBuilderV3<
              QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder> quotaInfoBuilder_;
      @Override
      public boolean hasQuotaInfo() {
         return ((bitField0_ & 0x00000020) != 0);
      }
      @Override
      public QuotaInfo getQuotaInfo() {
         if (quotaInfoBuilder_ == null) {
            return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
         } else {
            return quotaInfoBuilder_.getMessage();
         }
      }
      /**
       * Follows the pathInfo setter, using presence bit 0x20, which buildPartial0 maps to message
       * bit 0x10.
       */
      public Builder setQuotaInfo(QuotaInfo value) {
         if (quotaInfoBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            quotaInfo_ = value;
            
         } else {
            quotaInfoBuilder_.setMessage(value);
         }
         bitField0_ = (bitField0_ | 0x00000020);
         onChanged();
         return this;
      }
      public Builder setQuotaInfo(QuotaInfo.Builder builderForValue) {
         if (quotaInfoBuilder_ == null) {
            quotaInfo_ = builderForValue.build();
         } else {
            quotaInfoBuilder_.setMessage(builderForValue.build());
         }
         bitField0_ = (bitField0_ | 0x00000020);
         onChanged();
         return this;
      }
      public Builder mergeQuotaInfo(QuotaInfo value) {
         // Merges field by field only into an existing non-default value under bit 0x20; otherwise
         // the incoming reference is stored.
         if (quotaInfoBuilder_ == null) {
            if (((bitField0_ & 0x00000020) != 0) &&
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
            bitField0_ = (bitField0_ | 0x00000020);
            onChanged();
         }
         return this;
      }
      public Builder clearQuotaInfo() {
         bitField0_ = (bitField0_ & ~0x00000020);
         quotaInfo_ = null;
         if (quotaInfoBuilder_ != null) {
            quotaInfoBuilder_.dispose();
            quotaInfoBuilder_ = null;
         }
         onChanged();
         return this;
      }
      /**
       * Raises bit 0x20 before handing out the nested builder.
       */
      public QuotaInfo.Builder getQuotaInfoBuilder() {
         bitField0_ |= 0x00000020;
         onChanged();
         return getQuotaInfoFieldBuilder().getBuilder();
      }
      @Override
      public QuotaInfoOrBuilder getQuotaInfoOrBuilder() {
         if (quotaInfoBuilder_ != null) {
            return quotaInfoBuilder_.getMessageOrBuilder();
         } else {
            return quotaInfo_ == null ?
                    QuotaInfo.getDefaultInstance() : quotaInfo_;
         }
      }
      private SingleFieldBuilderV3<
              QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder>
      getQuotaInfoFieldBuilder() {
         if (quotaInfoBuilder_ == null) {
            // Lazily replaces quotaInfo_ with a field builder seeded from it.
            quotaInfoBuilder_ = new SingleFieldBuilderV3<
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
    * One shared empty instance backs getDefaultInstance and newBuilder, and serves as the
    * reference compared against in toBuilder and mergeFrom.
    */
   private static final HdfsLocation DEFAULT_INSTANCE;
   static {
      DEFAULT_INSTANCE = new HdfsLocation();
   }

   public static HdfsLocation getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private static final Parser<HdfsLocation>
           PARSER = new AbstractParser<HdfsLocation>() {
      // Builds without a completeness check. On any failure, the fields read so far are attached
      // to the thrown exception as the unfinished message.
      @Override
      public HdfsLocation parsePartialFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
         Builder builder = newBuilder();
         try {
            builder.mergeFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(builder.buildPartial());
         } catch (UninitializedMessageException e) {
            // Converted to the protocol-buffer exception type so every failure from this parser
            // has one checked type.
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
         } catch (IOException e) {
            // Any other I/O failure is wrapped too, keeping the partial message available to the
            // caller.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(builder.buildPartial());
         }
         return builder.buildPartial();
      }
   };

   public static Parser<HdfsLocation> parser() {
      return PARSER;
   }

   @Override
   public Parser<HdfsLocation> getParserForType() {
      return PARSER;
   }

   @Override
   public HdfsLocation getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

}
