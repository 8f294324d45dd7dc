/*
 * Stores, loads, updates and deletes Trino connection records through a repository, and tests a
 * stored record by opening a real JDBC connection. Each public method other than the setter
 * returns a map whose "status" entry is one of SUCCESS, NOT_FOUND, CONFLICT, FAILED or ERROR, so
 * callers read outcomes from the map rather than from exceptions. The test path reads the record,
 * then clears and saves its old results. It loads the driver jar in its own class loader, builds a
 * throwaway Hikari pool, acquires one connection under a timeout and optionally runs an HCFS
 * profile check. It then saves the new results and tears down the connection, pool and loader in
 * that order. Updates reuse stored test results only while the connection's configuration fields
 * stay the same.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.domain.TrinoConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.TrinoConnectionRepository;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.stereotype.Service;

/**
 * Service for managing Trino connections stored in RocksDB.
 * Provides CRUD operations and connection testing functionality.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class TrinoConnectionManagementService {

    /**
     * Single store for connection records; every read and write in this class goes through it.
     */
    private final TrinoConnectionRepository trinoConnectionRepository;
    private final DriverDownloadService driverDownloadService;
    /**
     * Wait in milliseconds, defaulting to 10000 from the property. test uses it both as Hikari's
     * connection timeout and as the limit on waiting for the acquiring task, and divides it by
     * 1000 for the timeout message.
     */
    private final long validationTimeoutMs;
    /**
     * Set by the setter below and left null when no such bean exists; in that case test stores a
     * NEVER_TESTED HCFS result instead of calling it.
     */
    private HcfsBrowserService hcfsBrowserService;

    /**
     * Constructor injection for the required collaborators; the timeout is resolved from
     * configuration once, at creation, and is final afterwards.
     */
    public TrinoConnectionManagementService(
            TrinoConnectionRepository trinoConnectionRepository,
            DriverDownloadService driverDownloadService,
            @Value("${hms-mirror.validation.timeout-ms:10000}") long validationTimeoutMs) {
        this.trinoConnectionRepository = trinoConnectionRepository;
        this.driverDownloadService = driverDownloadService;
        this.validationTimeoutMs = validationTimeoutMs;
    }

    /**
     * Sets the optional HcfsBrowserService used for testing HCFS profiles.
     */
    @Autowired(required = false)
    public void setHcfsBrowserService(HcfsBrowserService hcfsBrowserService) {
        this.hcfsBrowserService = hcfsBrowserService;
        log.info("HcfsBrowserService injected into TrinoConnectionManagementService: {}", hcfsBrowserService != null);
    }

    /**
     * Returns all connections in two shapes: "data" maps each key to its record, and "connections"
     * is the list sorted by name. Any exception, including one thrown by the sort, yields an ERROR
     * map carrying the exception message instead of propagating.
     */
    public Map<String, Object> list() {
        log.debug("Listing all Trino connections");

        try {
            List<TrinoConnectionDto> connections = getAllConnections();

            // If two records report the same key, the one later in name order replaces the earlier
            // one in data, while both remain in the list.
            Map<String, TrinoConnectionDto> dataMap = new HashMap<>();
            for (TrinoConnectionDto connectionDto : connections) {
                dataMap.put(connectionDto.getKey(), connectionDto);
            }

            Map<String, Object> result = new HashMap<>();
            result.put("status", "SUCCESS");
            result.put("data", dataMap);
            result.put("connections", connections);
            return result;

        } catch (Exception e) {
            log.error("Error listing Trino connections", e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to list Trino connections: " + e.getMessage());
            return errorResult;
        }
    }

    /**
     * A missing key gives NOT_FOUND with no data entry, and a repository failure gives ERROR; the
     * key is echoed back only on success.
     */
    public Map<String, Object> load(String key) {
        log.debug("Loading Trino connection: {}", key);

        try {
            Optional<TrinoConnectionDto> connectionOpt = trinoConnectionRepository.findByKey(key);

            Map<String, Object> result = new HashMap<>();
            if (connectionOpt.isPresent()) {
                result.put("status", "SUCCESS");
                result.put("data", connectionOpt.get());
                result.put("key", key);
            } else {
                result.put("status", "NOT_FOUND");
                result.put("message", "Trino connection not found: " + key);
            }
            return result;

        } catch (Exception e) {
            log.error("Error loading Trino connection {}", key, e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to load Trino connection: " + e.getMessage());
            return errorResult;
        }
    }

    /**
     * Inserts new records only: an existing key yields CONFLICT and nothing is written, so
     * replacing a record must go through update. A null argument throws from the log line, which
     * sits outside the try, rather than producing an ERROR map.
     */
    public Map<String, Object> save(TrinoConnectionDto connectionDto) {
        log.debug("Saving Trino connection: {}", connectionDto.getName());

        try {
            // The existence check precedes the write, and the record is then saved as given, with
            // whatever test results and timestamps it carries.
            if (trinoConnectionRepository.existsById(connectionDto.getKey())) {
                Map<String, Object> result = new HashMap<>();
                result.put("status", "CONFLICT");
                result.put("message", "Trino connection with key '" + connectionDto.getKey() + "' already exists");
                return result;
            }

            trinoConnectionRepository.save(connectionDto);
            Map<String, Object> result = new HashMap<>();
            result.put("status", "SUCCESS");
            result.put("message", "Trino connection saved successfully");
            result.put("key", connectionDto.getKey());
            return result;

        } catch (Exception e) {
            log.error("Error saving Trino connection {}", connectionDto.getName(), e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to save Trino connection: " + e.getMessage());
            return errorResult;
        }
    }

    /**
     * Merges two pieces of stored state into the incoming record before saving: the creation
     * timestamp and, while configuration is unchanged, the last test results. A missing key gives
     * NOT_FOUND and writes nothing.
     */
    public Map<String, Object> update(TrinoConnectionDto connectionDto) {
        log.debug("Updating Trino connection: {}", connectionDto.getKey());

        try {
            Optional<TrinoConnectionDto> existingConnectionOpt = trinoConnectionRepository.findByKey(connectionDto.getKey());

            Map<String, Object> result = new HashMap<>();
            if (existingConnectionOpt.isPresent()) {
                TrinoConnectionDto existingConnection = existingConnectionOpt.get();

                // Preserve created timestamp
                if (existingConnection.getCreated() != null) {
                    // A null stored timestamp leaves whatever the incoming record carries.
                    connectionDto.setCreated(existingConnection.getCreated());
                }

                // Check if any configuration-relevant fields changed
                boolean configChanged = hasConfigurationChanged(existingConnection, connectionDto);

                // Example: changing only the port makes hasConfigurationChanged true, so results
                // are dropped and the connection must be retested; changing only the name keeps
                // them. If stored results are null and nothing changed, the incoming record's own
                // results are kept as sent.
                if (configChanged) {
                    log.info("Trino connection configuration changed for {}. Resetting test results.", connectionDto.getKey());
                    connectionDto.setTestResults(null);
                } else if (existingConnection.getTestResults() != null) {
                    // Preserve existing test results if config hasn't changed
                    connectionDto.setTestResults(existingConnection.getTestResults());
                }

                // Saving under the same key replaces the stored record with the merged one.
                trinoConnectionRepository.save(connectionDto);
                result.put("status", "SUCCESS");
                result.put("message", "Trino connection updated successfully");
                result.put("key", connectionDto.getKey());
                return result;
            } else {
                result.put("status", "NOT_FOUND");
                result.put("message", "Trino connection not found: " + connectionDto.getKey());
                return result;
            }

        } catch (Exception e) {
            log.error("Error updating Trino connection {}", connectionDto.getKey(), e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to update Trino connection: " + e.getMessage());
            return errorResult;
        }
    }

    /**
     * Confirms the key exists before removing it, so an unknown key gives NOT_FOUND rather than a
     * silent success.
     */
    public Map<String, Object> delete(String key) {
        log.debug("Deleting Trino connection: {}", key);

        try {
            Map<String, Object> result = new HashMap<>();
            if (trinoConnectionRepository.existsById(key)) {
                trinoConnectionRepository.deleteById(key);
                result.put("status", "SUCCESS");
                result.put("message", "Trino connection deleted successfully");
                result.put("key", key);
            } else {
                result.put("status", "NOT_FOUND");
                result.put("message", "Trino connection not found: " + key);
            }
            return result;

        } catch (Exception e) {
            log.error("Error deleting Trino connection {}", key, e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to delete Trino connection: " + e.getMessage());
            return errorResult;
        }
    }

    /**
     * Test a Trino JDBC connection using a Hikari connection pool.
     *
     * @param key The connection key to test
     * @return Map containing test results
     */
    public Map<String, Object> test(String key) {
        // Runs in three stages: the JDBC test, an optional HCFS test, and then a single save of
        // both results. Failures inside the JDBC stage are caught and become a FAILED status with
        // a message. Failures outside it, such as repository errors, give an ERROR map. The three
        // locals below are released in the finally block whatever the outcome.
        log.info("Testing Trino connection pool: {}", key);

        HikariDataSource hikariDataSource = null;
        Connection testConnection = null;
        // Set only when the driver came from a loader this service created, so the finally block
        // never closes a shared class loader.
        URLClassLoader driverClassLoader = null;

        try {
            Optional<TrinoConnectionDto> connectionOpt = trinoConnectionRepository.findByKey(key);
            if (!connectionOpt.isPresent()) {
                Map<String, Object> result = new HashMap<>();
                result.put("status", "NOT_FOUND");
                result.put("message", "Trino connection not found: " + key);
                return result;
            }

            TrinoConnectionDto connectionDto = connectionOpt.get();

            // Clear existing test results
            connectionDto.setTestResults(null);
            // Results are cleared and persisted before the test starts, so anyone loading the
            // record meanwhile sees no results. If an exception later escapes to the outer catch,
            // the record stays saved without results.
            trinoConnectionRepository.save(connectionDto);

            // Timing starts after the record is read and cleared, so the duration covers driver
            // loading, pool creation, acquisition and validation, but not the HCFS test.
            long startMillis = System.currentTimeMillis();
            boolean success = false;
            String errorMessage = null;
            String details = null;

            try {
                // Build JDBC driver classpath based on selected driver version
                String driverVersion = connectionDto.getDriverVersion();
                // A blank version stops the test before any jar is touched; the thrown
                // SQLException lands in the catch below and becomes the "Connection failed"
                // message.
                if (StringUtils.isBlank(driverVersion)) {
                    throw new SQLException("No Trino driver version configured. Please select a driver version.");
                }

                // Resolves the version to a jar path; a blank result means the version is not
                // installed and is reported the same way.
                String driverJarPath = driverDownloadService.buildTrinoDriverClasspath(driverVersion);
                if (StringUtils.isBlank(driverJarPath)) {
                    throw new SQLException("Trino driver version " + driverVersion + " is not installed. Please download it from Driver Management.");
                }

                // Load the Trino JDBC driver
                Driver driver = loadTrinoDriver(driverJarPath, connectionDto.getDriverClassName());
                // loadTrinoDriver returns null instead of throwing, so a null here covers a
                // missing jar file, a bad class name and a failed instantiation alike.
                if (driver == null) {
                    throw new SQLException("Failed to load Trino driver from: " + driverJarPath);
                }
                // Keeps the loader for closing only if it is a URLClassLoader whose parent is this
                // class's loader, which matches the loader loadTrinoDriver creates. A driver
                // resolved by the parent loader fails this check, and its loader is left alone.
                if (driver.getClass().getClassLoader() instanceof URLClassLoader
                        && driver.getClass().getClassLoader().getParent() == getClass().getClassLoader()) {
                    driverClassLoader = (URLClassLoader) driver.getClass().getClassLoader();
                }

                log.debug("Loaded Trino driver: {} (version: {})", connectionDto.getDriverClassName(), driverVersion);

                // Get JDBC URL
                String jdbcUrl = connectionDto.getJdbcUrl();
                log.debug("Testing Trino connection pool with URL: {}", jdbcUrl);

                // Create a SimpleDriverDataSource that wraps the driver
                SimpleDriverDataSource simpleDataSource = new SimpleDriverDataSource();
                // The driver instance is used directly rather than registered with DriverManager,
                // so a class from a separate loader can serve connections.
                simpleDataSource.setDriver(driver);
                simpleDataSource.setUrl(jdbcUrl);
                
                // Set base authentication credentials at DataSource level
                if (!StringUtils.isBlank(connectionDto.getUsername())) {
                    // The username is sent under any auth type when it is non-blank.
                    simpleDataSource.setUsername(connectionDto.getUsername());
                }
                // The password reaches the data source only under PASSWORD auth, so a stored
                // password on a JWT connection is not sent.
                if (!StringUtils.isBlank(connectionDto.getPassword()) && 
                    connectionDto.getAuthType() == TrinoConnectionDto.AuthType.PASSWORD) {
                    simpleDataSource.setPassword(connectionDto.getPassword());
                }

                // Build connection properties and set them for each connection
                java.util.Properties connProps = new java.util.Properties();
                
                // Add JWT access token if JWT auth
                if (!StringUtils.isBlank(connectionDto.getAccessToken()) && 
                    connectionDto.getAuthType() == TrinoConnectionDto.AuthType.JWT) {
                    // The token travels as a per-connection property, not as the data source
                    // password, and only under JWT auth.
                    connProps.setProperty("accessToken", connectionDto.getAccessToken());
                }
                
                // Add SSL configuration properties
                if (connectionDto.isUseSsl()) {
                    // SSL sub-settings are added only when SSL is on; with SSL off, stored
                    // verification and truststore values are not sent.
                    connProps.setProperty("SSL", "true");
                    if (!StringUtils.isBlank(connectionDto.getSslVerification())) {
                        connProps.setProperty("SSLVerification", connectionDto.getSslVerification());
                    }
                    if (!StringUtils.isBlank(connectionDto.getTruststorePath())) {
                        connProps.setProperty("SSLTrustStorePath", connectionDto.getTruststorePath());
                    }
                    if (!StringUtils.isBlank(connectionDto.getTruststorePassword())) {
                        connProps.setProperty("SSLTrustStorePassword", connectionDto.getTruststorePassword());
                    }
                }
                
                // With no properties collected, none are set on the data source.
                if (!connProps.isEmpty()) {
                    simpleDataSource.setConnectionProperties(connProps);
                }

                // Create Hikari configuration
                HikariConfig hikariConfig = new HikariConfig();
                hikariConfig.setDataSource(simpleDataSource);
                // The pool name includes the connection's name, so tests of different connections
                // show distinct pools in logs.
                hikariConfig.setPoolName("TrinoTestPool-" + connectionDto.getName());

                // Configure pool for testing
                hikariConfig.setMinimumIdle(1);
                hikariConfig.setMaximumPoolSize(2);
                // The same value limits the outer wait, so Hikari's own acquisition limit and the
                // future's limit expire together; with the default 10000, both give up after ten
                // seconds.
                hikariConfig.setConnectionTimeout(validationTimeoutMs);
                hikariConfig.setValidationTimeout(5000);
                hikariConfig.setIdleTimeout(30000);
                hikariConfig.setMaxLifetime(60000);

                // Create the connection pool
                log.debug("Creating Hikari connection pool for Trino test");
                // Creating the pool starts it, so a failure to reach the server can already
                // surface here as an exception, which the generic catch below reports as
                // "Unexpected error".
                hikariDataSource = new HikariDataSource(hikariConfig);

                // Get a connection from the pool with timeout
                log.debug("Acquiring connection from Hikari pool with {}ms timeout", validationTimeoutMs);
                // A fresh single-thread executor per test; shutdownNow in the finally interrupts
                // the acquiring thread if it is still waiting after a timeout.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                try {
                    // Copied to a final local because the lambda cannot capture hikariDataSource,
                    // which is assigned more than once.
                    final HikariDataSource poolToTest = hikariDataSource;
                    Future<Connection> future = executor.submit(() -> poolToTest.getConnection());
                    // An exception thrown by getConnection arrives wrapped in ExecutionException,
                    // so it skips the SQLException catch and is reported through the generic
                    // catch, whose root-cause walk still extracts the underlying message.
                    testConnection = future.get(validationTimeoutMs, TimeUnit.MILLISECONDS);

                    // Verify the connection is valid
                    if (testConnection != null && !testConnection.isClosed()) {
                        // isValid takes seconds, so the driver has up to 10 seconds to confirm the
                        // connection; a false result leaves success false with its own message
                        // rather than throwing.
                        if (testConnection.isValid(10)) {
                            success = true;

                            // Good connection - get some details
                            details = "Successfully connected to Trino via Hikari pool. Catalog: " +
                                    (testConnection.getCatalog() != null ? testConnection.getCatalog() : "default");
                            log.info("Trino connection pool test successful for: {}", key);
                        } else {
                            errorMessage = "Connection established but validation failed";
                            log.warn("Trino connection validation failed for: {}", key);
                        }
                    } else {
                        // Thrown inside the inner try, whose catch handles only TimeoutException,
                        // so it reaches the SQLException handler below.
                        throw new SQLException("Connection pool returned null or closed connection");
                    }

                } catch (TimeoutException e) {
                    log.error("Trino connection pool test timed out after {}ms", validationTimeoutMs);
                    // Integer division gives whole seconds: 10000 ms reads as 10 seconds and 1500
                    // ms as 1 second. A timeout only sets the message; success stays false and
                    // nothing propagates.
                    errorMessage = String.format("Connection pool timeout after %d seconds. This could indicate network issues, firewall blocking, " +
                            "or the server being unavailable.", validationTimeoutMs / 1000);
                } finally {
                    // Runs on every path, including success, so the worker thread does not outlive
                    // the test.
                    executor.shutdownNow();
                }

            } catch (SQLException e) {
                // Extract the root cause for better error reporting
                Throwable rootCause = e;
                // Walks to the deepest cause, since the outermost exception may wrap the actual
                // network or authentication error. For a driver error caused by a refused socket
                // connection, the socket's message is shown.
                while (rootCause.getCause() != null) {
                    rootCause = rootCause.getCause();
                }
                errorMessage = "Connection failed: " + rootCause.getMessage();
                log.error("Trino connection pool test failed for: {} - Root cause: {}", key, rootCause.getMessage(), e);
            } catch (Exception e) {
                // Catch any other exceptions
                Throwable rootCause = e;
                // Same root-cause walk for failures other than SQLException, such as a wrapped
                // acquisition error or a pool start failure.
                while (rootCause.getCause() != null) {
                    rootCause = rootCause.getCause();
                }
                errorMessage = "Unexpected error: " + rootCause.getMessage();
                log.error("Unexpected error testing Trino connection: {} - Root cause: {}", key, rootCause.getMessage(), e);
            }

            // Calculate duration
            long durationMillis = System.currentTimeMillis() - startMillis;
            // Example: 2345 ms becomes 2.345 seconds; the value goes into both the stored results
            // and the returned map.
            double durationSeconds = durationMillis / 1000.0;

            // Create test results
            TrinoConnectionDto.ConnectionTestResults testResults = TrinoConnectionDto.ConnectionTestResults.builder()
                    .status(success ? TrinoConnectionDto.ConnectionTestResults.TestStatus.SUCCESS
                                   : TrinoConnectionDto.ConnectionTestResults.TestStatus.FAILED)
                    .lastTested(LocalDateTime.now())
                    .duration(durationSeconds)
                    .errorMessage(success ? null : errorMessage)
                    .details(details)
                    .build();

            // The error message is kept only for failures, and details exist only on success,
            // since only the success branch assigns them.
            connectionDto.setTestResults(testResults);
            
            // Test associated HCFS profile if configured
            HcfsConfigProfile.HcfsTestResult hcfsTestResult = null;
            // Starts true, so a connection without an HCFS profile, or one whose HCFS service is
            // unavailable, is judged on the JDBC result alone.
            boolean hcfsSuccess = true;
            String hcfsProfileKey = connectionDto.getHcfsConfigProfileKey();
            
            if (!StringUtils.isBlank(hcfsProfileKey)) {
                if (hcfsBrowserService != null) {
                    log.info("Testing HCFS profile '{}' for Trino connection '{}'", hcfsProfileKey, key);
                    try {
                        // Runs whether or not the JDBC test passed; a null result counts as
                        // failure.
                        hcfsTestResult = hcfsBrowserService.testProfile(hcfsProfileKey);
                        hcfsSuccess = hcfsTestResult != null &&
                                hcfsTestResult.getStatus() == HcfsConfigProfile.HcfsTestResult.Status.SUCCESS;
                        
                        // Store HCFS test results
                        TrinoConnectionDto.ConnectionTestResults hcfsResults = TrinoConnectionDto.ConnectionTestResults.builder()
                                .status(hcfsSuccess ? TrinoConnectionDto.ConnectionTestResults.TestStatus.SUCCESS
                                                   : TrinoConnectionDto.ConnectionTestResults.TestStatus.FAILED)
                                .lastTested(LocalDateTime.now())
                                .duration(hcfsTestResult != null && hcfsTestResult.getDurationMs() != null ? 
                                         hcfsTestResult.getDurationMs() / 1000.0 : 0.0)
                                .errorMessage(hcfsTestResult != null && !hcfsSuccess ? hcfsTestResult.getErrorMessage() : null)
                                .details(hcfsTestResult != null ? hcfsTestResult.getDetails() : null)
                                .build();
                        
                        // The duration converts the profile's milliseconds to seconds, e.g. 1500
                        // to 1.5, and falls back to 0.0 when the result or its duration is null;
                        // the error message is copied only on failure.
                        connectionDto.setHcfsTestResults(hcfsResults);
                        
                        log.info("HCFS profile test for '{}' completed: {}", hcfsProfileKey, hcfsSuccess ? "SUCCESS" : "FAILED");
                    } catch (Exception e) {
                        log.error("Error testing HCFS profile '{}': {}", hcfsProfileKey, e.getMessage(), e);
                        // A thrown error counts as an HCFS failure and is stored with its message,
                        // but without duration or details.
                        hcfsSuccess = false;
                        
                        TrinoConnectionDto.ConnectionTestResults hcfsResults = TrinoConnectionDto.ConnectionTestResults.builder()
                                .status(TrinoConnectionDto.ConnectionTestResults.TestStatus.FAILED)
                                .lastTested(LocalDateTime.now())
                                .errorMessage("HCFS profile test error: " + e.getMessage())
                                .build();
                        connectionDto.setHcfsTestResults(hcfsResults);
                    }
                } else {
                    // Without the service, the HCFS result is stored as NEVER_TESTED while
                    // hcfsSuccess stays true, so this case alone does not fail the overall test.
                    log.warn("HCFS profile '{}' configured but HcfsBrowserService not available for Trino connection '{}'", hcfsProfileKey, key);
                    
                    TrinoConnectionDto.ConnectionTestResults hcfsResults = TrinoConnectionDto.ConnectionTestResults.builder()
                            .status(TrinoConnectionDto.ConnectionTestResults.TestStatus.NEVER_TESTED)
                            .lastTested(LocalDateTime.now())
                            .errorMessage("HcfsBrowserService not available for HCFS profile testing")
                            .build();
                    connectionDto.setHcfsTestResults(hcfsResults);
                }
            } else {
                // No profile key clears any earlier HCFS results.
                connectionDto.setHcfsTestResults(null);
            }
            
            // One save persists both the JDBC and HCFS results; the JDBC resources are closed only
            // afterwards, in the finally block.
            trinoConnectionRepository.save(connectionDto);

            // Overall test passes only if both JDBC and HCFS passed (or HCFS not configured)
            boolean overallSuccess = success && hcfsSuccess;
            
            Map<String, Object> result = new HashMap<>();
            result.put("status", overallSuccess ? "SUCCESS" : "FAILED");
            
            String message;
            // Three outcomes: both stages pass; JDBC failed, whatever HCFS did, with the JDBC
            // error in the message; or JDBC passed and HCFS failed. Example: a JDBC timeout with a
            // passing profile reports the timeout message.
            if (overallSuccess) {
                message = "Trino connection test successful";
                if (!StringUtils.isBlank(hcfsProfileKey)) {
                    message += " (including HCFS profile)";
                }
            } else if (!success) {
                message = "Trino JDBC connection test failed: " + errorMessage;
            } else {
                message = "Trino JDBC connected but HCFS profile test failed";
            }
            
            result.put("message", message);
            result.put("key", key);
            // Separate flags let callers tell which stage failed; "connection" carries the record
            // as saved, with both results.
            result.put("testPassed", overallSuccess);
            result.put("jdbcTestPassed", success);
            result.put("hcfsTestPassed", hcfsSuccess);
            result.put("duration", durationSeconds);
            result.put("details", details);
            result.put("connection", connectionDto);
            
            // The raw HCFS result is added only when the service returned one.
            if (hcfsTestResult != null) {
                result.put("hcfsTestResult", hcfsTestResult);
            }
            
            return result;

        } catch (Exception e) {
            // Reached only for failures outside the JDBC stage, such as repository errors on find
            // or save; the record may then be left with its cleared results.
            log.error("Error testing Trino connection {}", key, e);
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("status", "ERROR");
            errorResult.put("message", "Failed to test Trino connection: " + e.getMessage());
            return errorResult;
        } finally {
            // Close the test connection
            if (testConnection != null) {
                try {
                    testConnection.close();
                } catch (SQLException e) {
                    log.warn("Error closing test connection: {}", e.getMessage());
                }
            }

            // Always close the Hikari connection pool
            if (hikariDataSource != null) {
                try {
                    // Closing the pool shuts down its connections and threads; without this, each
                    // test would leave a running pool behind.
                    hikariDataSource.close();
                    log.debug("Trino Hikari connection pool closed successfully");
                } catch (Exception e) {
                    log.warn("Error closing Hikari pool: {}", e.getMessage());
                }
            }
            // A null loader, as for a parent-loaded driver or a failure before loading, is
            // ignored.
            closeDriverClassLoader(driverClassLoader);
        }
    }

    /**
     * Load the Trino JDBC driver from the specified JAR path.
     *
     * @param driverJarPath Path to the driver JAR
     * @param driverClassName The driver class name
     * @return The loaded Driver instance, or null if loading fails
     */
    private Driver loadTrinoDriver(String driverJarPath, String driverClassName) {
        // Returns null on every failure, so test reports all driver-loading problems through a
        // single message.
        URLClassLoader driverClassLoader = null;
        try {
            File driverJar = new File(driverJarPath);
            // A missing file is logged and yields null before any loader is created, so nothing
            // needs closing.
            if (!driverJar.exists()) {
                log.error("Trino driver JAR not found: {}", driverJarPath);
                return null;
            }

            // The new loader's parent is this class's loader, so with standard parent-first lookup
            // a driver class already on the application classpath is found by the parent rather
            // than in the jar.
            URL[] urls = {driverJar.toURI().toURL()};

            // Create a URLClassLoader
            driverClassLoader = new URLClassLoader(urls, getClass().getClassLoader());

            // Load the driver class and create an instance
            Class<?> driverClass = driverClassLoader.loadClass(driverClassName);
            // Needs an accessible no-argument constructor; any reflective failure falls into the
            // catch and returns null.
            Driver driver = (Driver) driverClass.getDeclaredConstructor().newInstance();
            // If the parent supplied the class, the new loader holds nothing in use and is closed
            // at once; the driver is still returned.
            if (driverClass.getClassLoader() != driverClassLoader) {
                closeDriverClassLoader(driverClassLoader);
            }

            log.info("Loaded Trino driver: {} from {}", driverClassName, driverJarPath);
            return driver;

        } catch (Exception e) {
            log.error("Failed to load Trino driver from: {}", driverJarPath, e);
            // Closes a loader created before the failure; it is still null if the failure happened
            // earlier.
            closeDriverClassLoader(driverClassLoader);
            return null;
        }
    }

    /**
     * Null-safe close; an IOException is logged and swallowed so that cleanup never replaces the
     * test's result.
     */
    private void closeDriverClassLoader(URLClassLoader loader) {
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                log.warn("Error closing driver class loader: {}", e.getMessage());
            }
        }
    }

    /**
     * Get all Trino connections from the repository sorted by name.
     */
    private List<TrinoConnectionDto> getAllConnections() throws RepositoryException {
        // Copies the stored values and sorts them by name, ignoring case, e.g. "alpha", "Beta",
        // "gamma". A record with a null name makes the comparator throw, which list reports as
        // ERROR.
        Map<String, TrinoConnectionDto> connectionMap = trinoConnectionRepository.findAll();
        return new ArrayList<>(connectionMap.values()).stream()
                .sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Check if any configuration-relevant fields have changed.
     */
    private boolean hasConfigurationChanged(TrinoConnectionDto existing, TrinoConnectionDto updated) {
        // Check host and port
        if (!Objects.equals(existing.getHost(), updated.getHost()) ||
                !Objects.equals(existing.getPort(), updated.getPort())) {
            // Objects.equals treats two nulls as equal, so a field that was unset and stays unset
            // is not a change.
            return true;
        }

        // Check catalog and schema
        if (!Objects.equals(existing.getCatalog(), updated.getCatalog()) ||
                !Objects.equals(existing.getSchema(), updated.getSchema())) {
            return true;
        }

        // Check authentication settings
        if (existing.getAuthType() != updated.getAuthType() ||
                !Objects.equals(existing.getUsername(), updated.getUsername()) ||
                !Objects.equals(existing.getPassword(), updated.getPassword()) ||
                !Objects.equals(existing.getAccessToken(), updated.getAccessToken()) ||
                !Objects.equals(existing.getKerberosCredentialKey(), updated.getKerberosCredentialKey())) {
            // The auth type is compared by identity, and every credential field is compared
            // regardless of type, so changing a stored password on a JWT connection still resets
            // results.
            return true;
        }

        // Check SSL settings
        if (existing.isUseSsl() != updated.isUseSsl() ||
                !Objects.equals(existing.getSslVerification(), updated.getSslVerification()) ||
                !Objects.equals(existing.getTruststorePath(), updated.getTruststorePath()) ||
                !Objects.equals(existing.getTruststorePassword(), updated.getTruststorePassword())) {
            // The SSL flag and its sub-settings are compared even when SSL is off.
            return true;
        }

        // Check driver version
        if (!Objects.equals(existing.getDriverVersion(), updated.getDriverVersion())) {
            // A new driver version means a different jar, so previous results no longer describe
            // the connection.
            return true;
        }

        // Check HCFS profile
        if (!Objects.equals(existing.getHcfsConfigProfileKey(), updated.getHcfsConfigProfileKey())) {
            // Switching profiles counts as a change because test also runs the profile's check.
            return true;
        }

        // Fields outside these checks, such as the name or the driver class name, can change
        // without discarding test results.
        return false;
    }
}
