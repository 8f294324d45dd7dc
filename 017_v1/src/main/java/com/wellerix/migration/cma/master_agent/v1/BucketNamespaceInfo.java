/*
 * Holds one bucket record as an immutable protobuf message and provides a mutable Builder to
 * assemble it. The record has four scalar and string fields, five optional sub-messages, a
 * repeated list of FsAction events and a tags string numbered 20. Data reaches a message in two
 * ways: through the Builder setters, or through PARSER, which feeds a CodedInputStream into
 * Builder.mergeFrom and then calls buildPartial. buildPartial copies the Builder's state into a
 * new message. It also maps the Builder's presence bits onto the message's own smaller bit set.
 * The message caches its serialized size, its hash code and its string conversions, which is only
 * sound because it is never changed after it is built.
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
 * <pre>
 * 描述Ozone Bucket Namespace里的Bucket数据的信息
 * </pre>
 * <p>
 * Protobuf type {@code cma.master_agent.v1.BucketNamespaceInfo}
 */
public final class BucketNamespaceInfo extends GeneratedMessageV3 implements BucketNamespaceInfoOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Each *_FIELD_NUMBER constant matches the number written on the wire, and hashCode mixes these
   * constants in ahead of each field's value.
   */
  public static final int ID_FIELD_NUMBER = 1;
  /**
   * Presence bits for the five sub-message fields only: 0x1 access_control_info, 0x2 access_info,
   * 0x4 bucket_policy_info, 0x8 bucket_feature_info, 0x10 quota_info. Scalar, string and list
   * fields have no bit here and count as present when they differ from their default.
   */
  private int bitField0_;

  /**
   * Copies no fields itself. Builder.buildPartial creates the message through this constructor and
   * then assigns every field directly.
   */
  private BucketNamespaceInfo(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Used for DEFAULT_INSTANCE and newInstance. Strings start empty, the list starts as the shared
   * immutable empty list and every sub-message stays null, which the getters report as the default
   * instance.
   */
  private BucketNamespaceInfo() {
    name_ = "";
    volumeName_ = "";
    changeEvents_ = Collections.emptyList();
    tagsMetadata_ = "";
  }

  /**
   * Library hook for creating a blank instance reflectively. It returns an empty message, not
   * DEFAULT_INSTANCE.
   */
  @Override
  protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new BucketNamespaceInfo();
  }

  /**
   * The descriptor comes from the static schema data held in the Ozone class and drives
   * reflection, TextFormat and the accessor table.
   */
  public static final Descriptors.Descriptor getDescriptor() {
    return Ozone.internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor;
  }

  /**
   * ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
   * on first use. Later calls return the same table.
   */
  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return Ozone.internal_static_cma_master_agent_v1_BucketNamespaceInfo_fieldAccessorTable
        .ensureFieldAccessorsInitialized(BucketNamespaceInfo.class, BucketNamespaceInfo.Builder.class);
  }

  /**
   * A value of 0 means unset. writeTo skips it, so a bucket with ID 0 and one with no ID serialize
   * the same way.
   */
  private long id_ = 0L;
  /**
   * <pre>
   * Bucket ID
   * </pre>
   *
   * <code>int64 id = 1;</code>
   * @return The id.
   */
  @Override
  public long getId() {
    return id_;
  }

  public static final int NAME_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a UTF-8 ByteString. volatile makes a conversion cached by one thread
   * visible to others. A race only repeats the conversion, since both forms hold the same text.
   */
  @SuppressWarnings("serial")
  private volatile Object name_ = "";
  /**
   * <pre>
   * Bucket名字
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    // Returns the String directly if one is cached. Otherwise it decodes the ByteString once and
    // replaces the field with the String, so later calls skip the decode.
    Object ref = name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      name_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Bucket名字
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The bytes for name.
   */
  @Override
  public ByteString getNameBytes() {
    // The mirror of getName: it encodes a cached String to UTF-8 once and stores the ByteString
    // back, so serialization and repeated byte access reuse it.
    Object ref = name_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      name_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VOLUME_NAMESPACE_ID_FIELD_NUMBER = 3;
  /**
   * Plain int64 with implicit presence: 0 is both the default and the unset value.
   */
  private long volumeNamespaceId_ = 0L;
  /**
   * <pre>
   * Bucket inode所属的Volume在Volume Namespace中的inode ID
   * </pre>
   *
   * <code>int64 volume_namespace_id = 3;</code>
   * @return The volumeNamespaceId.
   */
  @Override
  public long getVolumeNamespaceId() {
    return volumeNamespaceId_;
  }

  public static final int VOLUME_NAME_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object volumeName_ = "";
  /**
   * <pre>
   * Bucket所属的Volume名字
   * </pre>
   *
   * <code>string volume_name = 4;</code>
   * @return The volumeName.
   */
  @Override
  public String getVolumeName() {
    // Same lazy String/ByteString switching as getName, applied to volume_name.
    Object ref = volumeName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      volumeName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Bucket所属的Volume名字
   * </pre>
   *
   * <code>string volume_name = 4;</code>
   * @return The bytes for volumeName.
   */
  @Override
  public ByteString getVolumeNameBytes() {
    // Encodes on first call and keeps the bytes. From then on getVolumeName will decode again
    // once, because the field now holds the ByteString.
    Object ref = volumeName_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      volumeName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ACCESS_CONTROL_INFO_FIELD_NUMBER = 5;
  /**
   * null whenever buildPartial did not copy a value, that is, when the field was not set on the
   * Builder. The getters below hide the null.
   */
  private AccessControlInfo accessControlInfo_;
  /**
   * <pre>
   * 访问控制信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
   * @return Whether the accessControlInfo field is set.
   */
  @Override
  public boolean hasAccessControlInfo() {
    // Presence is read from bit 0x1 of this message's bitField0_, which differs from the Builder's
    // bit for the same field (0x10).
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * 访问控制信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
   * @return The accessControlInfo.
   */
  @Override
  public AccessControlInfo getAccessControlInfo() {
    // Never returns null: an unset field yields AccessControlInfo's default instance, so callers
    // must use hasAccessControlInfo to tell an unset field from an empty one.
    return accessControlInfo_ == null ? AccessControlInfo.getDefaultInstance() : accessControlInfo_;
  }
  /**
   * <pre>
   * 访问控制信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
   */
  @Override
  public AccessControlInfoOrBuilder getAccessControlInfoOrBuilder() {
    // On a built message the OrBuilder view is just the message, with the same default-instance
    // fallback as the getter above.
    return accessControlInfo_ == null ? AccessControlInfo.getDefaultInstance() : accessControlInfo_;
  }

  public static final int ACCESS_INFO_FIELD_NUMBER = 6;
  private AccessInfo accessInfo_;
  /**
   * <pre>
   * 对象的访问信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
   * @return Whether the accessInfo field is set.
   */
  @Override
  public boolean hasAccessInfo() {
    // access_info is tracked by bit 0x2 here and by 0x20 in the Builder. The getters below follow
    // the same null-to-default rule.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <pre>
   * 对象的访问信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
   * @return The accessInfo.
   */
  @Override
  public AccessInfo getAccessInfo() {
    return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
  }
  /**
   * <pre>
   * 对象的访问信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
   */
  @Override
  public AccessInfoOrBuilder getAccessInfoOrBuilder() {
    return accessInfo_ == null ? AccessInfo.getDefaultInstance() : accessInfo_;
  }

  public static final int BUCKET_POLICY_INFO_FIELD_NUMBER = 7;
  private BucketPolicyInfo bucketPolicyInfo_;
  /**
   * <pre>
   * 有关桶策略的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
   * @return Whether the bucketPolicyInfo field is set.
   */
  @Override
  public boolean hasBucketPolicyInfo() {
    // bucket_policy_info uses bit 0x4 in the message and 0x40 in the Builder.
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <pre>
   * 有关桶策略的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
   * @return The bucketPolicyInfo.
   */
  @Override
  public BucketPolicyInfo getBucketPolicyInfo() {
    return bucketPolicyInfo_ == null ? BucketPolicyInfo.getDefaultInstance() : bucketPolicyInfo_;
  }
  /**
   * <pre>
   * 有关桶策略的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
   */
  @Override
  public BucketPolicyInfoOrBuilder getBucketPolicyInfoOrBuilder() {
    return bucketPolicyInfo_ == null ? BucketPolicyInfo.getDefaultInstance() : bucketPolicyInfo_;
  }

  public static final int BUCKET_FEATURE_INFO_FIELD_NUMBER = 8;
  private BucketFeatureInfo bucketFeatureInfo_;
  /**
   * <pre>
   * 特殊Bucket的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
   * @return Whether the bucketFeatureInfo field is set.
   */
  @Override
  public boolean hasBucketFeatureInfo() {
    // bucket_feature_info uses bit 0x8 in the message and 0x80 in the Builder.
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <pre>
   * 特殊Bucket的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
   * @return The bucketFeatureInfo.
   */
  @Override
  public BucketFeatureInfo getBucketFeatureInfo() {
    return bucketFeatureInfo_ == null ? BucketFeatureInfo.getDefaultInstance() : bucketFeatureInfo_;
  }
  /**
   * <pre>
   * 特殊Bucket的信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
   */
  @Override
  public BucketFeatureInfoOrBuilder getBucketFeatureInfoOrBuilder() {
    return bucketFeatureInfo_ == null ? BucketFeatureInfo.getDefaultInstance() : bucketFeatureInfo_;
  }

  public static final int QUOTA_INFO_FIELD_NUMBER = 9;
  private QuotaInfo quotaInfo_;
  /**
   * <pre>
   * Bucket的配额信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
   * @return Whether the quotaInfo field is set.
   */
  @Override
  public boolean hasQuotaInfo() {
    // quota_info uses the highest message bit, 0x10, which the Builder keeps at 0x100.
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <pre>
   * Bucket的配额信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
   * @return The quotaInfo.
   */
  @Override
  public QuotaInfo getQuotaInfo() {
    return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
  }
  /**
   * <pre>
   * Bucket的配额信息
   * </pre>
   *
   * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
   */
  @Override
  public QuotaInfoOrBuilder getQuotaInfoOrBuilder() {
    return quotaInfo_ == null ? QuotaInfo.getDefaultInstance() : quotaInfo_;
  }

  public static final int CHANGE_EVENTS_FIELD_NUMBER = 10;
  @SuppressWarnings("serial")
  private List<FsAction> changeEvents_;
  /**
   * <pre>
   * RENAME等操作的事件。
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
   */
  @Override
  public List<FsAction> getChangeEventsList() {
    // Returned without a copy or wrapper. The list is not mutated after build, so callers may keep
    // the reference.
    return changeEvents_;
  }
  /**
   * <pre>
   * RENAME等操作的事件。
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
   */
  @Override
  public List<? extends FsActionOrBuilder> getChangeEventsOrBuilderList() {
    // The same list object as getChangeEventsList, typed as a read-only OrBuilder view.
    return changeEvents_;
  }
  /**
   * <pre>
   * RENAME等操作的事件。
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
   */
  @Override
  public int getChangeEventsCount() {
    return changeEvents_.size();
  }
  /**
   * <pre>
   * RENAME等操作的事件。
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
   */
  @Override
  public FsAction getChangeEvents(int index) {
    // Delegates to List.get, so an index outside 0..count-1 throws IndexOutOfBoundsException.
    return changeEvents_.get(index);
  }
  /**
   * <pre>
   * RENAME等操作的事件。
   * </pre>
   *
   * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
   */
  @Override
  public FsActionOrBuilder getChangeEventsOrBuilder(int index) {
    return changeEvents_.get(index);
  }

  public static final int TAGS_METADATA_FIELD_NUMBER = 20;
  @SuppressWarnings("serial")
  private volatile Object tagsMetadata_ = "";
  /**
   * <pre>
   * Bucket的标签元数据
   * </pre>
   *
   * <code>string tags_metadata = 20;</code>
   * @return The tagsMetadata.
   */
  @Override
  public String getTagsMetadata() {
    // Lazy decode-and-cache, the same scheme as getName.
    Object ref = tagsMetadata_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      tagsMetadata_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Bucket的标签元数据
   * </pre>
   *
   * <code>string tags_metadata = 20;</code>
   * @return The bytes for tagsMetadata.
   */
  @Override
  public ByteString getTagsMetadataBytes() {
    Object ref = tagsMetadata_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      tagsMetadata_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // The method checks no required fields, so after the first call it stores 1 and returns true
    // for every instance.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Fields are written in field-number order. A scalar equal to its default is omitted, so a
    // reader sees it as unset.
    if (id_ != 0L) {
      output.writeInt64(1, id_);
    }
    // isStringEmpty accepts either stored form, so the check works without forcing a
    // String/ByteString conversion.
    if (!GeneratedMessageV3.isStringEmpty(name_)) {
      GeneratedMessageV3.writeString(output, 2, name_);
    }
    if (volumeNamespaceId_ != 0L) {
      output.writeInt64(3, volumeNamespaceId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(volumeName_)) {
      GeneratedMessageV3.writeString(output, 4, volumeName_);
    }
    // A sub-message is written whenever its presence bit is set, even if it equals its default. It
    // then appears as an empty length-delimited record with tag 5.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(5, getAccessControlInfo());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(6, getAccessInfo());
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeMessage(7, getBucketPolicyInfo());
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      output.writeMessage(8, getBucketFeatureInfo());
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      output.writeMessage(9, getQuotaInfo());
    }
    // Each element is written as its own tag-10 record, in list order. An empty list writes
    // nothing.
    for (int i = 0; i < changeEvents_.size(); i++) {
      output.writeMessage(10, changeEvents_.get(i));
    }
    // Field 20 is written last among known fields to keep number order.
    if (!GeneratedMessageV3.isStringEmpty(tagsMetadata_)) {
      GeneratedMessageV3.writeString(output, 20, tagsMetadata_);
    }
    // Fields this schema does not recognise were kept during parsing and are written back
    // unchanged.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, meaning not computed. The message is immutable, so the first
    // result stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    // Each branch below mirrors one in writeTo. The two must skip exactly the same fields, or the
    // size reported would not match the bytes written.
    size = 0;
    if (id_ != 0L) {
      size += CodedOutputStream.computeInt64Size(1, id_);
    }
    if (!GeneratedMessageV3.isStringEmpty(name_)) {
      size += GeneratedMessageV3.computeStringSize(2, name_);
    }
    if (volumeNamespaceId_ != 0L) {
      size += CodedOutputStream.computeInt64Size(3, volumeNamespaceId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(volumeName_)) {
      size += GeneratedMessageV3.computeStringSize(4, volumeName_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the sub-message's own serialized
      // size.
      size += CodedOutputStream.computeMessageSize(5, getAccessControlInfo());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream.computeMessageSize(6, getAccessInfo());
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += CodedOutputStream.computeMessageSize(7, getBucketPolicyInfo());
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += CodedOutputStream.computeMessageSize(8, getBucketFeatureInfo());
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      size += CodedOutputStream.computeMessageSize(9, getQuotaInfo());
    }
    for (int i = 0; i < changeEvents_.size(); i++) {
      // Each list element contributes its own tag and length prefix, so ten events cost ten tag
      // bytes plus their bodies.
      size += CodedOutputStream.computeMessageSize(10, changeEvents_.get(i));
    }
    if (!GeneratedMessageV3.isStringEmpty(tagsMetadata_)) {
      size += GeneratedMessageV3.computeStringSize(20, tagsMetadata_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity short-cut, then field-by-field comparison in field-number order, returning false at
    // the first difference.
    if (obj == this) {
     return true;
    }
    // A different class is left to the superclass, which compares descriptors and field values
    // reflectively.
    if (!(obj instanceof BucketNamespaceInfo)) {
      return super.equals(obj);
    }
    BucketNamespaceInfo other = (BucketNamespaceInfo) obj;

    if (getId()
        != other.getId()) return false;
    // Compares decoded Strings, so two messages whose names are held one as String and one as
    // ByteString still compare equal.
    if (!getName()
        .equals(other.getName())) return false;
    if (getVolumeNamespaceId()
        != other.getVolumeNamespaceId()) return false;
    if (!getVolumeName()
        .equals(other.getVolumeName())) return false;
    // Presence must match before contents are compared. An unset field and an explicitly set empty
    // sub-message are therefore unequal.
    if (hasAccessControlInfo() != other.hasAccessControlInfo()) return false;
    if (hasAccessControlInfo()) {
      if (!getAccessControlInfo()
          .equals(other.getAccessControlInfo())) return false;
    }
    if (hasAccessInfo() != other.hasAccessInfo()) return false;
    if (hasAccessInfo()) {
      if (!getAccessInfo()
          .equals(other.getAccessInfo())) return false;
    }
    if (hasBucketPolicyInfo() != other.hasBucketPolicyInfo()) return false;
    if (hasBucketPolicyInfo()) {
      if (!getBucketPolicyInfo()
          .equals(other.getBucketPolicyInfo())) return false;
    }
    if (hasBucketFeatureInfo() != other.hasBucketFeatureInfo()) return false;
    if (hasBucketFeatureInfo()) {
      if (!getBucketFeatureInfo()
          .equals(other.getBucketFeatureInfo())) return false;
    }
    if (hasQuotaInfo() != other.hasQuotaInfo()) return false;
    if (hasQuotaInfo()) {
      if (!getQuotaInfo()
          .equals(other.getQuotaInfo())) return false;
    }
    // List equality is order-sensitive and element-wise, so the same events in a different order
    // make the messages differ.
    if (!getChangeEventsList()
        .equals(other.getChangeEventsList())) return false;
    if (!getTagsMetadata()
        .equals(other.getTagsMetadata())) return false;
    // Unknown fields take part too: two messages parsed from bytes that differ only in
    // unrecognised fields are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed. If the mixed result happened to be 0, it would simply
    // be recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from 41 and the descriptor hash. Then, for each field, it multiplies by 37 and adds
    // the field number, and multiplies by 53 and adds the value hash, so equal values in different
    // fields still shift the result differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + ID_FIELD_NUMBER;
    // Internal.hashLong folds the 64-bit value into an int, the same way Long.hashCode does.
    hash = (53 * hash) + Internal.hashLong(
        getId());
    hash = (37 * hash) + NAME_FIELD_NUMBER;
    hash = (53 * hash) + getName().hashCode();
    hash = (37 * hash) + VOLUME_NAMESPACE_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getVolumeNamespaceId());
    hash = (37 * hash) + VOLUME_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getVolumeName().hashCode();
    // Only present sub-messages are mixed in, which matches equals ignoring the contents of absent
    // ones.
    if (hasAccessControlInfo()) {
      hash = (37 * hash) + ACCESS_CONTROL_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getAccessControlInfo().hashCode();
    }
    if (hasAccessInfo()) {
      hash = (37 * hash) + ACCESS_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getAccessInfo().hashCode();
    }
    if (hasBucketPolicyInfo()) {
      hash = (37 * hash) + BUCKET_POLICY_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getBucketPolicyInfo().hashCode();
    }
    if (hasBucketFeatureInfo()) {
      hash = (37 * hash) + BUCKET_FEATURE_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getBucketFeatureInfo().hashCode();
    }
    if (hasQuotaInfo()) {
      hash = (37 * hash) + QUOTA_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getQuotaInfo().hashCode();
    }
    // An empty list adds nothing, so messages differing only by an empty versus absent list cannot
    // occur; both are the same empty state.
    if (getChangeEventsCount() > 0) {
      hash = (37 * hash) + CHANGE_EVENTS_FIELD_NUMBER;
      hash = (53 * hash) + getChangeEventsList().hashCode();
    }
    // tags_metadata is mixed in unconditionally. An empty string still contributes its hash of 0
    // after the field-number step.
    hash = (37 * hash) + TAGS_METADATA_FIELD_NUMBER;
    hash = (53 * hash) + getTagsMetadata().hashCode();
    // Unknown fields use multiplier 29, keeping their contribution separate from the known-field
    // steps.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER. Malformed bytes raise
   * InvalidProtocolBufferException carrying whatever part was parsed.
   */
  public static BucketNamespaceInfo parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketNamespaceInfo parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BucketNamespaceInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketNamespaceInfo parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BucketNamespaceInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BucketNamespaceInfo parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream variants go through parseWithIOException, so a read failure surfaces as IOException
   * instead of being wrapped.
   */
  public static BucketNamespaceInfo parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BucketNamespaceInfo parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes. This allows several
   * messages to be read one after another from one stream.
   */
  public static BucketNamespaceInfo parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static BucketNamespaceInfo parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * For callers that already hold a CodedInputStream, for example when this message is nested in a
   * larger read.
   */
  public static BucketNamespaceInfo parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BucketNamespaceInfo parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from DEFAULT_INSTANCE, whose toBuilder returns a fresh empty Builder without a merge
   * step.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(BucketNamespaceInfo prototype) {
    // Copies the prototype through mergeFrom, so only its non-default scalars, present
    // sub-messages and list elements are carried over.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy. Any other message is merged into a new Builder
    // field by field.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    // The parent receives change notifications from this Builder when it edits a nested field
    // inside another message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * 描述Ozone Bucket Namespace里的Bucket数据的信息
   * </pre>
   *
   * Protobuf type {@code cma.master_agent.v1.BucketNamespaceInfo}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      BucketNamespaceInfoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Ozone.internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Ozone.internal_static_cma_master_agent_v1_BucketNamespaceInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(BucketNamespaceInfo.class, BucketNamespaceInfo.Builder.class);
    }

    // Construct using com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo.newBuilder()
    private Builder() {
      // Builders start empty. The fields take their declared defaults and no nested builders exist
      // unless the library flag below forces them.
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the library's alwaysUseFieldBuilders flag is on, every nested-field builder is created
     * up front. Otherwise they are made lazily on first use.
     */
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getAccessControlInfoFieldBuilder();
        getAccessInfoFieldBuilder();
        getBucketPolicyInfoFieldBuilder();
        getBucketFeatureInfoFieldBuilder();
        getQuotaInfoFieldBuilder();
        getChangeEventsFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to its default and drops all presence bits. After this, build produces
      // a message equal to the default instance.
      super.clear();
      bitField0_ = 0;
      id_ = 0L;
      name_ = "";
      volumeNamespaceId_ = 0L;
      volumeName_ = "";
      accessControlInfo_ = null;
      // dispose detaches the nested builder from this parent, so edits made through an old
      // reference no longer mark this Builder as changed.
      if (accessControlInfoBuilder_ != null) {
        accessControlInfoBuilder_.dispose();
        accessControlInfoBuilder_ = null;
      }
      accessInfo_ = null;
      if (accessInfoBuilder_ != null) {
        accessInfoBuilder_.dispose();
        accessInfoBuilder_ = null;
      }
      bucketPolicyInfo_ = null;
      if (bucketPolicyInfoBuilder_ != null) {
        bucketPolicyInfoBuilder_.dispose();
        bucketPolicyInfoBuilder_ = null;
      }
      bucketFeatureInfo_ = null;
      if (bucketFeatureInfoBuilder_ != null) {
        bucketFeatureInfoBuilder_.dispose();
        bucketFeatureInfoBuilder_ = null;
      }
      quotaInfo_ = null;
      if (quotaInfoBuilder_ != null) {
        quotaInfoBuilder_.dispose();
        quotaInfoBuilder_ = null;
      }
      // In plain mode the list is replaced with the shared empty list. In builder mode the
      // repeated-field builder is emptied but kept, and changeEvents_ stays null because the
      // builder owns the elements.
      if (changeEventsBuilder_ == null) {
        changeEvents_ = Collections.emptyList();
      } else {
        changeEvents_ = null;
        changeEventsBuilder_.clear();
      }
      // The shared empty list is not owned by this Builder, so the ownership bit must stay off,
      // forcing a copy before the next add.
      bitField0_ = (bitField0_ & ~0x00000200);
      tagsMetadata_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Ozone.internal_static_cma_master_agent_v1_BucketNamespaceInfo_descriptor;
    }

    @Override
    public BucketNamespaceInfo getDefaultInstanceForType() {
      return BucketNamespaceInfo.getDefaultInstance();
    }

    @Override
    public BucketNamespaceInfo build() {
      // Delegates to buildPartial and then checks initialization. The message's isInitialized
      // returns true for this type, so the exception branch is not reached.
      BucketNamespaceInfo result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public BucketNamespaceInfo buildPartial() {
      // The list field is handled first because it must be resolved whether or not any presence
      // bit is set.
      BucketNamespaceInfo result = new BucketNamespaceInfo(this);
      buildPartialRepeatedFields(result);
      // Skips the per-field copy when no bit is set. The new message then keeps its declared
      // defaults: zeros, empty strings and null sub-messages.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Tells the library the Builder has produced a message, so later edits will notify the
      // parent again.
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(BucketNamespaceInfo result) {
      // In plain mode an owned list (bit 0x200) is wrapped unmodifiable and the bit is cleared.
      // The message and the Builder then share one frozen list, and the next Builder edit copies
      // it first.
      if (changeEventsBuilder_ == null) {
        if (((bitField0_ & 0x00000200) != 0)) {
          changeEvents_ = Collections.unmodifiableList(changeEvents_);
          bitField0_ = (bitField0_ & ~0x00000200);
        }
        result.changeEvents_ = changeEvents_;
      } else {
        // In builder mode the repeated-field builder produces the element list for the message.
        result.changeEvents_ = changeEventsBuilder_.build();
      }
    }

    private void buildPartial0(BucketNamespaceInfo result) {
      // Snapshot of the Builder bits. Scalars and strings are copied only when their bit is set. A
      // field never touched keeps the message's default, which is the same value.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.id_ = id_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.name_ = name_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.volumeNamespaceId_ = volumeNamespaceId_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.volumeName_ = volumeName_;
      }
      // Collects the message's own presence bits. For example, Builder bits 0x100 and 0x2
      // (quota_info and name) yield 0x10 here, while name is copied without any bit.
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000010) != 0)) {
        // Takes the plain value when no nested builder exists. Otherwise it builds the nested
        // builder's current state.
        result.accessControlInfo_ = accessControlInfoBuilder_ == null
            ? accessControlInfo_
            : accessControlInfoBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.accessInfo_ = accessInfoBuilder_ == null
            ? accessInfo_
            : accessInfoBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.bucketPolicyInfo_ = bucketPolicyInfoBuilder_ == null
            ? bucketPolicyInfo_
            : bucketPolicyInfoBuilder_.build();
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.bucketFeatureInfo_ = bucketFeatureInfoBuilder_ == null
            ? bucketFeatureInfo_
            : bucketFeatureInfoBuilder_.build();
        to_bitField0_ |= 0x00000008;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.quotaInfo_ = quotaInfoBuilder_ == null
            ? quotaInfo_
            : quotaInfoBuilder_.build();
        to_bitField0_ |= 0x00000010;
      }
      // tags_metadata is the last bit the Builder uses for presence, 0x400.
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.tagsMetadata_ = tagsMetadata_;
      }
      // OR rather than assignment, so it adds to bits already present on the result.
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
    /**
     * A message of this exact type takes the typed merge below. Any other Message type falls back
     * to the superclass's descriptor-driven merge.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof BucketNamespaceInfo) {
        return mergeFrom((BucketNamespaceInfo)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(BucketNamespaceInfo other) {
      // Identity check only: merging the default instance is a no-op. Another empty instance goes
      // through the steps below, with the same result.
      if (other == BucketNamespaceInfo.getDefaultInstance()) return this;
      // Scalars and strings are merged only when non-default, so a merge can overwrite a value but
      // never clear one. For example, merging an id of 0 leaves this Builder's id unchanged.
      if (other.getId() != 0L) {
        setId(other.getId());
      }
      if (!other.getName().isEmpty()) {
        // Takes the other message's raw field, String or ByteString, without decoding it.
        name_ = other.name_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (other.getVolumeNamespaceId() != 0L) {
        setVolumeNamespaceId(other.getVolumeNamespaceId());
      }
      if (!other.getVolumeName().isEmpty()) {
        volumeName_ = other.volumeName_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      // Present sub-messages are merged field by field through the merge* methods, not replaced
      // wholesale.
      if (other.hasAccessControlInfo()) {
        mergeAccessControlInfo(other.getAccessControlInfo());
      }
      if (other.hasAccessInfo()) {
        mergeAccessInfo(other.getAccessInfo());
      }
      if (other.hasBucketPolicyInfo()) {
        mergeBucketPolicyInfo(other.getBucketPolicyInfo());
      }
      if (other.hasBucketFeatureInfo()) {
        mergeBucketFeatureInfo(other.getBucketFeatureInfo());
      }
      if (other.hasQuotaInfo()) {
        mergeQuotaInfo(other.getQuotaInfo());
      }
      // The plain-list path: appending other's events to ours concatenates the two lists in order.
      if (changeEventsBuilder_ == null) {
        if (!other.changeEvents_.isEmpty()) {
          if (changeEvents_.isEmpty()) {
            // When ours is empty, the other message's immutable list is shared instead of copied.
            // The ownership bit is cleared so the first later edit copies it.
            changeEvents_ = other.changeEvents_;
            bitField0_ = (bitField0_ & ~0x00000200);
          } else {
            // Otherwise the list is copied into an owned ArrayList, if it is not already owned,
            // before appending.
            ensureChangeEventsIsMutable();
            changeEvents_.addAll(other.changeEvents_);
          }
          onChanged();
        }
      } else {
        if (!other.changeEvents_.isEmpty()) {
          // An empty repeated-field builder is dropped, and the other list is shared just as in
          // plain mode. The builder is recreated only when the library flag demands it.
          if (changeEventsBuilder_.isEmpty()) {
            changeEventsBuilder_.dispose();
            changeEventsBuilder_ = null;
            changeEvents_ = other.changeEvents_;
            bitField0_ = (bitField0_ & ~0x00000200);
            changeEventsBuilder_ = 
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getChangeEventsFieldBuilder() : null;
          } else {
            // A non-empty builder keeps its elements and appends the other message's events after
            // them.
            changeEventsBuilder_.addAllMessages(other.changeEvents_);
          }
        }
      }
      if (!other.getTagsMetadata().isEmpty()) {
        tagsMetadata_ = other.tagsMetadata_;
        bitField0_ |= 0x00000400;
        onChanged();
      }
      // Unknown fields from other are merged in as well. The final onChanged notifies any parent
      // even if nothing above changed.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // The Builder has no required fields to check, so it is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // The registry is required even when no extensions are used. Callers without one pass
      // ExtensionRegistryLite.getEmptyRegistry().
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs field number and wire type as number*8 + type. readTag returns 0 at end
          // of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 8 = field 1 * 8 + varint type 0. A repeated occurrence overwrites the earlier value,
            // so the last one wins.
            case 8: {
              id_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // 18 = field 2 * 8 + length-delimited type 2. readStringRequireUtf8 rejects bytes that
            // are not valid UTF-8, which aborts the parse.
            case 18: {
              name_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 24: {
              volumeNamespaceId_ = input.readInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 34: {
              volumeName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            // 42 = field 5 with type 2. The bytes are merged into the nested builder, so two
            // occurrences of field 5 combine and do not replace each other.
            case 42: {
              input.readMessage(
                  getAccessControlInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              input.readMessage(
                  getAccessInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              input.readMessage(
                  getBucketPolicyInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            case 66: {
              input.readMessage(
                  getBucketFeatureInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            case 74: {
              input.readMessage(
                  getQuotaInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000100;
              break;
            } // case 74
            // 82 = field 10 with type 2. Each occurrence is parsed as a whole FsAction and
            // appended, which keeps wire order in the list.
            case 82: {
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
            } // case 82
            // 162 = 20 * 8 + 2. At two varint bytes this is the only tag here that does not fit in
            // one byte.
            case 162: {
              tagsMetadata_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000400;
              break;
            } // case 162
            default: {
              // Unrecognised tags are stored in the unknown-field set. parseUnknownField returns
              // false only for an end-group tag, which also ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Parse errors that only wrap an IOException are rethrown as the underlying IOException.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns about the fields already merged
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder presence bits, one per field in declaration order: 0x1 id through 0x100 quota_info,
     * then 0x400 tags_metadata. Bit 0x200 does not mark presence; it marks whether changeEvents_
     * is an ArrayList this Builder owns.
     */
    private int bitField0_;

    private long id_ ;
    /**
     * <pre>
     * Bucket ID
     * </pre>
     *
     * <code>int64 id = 1;</code>
     * @return The id.
     */
    @Override
    public long getId() {
      return id_;
    }
    /**
     * <pre>
     * Bucket ID
     * </pre>
     *
     * <code>int64 id = 1;</code>
     * @param value The id to set.
     * @return This builder for chaining.
     */
    public Builder setId(long value) {

      // Sets the bit even for 0. The copied value is still the default, so writeTo omits it.
      id_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket ID
     * </pre>
     *
     * <code>int64 id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearId() {
      // Clearing both the bit and the value makes buildPartial skip the field, leaving the message
      // default of 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      id_ = 0L;
      onChanged();
      return this;
    }

    private Object name_ = "";
    /**
     * <pre>
     * Bucket名字
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return The name.
     */
    public String getName() {
      // Builder-side decode-and-cache. The field holds a ByteString after setNameBytes or
      // getNameBytes.
      Object ref = name_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        name_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Bucket名字
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return The bytes for name.
     */
    public ByteString getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Bucket名字
     * </pre>
     *
     * <code>string name = 2;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      // Null is rejected up front. The empty string is the only way to express no name.
      if (value == null) { throw new NullPointerException(); }
      name_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket名字
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      // Resets to the default instance's name, the empty string, and clears the bit.
      name_ = getDefaultInstance().getName();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket名字
     * </pre>
     *
     * <code>string name = 2;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Throws IllegalArgumentException for invalid UTF-8 bytes, which keeps later String decoding
      // lossless.
      checkByteStringIsUtf8(value);
      name_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private long volumeNamespaceId_ ;
    /**
     * <pre>
     * Bucket inode所属的Volume在Volume Namespace中的inode ID
     * </pre>
     *
     * <code>int64 volume_namespace_id = 3;</code>
     * @return The volumeNamespaceId.
     */
    @Override
    public long getVolumeNamespaceId() {
      return volumeNamespaceId_;
    }
    /**
     * <pre>
     * Bucket inode所属的Volume在Volume Namespace中的inode ID
     * </pre>
     *
     * <code>int64 volume_namespace_id = 3;</code>
     * @param value The volumeNamespaceId to set.
     * @return This builder for chaining.
     */
    public Builder setVolumeNamespaceId(long value) {

      // Any long is accepted, including negative values. Negative int64 values take ten bytes on
      // the wire.
      volumeNamespaceId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket inode所属的Volume在Volume Namespace中的inode ID
     * </pre>
     *
     * <code>int64 volume_namespace_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearVolumeNamespaceId() {
      bitField0_ = (bitField0_ & ~0x00000004);
      volumeNamespaceId_ = 0L;
      onChanged();
      return this;
    }

    private Object volumeName_ = "";
    /**
     * <pre>
     * Bucket所属的Volume名字
     * </pre>
     *
     * <code>string volume_name = 4;</code>
     * @return The volumeName.
     */
    public String getVolumeName() {
      Object ref = volumeName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        volumeName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Bucket所属的Volume名字
     * </pre>
     *
     * <code>string volume_name = 4;</code>
     * @return The bytes for volumeName.
     */
    public ByteString getVolumeNameBytes() {
      Object ref = volumeName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        volumeName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Bucket所属的Volume名字
     * </pre>
     *
     * <code>string volume_name = 4;</code>
     * @param value The volumeName to set.
     * @return This builder for chaining.
     */
    public Builder setVolumeName(
        String value) {
      // Same null rule as setName. The value is kept as given and not trimmed or checked.
      if (value == null) { throw new NullPointerException(); }
      volumeName_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket所属的Volume名字
     * </pre>
     *
     * <code>string volume_name = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearVolumeName() {
      volumeName_ = getDefaultInstance().getVolumeName();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket所属的Volume名字
     * </pre>
     *
     * <code>string volume_name = 4;</code>
     * @param value The bytes for volumeName to set.
     * @return This builder for chaining.
     */
    public Builder setVolumeNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 validation as setNameBytes before the bytes are stored.
      checkByteStringIsUtf8(value);
      volumeName_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    /**
     * The value lives in exactly one place: in accessControlInfo_ until a nested builder is
     * created, then in accessControlInfoBuilder_, with the plain field set to null.
     */
    private AccessControlInfo accessControlInfo_;
    private SingleFieldBuilderV3<
        AccessControlInfo, AccessControlInfo.Builder, AccessControlInfoOrBuilder> accessControlInfoBuilder_;
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     * @return Whether the accessControlInfo field is set.
     */
    public boolean hasAccessControlInfo() {
      // Builder bit 0x10. buildPartial0 maps it to the message's 0x1.
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     * @return The accessControlInfo.
     */
    public AccessControlInfo getAccessControlInfo() {
      // Reads whichever holder is active and falls back to the default instance, so it never
      // returns null.
      if (accessControlInfoBuilder_ == null) {
        return accessControlInfo_ == null ? AccessControlInfo.getDefaultInstance() : accessControlInfo_;
      } else {
        return accessControlInfoBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public Builder setAccessControlInfo(AccessControlInfo value) {
      // In plain mode null throws at once. In builder mode the value is passed to setMessage.
      if (accessControlInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessControlInfo_ = value;
      } else {
        accessControlInfoBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public Builder setAccessControlInfo(
        AccessControlInfo.Builder builderForValue) {
      // The passed builder is built immediately, so later edits to it do not affect this field.
      if (accessControlInfoBuilder_ == null) {
        accessControlInfo_ = builderForValue.build();
      } else {
        accessControlInfoBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public Builder mergeAccessControlInfo(AccessControlInfo value) {
      if (accessControlInfoBuilder_ == null) {
        // Merges only into a value that is present and not the default instance. The merge goes
        // through getAccessControlInfoBuilder, which switches this field to builder mode.
        if (((bitField0_ & 0x00000010) != 0) &&
          accessControlInfo_ != null &&
          accessControlInfo_ != AccessControlInfo.getDefaultInstance()) {
          getAccessControlInfoBuilder().mergeFrom(value);
        } else {
          // When the field is unset or default, the incoming message replaces it outright,
          // avoiding an extra copy.
          accessControlInfo_ = value;
        }
      } else {
        accessControlInfoBuilder_.mergeFrom(value);
      }
      // Sets the presence bit when accessControlInfo_ holds a message, which is the case after the
      // replace branch.
      if (accessControlInfo_ != null) {
        bitField0_ |= 0x00000010;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public Builder clearAccessControlInfo() {
      // Clearing drops the nested builder as well, so a later set starts again in plain mode.
      bitField0_ = (bitField0_ & ~0x00000010);
      accessControlInfo_ = null;
      if (accessControlInfoBuilder_ != null) {
        accessControlInfoBuilder_.dispose();
        accessControlInfoBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public AccessControlInfo.Builder getAccessControlInfoBuilder() {
      // Marks the field present even if the caller never edits the returned builder, so build
      // writes at least an empty sub-message.
      bitField0_ |= 0x00000010;
      onChanged();
      return getAccessControlInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    public AccessControlInfoOrBuilder getAccessControlInfoOrBuilder() {
      // In builder mode it returns the nested builder's live view, which reflects edits made
      // since.
      if (accessControlInfoBuilder_ != null) {
        return accessControlInfoBuilder_.getMessageOrBuilder();
      } else {
        return accessControlInfo_ == null ?
            AccessControlInfo.getDefaultInstance() : accessControlInfo_;
      }
    }
    /**
     * <pre>
     * 访问控制信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessControlInfo access_control_info = 5;</code>
     */
    private SingleFieldBuilderV3<
        AccessControlInfo, AccessControlInfo.Builder, AccessControlInfoOrBuilder>
        getAccessControlInfoFieldBuilder() {
      // Created lazily and seeded with the current value. isClean tells it whether this parent
      // needs change notifications yet.
      if (accessControlInfoBuilder_ == null) {
        accessControlInfoBuilder_ = new SingleFieldBuilderV3<
            AccessControlInfo, AccessControlInfo.Builder, AccessControlInfoOrBuilder>(
                getAccessControlInfo(),
                getParentForChildren(),
                isClean());
        // From here on only the nested builder holds the value, which is why the other methods
        // branch on which holder is non-null.
        accessControlInfo_ = null;
      }
      return accessControlInfoBuilder_;
    }

    private AccessInfo accessInfo_;
    private SingleFieldBuilderV3<
        AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder> accessInfoBuilder_;
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     * @return Whether the accessInfo field is set.
     */
    public boolean hasAccessInfo() {
      // Builder bit 0x20 for access_info. Every method below follows the same two-holder scheme as
      // access_control_info.
      return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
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
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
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
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     */
    public Builder setAccessInfo(
        AccessInfo.Builder builderForValue) {
      if (accessInfoBuilder_ == null) {
        accessInfo_ = builderForValue.build();
      } else {
        accessInfoBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     */
    public Builder mergeAccessInfo(AccessInfo value) {
      if (accessInfoBuilder_ == null) {
        // Same rule as mergeAccessControlInfo: a present, non-default value is merged into;
        // otherwise the incoming one replaces it.
        if (((bitField0_ & 0x00000020) != 0) &&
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
        bitField0_ |= 0x00000020;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     */
    public Builder clearAccessInfo() {
      bitField0_ = (bitField0_ & ~0x00000020);
      accessInfo_ = null;
      if (accessInfoBuilder_ != null) {
        accessInfoBuilder_.dispose();
        accessInfoBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     */
    public AccessInfo.Builder getAccessInfoBuilder() {
      // Marks access_info present and switches it to a nested builder.
      bitField0_ |= 0x00000020;
      onChanged();
      return getAccessInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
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
     * <pre>
     * 对象的访问信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.AccessInfo access_info = 6;</code>
     */
    private SingleFieldBuilderV3<
        AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>
        getAccessInfoFieldBuilder() {
      if (accessInfoBuilder_ == null) {
        accessInfoBuilder_ = new SingleFieldBuilderV3<
            AccessInfo, AccessInfo.Builder, AccessInfoOrBuilder>(
                getAccessInfo(),
                getParentForChildren(),
                isClean());
        accessInfo_ = null;
      }
      return accessInfoBuilder_;
    }

    private BucketPolicyInfo bucketPolicyInfo_;
    private SingleFieldBuilderV3<
        BucketPolicyInfo, BucketPolicyInfo.Builder, BucketPolicyInfoOrBuilder> bucketPolicyInfoBuilder_;
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     * @return Whether the bucketPolicyInfo field is set.
     */
    public boolean hasBucketPolicyInfo() {
      // Builder bit 0x40 for bucket_policy_info, mapped to 0x4 in the message.
      return ((bitField0_ & 0x00000040) != 0);
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     * @return The bucketPolicyInfo.
     */
    public BucketPolicyInfo getBucketPolicyInfo() {
      if (bucketPolicyInfoBuilder_ == null) {
        return bucketPolicyInfo_ == null ? BucketPolicyInfo.getDefaultInstance() : bucketPolicyInfo_;
      } else {
        return bucketPolicyInfoBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public Builder setBucketPolicyInfo(BucketPolicyInfo value) {
      if (bucketPolicyInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        bucketPolicyInfo_ = value;
      } else {
        bucketPolicyInfoBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public Builder setBucketPolicyInfo(
        BucketPolicyInfo.Builder builderForValue) {
      if (bucketPolicyInfoBuilder_ == null) {
        bucketPolicyInfo_ = builderForValue.build();
      } else {
        bucketPolicyInfoBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public Builder mergeBucketPolicyInfo(BucketPolicyInfo value) {
      if (bucketPolicyInfoBuilder_ == null) {
        // Merges only into a present, non-default bucket policy. Otherwise it assigns the incoming
        // message.
        if (((bitField0_ & 0x00000040) != 0) &&
          bucketPolicyInfo_ != null &&
          bucketPolicyInfo_ != BucketPolicyInfo.getDefaultInstance()) {
          getBucketPolicyInfoBuilder().mergeFrom(value);
        } else {
          bucketPolicyInfo_ = value;
        }
      } else {
        bucketPolicyInfoBuilder_.mergeFrom(value);
      }
      if (bucketPolicyInfo_ != null) {
        bitField0_ |= 0x00000040;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public Builder clearBucketPolicyInfo() {
      bitField0_ = (bitField0_ & ~0x00000040);
      bucketPolicyInfo_ = null;
      if (bucketPolicyInfoBuilder_ != null) {
        bucketPolicyInfoBuilder_.dispose();
        bucketPolicyInfoBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public BucketPolicyInfo.Builder getBucketPolicyInfoBuilder() {
      bitField0_ |= 0x00000040;
      onChanged();
      return getBucketPolicyInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    public BucketPolicyInfoOrBuilder getBucketPolicyInfoOrBuilder() {
      if (bucketPolicyInfoBuilder_ != null) {
        return bucketPolicyInfoBuilder_.getMessageOrBuilder();
      } else {
        return bucketPolicyInfo_ == null ?
            BucketPolicyInfo.getDefaultInstance() : bucketPolicyInfo_;
      }
    }
    /**
     * <pre>
     * 有关桶策略的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketPolicyInfo bucket_policy_info = 7;</code>
     */
    private SingleFieldBuilderV3<
        BucketPolicyInfo, BucketPolicyInfo.Builder, BucketPolicyInfoOrBuilder>
        getBucketPolicyInfoFieldBuilder() {
      // Lazily creates the nested builder from the current value and clears the plain holder.
      if (bucketPolicyInfoBuilder_ == null) {
        bucketPolicyInfoBuilder_ = new SingleFieldBuilderV3<
            BucketPolicyInfo, BucketPolicyInfo.Builder, BucketPolicyInfoOrBuilder>(
                getBucketPolicyInfo(),
                getParentForChildren(),
                isClean());
        bucketPolicyInfo_ = null;
      }
      return bucketPolicyInfoBuilder_;
    }

    private BucketFeatureInfo bucketFeatureInfo_;
    private SingleFieldBuilderV3<
        BucketFeatureInfo, BucketFeatureInfo.Builder, BucketFeatureInfoOrBuilder> bucketFeatureInfoBuilder_;
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     * @return Whether the bucketFeatureInfo field is set.
     */
    public boolean hasBucketFeatureInfo() {
      // Builder bit 0x80 for bucket_feature_info, mapped to 0x8 in the message.
      return ((bitField0_ & 0x00000080) != 0);
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     * @return The bucketFeatureInfo.
     */
    public BucketFeatureInfo getBucketFeatureInfo() {
      if (bucketFeatureInfoBuilder_ == null) {
        return bucketFeatureInfo_ == null ? BucketFeatureInfo.getDefaultInstance() : bucketFeatureInfo_;
      } else {
        return bucketFeatureInfoBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public Builder setBucketFeatureInfo(BucketFeatureInfo value) {
      if (bucketFeatureInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        bucketFeatureInfo_ = value;
      } else {
        bucketFeatureInfoBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public Builder setBucketFeatureInfo(
        BucketFeatureInfo.Builder builderForValue) {
      if (bucketFeatureInfoBuilder_ == null) {
        bucketFeatureInfo_ = builderForValue.build();
      } else {
        bucketFeatureInfoBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public Builder mergeBucketFeatureInfo(BucketFeatureInfo value) {
      if (bucketFeatureInfoBuilder_ == null) {
        // Same present-and-non-default test before merging, as with the other sub-message fields.
        if (((bitField0_ & 0x00000080) != 0) &&
          bucketFeatureInfo_ != null &&
          bucketFeatureInfo_ != BucketFeatureInfo.getDefaultInstance()) {
          getBucketFeatureInfoBuilder().mergeFrom(value);
        } else {
          bucketFeatureInfo_ = value;
        }
      } else {
        bucketFeatureInfoBuilder_.mergeFrom(value);
      }
      if (bucketFeatureInfo_ != null) {
        bitField0_ |= 0x00000080;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public Builder clearBucketFeatureInfo() {
      bitField0_ = (bitField0_ & ~0x00000080);
      bucketFeatureInfo_ = null;
      if (bucketFeatureInfoBuilder_ != null) {
        bucketFeatureInfoBuilder_.dispose();
        bucketFeatureInfoBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public BucketFeatureInfo.Builder getBucketFeatureInfoBuilder() {
      bitField0_ |= 0x00000080;
      onChanged();
      return getBucketFeatureInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    public BucketFeatureInfoOrBuilder getBucketFeatureInfoOrBuilder() {
      if (bucketFeatureInfoBuilder_ != null) {
        return bucketFeatureInfoBuilder_.getMessageOrBuilder();
      } else {
        return bucketFeatureInfo_ == null ?
            BucketFeatureInfo.getDefaultInstance() : bucketFeatureInfo_;
      }
    }
    /**
     * <pre>
     * 特殊Bucket的信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.BucketFeatureInfo bucket_feature_info = 8;</code>
     */
    private SingleFieldBuilderV3<
        BucketFeatureInfo, BucketFeatureInfo.Builder, BucketFeatureInfoOrBuilder>
        getBucketFeatureInfoFieldBuilder() {
      if (bucketFeatureInfoBuilder_ == null) {
        bucketFeatureInfoBuilder_ = new SingleFieldBuilderV3<
            BucketFeatureInfo, BucketFeatureInfo.Builder, BucketFeatureInfoOrBuilder>(
                getBucketFeatureInfo(),
                getParentForChildren(),
                isClean());
        bucketFeatureInfo_ = null;
      }
      return bucketFeatureInfoBuilder_;
    }

    private QuotaInfo quotaInfo_;
    private SingleFieldBuilderV3<
        QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder> quotaInfoBuilder_;
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     * @return Whether the quotaInfo field is set.
     */
    public boolean hasQuotaInfo() {
      // Builder bit 0x100 for quota_info, mapped to 0x10 in the message.
      return ((bitField0_ & 0x00000100) != 0);
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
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
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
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
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     */
    public Builder setQuotaInfo(
        QuotaInfo.Builder builderForValue) {
      if (quotaInfoBuilder_ == null) {
        quotaInfo_ = builderForValue.build();
      } else {
        quotaInfoBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     */
    public Builder mergeQuotaInfo(QuotaInfo value) {
      if (quotaInfoBuilder_ == null) {
        // Merges into an existing non-default quota. Otherwise the incoming quota replaces it.
        if (((bitField0_ & 0x00000100) != 0) &&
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
        bitField0_ |= 0x00000100;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     */
    public Builder clearQuotaInfo() {
      bitField0_ = (bitField0_ & ~0x00000100);
      quotaInfo_ = null;
      if (quotaInfoBuilder_ != null) {
        quotaInfoBuilder_.dispose();
        quotaInfoBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     */
    public QuotaInfo.Builder getQuotaInfoBuilder() {
      bitField0_ |= 0x00000100;
      onChanged();
      return getQuotaInfoFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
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
     * <pre>
     * Bucket的配额信息
     * </pre>
     *
     * <code>.cma.master_agent.v1.QuotaInfo quota_info = 9;</code>
     */
    private SingleFieldBuilderV3<
        QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder>
        getQuotaInfoFieldBuilder() {
      if (quotaInfoBuilder_ == null) {
        quotaInfoBuilder_ = new SingleFieldBuilderV3<
            QuotaInfo, QuotaInfo.Builder, QuotaInfoOrBuilder>(
                getQuotaInfo(),
                getParentForChildren(),
                isClean());
        quotaInfo_ = null;
      }
      return quotaInfoBuilder_;
    }

    /**
     * Starts as the shared immutable empty list. Bit 0x200 stays clear until the list is copied
     * into an owned ArrayList.
     */
    private List<FsAction> changeEvents_ =
      Collections.emptyList();
    /**
     * Copy-on-write: the first edit after a share or a build copies the current elements, so a
     * built message's list is never changed by the Builder.
     */
    private void ensureChangeEventsIsMutable() {
      if (!((bitField0_ & 0x00000200) != 0)) {
        changeEvents_ = new ArrayList<FsAction>(changeEvents_);
        bitField0_ |= 0x00000200;
       }
    }

    /**
     * Once created, this builder owns the elements and changeEvents_ is null. Every list method
     * branches on which one is active.
     */
    private RepeatedFieldBuilderV3<
        FsAction, FsAction.Builder, FsActionOrBuilder> changeEventsBuilder_;

    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public List<FsAction> getChangeEventsList() {
      if (changeEventsBuilder_ == null) {
        // Returns a read-only view, so callers must use the add, set and remove methods to change
        // the list.
        return Collections.unmodifiableList(changeEvents_);
      } else {
        return changeEventsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public int getChangeEventsCount() {
      if (changeEventsBuilder_ == null) {
        return changeEvents_.size();
      } else {
        return changeEventsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public FsAction getChangeEvents(int index) {
      if (changeEventsBuilder_ == null) {
        return changeEvents_.get(index);
      } else {
        return changeEventsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder setChangeEvents(
        int index, FsAction value) {
      // Plain mode rejects null and replaces in place after making the list mutable. An index
      // outside the list throws IndexOutOfBoundsException.
      if (changeEventsBuilder_ == null) {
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
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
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
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder addChangeEvents(FsAction value) {
      // Appends at the end. In plain mode null is rejected before the list is copied.
      if (changeEventsBuilder_ == null) {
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
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder addChangeEvents(
        int index, FsAction value) {
      if (changeEventsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureChangeEventsIsMutable();
        // Inserts before the element at index. Index equal to the size appends.
        changeEvents_.add(index, value);
        onChanged();
      } else {
        changeEventsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder addChangeEvents(
        FsAction.Builder builderForValue) {
      if (changeEventsBuilder_ == null) {
        ensureChangeEventsIsMutable();
        changeEvents_.add(builderForValue.build());
        onChanged();
      } else {
        changeEventsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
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
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder addAllChangeEvents(
        Iterable<? extends FsAction> values) {
      if (changeEventsBuilder_ == null) {
        ensureChangeEventsIsMutable();
        // The library helper checks each element for null while adding. A null element throws
        // instead of being stored.
        AbstractMessageLite.Builder.addAll(
            values, changeEvents_);
        onChanged();
      } else {
        changeEventsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder clearChangeEvents() {
      if (changeEventsBuilder_ == null) {
        // Plain mode returns to the shared empty list and clears the ownership bit. Builder mode
        // empties the builder in place.
        changeEvents_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
        onChanged();
      } else {
        changeEventsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public Builder removeChangeEvents(int index) {
      if (changeEventsBuilder_ == null) {
        ensureChangeEventsIsMutable();
        // Removing makes the list owned first. An invalid index throws without changing the
        // elements.
        changeEvents_.remove(index);
        onChanged();
      } else {
        changeEventsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public FsAction.Builder getChangeEventsBuilder(
        int index) {
      // Calling this switches the field to builder mode for the rest of the Builder's life, or
      // until clear.
      return getChangeEventsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public FsActionOrBuilder getChangeEventsOrBuilder(
        int index) {
      if (changeEventsBuilder_ == null) {
        return changeEvents_.get(index);  } else {
        return changeEventsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public List<? extends FsActionOrBuilder>
         getChangeEventsOrBuilderList() {
      if (changeEventsBuilder_ != null) {
        return changeEventsBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(changeEvents_);
      }
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public FsAction.Builder addChangeEventsBuilder() {
      // Appends a default FsAction and returns its builder. Later edits to that builder change the
      // element in place.
      return getChangeEventsFieldBuilder().addBuilder(
          FsAction.getDefaultInstance());
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public FsAction.Builder addChangeEventsBuilder(
        int index) {
      return getChangeEventsFieldBuilder().addBuilder(
          index, FsAction.getDefaultInstance());
    }
    /**
     * <pre>
     * RENAME等操作的事件。
     * </pre>
     *
     * <code>repeated .cma.master_agent.v1.FsAction change_events = 10;</code>
     */
    public List<FsAction.Builder>
         getChangeEventsBuilderList() {
      return getChangeEventsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        FsAction, FsAction.Builder, FsActionOrBuilder>
        getChangeEventsFieldBuilder() {
      // Seeds the builder with the current list and the ownership flag, so it copies the list
      // before changing a list it does not own.
      if (changeEventsBuilder_ == null) {
        changeEventsBuilder_ = new RepeatedFieldBuilderV3<
            FsAction, FsAction.Builder, FsActionOrBuilder>(
                changeEvents_,
                ((bitField0_ & 0x00000200) != 0),
                getParentForChildren(),
                isClean());
        changeEvents_ = null;
      }
      return changeEventsBuilder_;
    }

    /**
     * String or UTF-8 ByteString, as with name. The empty string is the unset value.
     */
    private Object tagsMetadata_ = "";
    /**
     * <pre>
     * Bucket的标签元数据
     * </pre>
     *
     * <code>string tags_metadata = 20;</code>
     * @return The tagsMetadata.
     */
    public String getTagsMetadata() {
      Object ref = tagsMetadata_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tagsMetadata_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Bucket的标签元数据
     * </pre>
     *
     * <code>string tags_metadata = 20;</code>
     * @return The bytes for tagsMetadata.
     */
    public ByteString getTagsMetadataBytes() {
      Object ref = tagsMetadata_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        tagsMetadata_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Bucket的标签元数据
     * </pre>
     *
     * <code>string tags_metadata = 20;</code>
     * @param value The tagsMetadata to set.
     * @return This builder for chaining.
     */
    public Builder setTagsMetadata(
        String value) {
      // Null is rejected. An empty string is allowed and has the same effect as clearTagsMetadata
      // on the built message.
      if (value == null) { throw new NullPointerException(); }
      tagsMetadata_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket的标签元数据
     * </pre>
     *
     * <code>string tags_metadata = 20;</code>
     * @return This builder for chaining.
     */
    public Builder clearTagsMetadata() {
      tagsMetadata_ = getDefaultInstance().getTagsMetadata();
      bitField0_ = (bitField0_ & ~0x00000400);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket的标签元数据
     * </pre>
     *
     * <code>string tags_metadata = 20;</code>
     * @param value The bytes for tagsMetadata to set.
     * @return This builder for chaining.
     */
    public Builder setTagsMetadataBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 throws before the field or its bit change.
      checkByteStringIsUtf8(value);
      tagsMetadata_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces, rather than merges, the unrecognised fields carried into the built message.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared empty instance used as the starting point for newBuilder and as the fallback for unset
   * sub-messages in other messages.
   */
  private static final BucketNamespaceInfo DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new BucketNamespaceInfo();
  }

  /**
   * Returns the same object on every call, so identity comparison against it, as in mergeFrom, is
   * reliable.
   */
  public static BucketNamespaceInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parseFrom overload funnels into parsePartialFrom. It parses with a fresh Builder and
   * returns buildPartial without any required-field check.
   */
  private static final Parser<BucketNamespaceInfo>
      PARSER = new AbstractParser<BucketNamespaceInfo>() {
    @Override
    public BucketNamespaceInfo parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partial message built so far is attached to the exception, so callers can inspect
        // what was read before the error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An initialization failure is reported as a parse error with the partial message
        // attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O failures are wrapped the same way, so this method throws only
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Public access to the shared PARSER, used for example when this message is read as an element
   * of another message.
   */
  public static Parser<BucketNamespaceInfo> parser() {
    return PARSER;
  }

  @Override
  public Parser<BucketNamespaceInfo> getParserForType() {
    return PARSER;
  }

  @Override
  public BucketNamespaceInfo getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
