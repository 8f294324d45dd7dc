package com.wellerix.migration.cma.master.commons.db;

import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Class to execute a SQL script for PostgreSQL.
 * It allows to run a script from a Reader stream.
 */
@Slf4j
public class DbScriptExecutorPostgres extends DbScriptExecutorJdbc implements DbScriptExecutor {

    /**
     * Must be positive, because zero makes the modulo checks throw ArithmeticException. For
     * example, 2500 plain statements with the default size give batches of 1000, 1000 and 500.
     */
    @Setter
    private int batchSize = 1000; // Default batch size, can be overridden

    public DbScriptExecutorPostgres(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void runScript(Connection connection, @NotNull Reader reader) throws SQLException {
        try {
            // Parse the SQL script into individual statements
            List<String> sqlStatements = SqlUtils.parseSQLScript(reader);

            // An empty script, including one made only of comments, is an error rather than a
            // no-op.
            if (sqlStatements.isEmpty()) {
                LOGGER.info("No SQL statements found in the script.");
                throw new SQLException("No SQL statements found in the script.");
            }

            executeSQLBatches(connection, sqlStatements, batchSize);

        } catch (IOException e) {
            LOGGER.error("Error reading SQL script", e);
            throw new SQLException("Error reading SQL script", e);
        }
    }

    /**
     * Execute SQL statements in batches.
     *
     * @param connection    The database connection.
     * @param sqlStatements The list of SQL statements to execute.
     * @param batchSize     The number of statements to execute in one batch.
     * @throws SQLException If an error occurs during execution.
     */
    private void executeSQLBatches(Connection connection, List<String> sqlStatements, int batchSize) throws SQLException {
        // Batches and COPY loads share this one transaction, so a failure in either rolls back
        // both.
        boolean previousAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(false); // Disable auto-commit to manage transactions

        try (Statement statement = connection.createStatement()) {
            int count = 0;

            for (String sql : sqlStatements) {
                LOGGER.trace("SQL statement: {}", sql);
                // The prefix test is case-sensitive and allows no leading whitespace. Only
                // statements starting exactly with COPY go through CopyManager.
                if (sql.startsWith("COPY")) {
                    // Pending batched statements are flushed first, so their effects precede the
                    // copied rows in script order.
                    if (count > 0) {
                        LOGGER.info("Executing batch before COPY statement");
                        statement.executeBatch();
                        statement.clearBatch();
                        count = 0;
                    }

                    LOGGER.trace("Executing COPY statement: {}", sql);
                    // Runs on the same connection, so the copied rows commit or roll back with the
                    // batches.
                    SqlUtils.executeCopyPostgres(connection, sql);
                }
                else {
                    statement.addBatch(sql);
                    count++;

                    // Execute the batch if it reaches the batch size
                    if (count % batchSize == 0) {
                        LOGGER.trace("Executing batch");
                        statement.executeBatch();
                        statement.clearBatch();
                    }
                }
            }

            // Execute any remaining statements
            if (count % batchSize != 0) {
                statement.executeBatch();
            }

            // Commit the transaction if all statements succeed
            connection.commit();
            LOGGER.info("SQL script executed successfully with {} statements in batches of size {}",
                    sqlStatements.size(), batchSize);

        } catch (SQLException e) {
            // Rollback the transaction if something goes wrong
            LOGGER.error("Error executing SQL batch, rolling back transaction", e);
            connection.rollback();
            throw e; // Re-throw the exception
        } finally {
            connection.setAutoCommit(previousAutoCommit);
        }
    }
}
