package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The master starts as it does in production (Liquibase schema and built-in users, the start-up
 * runner loading the shipped definitions and transition plugin) on a fresh home folder, and its
 * basic-auth login works.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=0", "spring.datasource.url=jdbc:h2:mem:startup;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=startup-test",
                // every mapped entity must find its table and columns in the Liquibase schema
                "spring.jpa.hibernate.ddl-auto=validate"})
class ApplicationStartupTest {

    @TempDir
    static Path cmaHome;

    @LocalServerPort
    int port;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    @DynamicPropertySource
    static void cmaHome(DynamicPropertyRegistry registry) throws Exception {
        registry.add("cma.home", cmaHome::toString);
        // the transition plugins shipped with the module (plugin.yml files are found on disk only)
        registry.add("cma.transition.path", new ClassPathResource("transitions").getFile()::getAbsolutePath);
    }

    @Test
    void startsAndLogsInTheBuiltInUsers() throws Exception {
        assertThat(get("/api/hello", null).statusCode()).isEqualTo(200);

        HttpResponse<String> admin = get("/api/users/current", "admin:admin");
        assertThat(admin.statusCode()).isEqualTo(200);
        assertThat(admin.body()).contains("\"username\":\"admin\"").contains("ROLE_CMA_ADMIN");

        assertThat(get("/api/users/current", "admin:wrong").statusCode()).isEqualTo(401);
        assertThat(get("/api/users/current", null).statusCode()).isEqualTo(401);

        // the start-up runner stored the cluster types of the shipped clusters definition
        HttpResponse<String> clusterTypes = get("/api/clusters/types", "migrator:migrator");
        assertThat(clusterTypes.statusCode()).isEqualTo(200);
        assertThat(clusterTypes.body()).contains("\"type\":\"CDP_PVC_BASE\"");
        // ... and the transition type of the shipped pvc plugin
        assertThat(get("/api/executions/types", "migrator:migrator").body()).contains("PRIVATE_CLOUD_BASE_MIGRATION");

        // only the admin role may restart the server
        assertThat(send(HttpRequest.newBuilder(uri("/api/server/restart"))
                .header("Authorization", basic("migrator:migrator"))
                .POST(HttpRequest.BodyPublishers.noBody())).statusCode()).isEqualTo(403);
    }

    @Test
    void listsTheMinimumSourceVersionsOfTheShippedTargetVersions() throws Exception {
        // the shipped pvc plugin's 7.3.1 lists 7.1.9 as its minimum source runtime version
        assertThat(get("/api/clusters/versions/target-versions", "admin:admin").body())
                .contains("\"version\":\"7.3.1\"").contains("\"minSourceRuntimeVersions\":[\"7.1.9\"]");
    }

    private HttpResponse<String> get(String path, String credentials) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri(path)).GET();
        if (credentials != null) {
            request.header("Authorization", basic(credentials));
        }
        return send(request);
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private URI uri(String path) {
        return URI.create("http://localhost:" + port + path);
    }

    private static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
