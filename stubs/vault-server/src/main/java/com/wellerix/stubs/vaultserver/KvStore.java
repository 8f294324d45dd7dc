// Stand-in for the key-value version 2 secrets engine of a HashiCorp Vault server (stubs/vault-server):
// versioned secrets with check-and-set writes and soft deletes, kept in memory and optionally in a JSON file.
package com.wellerix.stubs.vaultserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Secrets by path (relative to the mount); each write adds a version, numbered from 1. A delete
 * marks the latest version deleted, so reading the path finds nothing until the next write.
 */
public class KvStore {

    /** One stored version of a secret. */
    public static class Version {
        public Map<String, Object> data;
        public String createdTime;
        public String deletionTime = "";
    }

    private final Map<String, List<Version>> secrets = new TreeMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final Path file;

    /**
     * @param file where the secrets are kept between runs, or null to keep them in memory only
     */
    public KvStore(Path file) {
        this.file = file;
        if (file != null && Files.exists(file)) {
            try {
                secrets.putAll(mapper.readValue(file.toFile(), new TypeReference<Map<String, List<Version>>>() { }));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read secrets file " + file, e);
            }
        }
    }

    /**
     * @return the latest version as "data" and "metadata", or empty when the path has no version or
     * its latest version is deleted
     */
    public synchronized Optional<Map<String, Object>> read(String path) {
        List<Version> versions = secrets.get(path);
        if (versions == null || versions.isEmpty()) {
            return Optional.empty();
        }
        Version latest = versions.get(versions.size() - 1);
        if (!latest.deletionTime.isEmpty()) {
            return Optional.empty();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", latest.data);
        result.put("metadata", metadata(latest, versions.size()));
        return Optional.of(result);
    }

    /**
     * Adds a version. With a check-and-set value the write is refused unless it equals the current
     * version number (0: the path must not exist yet).
     *
     * @return the metadata of the new version
     * @throws CheckAndSetException when the check-and-set value does not match
     */
    public synchronized Map<String, Object> write(String path, Map<String, Object> data, Integer cas) {
        List<Version> versions = secrets.computeIfAbsent(path, p -> new ArrayList<>());
        if (cas != null && cas != versions.size()) {
            if (versions.isEmpty()) {
                secrets.remove(path);
            }
            throw new CheckAndSetException();
        }
        Version version = new Version();
        version.data = new LinkedHashMap<>(data);
        version.createdTime = Instant.now().toString();
        versions.add(version);
        save();
        return metadata(version, versions.size());
    }

    /** Marks the latest version deleted; a path without a live version is left as it is. */
    public synchronized void delete(String path) {
        List<Version> versions = secrets.get(path);
        if (versions == null || versions.isEmpty()) {
            return;
        }
        Version latest = versions.get(versions.size() - 1);
        if (latest.deletionTime.isEmpty()) {
            latest.deletionTime = Instant.now().toString();
            save();
        }
    }

    private Map<String, Object> metadata(Version version, int number) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("created_time", version.createdTime);
        metadata.put("custom_metadata", null);
        metadata.put("deletion_time", version.deletionTime);
        metadata.put("destroyed", false);
        metadata.put("version", number);
        return metadata;
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            mapper.writerWithDefaultPrettyPrinter().writeValue(file.toFile(), secrets);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write secrets file " + file, e);
        }
    }

    /** A write whose check-and-set value is not the current version. */
    public static class CheckAndSetException extends RuntimeException {
        CheckAndSetException() {
            super("check-and-set parameter did not match the current version");
        }
    }
}
