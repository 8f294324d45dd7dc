/*
 * Lists and installs a fixed table of HiveServer2 JDBC driver versions and the Trino JDBC driver.
 * All file and download work goes to MavenDriverRepository, which is asked whether artifacts are
 * installed, where they are stored, which versions exist, and to install them. Hive drivers are
 * addressed by table id, Trino by version string. getInstalledDriverJars is what
 * DataBrowserService loads drivers from.
 */
package com.wellerix.utils.hms.mirror.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * The HiveServer2 JDBC drivers (the standalone hive-jdbc jars) and the Trino JDBC driver, fetched
 * from the Maven repository on request. Driver ids name the Hive line, e.g. "hive/3".
 */
@Slf4j
@Service
public class DriverDownloadService {

    private static final String HIVE_GROUP = "org.apache.hive";
    private static final String HIVE_ARTIFACT = "hive-jdbc";
    private static final String HIVE_CLASSIFIER = "standalone";
    private static final String TRINO_GROUP = "io.trino";
    private static final String TRINO_ARTIFACT = "trino-jdbc";
    private static final String TRINO_DRIVER_CLASS = "io.trino.jdbc.TrinoDriver";
    /**
     * Only reported by getTrinoDriverInfo and never used to choose a version for install.
     */
    private static final String TRINO_DEFAULT_VERSION = "476";

    /** Driver id to [name, hive-jdbc version]. */
    private static final Map<String, String[]> HIVE_DRIVERS = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order, so drivers and jars are listed as hive/2,
        // hive/3, hive/4. The second array element is the hive-jdbc version.
        HIVE_DRIVERS.put("hive/2", new String[]{"Apache Hive 2 JDBC (standalone)", "2.3.10"});
        HIVE_DRIVERS.put("hive/3", new String[]{"Apache Hive 3 JDBC (standalone)", "3.1.3"});
        HIVE_DRIVERS.put("hive/4", new String[]{"Apache Hive 4 JDBC (standalone)", "4.0.1"});
    }

    /**
     * Describes one Hive table entry. mavenCoordinates reads like
     * "org.apache.hive:hive-jdbc:3.1.3:standalone", and path is null while the driver is not
     * installed.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DriverInfo {
        private String id;
        private String name;
        private String mavenCoordinates;
        private String driverClass;
        private boolean installed;
        private String path;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TrinoDriverInfo {
        private String driverClass;
        private String defaultVersion;
        private List<String> installedVersions;
    }

    private final MavenDriverRepository repository;

    public DriverDownloadService(MavenDriverRepository repository) {
        this.repository = repository;
    }

    public List<DriverInfo> getAvailableDrivers() {
        List<DriverInfo> drivers = new ArrayList<>();
        HIVE_DRIVERS.forEach((id, spec) -> {
            // localPath is only asked for once the artifact is known to be installed.
            boolean installed = repository.isInstalled(HIVE_ARTIFACT, spec[1], HIVE_CLASSIFIER);
            drivers.add(new DriverInfo(id, spec[0], HIVE_GROUP + ":" + HIVE_ARTIFACT + ":" + spec[1] + ":" + HIVE_CLASSIFIER,
                    "org.apache.hive.jdbc.HiveDriver", installed,
                    installed ? repository.localPath(HIVE_ARTIFACT, spec[1], HIVE_CLASSIFIER).toString() : null));
        });
        return drivers;
    }

    /**
     * The downloaded HiveServer2 driver jars.
     */
    public List<Path> getInstalledDriverJars() {
        // Paths are returned in table order, and files not present are filtered out, so with
        // nothing downloaded the list is empty. Trino jars are not included.
        return HIVE_DRIVERS.values().stream()
                .map(spec -> repository.localPath(HIVE_ARTIFACT, spec[1], HIVE_CLASSIFIER))
                .filter(Files::isRegularFile)
                .toList();
    }

    public Map<String, Object> downloadDriver(String driverId) {
        String[] spec = HIVE_DRIVERS.get(driverId);
        if (spec == null) {
            return Map.of("status", "ERROR", "driverId", driverId, "message", "Unknown driver: " + driverId);
        }
        // Unknown ids are answered before the repository is touched. download passes false and
        // refresh passes true as the last install argument.
        return repository.install(driverId, HIVE_GROUP, HIVE_ARTIFACT, spec[1], HIVE_CLASSIFIER, false);
    }

    public Map<String, Object> refreshDriver(String driverId) {
        String[] spec = HIVE_DRIVERS.get(driverId);
        if (spec == null) {
            return Map.of("status", "ERROR", "driverId", driverId, "message", "Unknown driver: " + driverId);
        }
        return repository.install(driverId, HIVE_GROUP, HIVE_ARTIFACT, spec[1], HIVE_CLASSIFIER, true);
    }

    public TrinoDriverInfo getTrinoDriverInfo() {
        return new TrinoDriverInfo(TRINO_DRIVER_CLASS, TRINO_DEFAULT_VERSION, getTrinoInstalledVersions());
    }

    public List<String> getTrinoAvailableVersions() throws IOException {
        // Unlike the installed-version listing, a failure here propagates to the caller.
        return repository.availableVersions(TRINO_GROUP, TRINO_ARTIFACT);
    }

    public List<String> getTrinoInstalledVersions() {
        try {
            // A listing failure becomes an empty list, so getTrinoDriverInfo still answers.
            return repository.installedVersions(TRINO_ARTIFACT, null);
        } catch (IOException e) {
            log.warn("Cannot list installed Trino drivers: {}", e.getMessage());
            return List.of();
        }
    }

    public boolean isTrinoVersionInstalled(String version) {
        return repository.isInstalled(TRINO_ARTIFACT, version, null);
    }

    public Map<String, Object> downloadTrinoDriver(String version) {
        // Every Trino version is installed under the one id "trino". The version string is passed
        // on unchecked.
        return repository.install("trino", TRINO_GROUP, TRINO_ARTIFACT, version, null, false);
    }

    public Map<String, Object> refreshTrinoDriver(String version) {
        return repository.install("trino", TRINO_GROUP, TRINO_ARTIFACT, version, null, true);
    }

    /**
     * The jar of an installed Trino driver version, or null when that version is not installed.
     */
    public String buildTrinoDriverClasspath(String version) {
        // The jar only counts when a regular file exists at the repository's local path.
        return Optional.of(repository.localPath(TRINO_ARTIFACT, version, null))
                .filter(Files::isRegularFile)
                .map(Path::toString)
                .orElse(null);
    }
}
