/*
 * Maps each sort choice a client may send to the HdfsLocation property used in the Spring Data
 * sort; FILE_NAME sorts by path.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum HdfsLocationSortOption {

  FILE_NAME("path"),
  FILE_SIZE("fileSize"),
  MODIFICATION_TIME("modificationTime"),
  ACCESS_TIME("accessTime");

  private final String columnName;
}
