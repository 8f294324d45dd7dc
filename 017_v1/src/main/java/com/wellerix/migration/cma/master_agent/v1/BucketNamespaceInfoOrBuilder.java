package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read view shared by the bucket namespace message and its builder. Each string field can be read
 * as text or as UTF-8 bytes.
 */
public interface BucketNamespaceInfoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.BucketNamespaceInfo)
    MessageOrBuilder {

  /**
   * <pre>
   * Bucket ID
   * </pre>
   *
   * @return The id.
   */
  long getId();

  /**
   * <pre>
   * bucket name
   * </pre>
   *
   * @return The name.
   */
  String getName();
  /**
   * <pre>
   * bucket name
   * </pre>
   *
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * <pre>
   * Volume namespace ID
   * </pre>
   *
   * @return The volumeNamespaceId.
   */
  long getVolumeNamespaceId();

  /**
   * <pre>
   * Volume Name
   * </pre>
   *
   * @return The volumeName.
   */
  String getVolumeName();
  /**
   * <pre>
   * Volume Name
   * </pre>
   *
   * @return The bytes for volumeName.
   */
  ByteString
      getVolumeNameBytes();

  /**
   * @return Whether the accessControlInfo field is set.
   */
  boolean hasAccessControlInfo();
  /**
   * @return The accessControlInfo.
   */
  AccessControlInfo getAccessControlInfo();

  /**
   * The has methods above tell an unset sub-message apart from one set to its defaults. Check them
   * before relying on the contents.
   */
  AccessControlInfoOrBuilder getAccessControlInfoOrBuilder();

  /**
   * @return Whether the accessInfo field is set.
   */
  boolean hasAccessInfo();
  /**
   * @return The accessInfo.
   */
  AccessInfo getAccessInfo();

  AccessInfoOrBuilder getAccessInfoOrBuilder();

  /**
   * @return Whether the bucketPolicyInfo field is set.
   */
  boolean hasBucketPolicyInfo();
  /**
   * @return The bucketPolicyInfo.
   */
  BucketPolicyInfo getBucketPolicyInfo();

  BucketPolicyInfoOrBuilder getBucketPolicyInfoOrBuilder();

  /**
   * @return Whether the bucketFeatureInfo field is set.
   */
  boolean hasBucketFeatureInfo();
  /**
   * @return The bucketFeatureInfo.
   */
  BucketFeatureInfo getBucketFeatureInfo();

  BucketFeatureInfoOrBuilder getBucketFeatureInfoOrBuilder();

  /**
   * @return Whether the quotaInfo field is set.
   */
  boolean hasQuotaInfo();
  /**
   * @return The quotaInfo.
   */
  QuotaInfo getQuotaInfo();

  QuotaInfoOrBuilder getQuotaInfoOrBuilder();

  /**
   * The change events are an ordered list. The count, indexed and OrBuilder accessors below all
   * read that same list.
   */
  List<FsAction> 
      getChangeEventsList();

  /**
   * The index runs from 0 to getChangeEventsCount() minus 1.
   */
  FsAction getChangeEvents(int index);

  int getChangeEventsCount();

  List<? extends FsActionOrBuilder> 
      getChangeEventsOrBuilderList();

  FsActionOrBuilder getChangeEventsOrBuilder(
      int index);

  /**
   * <pre>
   * tagsMetadata, extra info 
   * </pre>
   *
   * @return The tagsMetadata.
   */
  String getTagsMetadata();
  /**
   * <pre>
   * tagsMetadata, extra info 
   * </pre>
   *
   * @return The bytes for tagsMetadata.
   */
  ByteString
      getTagsMetadataBytes();
}
