/*
 * Runs a SQL script through Spring's ScriptUtils by first copying the reader into a temporary
 * UTF-8 file, then executing it on either a pooled connection or a caller-supplied one. Any read,
 * write or script failure surfaces as SQLException, and the temp file is deleted afterwards in all
 * cases.
 */
package com.wellerix.migration.cma.master.commons.db;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptException;
import org.springframework.jdbc.datasource.init.ScriptUtils;

@Slf4j
public class DbScriptExecutorJdbc implements DbScriptExecutor {

    protected final DataSource dataSource;

    public DbScriptExecutorJdbc(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void runScript(Reader reader) throws SQLException {
        // Opens a fresh connection per call and closes it afterwards; the two-argument overload
        // leaves a caller's connection open.
        try(Connection connection = dataSource.getConnection()) {
            runScript(connection, reader);
        }
    }

    @Override
    public void runScript(Connection connection, Reader reader) throws SQLException {
        try {
            // Save the SQL script to a temporary file
            // and use the EncodedResource to run the script.
            final Path path = Files.createTempFile(null, ".sql");
            // The finally block removes the temp file whether execution succeeds or throws.
            try {
                // The writer is closed before execution so all content is flushed to disk.
                try (BufferedWriter writer = java.nio.file.Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    IOUtils.copy(reader, writer);
                }
                final EncodedResource resource = new EncodedResource(new PathResource(path), "UTF-8");
                // With both flags false, the first failing statement, including a failed DROP,
                // stops the script with a ScriptException.
                final boolean continueOrError = false;
                final boolean ignoreFailedDrops = false;
                final String commentPrefix = "--";
                final String separator = ";";
                final String blockCommentStartDelimiter = "/*";
                final String blockCommentEndDelimiter = "*/";

                //Execute SQL script
                ScriptUtils.executeSqlScript(connection, resource, continueOrError, ignoreFailedDrops, commentPrefix, separator,
                        blockCommentStartDelimiter, blockCommentEndDelimiter);

                LOGGER.info("SQL script executed successfully from {}", path.toAbsolutePath());
            } finally {
                Files.deleteIfExists(path);
            }
        } catch (IOException | ScriptException e) {
            // ScriptException is wrapped too, so callers only ever handle SQLException.
            LOGGER.error("Error reading SQL script", e);
            throw new SQLException("Error reading SQL script", e);
        }
    }
}
