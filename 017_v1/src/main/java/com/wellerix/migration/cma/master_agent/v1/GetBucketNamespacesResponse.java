/*
 * A protocol buffer message holding one repeated field, an ordered list of BucketNamespaceInfo
 * entries under field number 1, plus any unknown fields read from the wire. Built messages are
 * immutable: the nested Builder collects entries either in a plain list or, once nested builders
 * are requested, in a RepeatedFieldBuilderV3, and buildPartial hands the finished list to a new
 * message. Parsing runs through the static PARSER, which drives the Builder's tag loop and
 * attaches whatever was read so far to any failure. writeTo and getSerializedSize walk the same
 * list in order, and size, hash and the initialized check are each cached on the instance after
 * their first computation.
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
 *
 *
 * <pre>
 * Response for listing all bucket namespace.
 * </pre>
 *
 * Protobuf type {@code cma.master_agent.v1.GetBucketNamespacesResponse}
 */
public final class GetBucketNamespacesResponse extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:cma.master_agent.v1.GetBucketNamespacesResponse)
    GetBucketNamespacesResponseOrBuilder {
  private static final long serialVersionUID = 0L;

  // Use GetBucketNamespacesResponse.newBuilder() to construct.
  private GetBucketNamespacesResponse(GeneratedMessageV3.Builder<?> builder) {
    // Only unknown fields come from the builder here; bucketNamespaceInfos_ stays null until
    // buildPartialRepeatedFields assigns it, so nothing between these two steps may read the list.
    super(builder);
  }

  private GetBucketNamespacesResponse() {
    // This path backs DEFAULT_INSTANCE and newInstance, giving them an immutable empty list so the
    // getters, size and writeTo never meet null.
    bucketNamespaceInfos_ = Collections.emptyList();
  }


  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh empty message with its own empty list, separate from DEFAULT_INSTANCE.
    return new GetBucketNamespacesResponse();
  }

  public static final Descriptors.Descriptor
  getDescriptor() {
    return Ozone.internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // Binds the reflective accessors on first use, pairing this class with its Builder so
    // descriptor-based getField and setField calls resolve to the methods below.
    return Ozone.internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetBucketNamespacesResponse.class, Builder.class);
  }

  /**
   * Field number 1 gives wire tag 10 in the parse loop: (1 << 3) | 2, where 2 is the
   * length-delimited wire type used for nested messages.
   */
  public static final int BUCKET_NAMESPACE_INFOS_FIELD_NUMBER = 1;
  /**
   * In a built message this is either an unmodifiable wrapper, a list built by the field builder,
   * or a list shared by reference from another message through mergeFrom; it is never mutated
   * after construction.
   */
  @SuppressWarnings("serial")
  private List<BucketNamespaceInfo> bucketNamespaceInfos_;
  /**
   * <pre>
   * Bucket namespace info list.
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
   */
  @Override
  public List<BucketNamespaceInfo> getBucketNamespaceInfosList() {
    // Returns the stored list itself, which is already unmodifiable or shared read-only, so no
    // copy is made per call.
    return bucketNamespaceInfos_;
  }
  /**
   * <pre>
   * Bucket namespace info list.
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
   */
  @Override
  public List<? extends BucketNamespaceInfoOrBuilder>
  getBucketNamespaceInfosOrBuilderList() {
    return bucketNamespaceInfos_;
  }
  /**
   * <pre>
   * Bucket namespace info list.
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
   */
  @Override
  public int getBucketNamespaceInfosCount() {
    return bucketNamespaceInfos_.size();
  }
  /**
   * <pre>
   * Bucket namespace info list.
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
   */
  @Override
  public BucketNamespaceInfo getBucketNamespaceInfos(int index) {
    // Delegates to List.get, so an index outside 0 to count minus one throws
    // IndexOutOfBoundsException.
    return bucketNamespaceInfos_.get(index);
  }
  /**
   * <pre>
   * Bucket namespace info list.
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
   */
  @Override
  public BucketNamespaceInfoOrBuilder getBucketNamespaceInfosOrBuilder(
      int index) {
    return bucketNamespaceInfos_.get(index);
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

    // The message declares no required fields, so the first check always succeeds and stores 1;
    // the branch returning false is never reached from this code.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Each entry is written in list order as its own length-delimited field 1, so a reader
    // rebuilds the list in the same order.
    for (int i = 0; i < bucketNamespaceInfos_.size(); i++) {
      output.writeMessage(1, bucketNamespaceInfos_.get(i));
    }
    // Unknown fields go after the known ones, so data this class does not recognise survives a
    // parse and write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1; because the message cannot change, the first computed size stays
    // valid for later calls.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < bucketNamespaceInfos_.size(); i++) {
      // computeMessageSize counts tag, length prefix and body: an entry whose body is 5 bytes
      // costs 1 tag byte plus 1 length byte plus 5, giving 7.
      size += CodedOutputStream
          .computeMessageSize(1, bucketNamespaceInfos_.get(i));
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
    if (!(obj instanceof GetBucketNamespacesResponse)) {
      // Objects of another class are passed to the superclass comparison rather than answered
      // false here.
      return super.equals(obj);
    }
    GetBucketNamespacesResponse other = (GetBucketNamespacesResponse) obj;

    // List equality is element by element and order-sensitive, so the same entries in another
    // order compare unequal.
    if (!getBucketNamespaceInfosList()
        .equals(other.getBucketNamespaceInfosList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a hash that truly works out to 0 is recomputed
    // on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so an empty message's hash depends only on the descriptor and
    // unknown fields, consistent with equals treating two empty lists as equal.
    if (getBucketNamespaceInfosCount() > 0) {
      hash = (37 * hash) + BUCKET_NAMESPACE_INFOS_FIELD_NUMBER;
      hash = (53 * hash) + getBucketNamespaceInfosList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static GetBucketNamespacesResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The byte-array, ByteString and ByteBuffer overloads surface malformed input as
    // InvalidProtocolBufferException directly from PARSER.
    return PARSER.parseFrom(data);
  }
  public static GetBucketNamespacesResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetBucketNamespacesResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetBucketNamespacesResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetBucketNamespacesResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetBucketNamespacesResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetBucketNamespacesResponse parseFrom(InputStream input)
      throws IOException {
    // Stream overloads go through parseWithIOException, which rethrows an underlying read failure
    // as a plain IOException instead of a wrapped protocol exception.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetBucketNamespacesResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static GetBucketNamespacesResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    // The delimited form reads a varint length first and then exactly that many bytes, so several
    // messages written back to back can be read one at a time from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static GetBucketNamespacesResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetBucketNamespacesResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetBucketNamespacesResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder takes the identity branch in toBuilder, so this yields an empty
    // Builder without a merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetBucketNamespacesResponse prototype) {
    // The prototype is merged onto an empty builder, so the new builder first shares the
    // prototype's list and copies it only on its first edit.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Any instance other than the default is copied in through mergeFrom, which adopts this
    // message's immutable list by reference rather than copying its entries.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified through onChanged when this builder changes, which lets an enclosing
    // builder track edits to this nested one.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   *
   *
   * <pre>
   * Response for listing all bucket namespace.
   * </pre>
   *
   * Protobuf type {@code cma.master_agent.v1.GetBucketNamespacesResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:cma.master_agent.v1.GetBucketNamespacesResponse)
      GetBucketNamespacesResponseOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetBucketNamespacesResponse.class, Builder.class);
    }

    // Construct using GetBucketNamespacesResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Resetting the bit marks the list as not owned, so the next add makes a fresh copy rather
      // than writing into a shared list.
      bitField0_ = 0;
      // Without a field builder the list is reset to the shared empty list; with one, the field
      // builder owns the entries, so it is cleared and the plain list stays null.
      if (bucketNamespaceInfosBuilder_ == null) {
        bucketNamespaceInfos_ = Collections.emptyList();
      } else {
        bucketNamespaceInfos_ = null;
        bucketNamespaceInfosBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_GetBucketNamespacesResponse_descriptor;
    }

    @Override
    public GetBucketNamespacesResponse getDefaultInstanceForType() {
      return GetBucketNamespacesResponse.getDefaultInstance();
    }

    @Override
    public GetBucketNamespacesResponse build() {
      // buildPartial does the work; the initialized check cannot fail here because the message has
      // no required fields.
      GetBucketNamespacesResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetBucketNamespacesResponse buildPartial() {
      // The message is created first and then given its list; onBuilt comes last, after the result
      // is complete.
      GetBucketNamespacesResponse result = new GetBucketNamespacesResponse(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(GetBucketNamespacesResponse result) {
      if (bucketNamespaceInfosBuilder_ == null) {
        // Bit 0 set means the builder holds a private ArrayList; it is wrapped unmodifiable and
        // the bit cleared, so a later edit to this builder copies again instead of changing the
        // list the new message now holds.
        if (((bitField0_ & 0x00000001) != 0)) {
          bucketNamespaceInfos_ = Collections.unmodifiableList(bucketNamespaceInfos_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.bucketNamespaceInfos_ = bucketNamespaceInfos_;
      } else {
        // In field-builder mode the entries are built into a fresh immutable list for the message.
        result.bucketNamespaceInfos_ = bucketNamespaceInfosBuilder_.build();
      }
    }

    private void buildPartial0(GetBucketNamespacesResponse result) {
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
      // A message of this exact class takes the typed merge below; any other Message is merged
      // field by field by the superclass.
      if (other instanceof GetBucketNamespacesResponse) {
        return mergeFrom((GetBucketNamespacesResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(GetBucketNamespacesResponse other) {
      // Merging the default instance returns at once, without touching the list or firing
      // onChanged.
      if (other == GetBucketNamespacesResponse.getDefaultInstance()) return this;
      if (bucketNamespaceInfosBuilder_ == null) {
        if (!other.bucketNamespaceInfos_.isEmpty()) {
          // When this builder's list is empty it adopts the other message's immutable list by
          // reference and clears bit 0, so the first later edit copies it through
          // ensureBucketNamespaceInfosIsMutable.
          if (bucketNamespaceInfos_.isEmpty()) {
            bucketNamespaceInfos_ = other.bucketNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise entries are appended after the existing ones: ours [a, b] merged with [c]
            // gives [a, b, c].
            ensureBucketNamespaceInfosIsMutable();
            bucketNamespaceInfos_.addAll(other.bucketNamespaceInfos_);
          }
          onChanged();
        }
      } else {
        if (!other.bucketNamespaceInfos_.isEmpty()) {
          // An empty field builder is dropped and the other list adopted as in the plain case; a
          // new field builder is created straight away only when alwaysUseFieldBuilders is set.
          if (bucketNamespaceInfosBuilder_.isEmpty()) {
            bucketNamespaceInfosBuilder_.dispose();
            bucketNamespaceInfosBuilder_ = null;
            bucketNamespaceInfos_ = other.bucketNamespaceInfos_;
            bitField0_ = (bitField0_ & ~0x00000001);
            bucketNamespaceInfosBuilder_ =
                GeneratedMessageV3.alwaysUseFieldBuilders ?
                    getBucketNamespaceInfosFieldBuilder() : null;
          } else {
            bucketNamespaceInfosBuilder_.addAllMessages(other.bucketNamespaceInfos_);
          }
        }
      }
      // Unknown fields from the other message are merged as well, then onChanged fires once for
      // the whole merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Matches the message: with no required fields the builder is always initialized.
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
          // readTag returns 0 at the end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2; each occurrence is parsed with
            // BucketNamespaceInfo's parser and appended, so repeated occurrences accumulate in
            // wire order rather than replacing one another.
            case 10: {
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
            } // case 10
            default: {
              // Unrecognised tags are kept in the unknown-field set; a false result means an
              // end-group tag was read, which also ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protocol exception wraps an IOException, that underlying exception is thrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails part way, since entries read before the failure are already
        // in the builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 set means bucketNamespaceInfos_ is a private ArrayList this builder may mutate;
     * clear means the list may be shared, either the empty list or one taken from a message.
     */
    private int bitField0_;

    private List<BucketNamespaceInfo> bucketNamespaceInfos_ =
        Collections.emptyList();
    private void ensureBucketNamespaceInfosIsMutable() {
      // Copy on write: the first mutation copies the current entries into a new ArrayList and sets
      // the bit, and later mutations reuse that copy. After mergeFrom adopts a three-entry list,
      // one add copies those three and then appends, leaving the other message's list untouched.
      if (!((bitField0_ & 0x00000001) != 0)) {
        bucketNamespaceInfos_ = new ArrayList<BucketNamespaceInfo>(bucketNamespaceInfos_);
        bitField0_ |= 0x00000001;
      }
    }

    /**
     * Once created this holds every entry and bucketNamespaceInfos_ is set to null, which is why
     * the accessors below branch on whether it is null.
     */
    private RepeatedFieldBuilderV3<
        BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder> bucketNamespaceInfosBuilder_;

    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public List<BucketNamespaceInfo> getBucketNamespaceInfosList() {
      if (bucketNamespaceInfosBuilder_ == null) {
        // Wrapped in an unmodifiable view so callers cannot edit the builder's entries through the
        // returned list.
        return Collections.unmodifiableList(bucketNamespaceInfos_);
      } else {
        return bucketNamespaceInfosBuilder_.getMessageList();
      }
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public int getBucketNamespaceInfosCount() {
      if (bucketNamespaceInfosBuilder_ == null) {
        return bucketNamespaceInfos_.size();
      } else {
        return bucketNamespaceInfosBuilder_.getCount();
      }
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public BucketNamespaceInfo getBucketNamespaceInfos(int index) {
      if (bucketNamespaceInfosBuilder_ == null) {
        return bucketNamespaceInfos_.get(index);
      } else {
        return bucketNamespaceInfosBuilder_.getMessage(index);
      }
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder setBucketNamespaceInfos(
        int index, BucketNamespaceInfo value) {
      if (bucketNamespaceInfosBuilder_ == null) {
        // Null is rejected explicitly on the plain-list path; the field-builder branch passes the
        // value on without this check here.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureBucketNamespaceInfosIsMutable();
        bucketNamespaceInfos_.set(index, value);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder setBucketNamespaceInfos(
        int index, BucketNamespaceInfo.Builder builderForValue) {
      if (bucketNamespaceInfosBuilder_ == null) {
        ensureBucketNamespaceInfosIsMutable();
        // builderForValue is built once at this call, so later edits to that builder do not show
        // up in this list.
        bucketNamespaceInfos_.set(index, builderForValue.build());
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder addBucketNamespaceInfos(BucketNamespaceInfo value) {
      if (bucketNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureBucketNamespaceInfosIsMutable();
        bucketNamespaceInfos_.add(value);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder addBucketNamespaceInfos(
        int index, BucketNamespaceInfo value) {
      if (bucketNamespaceInfosBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureBucketNamespaceInfosIsMutable();
        // Inserting shifts later entries right; index may equal the count, which appends, while a
        // larger index throws IndexOutOfBoundsException.
        bucketNamespaceInfos_.add(index, value);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder addBucketNamespaceInfos(
        BucketNamespaceInfo.Builder builderForValue) {
      if (bucketNamespaceInfosBuilder_ == null) {
        ensureBucketNamespaceInfosIsMutable();
        bucketNamespaceInfos_.add(builderForValue.build());
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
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
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder addAllBucketNamespaceInfos(
        Iterable<? extends BucketNamespaceInfo> values) {
      if (bucketNamespaceInfosBuilder_ == null) {
        ensureBucketNamespaceInfosIsMutable();
        // Adds every element of values in iteration order after the existing entries.
        AbstractMessageLite.Builder.addAll(
            values, bucketNamespaceInfos_);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder clearBucketNamespaceInfos() {
      if (bucketNamespaceInfosBuilder_ == null) {
        // Restores the shared empty list and clears the bit, so the next add starts a new private
        // copy.
        bucketNamespaceInfos_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.clear();
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public Builder removeBucketNamespaceInfos(int index) {
      if (bucketNamespaceInfosBuilder_ == null) {
        ensureBucketNamespaceInfosIsMutable();
        // Removing shifts later entries left: [a, b, c] with index 1 removed gives [a, c].
        bucketNamespaceInfos_.remove(index);
        onChanged();
      } else {
        bucketNamespaceInfosBuilder_.remove(index);
      }
      return this;
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public BucketNamespaceInfo.Builder getBucketNamespaceInfosBuilder(
        int index) {
      // Obtaining a nested builder switches this builder into field-builder mode, moving the
      // entries out of the plain list.
      return getBucketNamespaceInfosFieldBuilder().getBuilder(index);
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public BucketNamespaceInfoOrBuilder getBucketNamespaceInfosOrBuilder(
        int index) {
      if (bucketNamespaceInfosBuilder_ == null) {
        return bucketNamespaceInfos_.get(index);
      } else {
        return bucketNamespaceInfosBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public List<? extends BucketNamespaceInfoOrBuilder>
    getBucketNamespaceInfosOrBuilderList() {
      if (bucketNamespaceInfosBuilder_ != null) {
        return bucketNamespaceInfosBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(bucketNamespaceInfos_);
      }
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public BucketNamespaceInfo.Builder addBucketNamespaceInfosBuilder() {
      // Appends an entry started from the default instance and returns its builder; edits made
      // through the returned builder appear in this builder's list.
      return getBucketNamespaceInfosFieldBuilder().addBuilder(
          BucketNamespaceInfo.getDefaultInstance());
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public BucketNamespaceInfo.Builder addBucketNamespaceInfosBuilder(
        int index) {
      return getBucketNamespaceInfosFieldBuilder().addBuilder(
          index, BucketNamespaceInfo.getDefaultInstance());
    }
    /**
     *
     *
     * <pre>
     * Bucket namespace info list.
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.BucketNamespaceInfo bucket_namespace_infos = 1 [json_name = "bucketNamespaceInfos"];</code>
     */
    public List<BucketNamespaceInfo.Builder>
    getBucketNamespaceInfosBuilderList() {
      return getBucketNamespaceInfosFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder>
    getBucketNamespaceInfosFieldBuilder() {
      if (bucketNamespaceInfosBuilder_ == null) {
        // The field builder receives the current list, whether that list is already a private
        // copy, the parent for change notices, and the current clean state.
        bucketNamespaceInfosBuilder_ = new RepeatedFieldBuilderV3<
            BucketNamespaceInfo, BucketNamespaceInfo.Builder, BucketNamespaceInfoOrBuilder>(
            bucketNamespaceInfos_,
            ((bitField0_ & 0x00000001) != 0),
            getParentForChildren(),
            isClean());
        // The plain list is dropped so the entries have a single holder; code reading
        // bucketNamespaceInfos_ directly must first check that the field builder is null.
        bucketNamespaceInfos_ = null;
      }
      return bucketNamespaceInfosBuilder_;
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


    // @@protoc_insertion_point(builder_scope:cma.master_agent.v1.GetBucketNamespacesResponse)
  }

  // @@protoc_insertion_point(class_scope:cma.master_agent.v1.GetBucketNamespacesResponse)
  private static final GetBucketNamespacesResponse DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so it holds the empty list; newBuilder, toBuilder
    // and the identity check in mergeFrom all rely on this single shared object.
    DEFAULT_INSTANCE = new GetBucketNamespacesResponse();
  }

  public static GetBucketNamespacesResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<GetBucketNamespacesResponse>
      PARSER = new AbstractParser<GetBucketNamespacesResponse>() {
    @Override
    public GetBucketNamespacesResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh empty builder, so nothing carries over between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Every failure is turned into InvalidProtocolBufferException carrying the entries parsed
        // so far, taken through buildPartial.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // A plain read failure is wrapped the same way, so callers of this parser see one
        // exception type.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialized check, which build would only repeat, since this
      // message has no required fields.
      return builder.buildPartial();
    }
  };

  public static Parser<GetBucketNamespacesResponse> parser() {
    return PARSER;
  }

  @Override
  public Parser<GetBucketNamespacesResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public GetBucketNamespacesResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
