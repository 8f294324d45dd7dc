/*
 * Declares read-only access to a repeated list of BucketNamespaceInfo entries, usable on both the
 * built message and its builder.
 */
package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.MessageOrBuilder;

public interface UpdateBucketNamespacesRequestOrBuilder extends
    MessageOrBuilder {

  java.util.List<BucketNamespaceInfo> 
      getBucketNamespaceInfoList();
  BucketNamespaceInfo getBucketNamespaceInfo(int index);
  int getBucketNamespaceInfoCount();
  /**
   * The OrBuilder views let a builder expose entries still being edited.
   */
  java.util.List<? extends BucketNamespaceInfoOrBuilder> 
      getBucketNamespaceInfoOrBuilderList();
  BucketNamespaceInfoOrBuilder getBucketNamespaceInfoOrBuilder(
      int index);
}
