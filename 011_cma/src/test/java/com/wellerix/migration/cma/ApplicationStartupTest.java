/*
 * Boots the whole application on a random port against its own in-memory H2 database, then checks
 * start-up through repository counts and real HTTP calls. One test method runs every check in
 * order: loaded definitions first, then anonymous calls, then basic-auth logins, then password
 * changes, so the change of operator's password comes after the admin checks. The helpers get,
 * post and request build each call from the port Spring injects, adding an Authorization header
 * only when credentials are given.
 */
package com.wellerix.migration.cma;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.core.commands.ClusterCommandRepository;
import com.wellerix.migration.cma.core.commands.types.CommandTypeRepository;
import com.wellerix.migration.cma.core.plugins.TransitionPluginRepository;
import com.wellerix.migration.cma.core.sources.types.SourceTypeRepository;
import com.wellerix.migration.cma.core.targets.types.TargetTypeRepository;
import com.wellerix.migration.cma.core.tooltip.TooltipDefinitionRepository;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeRepository;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the server as its start command does (H2, start-up runner on) and tries it as a new user
 * would: the definitions are loaded, the public calls answer, the seeded users log in, a wrong
 * password is refused and a changed password takes over.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationStartupTest {

    /**
     * One shared JDK client serves every call; it has no cookie handler, so each request
     * authenticates through its own header.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Runs before the context is built, so these values override the application's properties for
     * this test's context.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws IOException {
        // A new temporary directory gives the server an empty AM2CM_ROOT on each run.
        Path root = Files.createTempDirectory("am2cm-root");
        registry.add("AM2CM_ROOT", root::toString);
        // The name "startup" keeps this database apart from other test contexts in the JVM, and
        // DB_CLOSE_DELAY=-1 keeps its data while connections close.
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:startup;DB_CLOSE_DELAY=-1");
        // Resolved against the module's working directory, so the transitions load from the source
        // tree.
        registry.add("am2cm.transition.path", () -> Path.of("src/main/resources/transitions").toAbsolutePath().toString());
    }

    @LocalServerPort
    private int port;

    @Autowired
    private TooltipDefinitionRepository tooltipDefinitionRepository;
    @Autowired
    private SourceTypeRepository sourceTypeRepository;
    @Autowired
    private TargetTypeRepository targetTypeRepository;
    @Autowired
    private CommandTypeRepository commandTypeRepository;
    @Autowired
    private ClusterCommandRepository clusterCommandRepository;
    @Autowired
    private TransitionPluginRepository transitionPluginRepository;
    @Autowired
    private TransitionTypeRepository transitionTypeRepository;

    @Test
    void startsLoadsDefinitionsAndServesLogin() throws Exception {
        // These counts are exact, so any change in the definitions loaded at start-up changes
        // these numbers.
        assertThat(tooltipDefinitionRepository.count()).isEqualTo(6);
        assertThat(sourceTypeRepository.count()).isEqualTo(6);
        assertThat(targetTypeRepository.count()).isEqualTo(3);
        assertThat(commandTypeRepository.count()).isEqualTo(2);
        // contains, not an exact list, so further cluster types may also be present.
        assertThat(clusterCommandRepository.findAll())
                .extracting(ClusterCommand::getClusterTypeId)
                .contains("CDH6", "CDP_PVC_BASE");
        // The three plugin ids must match exactly, in any order.
        assertThat(transitionPluginRepository.findAll()).extracting("id").containsExactlyInAnyOrder("am2cm", "l2pc", "pvc");
        assertThat(transitionTypeRepository.count()).isEqualTo(4);

        // No credentials are sent, so these pass only if the endpoints answer anonymous calls.
        assertThat(get("/api/hello", null).body()).contains("alive");
        assertThat(get("/api/info", null).body()).contains("\"appShortName\":\"CMA\"");
        assertThat(get("/auth/info", null).body()).contains("BASIC");

        // The body must name the user and carry its ROLE_CMA_ADMIN authority.
        HttpResponse<String> current = get("/api/users/current", "admin:admin");
        assertThat(current.statusCode()).isEqualTo(200);
        assertThat(current.body()).contains("\"username\":\"admin\"").contains("ROLE_CMA_ADMIN");

        assertThat(get("/api/users/current", "admin:wrong").statusCode()).isEqualTo(401);

        HttpResponse<String> changed = post("/api/users/changePassword", "operator:operator",
                "{\"oldPassword\":\"operator\",\"newPassword\":\"s3cret-operator\"}");
        // 204 means success with no body; the next two calls prove the old password no longer
        // works and the new one does.
        assertThat(changed.statusCode()).isEqualTo(204);
        assertThat(get("/api/users/current", "operator:operator").statusCode()).isEqualTo(401);
        assertThat(get("/api/users/current", "operator:s3cret-operator").statusCode()).isEqualTo(200);

        HttpResponse<String> wrongOld = post("/api/users/changePassword", "migrator:migrator",
                "{\"oldPassword\":\"not-mine\",\"newPassword\":\"whatever\"}");
        // Only 204 is ruled out, so any error status passes; the following call proves migrator's
        // password stayed unchanged.
        assertThat(wrongOld.statusCode()).isNotEqualTo(204);
        assertThat(get("/api/users/current", "migrator:migrator").statusCode()).isEqualTo(200);
    }

    private HttpResponse<String> get(String path, String credentials) throws Exception {
        return HTTP.send(request(path, credentials).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, String credentials, String json) throws Exception {
        return HTTP.send(request(path, credentials)
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Basic auth sends "user:password" as Base64 of its UTF-8 bytes, for example "admin:admin"
     * becomes "YWTjpR44URSnuQ5="; null credentials make an anonymous request.
     */
    private HttpRequest.Builder request(String path, String credentials) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        if (credentials != null) {
            builder.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return builder;
    }
}
