package com.wellerix.utils.hms.mirror.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Fetches JDBC driver jars from a Maven repository (Maven Central unless
 * hms-mirror.drivers.repository-url says otherwise) into hms-mirror.drivers.directory, laid out as
 * &lt;dir&gt;/&lt;artifactId&gt;/&lt;version&gt;/&lt;jar&gt;.
 */
@Slf4j
@Component
public class MavenDriverRepository {

    private static final Pattern VERSION = Pattern.compile("<version>([^<]+)</version>");

    private final String repositoryUrl;
    private final Path driversDirectory;

    public MavenDriverRepository(
            @Value("${hms-mirror.drivers.repository-url:https://repo1.maven.org/maven2}") String repositoryUrl,
            @Value("${hms-mirror.drivers.directory:${hms-mirror.working-directory-base}/drivers}") String driversDirectory) {
        this.repositoryUrl = repositoryUrl.endsWith("/") ? repositoryUrl.substring(0, repositoryUrl.length() - 1) : repositoryUrl;
        this.driversDirectory = Paths.get(driversDirectory);
    }

    private static String fileName(String artifactId, String version, String classifier) {
        return artifactId + "-" + version + (classifier == null ? "" : "-" + classifier) + ".jar";
    }

    public Path localPath(String artifactId, String version, String classifier) {
        return driversDirectory.resolve(artifactId).resolve(version).resolve(fileName(artifactId, version, classifier));
    }

    public boolean isInstalled(String artifactId, String version, String classifier) {
        return Files.isRegularFile(localPath(artifactId, version, classifier));
    }

    /**
     * Downloads the jar unless it is already there; returns its local path.
     */
    public Path download(String groupId, String artifactId, String version, String classifier) throws IOException {
        Path target = localPath(artifactId, version, classifier);
        if (Files.isRegularFile(target)) {
            return target;
        }
        Files.createDirectories(target.getParent());
        Path partial = target.resolveSibling(target.getFileName() + ".part");
        String url = repositoryUrl + "/" + groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/"
                + fileName(artifactId, version, classifier);
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, partial, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Files.deleteIfExists(partial);
            throw new IOException("Failed to download " + url + ": " + e.getMessage(), e);
        }
        return Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
    }

    public boolean delete(String artifactId, String version, String classifier) throws IOException {
        return Files.deleteIfExists(localPath(artifactId, version, classifier));
    }

    /**
     * Downloads a driver (after removing an earlier copy when refreshing) and reports it as the
     * driver endpoints answer: status SUCCESS or ERROR, driverId, version, and path and sizeBytes or
     * message.
     */
    public Map<String, Object> install(String driverId, String groupId, String artifactId, String version,
                                       String classifier, boolean refresh) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("driverId", driverId);
        result.put("version", version);
        try {
            if (refresh) {
                delete(artifactId, version, classifier);
            }
            Path jar = download(groupId, artifactId, version, classifier);
            result.put("status", "SUCCESS");
            result.put("path", jar.toString());
            result.put("sizeBytes", Files.size(jar));
            result.put("message", "Driver installed");
        } catch (IOException e) {
            log.error("Driver download failed for {} {}", driverId, version, e);
            result.put("status", "ERROR");
            result.put("message", e.getMessage());
        }
        return result;
    }

    /**
     * The versions the repository lists in the artifact's maven-metadata.xml, oldest first.
     */
    public List<String> availableVersions(String groupId, String artifactId) throws IOException {
        String url = repositoryUrl + "/" + groupId.replace('.', '/') + "/" + artifactId + "/maven-metadata.xml";
        String metadata;
        try (InputStream in = new URL(url).openStream()) {
            metadata = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> versions = new ArrayList<>();
        Matcher matcher = VERSION.matcher(metadata.substring(Math.max(0, metadata.indexOf("<versions>"))));
        while (matcher.find()) {
            versions.add(matcher.group(1));
        }
        return versions;
    }

    /**
     * Installed versions of an artifact (the folder names under its directory).
     */
    public List<String> installedVersions(String artifactId, String classifier) throws IOException {
        Path dir = driversDirectory.resolve(artifactId);
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var children = Files.list(dir)) {
            return children.map(path -> path.getFileName().toString())
                    .filter(version -> isInstalled(artifactId, version, classifier))
                    .sorted()
                    .toList();
        }
    }
}
