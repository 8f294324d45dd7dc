/*
 * Integration tests that drive the admin REST API of the running authorization server over HTTP
 * with the AdminApi and Browser helpers, checking status codes and JSON error bodies. They cover
 * client, role and policy management; users and the current-user view; per-verb access for a
 * viewer; the admin login page with a stale session cookie; the guard on the admin role's
 * policies; and registering an external OIDC provider from this server's own discovery settings.
 * Most tests delete what they create so that later tests start from the seeded data.
 */
package com.wellerix.migration.cma.authorization.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.authorization.server.entities.AuthType;
import com.wellerix.migration.cma.authorization.server.web.oauth_clients.OAuth2ClientService;
import com.wellerix.migration.cma.authorization.server.web.users.CreateUserRequest;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AdminApiTest extends AuthServerTestBase {

    @Autowired
    UserService userService;
    @Autowired
    OAuth2ClientService oAuth2ClientService;

    @Test
    void adminManagesClientsAndRoles() {
        // Signs in with the seeded admin credentials from the base class.
        AdminApi admin = new AdminApi(ADMIN, ADMIN_PASSWORD);

        // Two valid confidential clients; each must answer 201.
        for (String clientId : List.of("app-one", "app-two")) {
            assertThat(admin.call("POST", "/admin/clients", Map.of(
                    "clientId", clientId,
                    "clientSecret", clientId + "-secret",
                    "authorizationGrantTypes", List.of("authorization_code", "refresh_token"),
                    "redirectUris", List.of("http://localhost:9999/" + clientId),
                    "scopes", List.of("openid"))).statusCode()).isEqualTo(201);
        }
        // Arrays.asList is used because List.of rejects null elements; a redirect URI list that
        // holds a null must fail validation with 400.
        assertThat(admin.call("POST", "/admin/clients", Map.of("clientId", "app-three", "clientSecret", "app-three-secret",
                "authorizationGrantTypes", List.of("authorization_code"), "redirectUris", Arrays.asList((String) null),
                "scopes", List.of("openid"))).statusCode()).isEqualTo(400);
        JsonNode clients = admin.json("GET", "/admin/clients", null);
        // cma-client and cma-agent are expected to exist already as seeded clients.
        assertThat(clients.findValuesAsText("clientId")).contains("cma-client", "cma-agent", "app-one", "app-two");
        // Update, secret change and delete address a client by its generated id, not its clientId,
        // so the id is looked up in the listing.
        String appOneId = idOf(clients, "app-one");

        // The body carries no secret; the response shows that the grant types were replaced rather
        // than merged, and that both scopes are kept.
        JsonNode updated = admin.json("PUT", "/admin/clients/" + appOneId, Map.of(
                "clientId", "app-one",
                "authorizationGrantTypes", List.of("client_credentials"),
                "scopes", List.of("openid", "profile")));
        assertThat(updated.get("authorizationGrantTypes").toString()).contains("client_credentials").doesNotContain("authorization_code");
        assertThat(updated.get("scopes")).hasSize(2);
        // A secret change needs the current secret. The first change succeeds; repeating it with
        // the now stale old secret is rejected, and the 400 is read from the error body.
        assertThat(admin.call("PUT", "/admin/clients/change-secret/" + appOneId, Map.of(
                "oldClientSecret", "app-one-secret", "newClientSecret", "app-one-secret-2")).statusCode()).isEqualTo(200);
        assertThat(admin.json("PUT", "/admin/clients/change-secret/" + appOneId, Map.of(
                "oldClientSecret", "app-one-secret", "newClientSecret", "app-one-secret-3")).get("status").asInt())
                .isEqualTo(400);
        // The ids from the earlier listing are still valid after the update and the secret change.
        for (String clientId : List.of("app-one", "app-two")) {
            assertThat(admin.call("DELETE", "/admin/clients/" + idOf(clients, clientId), null).statusCode()).isEqualTo(204);
        }
        assertThat(admin.json("GET", "/admin/clients", null).findValuesAsText("clientId")).doesNotContain("app-one", "app-two");

        // Roles refer to policies by name.
        assertThat(admin.call("POST", "/admin/roles", Map.of("name", "ROLE_AUDITOR", "policies", List.of("Auth Client Read")))
                .statusCode()).isEqualTo(201);
        assertThat(admin.call("POST", "/admin/roles", Map.of("name", "ROLE_OPS", "policies", List.of("Auth Role Read")))
                .statusCode()).isEqualTo(201);
        assertThat(admin.json("GET", "/admin/roles", null).findValuesAsText("name")).contains("ROLE_AUDITOR", "ROLE_OPS");
        assertThat(admin.json("PUT", "/admin/roles/ROLE_OPS", Map.of("policies", List.of("Auth Role Read", "Auth Policy Read")))
                .get("policies")).hasSize(2);
        // A role update without a policies list is a validation error.
        assertThat(admin.call("PUT", "/admin/roles/ROLE_OPS", Map.of()).statusCode()).isEqualTo(400);

        // The built-in admin role can't be deleted, and the message is compared word for word.
        JsonNode adminRoleDelete = admin.json("DELETE", "/admin/roles/ROLE_CMA_ADMIN", null);
        assertThat(adminRoleDelete.get("status").asInt()).isEqualTo(400);
        assertThat(adminRoleDelete.get("message").asText()).isEqualTo("'ROLE_CMA_ADMIN' role deleting is prohibited");
        // The space in the policy name is percent-encoded in the path; a policy that a role still
        // uses can't be deleted.
        JsonNode policyInUse = admin.json("DELETE", "/admin/policies/Auth%20Client%20Read", null);
        assertThat(policyInUse.get("status").asInt()).isEqualTo(400);
        assertThat(policyInUse.get("message").asText()).isEqualTo("Policy Auth Client Read is used by role(s)");

        assertThat(admin.call("DELETE", "/admin/roles/ROLE_AUDITOR", null).statusCode()).isEqualTo(204);
        assertThat(admin.call("DELETE", "/admin/roles/ROLE_OPS", null).statusCode()).isEqualTo(204);
        // Once the role is gone, reading it answers 404.
        assertThat(admin.call("GET", "/admin/roles/ROLE_OPS", null).statusCode()).isEqualTo(404);
    }

    @Test
    void adminManagesUsers() {
        AdminApi admin = new AdminApi(ADMIN, ADMIN_PASSWORD);
        // Both users start with ROLE_CMA_VIEWER only.
        for (String name : List.of("user-one", "user-two")) {
            assertThat(admin.call("POST", "/admin/users", Map.of("name", name, "password", name + "-pw",
                    "authType", "LOCAL", "enabled", true, "roles", List.of("ROLE_CMA_VIEWER"))).statusCode()).isEqualTo(201);
        }
        assertThat(admin.json("GET", "/admin/users", null).findValuesAsText("name")).contains(ADMIN, "user-one", "user-two");
        // The PUT replaces the role set with two roles and sets a new password, which the next
        // call logs in with.
        assertThat(admin.json("PUT", "/admin/users/user-one", Map.of("password", "new-pw", "enabled", true,
                "roles", List.of("ROLE_CMA_OPERATOR", "ROLE_CMA_VIEWER"))).get("roles")).hasSize(2);
        JsonNode current = new AdminApi("user-one", "new-pw").json("GET", "/admin/users/current", null);
        // The display name is expected to be the login name with its first letter capitalised:
        // "user-one" gives "User-one".
        assertThat(current.get("displayName").asText()).isEqualTo("User-one");
        // findValuesAsText searches the whole tree, so role names and policy names both count;
        // both role names must appear.
        assertThat(current.findValuesAsText("name")).contains("ROLE_CMA_OPERATOR", "ROLE_CMA_VIEWER");
        // The expected names are the same strings as the @RestController values of UserController
        // and ResourceController.
        assertThat(admin.json("GET", "/admin/resources", null).findValuesAsText("name")).contains("Auth User", "Auth Resource");

        // Creating a user with a name that is already taken answers with an error naming the user.
        assertThat(admin.json("POST", "/admin/users", Map.of("name", "user-two", "password", "pw", "authType", "LOCAL",
                "enabled", true, "roles", List.of("ROLE_CMA_VIEWER"))).get("message").asText()).isEqualTo("User user-two already exists");
        // The admin deleting its own account gets the current-user refusal.
        assertThat(admin.json("DELETE", "/admin/users/admin", null).get("message").asText()).isEqualTo("Deleting the current user prohibited");
        // A role holding only the user-delete policy lets user-two reach the delete endpoint
        // without being an admin. The next call therefore meets the last-admin guard instead of a
        // 403.
        assertThat(admin.call("POST", "/admin/roles", Map.of("name", "ROLE_USER_REMOVER", "policies", List.of("Auth User Delete")))
                .statusCode()).isEqualTo(201);
        admin.call("PUT", "/admin/users/user-two", Map.of("password", "pw", "enabled", true,
                "roles", List.of("ROLE_CMA_VIEWER", "ROLE_USER_REMOVER")));
        // Here the caller is not the user being deleted, so the refusal comes from the rule that
        // at least one ROLE_CMA_ADMIN user must remain.
        JsonNode lastAdmin = new AdminApi("user-two", "pw").json("DELETE", "/admin/users/admin", null);
        assertThat(lastAdmin.get("status").asInt()).isEqualTo(400);
        assertThat(lastAdmin.get("message").asText()).isEqualTo("Deleting the last user with role 'ROLE_CMA_ADMIN' is prohibited");

        for (String name : List.of("user-one", "user-two")) {
            assertThat(admin.call("DELETE", "/admin/users/" + name, null).statusCode()).isEqualTo(204);
        }
        assertThat(admin.call("GET", "/admin/users/user-one", null).statusCode()).isEqualTo(404);
        // The helper role is deleted only after the users that held it are gone.
        assertThat(admin.call("DELETE", "/admin/roles/ROLE_USER_REMOVER", null).statusCode()).isEqualTo(204);
    }

    @Test
    void accessIsCheckedPerControllerAndVerb() {
        // Created through the service, so this test's setup does not depend on the admin HTTP
        // endpoints.
        userService.createUser(CreateUserRequest.builder()
                .name("viewer").password("viewer-pw").authType(AuthType.LOCAL).enabled(true)
                .roles(List.of("ROLE_CMA_VIEWER")).build());
        AdminApi viewer = new AdminApi("viewer", "viewer-pw");

        // The viewer may GET policies and users but may not POST roles, POST restart or DELETE
        // users. Access is decided per controller and verb, not per path prefix.
        assertThat(viewer.call("GET", "/admin/policies", null).statusCode()).isEqualTo(200);
        assertThat(viewer.call("POST", "/admin/roles", Map.of("name", "ROLE_X", "policies", List.of()))
                .statusCode()).isEqualTo(403);
        assertThat(viewer.call("POST", "/admin/restart", null).statusCode()).isEqualTo(403);
        assertThat(viewer.call("GET", "/admin/users", null).statusCode()).isEqualTo(200);
        assertThat(viewer.call("DELETE", "/admin/users/admin", null).statusCode()).isEqualTo(403);
    }

    @Test
    void anExpiredSessionCookieStillGetsTheAdminLoginPage() {
        Browser browser = new Browser();
        // Sends the session cookie with a made-up value that no login produced.
        HttpResponse<String> expired = browser.send(HttpRequest.newBuilder(URI.create(url("/admin/login")))
                .header("Cookie", "CMA_AUTH_SESSION=ZXhwaXJlZA"));
        assertThat(expired.statusCode()).isEqualTo(302);
        // The answer is a redirect back to the same login page, not an error.
        assertThat(expired.headers().firstValue("Location")).hasValueSatisfying(location -> assertThat(location).endsWith("/admin/login"));
        // Without a cookie the page renders, and its body contains /admin/login because adminLogin
        // sets that as the loginUrl the form posts to.
        assertThat(browser.send(HttpRequest.newBuilder(URI.create(url("/admin/login")))).body()).contains("/admin/login");
    }

    @Test
    void adminRoleMustKeepEveryAuthPolicy() {
        AdminApi admin = new AdminApi(ADMIN, ADMIN_PASSWORD);
        // Trying to cut the admin role down to one policy is refused with 400, and the GET that
        // follows shows the role still holds more than one policy.
        JsonNode answer = admin.json("PUT", "/admin/roles/ROLE_CMA_ADMIN", Map.of("policies", List.of("Auth Client Read")));
        assertThat(answer.get("status").asInt()).isEqualTo(400);
        assertThat(admin.json("GET", "/admin/roles/ROLE_CMA_ADMIN", null).get("policies").size()).isGreaterThan(1);
    }

    @Test
    void adminRegistersAnExternalOidcProviderFromItsServerSettings() {
        AdminApi admin = new AdminApi(ADMIN, ADMIN_PASSWORD);
        // This server acts as the issuer: url("") is its base address, so its own discovery
        // document is fetched and mapped.
        JsonNode settings = admin.json("POST", "/admin/oauth2-clients/load-server-settings",
                Map.of("registrationId", "partner", "issuerUri", url("")));
        assertThat(settings.get("tokenUri").asText()).isEqualTo(url("/oauth2/token"));
        // client_secret_basic must appear among the methods read from the stored metadata.
        assertThat(settings.get("clientAuthenticationMethods").toString()).contains("client_secret_basic");

        // A HashMap is needed because Map.of takes at most ten pairs and this body has fifteen.
        Map<String, Object> provider = new HashMap<>();
        provider.put("registrationId", "partner");
        provider.put("clientId", "partner-client");
        provider.put("clientSecret", "partner-secret");
        provider.put("clientName", "Partner IdP");
        provider.put("clientAuthenticationMethod", "client_secret_basic");
        provider.put("authorizationGrantType", "authorization_code");
        provider.put("scopes", "openid,profile");
        // The endpoint fields are copied from the loaded settings, so they point at this server's
        // own endpoints.
        for (String field : List.of("redirectUri", "authorizationUri", "tokenUri", "jwkSetUri", "issuerUri",
                "userInfoUri", "userInfoAuthenticationMethod", "userNameAttributeName")) {
            provider.put(field, settings.get(field).asText());
        }
        assertThat(admin.call("POST", "/admin/oauth2-clients", provider).statusCode()).isEqualTo(201);
        // Posting the same registration id again is refused with 400.
        assertThat(admin.call("POST", "/admin/oauth2-clients", provider).statusCode()).isEqualTo(400);
        JsonNode listed = admin.json("GET", "/admin/oauth2-clients", null);
        // containsExactly also shows that no provider is left over from another test.
        assertThat(listed.findValuesAsText("registrationId")).containsExactly("partner");
        // The listing must not expose the secret, and OAuth2ClientView has no field for it.
        assertThat(listed.toString()).doesNotContain("partner-secret");

        // loaded at start (here: by hand), the provider is offered on the login page
        oAuth2ClientService.saveOAuth2ClientConfigurations();
        // The login page must show the provider's authorization link path and its client name.
        assertThat(new Browser().send(HttpRequest.newBuilder(URI.create(url("/login")))).body())
                .contains("/oauth2/authorization/partner", "Partner IdP");

        assertThat(admin.call("DELETE", "/admin/oauth2-clients/partner", null).statusCode()).isEqualTo(204);
        // A second delete finds no row, so OAuth2ClientNotFoundException answers 404.
        assertThat(admin.call("DELETE", "/admin/oauth2-clients/partner", null).statusCode()).isEqualTo(404);
        // Reloads the registrations so the deleted provider is no longer offered on the login page
        // for later tests.
        oAuth2ClientService.saveOAuth2ClientConfigurations();
    }

    /**
     * Throws AssertionError when the client isn't listed, so the test fails at once instead of
     * carrying on with a null id.
     */
    private static String idOf(JsonNode clients, String clientId) {
        for (JsonNode client : clients) {
            if (client.get("clientId").asText().equals(clientId)) {
                return client.get("id").asText();
            }
        }
        throw new AssertionError("no client " + clientId);
    }
}
