package com.wellerix.migration.cma.authorization.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.cma.authorization.server.config.SecurityConfig;
import com.wellerix.migration.cma.authorization.server.entities.AuthType;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.web.ldap_providers.LdapProviderService;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

/**
 * The LDAP provider is configured through the admin API and read at start (the restart job), so
 * the test builds the authentication provider with the same bean method the server runs at start
 * (on a fresh SecurityConfig, as the running one holds the provider read before the change).
 */
class LdapLoginTest extends AuthServerTestBase {

    private static InMemoryDirectoryServer directory;

    @Autowired
    LdapProviderService ldapProviderService;
    @Autowired
    GrantedAuthoritiesMapper grantedAuthoritiesMapper;
    @Autowired
    UserDetailsContextMapper userDetailsContextMapper;
    @Autowired
    TruststoreProperties truststoreProperties;
    @Autowired
    UserService userService;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=cma,dc=test");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        directory.importFromLDIF(true, new ClassPathResource("ldap/users.ldif").getFile());
        directory.startListening();
    }

    @AfterAll
    static void stopDirectory() {
        directory.shutDown(true);
    }

    @Test
    void ldapUserLogsInWithTheRoleOfItsGroup() {
        AdminApi admin = new AdminApi(ADMIN, ADMIN_PASSWORD);
        Map<String, Object> provider = new HashMap<>();
        provider.put("url", "ldap://localhost:" + directory.getListenPort());
        provider.put("baseDn", "dc=cma,dc=test");
        provider.put("userDn", "uid={0},ou=people");
        provider.put("groupSearchDn", "ou=groups");
        provider.put("enabled", true);
        assertThat(admin.call("POST", "/admin/ldap-provider", provider).statusCode()).isEqualTo(201);
        assertThat(admin.call("POST", "/admin/ldap-provider", provider).statusCode()).isEqualTo(400);

        LdapAuthenticationProvider ldap = new SecurityConfig().ldapAuthenticationProvider(
                ldapProviderService, grantedAuthoritiesMapper, userDetailsContextMapper, truststoreProperties);

        Authentication authentication = ldap.authenticate(
                new UsernamePasswordAuthenticationToken("alice", "alice-secret"));
        assertThat(authentication.getName()).isEqualTo("alice");
        assertThat(authentication.getAuthorities()).map(role -> ((CmaRole) role).getName())
                .containsExactly("ROLE_CMA_OPERATOR");
        assertThat(userService.getUser("alice").getAuthType()).isEqualTo(AuthType.EXTERNAL);

        assertThatThrownBy(() -> ldap.authenticate(new UsernamePasswordAuthenticationToken("alice", "wrong")))
                .isInstanceOf(BadCredentialsException.class);
    }
}
