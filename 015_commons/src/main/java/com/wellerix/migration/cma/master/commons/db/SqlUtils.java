package com.wellerix.migration.cma.master.commons.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Utility class to handle SQL scripts.
 * This class provides methods to parse SQL scripts and execute PostgreSQL COPY statements.
 */
@Slf4j
public class SqlUtils {

    private SqlUtils() {
        // private constructor to avoid instantiation
    }

    private static final Pattern COMMENT_PATTERN = Pattern.compile("--.*|/\\*[\\s\\S]*?\\*/");
    /**
     * Requires uppercase FROM followed by a single-quoted path. Group 1 is the quoted path and
     * group 2 the path alone.
     */
    private static final Pattern FROM_PATTERN = Pattern.compile("FROM\\s+('([^']*)')");

    /**
     * Remove comments from the SQL statement.
     * This method uses a regex pattern to find and remove single-line and multi-line comments
     * in the SQL statement.
     * @param sql The SQL statement to process.
     * @return The SQL statement with comments removed.
     */
    public static String removeComments(String sql) {
        // Null and blank input are returned unchanged, so null stays null.
        if (StringUtils.isBlank(sql)) {
            return sql; // return as is for null or blank strings
        }
        // Use the regex pattern to find and remove comments
        return COMMENT_PATTERN.matcher(sql).replaceAll("").trim();
    }

    /**
     * Parse the SQL script from the given file path.
     * The SQL script is read line by line and split into individual statements.
     * @param scriptFilePath The path to the SQL script file.
     * @return A list of individual SQL statements.
     * @throws IOException If an error occurs while reading the file.
     */
    public static List<String> parseSQLScript(String scriptFilePath) throws IOException {
        // FileReader decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new java.io.FileReader(scriptFilePath))) {
            return parseSQLScript(reader);
        }
    }

    /**
     * Parse the SQL script from the given reader.
     * The SQL script is read line by line and split into individual statements.
     * @param reader The reader containing the SQL script.
     * @return A list of individual SQL statements.
     * @throws IOException If an error occurs while reading the reader.
     */
    public static List<String> parseSQLScript(Reader reader) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Reader cannot be null");
        }

        List<String> sqlStatements = new java.util.ArrayList<>();
        StringBuilder currentStatement = new StringBuilder();

        BufferedReader bufferedReader = IOUtils.toBufferedReader(reader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            // A block comment still open at the end of the line takes in the following lines
            String nextLine;
            while (COMMENT_PATTERN.matcher(line).replaceAll("").contains("/*")
                    && (nextLine = bufferedReader.readLine()) != null) {
                line = line + "\n" + nextLine;
            }
            // Remove comments
            String stmLine = COMMENT_PATTERN.matcher(line).replaceAll("");
            if (StringUtils.isBlank(stmLine)) {
                continue; // Skip empty lines
            }

            // Lines are joined with one space. For example, "INSERT INTO t" and "VALUES (1);" give
            // "INSERT INTO t VALUES (1); ".
            currentStatement.append(stmLine).append(" ");
            // If the line ends with a semicolon, it indicates the end of a statement
            if (stmLine.trim().endsWith(";")) {
                sqlStatements.add(currentStatement.toString());
                LOGGER.trace(currentStatement.toString());
                currentStatement.setLength(0); // Reset the StringBuilder for the next statement
            }
        }
        if (StringUtils.isNotBlank(currentStatement)) {
            sqlStatements.add(currentStatement.toString());
        }

        return sqlStatements;
    }

    /**
     * Execute the COPY statement for PostgreSQL.
     * This method reads data from a file and loads it into a PostgreSQL table.
     * The file path must be specified in the COPY statement.
     * @param connection The database connection.
     * @param copyStatement The COPY statement to execute.
     * @throws SQLException If an error occurs during execution.
     */
    static void executeCopyPostgres(Connection connection, String copyStatement) throws SQLException {
        if (connection == null) {
            throw new IllegalArgumentException("Connection cannot be null");
        }

        if (StringUtils.isBlank(copyStatement)) {
            throw new IllegalArgumentException("COPY statement cannot be null or empty");
        }

        String sql = copyStatement.trim();
        // This check ignores case, unlike the caller's prefix test.
        if (!sql.toUpperCase().startsWith("COPY")) {
            throw new IllegalArgumentException("COPY statement must start with 'COPY'");
        }

        final Matcher matcher = FROM_PATTERN.matcher(sql);
        if (!matcher.find()) {
            throw new IllegalArgumentException("COPY statement must contain a FROM clause with a file path");
        }

        // For example, COPY t FROM '/tmp/a.csv' WITH CSV gives group 2 /tmp/a.csv and becomes COPY
        // t FROM stdin WITH CSV.
        final String inputDataFile = matcher.group(2);
        if (StringUtils.isBlank(inputDataFile)) {
            throw new IllegalArgumentException("COPY statement must specify a valid file path in the FROM clause");
        }

        // Replace the file path with 'stdin' to allow using CopyManager
        sql = sql.replace(matcher.group(1), "stdin");

        // The file is read by this process on its own host, not by the database server.
        try (Reader in = new BufferedReader(new FileReader(inputDataFile))) {

            // Use CopyManager to copy data from the file
            final CopyManager copyManager = CopyManagerFactory.create(connection.unwrap(BaseConnection.class));
            // unwrap throws SQLException when the connection is not a PgJDBC connection.
            long rows = copyManager.copyIn(sql, in);
            LOGGER.info("Successfully copied {} rows from file: {}", rows, inputDataFile);

        } catch (SQLException ex) {
            LOGGER.error("Error executing COPY command: {}", ex.getMessage(), ex);
            throw ex;
        } catch (IOException e) {
            LOGGER.error("Error reading file: {}", e.getMessage(), e);
            throw new SQLException("Error reading file: " + e.getMessage(), e);
        }
    }

}
