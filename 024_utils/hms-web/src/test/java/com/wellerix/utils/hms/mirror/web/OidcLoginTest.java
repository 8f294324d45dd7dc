/*
 * Two checks of OIDC sign-in. The first boots the whole application against a minimal issuer run
 * on the JDK HttpServer, which serves only the discovery document. It then checks the login start
 * and a stray callback by their redirect headers. The second builds OidcAuthenticationService
 * directly over a map-backed mock UserRepository to check how logins map to users by subject.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.utils.hms.mirror.HmsMirrorWebApplication;
import com.wellerix.utils.hms.mirror.config.OidcAuthenticationProperties;
import com.wellerix.utils.hms.mirror.domain.OidcAuthResult;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.exceptions.LdapGroupAccessDeniedException;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.wellerix.utils.hms.mirror.service.OidcAuthenticationService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;

/**
 * With hms-mirror.authentication.type=oidc the program reads the issuer's discovery document at
 * start and sends a browser that starts the OIDC login to the issuer's authorization endpoint; a
 * login signs in only as the user provisioned for its subject.
 */
class OidcLoginTest {

    @TempDir
    Path workDir;

    @Test
    void oidcLoginRedirectsToTheIssuer() throws Exception {
        // Port 0 picks a free port, and the discovery document is built from that bound port so
        // that its issuer equals the issuer-uri given to the application.
        HttpServer issuer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + issuer.getAddress().getPort();
        // OIDC discovery requires the issuer field to match the configured issuer-uri. Only the
        // discovery path is served, so none of the listed endpoints is ever reached.
        byte[] discovery = ("{\"issuer\":\"" + base + "\",\"authorization_endpoint\":\"" + base + "/authorize\","
                + "\"token_endpoint\":\"" + base + "/token\",\"jwks_uri\":\"" + base + "/jwks\","
                + "\"userinfo_endpoint\":\"" + base + "/userinfo\",\"subject_types_supported\":[\"public\"],"
                + "\"response_types_supported\":[\"code\"],\"id_token_signing_alg_values_supported\":[\"RS256\"]}")
                .getBytes(StandardCharsets.UTF_8);
        issuer.createContext("/.well-known/openid-configuration", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length is known in advance, so the response is sent with a fixed content length.
            exchange.sendResponseHeaders(200, discovery.length);
            exchange.getResponseBody().write(discovery);
            exchange.close();
        });
        issuer.start();
        // The issuer is started before the application because the application needs it during
        // startup. try-with-resources closes the context before the finally block stops the
        // issuer.
        try (ConfigurableApplicationContext app = new SpringApplicationBuilder(HmsMirrorWebApplication.class).run(
                "--server.port=0",
                "--hms-mirror.working-directory-base=" + Files.createDirectories(workDir.resolve("work")),
                "--hms-mirror.keystore.password=test-keystore-password",
                "--hms-mirror.features.llm.enabled=false",
                "--hms-mirror.authentication.type=oidc",
                "--hms-mirror.authentication.oidc.issuer-uri=" + base,
                "--hms-mirror.authentication.oidc.client-id=hms-web",
                "--hms-mirror.authentication.oidc.client-secret=secret")) {
            String port = app.getEnvironment().getProperty("local.server.port");
            // The JDK HttpClient does not follow redirects by default, so the 302 and its Location
            // header come back unchanged.
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://localhost:" + port + "/oauth2/authorization/oidc")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertThat(response.statusCode()).isEqualTo(302);
            assertThat(response.headers().firstValue("Location")).get().asString()
                    .startsWith(base + "/authorize?").contains("client_id=hms-web");

            // A callback with no login started fails with a code the issuer sent no description for.
            HttpResponse<String> failed = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://localhost:" + port + "/login/oauth2/code/oidc?code=c1&state=s1")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // The error text is form-encoded, where + stands for a space and %3A for a colon,
            // giving "Authentication failed: authorization_request_not_found".
            assertThat(failed.headers().firstValue("Location")).get().asString()
                    .endsWith("/login?error=Authentication+failed%3A+authorization_request_not_found");
        } finally {
            // Stops at once, with no delay for open exchanges.
            issuer.stop(0);
        }
    }

    @Test
    void anOidcLoginIsBoundToItsSubjectAndNotToALocalAccountOfTheSameName() throws Exception {
        // The map is the mock repository's storage, keyed by username. Lookups read it and saves
        // write to it, so a user the service creates can be found again.
        Map<String, User> users = new HashMap<>();
        UserRepository repository = mock(UserRepository.class);
        when(repository.findByUsername(anyString())).thenAnswer(call -> Optional.ofNullable(users.get(call.<String>getArgument(0))));
        when(repository.save(any())).thenAnswer(call -> {
            users.put(call.<User>getArgument(0).getUsername(), call.getArgument(0));
            return call.getArgument(0);
        });
        // alice is built with only an id, username and email.
        users.put("alice", User.builder().id("1").username("alice").email("alice@example.com").build());
        OidcAuthenticationService service = new OidcAuthenticationService(new OidcAuthenticationProperties(), repository,
                PasswordEncoderFactories.createDelegatingPasswordEncoder());

        // A login named alice with subject sub-2 is refused rather than signed in as the existing
        // alice.
        assertThatThrownBy(() -> service.findOrCreateUser(OidcAuthResult.success("sub-2", "alice", null, null, null), false))
                .isInstanceOf(LdapGroupAccessDeniedException.class);
        User bob = service.findOrCreateUser(OidcAuthResult.success("sub-3", "bob", null, null, null), false);
        // A second login with the same subject finds the saved bob and returns that same object,
        // not a new user.
        assertThat(service.findOrCreateUser(OidcAuthResult.success("sub-3", "bob", null, null, null), false)).isSameAs(bob);
    }
}
