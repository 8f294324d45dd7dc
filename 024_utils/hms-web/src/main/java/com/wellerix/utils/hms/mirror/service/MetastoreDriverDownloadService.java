package com.wellerix.utils.hms.mirror.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * JDBC drivers of the metastore databases (mysql, postgres, oracle, mariadb), fetched by version
 * from the Maven repository.
 */
@Service
public class MetastoreDriverDownloadService {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MetastoreDriverInfo {
        private String id;
        private String name;
        private String groupId;
        private String artifactId;
        private String driverClass;
        private String defaultVersion;
        /** By version. */
        private Map<String, VersionInfo> installedVersions;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class VersionInfo {
        private String version;
        private boolean installed;
        private String path;
    }

    private static final List<MetastoreDriverInfo> DRIVERS = List.of(
            new MetastoreDriverInfo("mysql", "MySQL Connector/J", "com.mysql", "mysql-connector-j",
                    "com.mysql.cj.jdbc.Driver", "8.4.0", null),
            new MetastoreDriverInfo("postgres", "PostgreSQL JDBC", "org.postgresql", "postgresql",
                    "org.postgresql.Driver", "42.7.7", null),
            new MetastoreDriverInfo("oracle", "Oracle JDBC (ojdbc11)", "com.oracle.database.jdbc", "ojdbc11",
                    "oracle.jdbc.OracleDriver", "23.8.0.25.04", null),
            new MetastoreDriverInfo("mariadb", "MariaDB Connector/J", "org.mariadb.jdbc", "mariadb-java-client",
                    "org.mariadb.jdbc.Driver", "3.5.3", null));

    private final MavenDriverRepository repository;

    public MetastoreDriverDownloadService(MavenDriverRepository repository) {
        this.repository = repository;
    }

    public List<MetastoreDriverInfo> getAvailableDrivers() throws IOException {
        List<MetastoreDriverInfo> drivers = new ArrayList<>();
        for (MetastoreDriverInfo driver : DRIVERS) {
            Map<String, VersionInfo> installed = new LinkedHashMap<>();
            for (String version : repository.installedVersions(driver.getArtifactId(), null)) {
                installed.put(version, new VersionInfo(version, true,
                        repository.localPath(driver.getArtifactId(), version, null).toString()));
            }
            drivers.add(new MetastoreDriverInfo(driver.getId(), driver.getName(), driver.getGroupId(),
                    driver.getArtifactId(), driver.getDriverClass(), driver.getDefaultVersion(), installed));
        }
        return drivers;
    }

    private MetastoreDriverInfo driver(String driverId) {
        return DRIVERS.stream().filter(driver -> driver.getId().equals(driverId)).findFirst().orElse(null);
    }

    public List<String> getAvailableVersions(String driverId) throws IOException {
        MetastoreDriverInfo driver = driver(driverId);
        return driver == null ? List.of() : repository.availableVersions(driver.getGroupId(), driver.getArtifactId());
    }

    public Map<String, Object> downloadDriver(String driverId, String version) {
        return install(driverId, version, false);
    }

    public Map<String, Object> refreshDriver(String driverId, String version) {
        return install(driverId, version, true);
    }

    private Map<String, Object> install(String driverId, String version, boolean refresh) {
        MetastoreDriverInfo driver = driver(driverId);
        if (driver == null) {
            return Map.of("status", "ERROR", "driverId", driverId, "version", version, "message", "Unknown driver: " + driverId);
        }
        return repository.install(driverId, driver.getGroupId(), driver.getArtifactId(), version, null, refresh);
    }
}
