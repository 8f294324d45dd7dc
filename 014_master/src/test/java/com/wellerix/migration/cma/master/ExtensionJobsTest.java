/*
 * Builds a sample extension jar on disk before the Spring context starts, then drives the master's
 * REST API to check that the jar was picked up. The static properties method writes two Java
 * sources, compiles them against the test classpath, packs the classes, a service registration
 * file and a UI page into extensions/sample.jar, and only then registers cma.home and
 * cma.extensions-dir. By then the jar exists when MasterExtensionClassLoaderInitializer runs
 * during context startup. Both test methods share that one context, and the flag test's rejected
 * PUT leaves the flag at its default.
 */
package com.wellerix.migration.cma.master;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.wellerix.migration.cma.master.extension.MasterExtensionClassLoaderInitializer;

/**
 * An extension jar (compiled here, with a REST resource, a configuration schema, a feature flag and a
 * UI file) lies in cma.extensions-dir when the master starts, as the program's own initializer loads
 * it: the extension is listed, configured, its UI file and REST resource are served.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"grpc.server.port=-1", "grpc.server.in-process-name=extension-jobs",
                "spring.datasource.url=jdbc:h2:mem:extensionjobs;DB_CLOSE_DELAY=-1",
                "cma.internal-keystore.password=extension-jobs-test"})
@ContextConfiguration(initializers = MasterExtensionClassLoaderInitializer.class)
@DirtiesContext // closing the context gives the test thread its class loader back
class ExtensionJobsTest {

    // Source of the extension entry point: id "sample", version "1.2", one TEXT setting "greeting"
    // defaulting to "hello", SumResource as its REST resource, and an INTEGER flag "batch-size"
    // defaulting to "10" that can be overridden at runtime. The assertions below match these
    // literals, so a change here needs the same change there.
    private static final String EXTENSION = """
            package sample.ext;

            import com.wellerix.migration.cma.extensions.spi.*;
            import java.util.List;

            public class SampleExtension implements CmaMasterExtension {
                public String getId() { return "sample"; }
                public String getVersion() { return "1.2"; }
                public String getDisplayName() { return "Sample"; }
                public List<UiNavEntry> getNavEntries() { return List.of(); }
                public List<ExtensionSettingDefinition> getConfigurationSchema() {
                    return List.of(ExtensionSettingDefinition.builder().key("greeting").label("Greeting")
                            .type(SettingType.TEXT).defaultValue("hello").build());
                }
                public List<Class<?>> getRestResourceClasses() { return List.of(SumResource.class); }
                public List<FeatureFlagDefinition> getFeatureFlags() {
                    return List.of(FeatureFlagDefinition.builder().key("batch-size").type(FeatureFlagType.INTEGER)
                            .defaultValue("10").runtimeOverridable(true).build());
                }
            }
            """;

    // JAX-RS resource that adds two query integers; the test reaches it as
    // /api/extensions/sample/rest/sum?a=2&b=3 and expects the text "5".
    private static final String RESOURCE = """
            package sample.ext;

            import jakarta.ws.rs.*;

            @Path("/sum")
            public class SumResource {
                @GET
                @Produces("text/plain")
                public String sum(@QueryParam("a") int a, @QueryParam("b") int b) { return Integer.toString(a + b); }
            }
            """;

    // Static because the @DynamicPropertySource method is static and runs before any test instance
    // exists; the compiled sources, classes and jar all live under this folder.
    @TempDir
    static Path cmaHome;

    @LocalServerPort
    int port;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    // Runs before the context starts, and the order matters: sources are written, compiled, then
    // jarred, and only after that are the paths registered.
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        Path sources = Files.createDirectories(cmaHome.resolve("src/sample/ext"));
        Files.writeString(sources.resolve("SampleExtension.java"), EXTENSION);
        Files.writeString(sources.resolve("SumResource.java"), RESOURCE);
        Path classes = Files.createDirectories(cmaHome.resolve("classes"));
        // Needs a JDK: on a runtime without a compiler this returns null and the next call throws.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Compiles against the test JVM's own class path so the extension SPI types and
        // jakarta.ws.rs resolve; -proc:none keeps annotation processors on that path from running.
        // A non-zero exit code fails the assertion and stops the context from starting.
        assertThat(javac.run(null, null, null, "-proc:none", "-d", classes.toString(), "-cp", System.getProperty("java.class.path"),
                sources.resolve("SampleExtension.java").toString(), sources.resolve("SumResource.java").toString())).isZero();

        Path extensions = Files.createDirectories(cmaHome.resolve("extensions"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(extensions.resolve("sample.jar")))) {
            // Entries keep the package path sample/ext/ so a class loader finds
            // sample.ext.SampleExtension where the class name says.
            for (String name : List.of("SampleExtension.class", "SumResource.class")) {
                add(jar, "sample/ext/" + name, Files.readAllBytes(classes.resolve("sample/ext/" + name)));
            }
            // Service registration file in the standard ServiceLoader layout: named after the SPI
            // interface, holding the implementing class name on one line.
            add(jar, "META-INF/services/com.wellerix.migration.cma.extensions.spi.CmaMasterExtension",
                    "sample.ext.SampleExtension\n".getBytes(StandardCharsets.UTF_8));
            // Served later under /api/extensions/sample/ui/index.html and compared byte for byte
            // with this text.
            add(jar, "ui/index.html", "<h1>Sample</h1>".getBytes(StandardCharsets.UTF_8));
        }
        // The suppliers are read when the context resolves its properties, after the jar has been
        // closed by the try block.
        registry.add("cma.home", cmaHome::toString);
        registry.add("cma.extensions-dir", extensions::toString);
    }

    // Writes one entry. closeEntry must follow before the next putNextEntry, and the content goes
    // through the jar's OutputStream view.
    private static void add(JarOutputStream jar, String name, byte[] content) throws Exception {
        jar.putNextEntry(new JarEntry(name));
        OutputStream out = jar;
        out.write(content);
        jar.closeEntry();
    }

    @Test
    void loadsAndServesAnExtensionJar() throws Exception {
        // Each check matches a fragment of the JSON text, so field order and spacing in the reply
        // don't matter, except that no space is allowed after the colon.
        assertThat(send("GET", "/api/extensions", null).body()).contains("\"id\":\"sample\"").contains("\"version\":\"1.2\"");
        assertThat(send("GET", "/api/extensions/sample", null).body()).contains("\"displayName\":\"Sample\"");
        assertThat(send("GET", "/api/extensions/sample/configuration/schema", null).body()).contains("\"key\":\"greeting\"");
        // The PUT answers with the stored configuration, and the GET after it reads the same value
        // back, which shows the change was kept.
        assertThat(send("PUT", "/api/extensions/sample/configuration", "{\"greeting\":\"hi\"}").body())
                .isEqualTo("{\"greeting\":\"hi\"}");
        assertThat(send("GET", "/api/extensions/sample/configuration", null).body()).isEqualTo("{\"greeting\":\"hi\"}");
        // Only the status is checked; plan 1 need not exist for the call to answer 200.
        assertThat(send("GET", "/api/entity-extension-links/plan/1", null).statusCode()).isEqualTo(200);

        // Sent with a fresh client and without the Authorization header that send adds, so the UI
        // file is expected to be served to an unauthenticated request.
        HttpResponse<String> ui = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/api/extensions/sample/ui/index.html")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(ui.statusCode()).isEqualTo(200);
        assertThat(ui.body()).isEqualTo("<h1>Sample</h1>");
        // A file that the jar's ui folder lacks gives 404.
        assertThat(send("GET", "/api/extensions/sample/ui/missing.html", null).statusCode()).isEqualTo(404);

        // The resource is mounted under the extension's rest prefix: a=2, b=3 gives "5".
        assertThat(send("GET", "/api/extensions/sample/rest/sum?a=2&b=3", null).body()).isEqualTo("5");

        // An unknown extension id gives 404 with a plain text message naming that id.
        HttpResponse<String> unknown = send("GET", "/api/extensions/nope", null);
        assertThat(unknown.statusCode()).isEqualTo(404);
        assertThat(unknown.body()).isEqualTo("Extension not found: nope");
    }

    @Test
    void anIntegerFlagOfTheExtensionTakesOnlyAnInteger() throws Exception {
        // Extension flags are addressed as extension id, a dot, then flag key. "ten" is not an
        // integer, so the PUT is refused with 400 and the effective value stays at the default
        // "10".
        assertThat(send("PUT", "/api/feature-flags/sample.batch-size", "{\"value\":\"ten\"}").statusCode()).isEqualTo(400);
        assertThat(send("GET", "/api/feature-flags", null).body()).contains("\"effectiveValue\":\"10\"");
    }

    // Delegates to the shared static helper, which adds admin basic auth and a JSON content type.
    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        return MigrationJobsTest.send(httpClient, port, method, path, body);
    }
}
