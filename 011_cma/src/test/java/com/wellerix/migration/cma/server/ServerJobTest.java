/*
 * Runs the whole application in-process through Application.main, with free ports, a fresh
 * temporary root and an in-memory H2 database, and calls it through java.net.http with basic
 * credentials. One test reads settings, receives a published event over the event stream and makes
 * a self-signed certificate with openssl. It then stores TLS settings, restarts the server, polls
 * HTTPS until it answers and checks that HTTP redirects there. The other test points the bin path
 * at a script that fails after writing a long stderr trace, and expects the last trace line in the
 * error body. The running context is read by reflection and closed after each test.
 */
package com.wellerix.migration.cma.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.Application;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The server as its start command runs it: visibility settings, the event stream, TLS settings
 * stored through the module's bin/cma script (a missing certificate refused by it) and a restart
 * that brings the server back on HTTPS, with plain HTTP redirected there.
 */
class ServerJobTest {

    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * Each test starts its own application, so closing it here frees its ports and context before
     * the next test runs.
     */
    @AfterEach
    void stop() throws Exception {
        context().close();
    }

    @Test
    void servesSettingsEventsAndRestartsIntoTls() throws Exception {
        // A fresh root per test keeps the pid file and the stored TLS configuration from leaking
        // into another run.
        Path root = Files.createTempDirectory("am2cm-root");
        int httpPort = freePort();
        int httpsPort = freePort();
        // The display-settings flag is what the visibility response below reports as sslSetting
        // true. DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is
        // open.
        Application.main(new String[] {"--AM2CM_ROOT=" + root, "--am2cm.port=" + httpPort, "--am2cm.ssl.port=" + httpsPort,
                "--am2cm.ssl.display-settings=true", "--spring.pid.file=" + root.resolve("cma.pid"),
                // an open event stream holds a restart back until it times out
                "--spring.mvc.async.request-timeout=3000",
                "--am2cm.bin.path=" + Path.of("src/main/resources/bin").toAbsolutePath(),
                "--am2cm.transition.path=" + Path.of("src/main/resources/transitions").toAbsolutePath(),
                "--spring.datasource.url=jdbc:h2:mem:server-job;DB_CLOSE_DELAY=-1"});
        String base = "http://localhost:" + httpPort;

        assertThat(call(http, "GET", base + "/api/server/settings/visibility", null).body()).isEqualTo("{\"sslSetting\":true}");
        assertThat(call(http, "GET", base + "/api/server/ssl", null).body()).contains("\"enabled\":false");

        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // one event: its id, data and name lines
        http.sendAsync(request(base + "/sse/stream").GET().build(), HttpResponse.BodyHandlers.ofLines())
                .thenAccept(response -> {
                    try (Stream<String> lines = response.body()) {
                        // limit(3) takes exactly one event's three lines and ignores any later
                        // events, so the repeated publishing below cannot push extra lines into
                        // the queue.
                        lines.limit(3).forEach(events::add);
                    }
                });
        String event = null;
        // The stream may not be subscribed yet when the first event is published, so the event is
        // published again every 250 ms, up to 40 times (about 10 seconds), until a first line
        // arrives.
        for (int i = 0; i < 40 && event == null; i++) {
            context().publishEvent(SseEvent.builder().source(this).payload(Map.of("state", "COMPLETED"))
                    .eventType(EventType.TRANSITION_STATE_EVENT).build());
            event = events.poll(250, TimeUnit.MILLISECONDS);
        }
        assertThat(event).startsWith("id:");
        // The payload map is serialized as JSON on the data line, and the transition state event
        // type appears as the event name state-event.
        assertThat(List.of(events.poll(2, TimeUnit.SECONDS), events.poll(2, TimeUnit.SECONDS)))
                .containsExactly("data:{\"state\":\"COMPLETED\"}", "event:state-event");

        Path cert = root.resolve("cert.pem");
        Path key = root.resolve("key.pem");
        // Needs openssl on the PATH. The subjectAltName of localhost lets the HTTPS client below
        // pass hostname verification for localhost.
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                "-subj", "/CN=localhost", "-addext", "subjectAltName=DNS:localhost", "-keyout", key.toString(), "-out", cert.toString())
                .redirectErrorStream(true).start();
        // With the error stream merged into output, a zero exit code is the only sign that both
        // PEM files were written.
        assertThat(openssl.waitFor()).isZero();

