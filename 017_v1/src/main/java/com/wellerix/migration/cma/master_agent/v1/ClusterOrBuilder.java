package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view of Cluster or its builder; clusterId has no presence check, so unset reads as
 * default.
 */
public interface ClusterOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The clusterId.
   */
  String getClusterId();
  /**
   * @return The bytes for clusterId.
   */
  ByteString
      getClusterIdBytes();

  /**
   * @return Whether the clusterStatus field is set.
   */
  boolean hasClusterStatus();
  /**
   * @return The clusterStatus.
   */
  ClusterStatus getClusterStatus();
  /**
   * Unset status yields a default instance; check hasClusterStatus().
   */
  ClusterStatusOrBuilder getClusterStatusOrBuilder();

  /**
   * @return Whether the clusterDetails field is set.
   */
  boolean hasClusterDetails();
  /**
   * @return The clusterDetails.
   */
  ClusterDetails getClusterDetails();
  ClusterDetailsOrBuilder getClusterDetailsOrBuilder();
}
