package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by ClusterDetails and its builder, so either can be inspected without
 * building. Only fields with a has method track presence; for sourceTypeId and name, unset and
 * default read the same.
 */
public interface ClusterDetailsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The sourceTypeId.
   */
  String getSourceTypeId();
  /**
   * @return The bytes for sourceTypeId.
   */
  ByteString
      getSourceTypeIdBytes();

  /**
   * @return The name.
   */
  String getName();
  /**
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * @return Whether the security field is set.
   */
  boolean hasSecurity();
  /**
   * @return The security.
   */
  ClusterSecurity getSecurity();
  /**
   * On a builder this exposes the nested builder's current state; on a message it matches
   * getSecurity(). When the field is unset, getSecurity() returns the default instance, so check
   * hasSecurity() first.
   */
  ClusterSecurityOrBuilder getSecurityOrBuilder();

  List<ClusterService>
      getServicesList();
  /**
   * index must be in [0, getServicesCount()), otherwise IndexOutOfBoundsException is thrown.
   */
  ClusterService getServices(int index);
  int getServicesCount();
  List<? extends ClusterServiceOrBuilder>
      getServicesOrBuilderList();
  ClusterServiceOrBuilder getServicesOrBuilder(
      int index);

  List<ConfigEntry>
      getConfigsList();
  /**
   * Same index rule as getServices, bounded by getConfigsCount().
   */
  ConfigEntry getConfigs(int index);
  int getConfigsCount();
  List<? extends ConfigEntryOrBuilder>
      getConfigsOrBuilderList();
  ConfigEntryOrBuilder getConfigsOrBuilder(
      int index);

  /**
   * @return Whether the sourceVersion field is set.
   */
  boolean hasSourceVersion();
  /**
   * @return The sourceVersion.
   */
  String getSourceVersion();
  /**
   * @return The bytes for sourceVersion.
   */
  ByteString
      getSourceVersionBytes();

  /**
   * @return Whether the currentVersion field is set.
   */
  boolean hasCurrentVersion();
  /**
   * @return The currentVersion.
   */
  String getCurrentVersion();
  /**
   * @return The bytes for currentVersion.
   */
  ByteString
      getCurrentVersionBytes();

  /**
   * @return Whether the clusterPlatform field is set.
   */
  boolean hasClusterPlatform();
  /**
   * @return The clusterPlatform.
   */
  String getClusterPlatform();
  /**
   * @return The bytes for clusterPlatform.
   */
  ByteString
      getClusterPlatformBytes();

  /**
   * @return Whether the hiveWarehouseDir field is set.
   */
  boolean hasHiveWarehouseDir();
  /**
   * @return The hiveWarehouseDir.
   */
  String getHiveWarehouseDir();
  /**
   * @return The bytes for hiveWarehouseDir.
   */
  ByteString
      getHiveWarehouseDirBytes();

  /**
   * @return Whether the hbaseRootDir field is set.
   */
  boolean hasHbaseRootDir();
  /**
   * @return The hbaseRootDir.
   */
  String getHbaseRootDir();
  /**
   * @return The bytes for hbaseRootDir.
   */
  ByteString
      getHbaseRootDirBytes();

  /**
   * @return Whether the clusterManagerLink field is set.
   */
  boolean hasClusterManagerLink();
  /**
   * @return The clusterManagerLink.
   */
  String getClusterManagerLink();
  /**
   * @return The bytes for clusterManagerLink.
   */
  ByteString
      getClusterManagerLinkBytes();

  /**
   * @return Whether the runtimeVersion field is set.
   */
  boolean hasRuntimeVersion();
  /**
   * @return The runtimeVersion.
   */
  String getRuntimeVersion();
  /**
   * @return The bytes for runtimeVersion.
   */
  ByteString
      getRuntimeVersionBytes();

  /**
   * @return Whether the hdfsNamespace field is set.
   */
  boolean hasHdfsNamespace();
  /**
   * @return The hdfsNamespace.
   */
  String getHdfsNamespace();
  /**
   * @return The bytes for hdfsNamespace.
   */
  ByteString
      getHdfsNamespaceBytes();
}
