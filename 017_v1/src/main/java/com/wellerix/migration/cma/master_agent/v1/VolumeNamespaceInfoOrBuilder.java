package com.wellerix.migration.cma.master_agent.v1;

/**
 * Read-only view shared by VolumeNamespaceInfo and its builder, so code can inspect either without
 * building.
 */
public interface VolumeNamespaceInfoOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * id of the volume namespace
   * </pre>
   *
   * @return The id.
   */
  long getId();

  /**
   * <pre>
   * The name of the volume namespace
   * </pre>
   *
   * @return The name.
   */
  java.lang.String getName();
  /**
   * <pre>
   * The name of the volume namespace
   * </pre>
   *
   * @return The bytes for name.
   */
  com.google.protobuf.ByteString
      getNameBytes();

  /**
   * <pre>
   * id of the cluster where the volume namespace exists
   * </pre>
   *
   * @return Whether the managedClusterId field is set.
   */
  boolean hasManagedClusterId();
  /**
   * <pre>
   * id of the cluster where the volume namespace exists
   * </pre>
   *
   * @return The managedClusterId.
   */
  ManagedClusterId getManagedClusterId();
  /**
   * <pre>
   * id of the cluster where the volume namespace exists
   * </pre>
   */
  ManagedClusterIdOrBuilder getManagedClusterIdOrBuilder();

  /**
   * @return The serviceId.
   */
  java.lang.String getServiceId();
  /**
   * @return The bytes for serviceId.
   */
  com.google.protobuf.ByteString
      getServiceIdBytes();

  /**
   * @return Whether the accessControlInfo field is set.
   */
  boolean hasAccessControlInfo();
  /**
   * @return The accessControlInfo.
   */
  AccessControlInfo getAccessControlInfo();
  /**
   * Message-typed fields return a default instance when unset, never null. Use
   * hasAccessControlInfo to tell unset from empty.
   */
  AccessControlInfoOrBuilder getAccessControlInfoOrBuilder();

  /**
   * <pre>
   * information on how to access the volume namespace
   * </pre>
   *
   * @return Whether the accessInfo field is set.
   */
  boolean hasAccessInfo();
  /**
   * <pre>
   * information on how to access the volume namespace
   * </pre>
   *
   * @return The accessInfo.
   */
  AccessInfo getAccessInfo();
  /**
   * <pre>
   * information on how to access the volume namespace
   * </pre>
   */
  AccessInfoOrBuilder getAccessInfoOrBuilder();

  /**
   * @return Whether the quotaInfo field is set.
   */
  boolean hasQuotaInfo();
  /**
   * @return The quotaInfo.
   */
  QuotaInfo getQuotaInfo();
  /**
   * As with the other message fields, check hasQuotaInfo first, since an unset quota reads as an
   * empty one.
   */
  QuotaInfoOrBuilder getQuotaInfoOrBuilder();

  /**
   * Repeated field. Indexed getters accept 0 to getChangeEventsCount() - 1, and an empty list has
   * count 0.
   */
  java.util.List<FsAction> 
      getChangeEventsList();
  FsAction getChangeEvents(int index);
  int getChangeEventsCount();
  java.util.List<? extends FsActionOrBuilder> 
      getChangeEventsOrBuilderList();
  FsActionOrBuilder getChangeEventsOrBuilder(
      int index);

  /**
   * <pre>
   * metadata about the tags associated with this volume namespace
   * </pre>
   *
   * @return The tagsMetadata.
   */
  java.lang.String getTagsMetadata();
  /**
   * <pre>
   * metadata about the tags associated with this volume namespace
   * </pre>
   *
   * @return The bytes for tagsMetadata.
   */
  com.google.protobuf.ByteString
      getTagsMetadataBytes();
}
