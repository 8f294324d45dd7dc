/*
 * Boots the gateway once for all tests against one in-process HTTP server that answers for both
 * the master and the authorization server. Static volatile flags steer its answers and record what
 * it received. Startup creates a temp data directory holding a PKCS12 keystore with two key pairs:
 * the gateway's own and the one whose certificate the master hands out. Login is driven by hand:
 * the gateway's redirect yields state and nonce, the token endpoint signs an ID token carrying
 * that nonce, and the callback returns the logged-in SESSION cookie.
 */
package com.wellerix.migration.cma.gateway.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.migration.cma.gateway.server.session.EncryptedFileSessionRepository;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.session.MapSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Runs the gateway on a free port. One small local HTTP server plays the master (its
 * /api/grpc/certificate and an API resource) and the authorization server's OIDC endpoints.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "cma.session.cleanup-interval=PT0.2S")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GatewayServerApplicationTest {

    /**
     * Passed to the gateway as cma.agent.client-secret. hmac() keys with the same value, so the
     * gateway's HMACs match only if it uses this secret too.
     */
    private static final String AGENT_SECRET = "agent-secret";
    /**
     * Serves as both the keystore password and every key password given to keytool.
     */
    private static final String STORE_PASSWORD = "changeit";

    private static Path dataDir;
    private static int port;
    private static HttpServer upstream;
    private static String upstreamUri;
    private static X509Certificate masterCertificate;
    private static RSAKey signingKey;
    /**
     * One test clears this so the master endpoint answers 204 with no body. A finally block
     * restores it.
     */
    private static volatile boolean masterHasCertificate = true;
    /**
     * Starts false, so the gateway boots while OIDC discovery answers 503.
     */
    private static volatile boolean authServerUp;
    /**
     * Written by login from the authorization request and read by idToken. The ID token therefore
     * carries the nonce the gateway issued.
     */
    private static volatile String nonce;
    /**
     * Replaced on every token call, so assertions always compare against the most recent login.
     */
    private static volatile String accessToken;
    private static volatile String masterSawAuthorization;
    private static volatile String authServerSawPrefix;

    @Autowired
    private WebTestClient webTestClient;

    /**
     * Lets a test write a session straight into the store, skipping HTTP.
     */
    @Autowired
    private EncryptedFileSessionRepository sessionRepository;

    @BeforeAll
    static void startUpstream() throws Exception {
        // Holds the keystore and the gateway's data directory; sessionFile looks for sessions
        // under it.
        dataDir = Files.createTempDirectory("cma-gateway-test");
        // The gateway's own URI carries its port, so a free one is chosen before it starts.
        port = freePort();
        // keytool is run twice on the same file, so both aliases end up in one keystore that the
        // gateway receives as cma.server.ssl.key-store.
        final Path keystore = dataDir.resolve("gateway.p12");
        keytool(keystore, "cma", "CN=gateway");
        keytool(keystore, "grpc", "CN=master");
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        // The grpc alias certificate is what the master endpoint serves. It is kept so tests can
        // compare it with what the gateway gives agents.
        masterCertificate = (X509Certificate) ks.getCertificate("grpc");
        // The public half is served at /oauth2/jwks under key id k1. idToken signs with the same
        // kid so the gateway can match the two.
        signingKey = new RSAKeyGenerator(2048).keyID("k1").generate();

        // Port 0 lets the OS pick. The chosen port is read back into upstreamUri, which every
        // handler and property uses.
        upstream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        upstreamUri = "http://localhost:" + upstream.getAddress().getPort();
        // Mimics the master: a PEM certificate plus a Base64 HMAC over its DER bytes, keyed with
        // the agent secret.
        upstream.createContext("/api/grpc/certificate", exchange -> {
            if (!masterHasCertificate) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            final byte[] der = der(masterCertificate);
            // Newlines in the PEM are escaped as \n so the string stays valid inside the JSON
            // literal.
            respond(exchange, """
                    {"certificate":"%s","hmac":"%s"}""".formatted(pem(der).replace("\n", "\\n"), hmac(der)));
        });
        // Records the Authorization header so tests can check that the gateway relayed the bearer
        // token.
        upstream.createContext("/api/clusters", exchange -> {
            masterSawAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            respond(exchange, "[]");
        });
        // Discovery document. Every endpoint points back at this server, and issuer equals
        // upstreamUri, which the ID token's iss must also equal.
        upstream.createContext("/.well-known/openid-configuration", exchange -> {
            if (!authServerUp) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            authServerSawPrefix = exchange.getRequestHeaders().getFirst("X-Forwarded-Prefix");
            respond(exchange, """
                    {"issuer":"%1$s","authorization_endpoint":"%1$s/oauth2/authorize",
                     "token_endpoint":"%1$s/oauth2/token","jwks_uri":"%1$s/oauth2/jwks",
                     "userinfo_endpoint":"%1$s/userinfo","end_session_endpoint":"%1$s/connect/logout",
                     "response_types_supported":["code"],"subject_types_supported":["public"],
                     "id_token_signing_alg_values_supported":["RS256"]}""".formatted(upstreamUri));
        });
        upstream.createContext("/oauth2/jwks", exchange -> respond(exchange, new JWKSet(signingKey.toPublicJWK()).toString()));
        upstream.createContext("/userinfo", exchange -> respond(exchange, "{\"sub\":\"alice\"}"));
        // Each call mints a new access token and an ID token built from the current nonce. The
        // code sent is not checked.
        upstream.createContext("/oauth2/token", exchange -> {
            accessToken = "at-" + UUID.randomUUID();
            respond(exchange, """
                    {"access_token":"%s","token_type":"Bearer","expires_in":300,"scope":"openid profile","id_token":"%s"}"""
                    .formatted(accessToken, idToken()));
        });
        upstream.start();
    }

    @AfterAll
    static void stopUpstream() {
        upstream.stop(0);
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // Spring reads these before the context starts, which is why the port and the upstream URI
        // are fixed in @BeforeAll.
        gatewayProperties(port).forEach((key, value) -> registry.add(key, () -> value));
    }

    @Test
    void agentConfigCarriesCertificatesWhoseHmacsVerifyWithTheAgentSecret() throws Exception {
        final Map<String, Object> config = agentConfig();

        // The gateway must hand agents its own /authz route, not the upstream URI.
        assertThat(config.get("authServerUri")).isEqualTo("http://localhost:" + port + "/authz");
        // get(0) is the first certificate in the PEM. For the gateway chain, that is the leaf.
        final X509Certificate grpc = parse((String) config.get("grpcCertificate")).get(0);
        assertThat(grpc).isEqualTo(masterCertificate);
        // The HMAC is recomputed from the received certificate's DER with the agent secret, so it
        // also checks the bytes.
        assertThat(config.get("grpcCertificateHmac")).isEqualTo(hmac(grpc.getEncoded()));
        final X509Certificate gatewayLeaf = parse((String) config.get("gatewayCertificate")).get(0);
        assertThat(gatewayLeaf.getSubjectX500Principal().getName()).isEqualTo("CN=gateway");
        assertThat(config.get("gatewayCertificateHmac")).isEqualTo(hmac(gatewayLeaf.getEncoded()));
    }

    @Test
    void agentConfigKeepsTheGatewayCertificateWhenTheMasterHasNone() {
        // Affects only this test. The finally below puts the flag back even if an assertion fails.
        masterHasCertificate = false;
        try {
            final Map<String, Object> config = agentConfig();
            assertThat(config.get("grpcCertificate")).isNull();
            assertThat(config.get("grpcCertificateHmac")).isNull();
            assertThat(config.get("gatewayCertificate")).isNotNull();
        } finally {
            masterHasCertificate = true;
        }
    }

    /**
     * Order(1) runs before the unannotated tests, whose default order is higher. authServerUp is
     * therefore still false here, as the failing first login requires.
     */
    @Test
    @Order(1)
    void unauthenticatedApiRequestLogsInAtTheAuthorizationServerAndReachesTheMasterWithTheToken() {
        // The HTML Accept header marks this as a browser request, and the answer expected is a
        // redirect to the login start. The SESSION cookie set here is the anonymous session reused
        // below.
        final String anonymousSession = webTestClient.get().uri("/api/clusters").accept(MediaType.TEXT_HTML)
                .exchange()
                .expectStatus().isFound()
                .expectHeader().location("/oauth2/authorization/cma-auth")
                .returnResult(Void.class).getResponseCookies().getFirst("SESSION").getValue();
        // The gateway started while the authorization server was down; a login then fails and the
        // next one, with the server up, succeeds.
        webTestClient.get().uri("/oauth2/authorization/cma-auth").cookie("SESSION", anonymousSession)
                .exchange()
                .expectStatus().is5xxServerError();
        authServerUp = true;

        // Reuses the anonymous session, so the login completes inside the session that first
        // failed.
        final String session = login(anonymousSession);

        webTestClient.get().uri("/api/clusters").cookie("SESSION", session)
                .exchange()
                .expectStatus().isOk();
        // Shows the gateway forwarded the access token from the latest token call as a bearer
        // header.
        assertThat(masterSawAuthorization).isEqualTo("Bearer " + accessToken);
        // Once login succeeds, no file remains under the anonymous session's id.
        assertThat(sessionFile(anonymousSession)).doesNotExist();
    }

    /**
     * Runs last: closing the second gateway releases the Reactor Netty resources that all gateways
     * in this JVM share.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void loggedInSessionSurvivesARestart() throws Exception {
        // Set here too so the test does not depend on an earlier test having flipped it.
        authServerUp = true;
        // null makes login start a fresh session from the redirect's cookie.
        final String session = login(null);
        // ISO-8859-1 maps every byte to one char. The user name must not appear in the file, which
        // shows it is stored encrypted.
        assertThat(new String(Files.readAllBytes(sessionFile(session)), StandardCharsets.ISO_8859_1))
                .doesNotContain("alice");
        // Cleared so the final assertion passes only if the restarted gateway itself called the
        // master.
        masterSawAuthorization = null;

        // A second gateway over the same data directory stands for the restarted one.
        final int restartedPort = freePort();
        // The same properties become command-line arguments, so the second context shares the data
        // directory and differs only in port.
        final String[] args = gatewayProperties(restartedPort).entrySet().stream()
                .map(e -> "--" + e.getKey() + "=" + e.getValue()).toArray(String[]::new);
        // try-with-resources closes the second context before the assertion below.
        try (ConfigurableApplicationContext restarted =
                     new SpringApplicationBuilder(GatewayServerApplication.class).run(args)) {
            // A client bound to the new port sends the old cookie. A 200 means the session was
            // loaded from disk.
            WebTestClient.bindToServer().baseUrl("http://localhost:" + restartedPort).build()
                    .get().uri("/api/clusters").cookie("SESSION", session)
                    .exchange()
                    .expectStatus().isOk();
        }
        assertThat(masterSawAuthorization).isEqualTo("Bearer " + accessToken);
    }

    @Test
    void authzRouteReachesTheAuthorizationServerWithoutLoginAndTellsItsPrefix() {
        // Set here so the route works no matter which tests ran before.
        authServerUp = true;
        // No session cookie is sent, so a 200 shows the /authz route needs no login.
        webTestClient.get().uri("/authz/.well-known/openid-configuration")
                .exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.issuer").isEqualTo(upstreamUri);
        assertThat(authServerSawPrefix).isEqualTo("/authz");
    }

    @Test
    void expiredSessionsArePurgedOnSchedule() throws Exception {
        // An hour back exceeds the 30-minute default timeout, since the properties set no
        // cma.session.timeout.
        final MapSession expired = sessionRepository.createSession().block();
        expired.setLastAccessedTime(Instant.now().minus(Duration.ofHours(1)));
        sessionRepository.save(expired).block();

        // Polls for up to 5 s while cleanup runs every 0.2 s, per the class's properties, so a
        // working purge finishes long before the deadline.
        final long deadline = System.currentTimeMillis() + 5000;
        while (Files.exists(sessionFile(expired.getId())) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertThat(sessionFile(expired.getId())).doesNotExist();
    }

    /**
     * Walks the browser through the authorization request and the callback the authorization
     * server redirects to, and returns the logged-in session.
     */
    private String login(String session) {
        final var authorizationRequest = webTestClient.get().uri("/oauth2/authorization/cma-auth");
        // With null, the gateway creates the session and its cookie comes back on the redirect.
        if (session != null) {
            authorizationRequest.cookie("SESSION", session);
        }
        final var redirect = authorizationRequest.exchange().expectStatus().isFound().returnResult(Void.class);
        // Without an incoming session, the pending session is the one the redirect just created.
        final String pendingSession = session != null ? session : redirect.getResponseCookies().getFirst("SESSION").getValue();
        final URI authorize = redirect.getResponseHeaders().getLocation();
        // Query values are still percent-encoded, so each one is decoded before it is compared.
        final Map<String, String> query = UriComponentsBuilder.fromUri(authorize).build().getQueryParams().toSingleValueMap();
        query.replaceAll((name, value) -> UriUtils.decode(value, StandardCharsets.UTF_8));
        assertThat(authorize.toString()).startsWith(upstreamUri + "/oauth2/authorize?");
        // The client id and callback URI must match what the gateway registers, with the callback
        // on the gateway's own port.
        assertThat(query).containsEntry("client_id", "cma-client")
                .containsEntry("redirect_uri", "http://localhost:" + port + "/login/oauth2/code/cma-auth");
        // Kept for idToken, because the ID token's nonce must equal the one in this request.
        nonce = query.get("nonce");

        // The callback passes back the saved state with any code. The gateway answers with a
        // redirect and a new SESSION cookie, which is returned.
        return webTestClient.get().uri("/login/oauth2/code/cma-auth?code=c1&state={state}", query.get("state"))
                .cookie("SESSION", pendingSession)
                .exchange()
                .expectStatus().isFound()
                .returnResult(Void.class).getResponseCookies().getFirst("SESSION").getValue();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> agentConfig() {
        return webTestClient.get().uri("/api/agent/config")
                .exchange()
                .expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody();
    }

    private static Map<String, String> gatewayProperties(int gatewayPort) {
        return Map.of(
                "server.port", String.valueOf(gatewayPort),
                "CMA_GATEWAY_DATA_DIR", dataDir.toString(),
                "cma.server.uri", upstreamUri,
                "cma.auth-server.uri", upstreamUri,
                "cma.client.secret", "gateway-secret",
                "cma.server.ssl.key-store", dataDir.resolve("gateway.p12").toString(),
                "cma.server.ssl.key-store-password", STORE_PASSWORD,
                "cma.agent.client-secret", AGENT_SECRET);
    }

    /**
     * Path is the session id plus .session under dataDir/sessions.
     */
    private static Path sessionFile(String sessionId) {
        return dataDir.resolve("sessions").resolve(sessionId + ".session");
    }

    /**
     * Binds port 0 on loopback, reads the port the OS picked, and releases it when the socket
     * closes.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Issuer, audience cma-client and the stored nonce must match what the gateway expects. The
     * token is valid for 300 s.
     */
    private static String idToken() throws IOException {
        final Instant now = Instant.now();
        final JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(upstreamUri).subject("alice").audience("cma-client")
                .issueTime(Date.from(now)).expirationTime(Date.from(now.plusSeconds(300)))
                .claim("nonce", nonce)
                .build();
        try {
            final SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID("k1").build(), claims);
            jwt.sign(new RSASSASigner(signingKey));
            return jwt.serialize();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the current JDK's keytool to create an EC secp256r1 key pair valid for 2 days. Error
     * output is merged into stdout, which becomes the assertion message if the exit code is not
     * zero.
     */
    private static void keytool(Path keystore, String alias, String dname) throws Exception {
        final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-dname", dname,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(process.waitFor()).as(output).isZero();
    }

    /**
     * Sends 200 with the exact body length, then closes the exchange so the client sees the
     * response end.
     */
    private static void respond(HttpExchange exchange, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] der(X509Certificate certificate) throws IOException {
        try {
            return certificate.getEncoded();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * A MIME encoder with 64-character lines and \n separators gives the PEM body layout.
     */
    private static String pem(byte[] der) {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END CERTIFICATE-----\n";
    }

    /**
     * HMAC-SHA256 over the DER bytes with the agent secret, Base64-encoded the same way the
     * master's endpoint answers.
     */
    private static String hmac(byte[] der) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AGENT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(der));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns every certificate in the PEM, in order.
     */
    @SuppressWarnings("unchecked")
    private static List<X509Certificate> parse(String pem) throws Exception {
        return (List<X509Certificate>) CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }
}
