/*
 * Keeps browser sessions, each an open JDBC connection to a stored connection's HiveServer2
 * endpoint under a random UUID. openSession looks up the stored connection, builds its HS2 config
 * and connects. Connecting goes through DriverManager first, then through a driver loaded from the
 * downloaded jars in a fresh class loader. All methods share the concurrent session map.
 * closeSession and the shutdown hook remove a session, close its connection and close any class
 * loader made for its driver.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.dto.ConnectionConfig;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ConnectionRepository;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * SQL sessions against the HiveServer2 endpoint of a stored connection. Each session holds one open
 * JDBC connection until it is closed. A driver the JVM does not know is loaded from the downloaded
 * driver jars. Query results are cut at {@link #MAX_ROWS} rows.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class DataBrowserService {

    static final int MAX_ROWS = 1000;

    private final ConnectionRepository connectionRepository;
    private final DriverDownloadService driverDownloadService;
    /**
     * Concurrent so that requests on different threads can open, use and remove sessions at once.
     */
    private final Map<String, BrowserSession> sessions = new ConcurrentHashMap<>();

    private record BrowserSession(String connectionKey, Connection connection, LocalDateTime createdAt) {
    }

    public DataBrowserService(ConnectionRepository connectionRepository, DriverDownloadService driverDownloadService) {
        this.connectionRepository = connectionRepository;
        this.driverDownloadService = driverDownloadService;
    }

    public Map<String, Object> openSession(String connectionKey) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Optional<ConnectionDto> connectionDto = connectionRepository.findByKey(connectionKey);
            if (connectionDto.isEmpty()) {
                result.put("status", "ERROR");
                result.put("message", "Connection not found: " + connectionKey);
                return result;
            }
            ConnectionConfig config = ConnectionConfig.fromConnectionDtoForHS2(connectionDto.get(), Environment.LEFT, null);
            // Checked before connecting so that a missing HiveServer2 URL gets a clear message
            // instead of a driver error.
            if (config.getJdbcUrl() == null || config.getJdbcUrl().isBlank()) {
                result.put("status", "ERROR");
                result.put("message", "Connection " + connectionKey + " has no HiveServer2 URL");
                return result;
            }
            // If connecting throws, the catch below reports it and no session id is created or
            // stored.
            Connection connection = connect(config);
            // The caller must send this random id back for every later query and for closing.
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, new BrowserSession(connectionKey, connection, LocalDateTime.now()));
            log.info("Opened data browser session {} on connection {}", sessionId, connectionKey);
            result.put("status", "SUCCESS");
            result.put("sessionId", sessionId);
            result.put("connectionKey", connectionKey);
        } catch (RepositoryException | SQLException e) {
            log.error("Failed to open session on connection {}", connectionKey, e);
            result.put("status", "ERROR");
            result.put("message", "Failed to open session: " + e.getMessage());
        }
        return result;
    }

    private Connection connect(ConnectionConfig config) throws SQLException {
        Properties properties = new Properties();
        // User and password are set after the copied properties, so they replace any entries of
        // the same name.
        properties.putAll(config.getConnectionProperties());
        if (config.getUsername() != null) {
            properties.setProperty("user", config.getUsername());
        }
        if (config.getPassword() != null) {
            properties.setProperty("password", config.getPassword());
        }
        try {
            // DriverManager only finds drivers visible to the application's class loader. Its
            // failure is the trigger for the downloaded-jar fallback below.
            return DriverManager.getConnection(config.getJdbcUrl(), properties);
        } catch (SQLException e) {
            // Without a configured driver class there is nothing to fall back to, so the original
            // error is rethrown.
            if (config.getDriverClass() == null) {
                throw e;
            }
            Driver driver = loadDownloadedDriver(config.getDriverClass());
            if (driver == null) {
                // The first SQLException is kept as the cause, so the reason DriverManager failed
                // is not lost.
                throw new SQLException("No driver for " + config.getJdbcUrl() + "; download " + config.getDriverClass()
                        + " in Driver Management", e);
            }
            try {
                return driver.connect(config.getJdbcUrl(), properties);
            } catch (SQLException | RuntimeException ex) {
                // On failure the driver's own class loader is closed, releasing its jar files,
                // before the error is rethrown.
                closeDriverLoader(driver.getClass().getClassLoader());
                throw ex;
            }
        }
    }

    /**
     * Each call builds a new class loader over every installed HiveServer2 jar, with this class's
     * loader as parent. A class not found or lacking a no-arg constructor yields null.
     */
    private Driver loadDownloadedDriver(String driverClass) {
        List<URL> urls = new ArrayList<>();
        for (Path jar : driverDownloadService.getInstalledDriverJars()) {
            try {
                urls.add(jar.toUri().toURL());
            } catch (MalformedURLException e) {
                log.warn("Skipping driver jar {}: {}", jar, e.getMessage());
            }
        }
        URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), getClass().getClassLoader());
        try {
            Driver driver = (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
            // Parent-first delegation means a driver class already visible to the application
            // comes from the parent. In that case the new loader is unused and is closed at once.
            if (driver.getClass().getClassLoader() != loader) {
                closeDriverLoader(loader);
            }
            return driver;
        } catch (ReflectiveOperationException e) {
            closeDriverLoader(loader);
            return null;
        }
    }

    /**
     * Closes the class loader that loadDownloadedDriver made for a driver; the program's own
     * class loader is left alone.
     */
    private static void closeDriverLoader(ClassLoader classLoader) {
        // Only a URLClassLoader whose parent is this class's loader is closed, which is the shape
        // loadDownloadedDriver creates. Loaders of drivers found by DriverManager are left open.
        if (classLoader instanceof URLClassLoader loader && loader.getParent() == DataBrowserService.class.getClassLoader()) {
            try {
                loader.close();
            } catch (IOException e) {
                log.warn("Error closing driver class loader: {}", e.getMessage());
            }
        }
    }

    public Map<String, Object> closeSession(String sessionId) {
        Map<String, Object> result = new LinkedHashMap<>();
        // The session is removed before it is closed, so a repeated close of the same id gets
        // "Session not found" and the connection is closed once.
        BrowserSession session = sessions.remove(sessionId);
        if (session == null) {
            result.put("status", "ERROR");
            result.put("message", "Session not found: " + sessionId);
            return result;
        }
        close(sessionId, session);
        result.put("status", "SUCCESS");
        result.put("message", "Session closed");
        result.put("sessionId", sessionId);
        return result;
    }

    private static void close(String sessionId, BrowserSession session) {
        try {
            session.connection().close();
        } catch (SQLException e) {
            log.warn("Error closing session {}: {}", sessionId, e.getMessage());
        }
        // The connection object's class loader identifies whether it came from a loader made by
        // loadDownloadedDriver. Only such a loader is closed, after the connection itself.
        closeDriverLoader(session.connection().getClass().getClassLoader());
    }

    public boolean isSessionActive(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    public int getActiveSessionCount() {
        return sessions.size();
    }

    public Map<String, Object> getActiveSessions() {
        List<Map<String, Object>> list = new ArrayList<>();
        // This takes a snapshot of the map. Its order is not defined, and sessions opened or
        // closed meanwhile may or may not appear.
        sessions.forEach((id, session) -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("sessionId", id);
            entry.put("connectionKey", session.connectionKey());
            entry.put("createdAt", session.createdAt().toString());
            list.add(entry);
        });
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "SUCCESS");
        result.put("sessions", list);
        result.put("count", list.size());
        return result;
    }

    /**
     * Runs one statement. A result set comes back as "columns" and "rows" (at most MAX_ROWS, with
     * "truncated" when cut), an update as "updateCount". Failures come back with status ERROR.
     */
    public Map<String, Object> executeQuery(String sessionId, String sql) {
        Map<String, Object> result = new LinkedHashMap<>();
        BrowserSession session = sessions.get(sessionId);
        if (session == null) {
            result.put("status", "ERROR");
            result.put("message", "Session not found: " + sessionId);
            return result;
        }
        // The elapsed time is added on success and on SQL failure, but not when the session id is
        // unknown.
        long start = System.currentTimeMillis();
        try (Statement statement = session.connection().createStatement()) {
            // Asking for one row more than kept lets the loop detect truncation. With 1500 rows,
            // 1000 are kept and truncated is true. With exactly 1000 rows, the loop ends normally
            // and truncated stays false.
            statement.setMaxRows(MAX_ROWS + 1);
            if (statement.execute(sql)) {
                try (ResultSet resultSet = statement.getResultSet()) {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    List<String> columns = new ArrayList<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        columns.add(metaData.getColumnLabel(i));
                    }
                    List<List<Object>> rows = new ArrayList<>();
                    boolean truncated = false;
                    while (resultSet.next()) {
                        if (rows.size() == MAX_ROWS) {
                            truncated = true;
                            break;
                        }
                        List<Object> row = new ArrayList<>();
                        for (int i = 1; i <= columns.size(); i++) {
                            Object value = resultSet.getObject(i);
                            // Values other than null, numbers and booleans, such as timestamps,
                            // are turned into strings so the result holds only plain values.
                            row.add(value == null || value instanceof Number || value instanceof Boolean ? value : value.toString());
                        }
                        rows.add(row);
                    }
                    result.put("status", "SUCCESS");
                    result.put("columns", columns);
                    result.put("rows", rows);
                    result.put("rowCount", rows.size());
                    result.put("truncated", truncated);
                }
            } else {
                result.put("status", "SUCCESS");
                result.put("updateCount", statement.getUpdateCount());
            }
        } catch (SQLException e) {
            // A SQL failure is returned with the driver's message and is not logged here.
            result.put("status", "ERROR");
            result.put("message", e.getMessage());
        }
        result.put("executionTimeMs", System.currentTimeMillis() - start);
        return result;
    }

    /**
     * Runs the statements of a script (split on semicolons outside quotes) one after another; each
     * gets its own result with the statement text.
     */
    public List<Map<String, Object>> executeScript(String sessionId, String script) {
        List<Map<String, Object>> results = new ArrayList<>();
        // Statements run in order and later ones still run after an earlier one fails. An unknown
        // session gives every statement a "Session not found" result, and an empty script gives an
        // empty list.
        for (String sql : splitStatements(script)) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("statement", sql);
            result.putAll(executeQuery(sessionId, sql));
            results.add(result);
        }
        return results;
    }

    /**
     * A quote opened by ', " or ` ends only at the next identical character, and semicolons inside
     * it are kept. "select 'a;b'; show tables;" gives "select 'a;b'" and "show tables". The
     * separating semicolons are dropped, and an unclosed quote keeps the rest of the script as one
     * statement.
     */
    static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : script.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == ';') {
                add(statements, current);
                continue;
            }
            current.append(c);
        }
        add(statements, current);
        return statements;
    }

    private static void add(List<String> statements, StringBuilder current) {
        String sql = current.toString().trim();
        // Trimmed empty pieces, as from ";;" or a trailing semicolon, are skipped.
        if (!sql.isEmpty()) {
            statements.add(sql);
        }
        current.setLength(0);
    }

    @PreDestroy
    public void cleanup() {
        sessions.keySet().forEach(id -> {
            // remove returns null when a concurrent closeSession got there first, so each session
            // is closed only once.
            BrowserSession session = sessions.remove(id);
            if (session != null) {
                close(id, session);
            }
        });
    }
}
