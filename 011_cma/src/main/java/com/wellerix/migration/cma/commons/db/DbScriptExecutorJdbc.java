package com.wellerix.migration.cma.commons.db;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Takes connections from the given DataSource, one per runScript(Reader) call.
 */
public class DbScriptExecutorJdbc implements DbScriptExecutor {

    protected final DataSource dataSource;

    public DbScriptExecutorJdbc(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void runScript(Reader reader) throws SQLException {
        // try-with-resources closes the connection even when the script throws.
        try (Connection h2Conn = dataSource.getConnection()) {
            runScript(h2Conn, reader);
        }
    }

    @Override
    public void runScript(Connection h2Conn, Reader reader) throws SQLException {
        // Run script is not implemented in jdbc
    }
}
