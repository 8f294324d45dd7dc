/*
 * Starts the whole agent application on a free port with an in-memory H2 database and gRPC auth
 * turned off, then drives it with a JDK HttpClient that keeps cookies. Anonymous calls are checked
 * first: a GET is redirected to the login page, and a POST without a CSRF token gets 403. The test
 * then fetches the login page to obtain the XSRF-TOKEN cookie and posts the login form with it.
 * After that, the same GET answers 200 with an empty list. The context is closed in finally.
 */
package com.wellerix.migration.cma.agent.server.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.agent.AgentApplication;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The agent's REST API (Jersey under /api) behind the form-login chain: without a login a call is sent to the login
 * page, and a change needs the CSRF token; after the login, with the token, it answers.
 */
class SecurityConfigTest {

    @TempDir
    Path tmp;

    @Test
    void theApiAnswersOnlyAfterALogin() throws Exception {
        // server.port=0 picks a free port, which is read back from local.server.port. The master's
        // gRPC address is an in-process name.
        ConfigurableApplicationContext agent = new SpringApplicationBuilder(AgentApplication.class).run("--test-instance=true",
                "--server.port=0", "--cma.home=" + tmp, "--spring.datasource.url=jdbc:h2:mem:agent-api",
                "--cma.internal-keystore.password=secret", "--cma.grpc.auth.enabled=false",
                "--grpc.client.cma-master.address=in-process:agent-api-master");
        try {
            String base = "http://localhost:" + agent.getEnvironment().getProperty("local.server.port");
            CookieManager cookies = new CookieManager();
            // The JDK HttpClient doesn't follow redirects by default, so the 302 and its Location
            // header stay visible.
            HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
            HttpRequest servers = HttpRequest.newBuilder(URI.create(base + "/api/clusters/servers")).build();
            HttpRequest refresh = HttpRequest.newBuilder(URI.create(base + "/api/clusters/servers/1/clusters/c1/refresh"))
                    .POST(HttpRequest.BodyPublishers.noBody()).build();

            HttpResponse<String> anonymous = http.send(servers, HttpResponse.BodyHandlers.ofString());
            assertThat(anonymous.statusCode()).isEqualTo(302);
            assertThat(anonymous.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login"));
            // The POST carries no token, so it is refused outright rather than redirected.
            assertThat(http.send(refresh, HttpResponse.BodyHandlers.ofString()).statusCode()).isEqualTo(403);

            // This GET only serves to set the XSRF-TOKEN cookie in the cookie manager, so its body
            // is discarded.
            http.send(HttpRequest.newBuilder(URI.create(base + "/login")).build(), HttpResponse.BodyHandlers.discarding());
            String token = cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("XSRF-TOKEN"))
                    .map(HttpCookie::getValue).findFirst().orElseThrow();
            // The form carries the token as _csrf, and the cookie manager keeps the session cookie
            // for the next call.
            HttpResponse<Void> login = http.send(HttpRequest.newBuilder(URI.create(base + "/login"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("username=admin&password=admin&_csrf=" + token)).build(),
                    HttpResponse.BodyHandlers.discarding());
            // A failed login would redirect to a Location containing "error".
            assertThat(login.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).doesNotContain("error"));

            HttpResponse<String> loggedIn = http.send(servers, HttpResponse.BodyHandlers.ofString());
            assertThat(loggedIn.statusCode()).isEqualTo(200);
            // No servers are registered in the fresh in-memory database.
            assertThat(loggedIn.body()).isEqualTo("[]");
        } finally {
            agent.close();
        }
    }
}