        // none.pem is never created, so this request names a missing certificate next to an
        // existing key.
        HttpResponse<String> missing = call(http, "POST", base + "/api/server/ssl",
                "{\"enabled\":true,\"certPem\":\"%s\",\"keyPem\":\"%s\"}".formatted(root.resolve("none.pem"), key));
        assertThat(missing.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(missing.body()).contains("no certificate file");

        assertThat(call(http, "POST", base + "/api/server/ssl", "{\"enabled\":true,\"certPem\":\"%s\",\"keyPem\":\"%s\"}"
                .formatted(cert, key)).body()).contains("\"restartRequired\":true");
        assertThat(root.resolve("cma-server/config/cma-ssl.yml")).exists();

        // After the 204 response, the HTTP server stops and comes back with TLS.
        assertThat(call(http, "POST", base + "/api/server/restart", null).statusCode()).isEqualTo(204);
        // This client trusts only the generated certificate.
        HttpClient https = HttpClient.newBuilder().sslContext(trusting(cert)).build();
        HttpResponse<String> hello = null;
        // Polls up to 120 times, 500 ms apart (about a minute). A connection refused during the
        // restart shows up as an IOException and counts as not up yet.
        for (int i = 0; i < 120 && (hello == null || hello.statusCode() != 200); i++) {
            Thread.sleep(500);
            try {
                hello = call(https, "GET", "https://localhost:" + httpsPort + "/api/hello", null);
            } catch (java.io.IOException notYet) {
                hello = null;
            }
        }
        assertThat(hello).isNotNull();
        assertThat(hello.body()).contains("alive");
        // HttpClient does not follow redirects by default, so the 302 and its Location header are
        // seen as they are.
        HttpResponse<String> redirected = call(http, "GET", base + "/api/hello", null);
        assertThat(redirected.statusCode()).isEqualTo(302);
        assertThat(redirected.headers().firstValue("Location")).hasValue("https://localhost:" + httpsPort + "/api/hello");
    }

    @Test
    void reportsAFailedSslScriptThatWritesALongTrace() throws Exception {
        Path root = Files.createTempDirectory("am2cm-root");
        Path bin = Files.createDirectories(root.resolve("bin"));
        // a failing script with a trace longer than a pipe holds
        Files.writeString(bin.resolve("cma"), "#!/bin/bash\nfor i in $(seq 3000); do echo \"trace line $i of the ssl setup\" >&2; done\nexit 1\n");
        assertThat(bin.resolve("cma").toFile().setExecutable(true)).isTrue();
        int httpPort = freePort();
        // Pointing am2cm.bin.path at the temporary bin directory makes the failing script the one
        // that runs.
        Application.main(new String[] {"--AM2CM_ROOT=" + root, "--am2cm.port=" + httpPort, "--am2cm.ssl.port=" + freePort(),
                "--spring.pid.file=" + root.resolve("cma.pid"), "--am2cm.bin.path=" + bin,
                "--am2cm.transition.path=" + Path.of("src/main/resources/transitions").toAbsolutePath(),
                "--spring.datasource.url=jdbc:h2:mem:server-ssl-trace;DB_CLOSE_DELAY=-1"});

        // Built directly instead of through call so that a 30-second timeout turns a stuck script
        // into a test failure rather than a hang.
        HttpResponse<String> failed = http.send(request("http://localhost:" + httpPort + "/api/server/ssl")
                .header("Content-Type", "application/json").timeout(java.time.Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString("{\"enabled\":true,\"certPem\":\"%s\",\"keyPem\":\"%s\"}"
                        .formatted(root.resolve("cert.pem"), root.resolve("key.pem")))).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(failed.statusCode()).isGreaterThanOrEqualTo(400);
        assertThat(failed.body()).contains("trace line 3000 of the ssl setup");
    }

    /**
     * Application keeps its running context in a private static field named context, and this
     * reads it through reflection.
     */
    private static ConfigurableApplicationContext context() throws Exception {
        Field field = Application.class.getDeclaredField("context");
        field.setAccessible(true);
        return (ConfigurableApplicationContext) field.get(null);
    }

    /**
     * Port 0 lets the OS pick a port. The socket is closed before the number is returned, so the
     * port is free but not reserved.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static SSLContext trusting(Path cert) throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty key store, which setCertificateEntry requires.
        trust.load(null, null);
        try (FileInputStream in = new FileInputStream(cert.toFile())) {
            trust.setCertificateEntry("cma", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    /**
     * Every request carries basic credentials for admin:admin.
     */
    private static HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url)).header("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A null json sends no body, and the JSON content type is set either way.
     */
    private static HttpResponse<String> call(HttpClient client, String method, String url, String json) throws Exception {
        return client.send(request(url).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .build(), HttpResponse.BodyHandlers.ofString());
    }
}
