package com.wellerix.utils.hms.mirror.domain;

import java.util.List;

import lombok.Data;

/**
 * The databases and tables a job covers.
 */
@Data
public class DatasetDto {
    private String name;
    private String description;
    private List<DatabaseSpec> databases;

    @Data
    public static class DatabaseSpec {
        private String databaseName;
        private List<String> tables;
        /** Name of the database on the target. */
        private String dbRename;
    }
}
