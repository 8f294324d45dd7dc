package com.wellerix.migration.cma.master_agent.v1;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read access shared by the message and its builder, so callers can read snapshots from either one
 * without building.
 */
public interface UpdateSnapshotsRequestOrBuilder extends
    MessageOrBuilder {

  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  List<SnapshotInfo>
      getSnapshotInfoList();
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  SnapshotInfo getSnapshotInfo(int index);
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  int getSnapshotInfoCount();
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  List<? extends SnapshotInfoOrBuilder>
      getSnapshotInfoOrBuilderList();
  /**
   * <pre>
   * 快照列表
   * </pre>
   */
  SnapshotInfoOrBuilder getSnapshotInfoOrBuilder(
      int index);
}
