package com.wellerix.migration.cma.authorization.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

class OAuth2ProviderTest extends AuthServerTestBase {

    private static final String GATEWAY_REDIRECT = "https://localhost:8443/login/oauth2/code/cma-auth";

    @Test
    void agentGetsClientCredentialsTokenThatVerifiesAgainstTheJwkSet() throws Exception {
        Browser agent = new Browser();
        JsonNode discovery = JSON.readTree(agent.send(HttpRequest.newBuilder(
                URI.create(url("/.well-known/openid-configuration")))).body());
        assertThat(discovery.get("issuer").asText()).isEqualTo(url(""));

        HttpResponse<String> tokenResponse = agent.send(HttpRequest.newBuilder(URI.create(url("/oauth2/token")))
                .header("Authorization", basic("cma-agent", AGENT_SECRET))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form(Map.of("grant_type", "client_credentials", "scope", "cma.agent"))));
        assertThat(tokenResponse.statusCode()).isEqualTo(200);

        Jwt jwt = NimbusJwtDecoder.withJwkSetUri(discovery.get("jwks_uri").asText()).build()
                .decode(JSON.readTree(tokenResponse.body()).get("access_token").asText());
        assertThat(jwt.getSubject()).isEqualTo("cma-agent");
        assertThat(jwt.getClaimAsStringList("scope")).containsExactly("cma.agent");
        assertThat(jwt.hasClaim("cma_authorities")).isFalse();

        HttpResponse<String> wrongSecret = agent.send(HttpRequest.newBuilder(URI.create(url("/oauth2/token")))
                .header("Authorization", basic("cma-agent", "not-the-secret"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form(Map.of("grant_type", "client_credentials", "scope", "cma.agent"))));
        assertThat(wrongSecret.statusCode()).isEqualTo(401);
    }

    /**
     * The stored authorization keeps the CmaUser principal as JSON; the token and refresh steps
     * read it back, so this also covers the Jackson mixins.
     */
    @Test
    void userLogsInWithAuthorizationCodeAndTokensCarryRolesAndRefresh() throws Exception {
        Browser browser = new Browser();
        String authorize = url("/oauth2/authorize?response_type=code&client_id=cma-client&scope=openid%20profile"
                + "&state=s1&redirect_uri=" + GATEWAY_REDIRECT);
        HttpResponse<String> toLogin = browser.send(HttpRequest.newBuilder(URI.create(authorize)));
        assertThat(toLogin.headers().firstValue("Location")).hasValue(url("/login"));

        String loginPage = browser.send(HttpRequest.newBuilder(URI.create(url("/login")))).body();
        Matcher csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(loginPage);
        assertThat(csrf.find()).isTrue();
        browser.send(HttpRequest.newBuilder(URI.create(url("/login")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form(Map.of("username", ADMIN, "password", ADMIN_PASSWORD, "_csrf", csrf.group(1)))));

        String redirect = browser.send(HttpRequest.newBuilder(URI.create(authorize)))
                .headers().firstValue("Location").orElseThrow();
        assertThat(redirect).startsWith(GATEWAY_REDIRECT + "?code=");
        String code = redirect.replaceAll(".*code=([^&]+).*", "$1");

        JsonNode tokens = JSON.readTree(browser.send(HttpRequest.newBuilder(URI.create(url("/oauth2/token")))
                .header("Authorization", basic("cma-client", GATEWAY_CLIENT_SECRET))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form(Map.of("grant_type", "authorization_code", "code", code,
                        "redirect_uri", GATEWAY_REDIRECT)))).body());
        for (String token : new String[]{"access_token", "id_token"}) {
            JsonNode claims = claims(tokens.get(token).asText());
            assertThat(claims.get("sub").asText()).isEqualTo(ADMIN);
            JsonNode role = claims.get("cma_authorities").get(0);
            assertThat(role.get("name").asText()).isEqualTo("ROLE_CMA_ADMIN");
            assertThat(role.get("policies").findValuesAsText("name")).contains("Auth Client Create");
        }

        HttpResponse<String> refreshed = browser.send(HttpRequest.newBuilder(URI.create(url("/oauth2/token")))
                .header("Authorization", basic("cma-client", GATEWAY_CLIENT_SECRET))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form(Map.of("grant_type", "refresh_token", "refresh_token", tokens.get("refresh_token").asText()))));
        assertThat(refreshed.statusCode()).isEqualTo(200);
        assertThat(claims(JSON.readTree(refreshed.body()).get("access_token").asText())
                .get("cma_authorities").get(0).get("name").asText()).isEqualTo("ROLE_CMA_ADMIN");
    }
}
