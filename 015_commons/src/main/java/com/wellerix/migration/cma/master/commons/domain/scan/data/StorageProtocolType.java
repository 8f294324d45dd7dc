package com.wellerix.migration.cma.master.commons.domain.scan.data;

/**
 * The storage a location lives on: HDFS, Ozone (o3fs) or a plain node file system.
 */
public enum StorageProtocolType {
    HDFS,
    O3FS,
    NODE
}
