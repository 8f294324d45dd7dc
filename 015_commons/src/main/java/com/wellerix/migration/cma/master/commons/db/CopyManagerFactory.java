/*
 * Creates PostgreSQL CopyManager instances over a driver BaseConnection; Lombok's UtilityClass
 * makes the method static and the class uninstantiable.
 */
package com.wellerix.migration.cma.master.commons.db;

import java.sql.SQLException;

import lombok.experimental.UtilityClass;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

@UtilityClass
class CopyManagerFactory {

    public CopyManager create(BaseConnection connection) throws SQLException {
        return new CopyManager(connection);
    }
}
