/*
 * Carries one location's id, path, storage protocol, optional bucket name and mapping status, and
 * builds a protocol-prefixed filesystem path for Ozone, HDFS and node locations.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;

public record BaseLocationPath(Long locationId,
                               String path,
                               StorageProtocolType storageProtocolType,
                               String bucketName,
                               MappingStatus mappingStatus) implements DataLocationPath {

    public BaseLocationPath(Long locationId, String path, StorageProtocolType storageProtocolType) {
    this(locationId, path, storageProtocolType, null, null);
  }

    public BaseLocationPath(Long locationId, String path, StorageProtocolType storageProtocolType, String bucketName) {
        this(locationId, path, storageProtocolType, bucketName, null);
    }

    /**
     * Returns the stored path unchanged when the protocol or the path is null, or when the
     * protocol is not one of the three handled cases.
     */
    public String getFsPath() {
    if (storageProtocolType == null || path == null) {
      return path;
    }

    return switch (storageProtocolType) {
      case O3FS -> {
        if (bucketName != null) {
          // With a bucket, a leading slash is forced so the bucket and path join cleanly: bucket
          // b1 with path data gives the Ozone main prefix followed by b1/data. Without a bucket,
          // the path goes through the Ozone addPrefix instead.
          String cleanPath = path.startsWith("/") ? path : "/" + path;
          yield FileSystemProtocol.OZONE.getMainPrefix() + bucketName + cleanPath;
        } else
          yield FileSystemProtocol.OZONE.addPrefix(path);
      }
      case HDFS -> FileSystemProtocol.HDFS.addPrefix(path);
      case NODE -> FileSystemProtocol.FILE.addPrefix(path);
      default -> path;
    };
  }
}
