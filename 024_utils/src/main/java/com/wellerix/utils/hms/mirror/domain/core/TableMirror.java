package com.wellerix.utils.hms.mirror.domain.core;

import com.wellerix.utils.hms.mirror.domain.Environment;

import java.util.Map;

import lombok.Data;

/**
 * A table on every side of a migration. dbName is the database the table goes to.
 */
@Data
public class TableMirror {
    private String key;
    private String name;
    private String dbName;
    private Map<Environment, EnvironmentTable> environments;

    public EnvironmentTable getEnvironmentTable(Environment environment) {
        return environments.get(environment);
    }
}
