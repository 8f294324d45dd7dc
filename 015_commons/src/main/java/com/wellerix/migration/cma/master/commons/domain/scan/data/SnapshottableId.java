package com.wellerix.migration.cma.master.commons.domain.scan.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Names the storage object that a snapshot was taken of: which kind of storage and the id of the
 * location (HDFS) or bucket namespace (Ozone) there.
 */
@Value
@Builder
@AllArgsConstructor
public class SnapshottableId {
    StorageProtocolType refSnapshotStorageType;
    Long refSnapshotStorageId;
}
