/*
 * Executes SQL scripts with Spring's ScriptUtils: runScript(Reader) borrows a data source
 * connection, and the connection overload does the work.
 */
package com.wellerix.migration.cma.commons.db;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

public class DbScriptExecutorJdbc implements DbScriptExecutor {

    protected final DataSource dataSource;

    public DbScriptExecutorJdbc(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void runScript(Reader reader) throws SQLException {
        // Try-with-resources closes the borrowed connection even when the script fails.
        try (Connection h2Conn = dataSource.getConnection()) {
            runScript(h2Conn, reader);
        }
    }

    @Override
    public void runScript(Connection h2Conn, Reader reader) throws SQLException {
        // Runs the ;-separated statements of the script one by one; the first failing one stops it.
        try {
            // The whole script is read into memory as UTF-8 bytes because ScriptUtils takes a
            // Resource, not a Reader.
            byte[] script = IOUtils.toString(reader).getBytes(StandardCharsets.UTF_8);
            ScriptUtils.executeSqlScript(h2Conn, new EncodedResource(new ByteArrayResource(script), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            throw new SQLException("An error occurred while running the SQL script", e);
        }
    }
}
