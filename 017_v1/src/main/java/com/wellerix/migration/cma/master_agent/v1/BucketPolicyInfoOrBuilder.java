package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read view shared by the bucket policy message and its builder. Replication factor is kept as a
 * string, not a number. Each field can be read as text or as UTF-8 bytes.
 */
public interface BucketPolicyInfoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.BucketPolicyInfo)
    MessageOrBuilder {

  /**
   * @return The encryption.
   */
  String getEncryption();
  /**
   * @return The bytes for encryption.
   */
  ByteString
      getEncryptionBytes();

  /**
   * @return The replicationType.
   */
  String getReplicationType();
  /**
   * @return The bytes for replicationType.
   */
  ByteString
      getReplicationTypeBytes();

  /**
   * @return The replicationFactor.
   */
  String getReplicationFactor();
  /**
   * @return The bytes for replicationFactor.
   */
  ByteString
      getReplicationFactorBytes();

  /**
   * @return The storageTypeClass.
   */
  String getStorageTypeClass();
  /**
   * @return The bytes for storageTypeClass.
   */
  ByteString
      getStorageTypeClassBytes();
}
