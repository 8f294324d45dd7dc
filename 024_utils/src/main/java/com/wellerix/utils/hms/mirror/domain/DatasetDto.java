package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * The databases and tables a job covers.
 */
@Data
public class DatasetDto {
    private String key;
    private String name;
    private String description;
    private List<DatabaseSpec> databases;
    private LocalDateTime created;
    private LocalDateTime modified;

    @Data
    public static class DatabaseSpec {
        private String databaseName;
        private List<String> tables;
        /** Name of the database on the target. */
        private String dbRename;
    }
}
