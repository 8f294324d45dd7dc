/*
 * Publishes fake driver artifacts into a local Maven repository layout and checks that the driver
 * endpoints fetch them. A HiveServer2 driver is downloaded and becomes the only installed one, and
 * an unknown driver fails. A Postgres metastore driver's versions are read from the repository
 * metadata before one of them is downloaded.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * HiveServer2 and metastore drivers are fetched from the (local) Maven repository and then show as
 * installed.
 */
class DriverManagementControllerTest extends WebProgramTestBase {

    /**
     * Writes a jar whose text names the artifact and version, plus a maven-metadata.xml listing
     * 42.7.6 and the given version, with the given version as latest. For example, postgresql
     * 42.7.7 with no classifier gives postgresql-42.7.7.jar and the versions 42.7.6 and 42.7.7.
     * Only the given version gets a jar, and each call rewrites that artifact's metadata.
     */
    private static void publish(String groupPath, String artifact, String version, String classifier) throws Exception {
        Path dir = Files.createDirectories(MAVEN_REPO.resolve(groupPath).resolve(artifact).resolve(version));
        Files.writeString(dir.resolve(artifact + "-" + version + (classifier == null ? "" : "-" + classifier) + ".jar"),
                "jar of " + artifact + " " + version);
        Files.writeString(MAVEN_REPO.resolve(groupPath).resolve(artifact).resolve("maven-metadata.xml"),
                "<metadata><versioning><latest>" + version + "</latest><versions><version>42.7.6</version>"
                        + "<version>" + version + "</version></versions></versioning></metadata>");
    }

    @Test
    @SuppressWarnings("unchecked")
    void driversAreDownloadedAndListedAsInstalled() throws Exception {
        publish("org/apache/hive", "hive-jdbc", "3.1.3", "standalone");
        publish("org/postgresql", "postgresql", "42.7.7", null);

        // The id hive/3 travels as the single path segment hive%2F3. Passing a ready URI stops
        // RestTemplate from encoding the % a second time, and because call() is bypassed the admin
        // headers are attached here.
        ResponseEntity<Map> download = rest.exchange(URI.create(rest.getRootUri() + "/api/v1/drivers/download/hive%2F3"),
                HttpMethod.POST, new HttpEntity<>(adminHeaders()), Map.class);
        assertThat(download.getBody()).containsEntry("status", "SUCCESS");
        // The saved file holds the text of the standalone hive-jdbc 3.1.3 jar, which shows which
        // artifact was fetched.
        assertThat(Files.readString(Path.of((String) download.getBody().get("path")))).isEqualTo("jar of hive-jdbc 3.1.3");

        List<Map<String, Object>> hiveDrivers = (List<Map<String, Object>>) call(HttpMethod.GET,
                "/api/v1/drivers/available", null, Map.class).getBody().get("drivers");
        assertThat(hiveDrivers).filteredOn(d -> Boolean.TRUE.equals(d.get("installed")))
                .extracting(d -> d.get("id")).containsExactly("hive/3");
        Map<String, Object> missing = call(HttpMethod.POST, "/api/v1/drivers/trino/download/999", null, Map.class).getBody();
        assertThat(missing).containsEntry("status", "ERROR");

        // Both versions in the metadata are listed, although only 42.7.7 has a jar.
        assertThat((List<String>) call(HttpMethod.GET, "/api/v1/drivers/metastore/postgres/versions", null, Map.class)
                .getBody().get("versions")).containsExactly("42.7.6", "42.7.7");
        ResponseEntity<Map> metastore = call(HttpMethod.POST, "/api/v1/drivers/metastore/download/postgres/42.7.7", null, Map.class);
        assertThat(metastore.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The installed versions list only what was actually downloaded.
        assertThat((List<String>) call(HttpMethod.GET, "/api/v1/drivers/metastore/postgres/installed-versions", null,
                Map.class).getBody().get("versions")).containsExactly("42.7.7");
    }
}
