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
 * Parses the script itself so that LOAD DATA statements can run outside the JDBC batch.
 */
@Slf4j
public class DbScriptExecutorMysql extends DbScriptExecutorJdbc implements DbScriptExecutor {

    /**
     * Must be positive, because zero makes the modulo checks throw ArithmeticException. For
     * example, batchSize 1000 and 2500 plain statements give batches of 1000, 1000 and 500.
     */
    @Setter
    private int batchSize = 1000; // Default batch size, can be overridden

    public DbScriptExecutorMysql(DataSource dataSource) {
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
        // Auto-commit is turned off so that all batches and LOAD DATA statements commit or roll
        // back together. The finally block restores the saved setting.
        boolean originalAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(false); // Disable auto-commit to manage transactions

        try (Statement statement = connection.createStatement()) {
            int count = 0;

            for (String sql : sqlStatements) {
                LOGGER.trace("SQL statement: {}", sql);
                // The prefix test is case-sensitive and allows no leading whitespace. Only
                // statements whose first line starts exactly with LOAD DATA bypass the batch.
                if (sql.startsWith("LOAD DATA")) {
                    // Pending batched statements are flushed first, so their effects precede the
                    // load in script order.
                    if (count > 0) {
                        LOGGER.info("Executing batch before LOAD DATA statement");
                        statement.executeBatch();
                        statement.clearBatch();
                        count = 0;
                    }

                    LOGGER.trace("Executing LOAD DATA statement: {}", sql);
                    statement.execute(sql);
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
            // Restore the original auto-commit setting
            connection.setAutoCommit(originalAutoCommit);
        }
    }
}
