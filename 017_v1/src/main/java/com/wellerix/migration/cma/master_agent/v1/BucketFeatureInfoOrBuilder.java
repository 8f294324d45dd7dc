package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Implemented by both the message and its builder, so read-only code can accept either. The layout
 * can be read as text or as UTF-8 bytes.
 */
public interface BucketFeatureInfoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:cma.master_agent.v1.BucketFeatureInfo)
    MessageOrBuilder {

  /**
   * <pre>
   ** ozone bucket features
   * </pre>
   *
   * <code>string bucket_layout = 1;</code>
   * @return The bucketLayout.
   */
  String getBucketLayout();
  /**
   * <pre>
   ** ozone bucket features
   * </pre>
   *
   * <code>string bucket_layout = 1;</code>
   * @return The bytes for bucketLayout.
   */
  ByteString
      getBucketLayoutBytes();

  /**
   * <code>bool versioning_enabled = 2;</code>
   * @return The versioningEnabled.
   */
  boolean getVersioningEnabled();

  /**
   * <code>bool snapshottable = 3;</code>
   * @return The snapshottable.
   */
  boolean getSnapshottable();
}
