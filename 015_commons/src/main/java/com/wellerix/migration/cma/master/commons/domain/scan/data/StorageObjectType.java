package com.wellerix.migration.cma.master.commons.domain.scan.data;

/**
 * The discriminator values of the FsChangeEvent subclasses: which kind of storage object an event
 * is about.
 */
public enum StorageObjectType {
    HDFS_LOCATION,
    OZONE_LOCATION,
    NODE_LOCATION,
    VOLUME_NAMESPACE,
    BUCKET_NAMESPACE,
    SNAPSHOT
}
