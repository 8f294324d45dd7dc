/*
 * Runs SQL scripts given as a string, a reader, or a reader plus a connection the caller supplies
 * and owns.
 */
package com.wellerix.migration.cma.commons.db;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

public interface DbScriptExecutor {
    
    default void runScript(String sqlScript) throws SQLException {
        runScript(new StringReader(sqlScript));
    }

    void runScript(Reader reader) throws SQLException;

    void runScript(Connection h2Conn, Reader reader) throws SQLException;
}
