/*
 * Maps each sort choice for Ozone location lists to the column it sorts by; FILE_NAME sorts on
 * "path", not a file-name column.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import lombok.Getter;

public enum OzoneLocationSortOption {
    NAME("name"), 
    OWNER("owner"),
    FILE_NAME("path"),
    FILE_SIZE("fileSize"),
    MODIFICATION_TIME("modificationTime"),
    ACCESS_TIME("accessTime");

    @Getter
    private final String columnName;

    OzoneLocationSortOption(String columnName){
        this.columnName = columnName;
    }
}
