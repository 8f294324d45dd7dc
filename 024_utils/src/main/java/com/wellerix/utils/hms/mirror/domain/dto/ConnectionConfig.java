package com.wellerix.utils.hms.mirror.domain.dto;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.support.DriverType;

import java.util.List;
import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Simple DTO for connection configuration.
 * This class provides a clean, simple data structure for all connection details.
 *
 * <p>Data container for HS2 and Metastore connection settings.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConnectionConfig {

    /**
     * JDBC connection URL
     */
    private String jdbcUrl;

    /**
     * Database username
     */
    private String username;

    /**
     * Database password
     */
    private String password;

    /**
     * JDBC driver class name
     */
    private String driverClass;

    /**
     * Driver type enum
     */
    private DriverType driverType;

    /**
     * Additional JDBC connection properties.
     */
    @Builder.Default
    private Properties connectionProperties = new Properties();

    /**
     * Pool configuration properties.
     */
    @Builder.Default
    private Properties poolProperties = new Properties();

    /**
     * Queue name override (extracted from the queue override string)
     */
    private String queueName;

    /**
     * Environment this connection belongs to.
     */
    private Environment environment;

    /**
     * Create a ConnectionConfig from a ConnectionDto for HIVE_SERVER2 connections.
     *
     * <p>Extracts HS2 connection properties including:
     * <ul>
     *   <li>JDBC URL and credentials</li>
     *   <li>JDBC driver class and type</li>
     *   <li>Connection properties</li>
     *   <li>Pool configuration</li>
     *   <li>Queue name from override string</li>
     *   <li>Environment type</li>
     * </ul>
     *
     * @param connectionDto The connection DTO containing HS2 configuration
     * @param environment The environment type
     * @param queueOverride Optional queue name override (format: "KEY=queueName")
     * @return ConnectionConfig instance
     */
    public static ConnectionConfig fromConnectionDtoForHS2(ConnectionDto connectionDto,
                                                          Environment environment,
                                                          String queueOverride) {
        // Get HS2 connection properties from ConnectionDto
        Properties props = new Properties();
        if (connectionDto.getHs2ConnectionProperties() != null) {
            connectionDto.getHs2ConnectionProperties().forEach((k, v) -> {
                // Properties is a Hashtable and throws NullPointerException on null keys or
                // values, so such entries are dropped rather than copied. Copying into a new
                // Properties keeps later changes to the DTO's map out of this config.
                if (k != null && v != null) {
                    props.put(k, v);
                }
            });
        }

        // Get pool properties from ConnectionDto
        Properties poolProps = new Properties();
        // Same null filtering as the connection properties, since Properties rejects null entries.
        if (connectionDto.getHs2PoolProperties() != null) {
            connectionDto.getHs2PoolProperties().forEach((k, v) -> {
                if (k != null && v != null) {
                    poolProps.put(k, v);
                }
            });
        }

        // Determine driver type from platform
        DriverType driverType = null;
        if (connectionDto.getPlatformType() != null) {
            List<DriverType> driverTypes = DriverType.findByPlatformType(connectionDto.getPlatformType());
            // When a platform maps to several driver types, the first one listed wins. A null
            // platform or no match leaves both driverType and driverClass null.
            if (!driverTypes.isEmpty()) {
                driverType = driverTypes.get(0);
            }
        }

        return ConnectionConfig.builder()
                .jdbcUrl(connectionDto.getHs2Uri())
                .username(connectionDto.getHs2Username())
                .password(connectionDto.getHs2Password())
                .driverClass(driverType != null ? driverType.getDriverClass() : null)
                .driverType(driverType)
                .connectionProperties(props)
                .poolProperties(poolProps)
                .queueName(extractQueueName(queueOverride))
                .environment(environment)
                .build();
    }

    /**
     * Create a ConnectionConfig from a ConnectionDto for Metastore direct connections.
     *
     * <p>Extracts Metastore database connection properties including:
     * <ul>
     *   <li>JDBC URL and credentials</li>
     *   <li>JDBC driver class (determined from metastore type)</li>
     *   <li>Direct connection properties</li>
     *   <li>Environment type</li>
     * </ul>
     *
     * @param connectionDto The connection DTO containing Metastore configuration
     * @param environment The environment type
     * @return ConnectionConfig instance
     */
    public static ConnectionConfig fromConnectionDtoForMetastore(ConnectionDto connectionDto,
                                                                 Environment environment) {
        // Get metastore connection properties from ConnectionDto
        Properties props = new Properties();
        // Null keys or values are skipped because Properties rejects them.
        if (connectionDto.getMetastoreDirectConnectionProperties() != null) {
            connectionDto.getMetastoreDirectConnectionProperties().forEach((k, v) -> {
                if (k != null && v != null) {
                    props.put(k, v);
                }
            });
        }

        // Determine driver class from metastore type
        String driverClass = getMetastoreDriverClass(connectionDto.getMetastoreDirectType());

        // Pool properties stay at the empty builder default, and driverType and queueName stay
        // null. Only the driver class name is resolved for metastore connections.
        return ConnectionConfig.builder()
                .jdbcUrl(connectionDto.getMetastoreDirectUri())
                .username(connectionDto.getMetastoreDirectUsername())
                .password(connectionDto.getMetastoreDirectPassword())
                .driverClass(driverClass)
                .connectionProperties(props)
                .environment(environment)
                .build();
    }

    /**
     * Extract queue name from queue override string.
     * Format: "KEY=queueName" → "queueName"
     *
     * @param queueOverride The queue override string (e.g., "LEFT=queue1")
     * @return The extracted queue name, or null if not present
     */
    private static String extractQueueName(String queueOverride) {
        // Return the trimmed value after the first '='
        if (queueOverride != null && !queueOverride.isEmpty()) {
            if (queueOverride.contains("=")) {
                // The limit of 2 keeps any later '=' inside the value, so "LEFT=a=b" gives "a=b".
                // The key before the first '=' is ignored. "LEFT=" still gives two parts and
                // returns "", which hasQueueOverride treats as no override.
                String[] parts = queueOverride.split("=", 2);
                if (parts.length == 2) {
                    return parts[1].trim();
                }
            }
        }
        return null;
    }

    /**
     * Determine JDBC driver class name from metastore type.
     *
     * @param metastoreType The metastore direct type (MYSQL, POSTGRES, etc.)
     * @return The JDBC driver class name, or null if unknown type
     */
    private static String getMetastoreDriverClass(String metastoreType) {
        if (metastoreType == null) {
            return null;
        }

        // Matching is case-insensitive, and POSTGRES and POSTGRESQL map to the same driver. Any
        // other value yields null, so the caller has to cope with a missing driver class.
        switch (metastoreType.toUpperCase()) {
            case "MYSQL":
                return "com.mysql.cj.jdbc.Driver";
            case "MARIADB":
                return "org.mariadb.jdbc.Driver";
            case "POSTGRES":
            case "POSTGRESQL":
                return "org.postgresql.Driver";
            case "ORACLE":
                return "oracle.jdbc.OracleDriver";
            default:
                return null;
        }
    }

    /**
     * Returns a Properties object combining all connection properties
     * (excluding pool configuration properties) with the credentials.
     *
     * @return Properties containing JDBC connection properties
     */
    public Properties getAllProperties() {
        Properties allProps = new Properties();
        // Pool properties are left out on purpose, because they configure the pool rather than the
        // JDBC driver.
        allProps.putAll(connectionProperties);

        // Add username and password as connection properties if present
        if (username != null && !username.isEmpty()) {
            // These puts come after putAll, so non-empty credentials replace any "user" or
            // "password" already in connectionProperties. Empty credentials leave those entries
            // untouched.
            allProps.put("user", username);
        }
        if (password != null && !password.isEmpty()) {
            allProps.put("password", password);
        }

        return allProps;
    }

    /**
     * Check if credentials are provided
     */
    public boolean hasCredentials() {
        // Both values must be non-empty here, while getAllProperties adds each one on its own. A
        // username with no password therefore counts as having no credentials.
        return username != null && !username.isEmpty() &&
               password != null && !password.isEmpty();
    }

    /**
     * Check if queue override is present
     */
    public boolean hasQueueOverride() {
        return queueName != null && !queueName.isEmpty();
    }
}
