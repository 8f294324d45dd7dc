package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.config.AuthenticationProperties;
import com.wellerix.utils.hms.mirror.config.LdapAuthenticationProperties;
import com.wellerix.utils.hms.mirror.domain.LdapAuthResult;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class LdapAuthenticationService {

    private final AuthenticationProperties authProperties;
    private final LdapAuthenticationProperties ldapProperties;

    /**
     * Validates LdapAuthenticationProperties after construction and logs warnings for common configuration issues.
     * This is non-blocking - the application will continue to start even if warnings are logged.
     */
    @PostConstruct
    public void validateConfiguration() {
        if (!authProperties.isLdapEnabled() || !ldapProperties.isGroupAccessEnabled()) {
            return;
        }

        // Validate group DN formats
        validateGroupDnFormat(ldapProperties.getUserGroupDn(), "user-group-dn");

        if (ldapProperties.isAdminGroupEnabled()) {
            validateGroupDnFormat(ldapProperties.getAdminGroupDn(), "admin-group-dn");
        }
    }

    /**
     * Authenticates a user against the configured LDAP directory.
     *
     * @param username The username to authenticate
     * @param password The password to verify
     * @return true if authentication successful, false otherwise
     */
    public boolean authenticate(String username, String password) {
        if (!authProperties.isLdapEnabled()) {
            log.debug("LDAP authentication not enabled, skipping");
            return false;
        }

        if (!ldapProperties.isConfigured()) {
            log.warn("LDAP authentication is enabled but not properly configured");
            return false;
        }

        if (password == null || password.isEmpty()) {
            log.debug("Empty password provided for LDAP authentication");
            return false;
        }

        try {
            // Step 1: Search for the user DN
            String userDn = findUserDn(username);
            if (userDn == null) {
                log.info("User '{}' not found in LDAP directory", username);
                return false;
            }

            // Step 2: Bind as the user (authenticate)
            return bindAsUser(userDn, password);

        } catch (Exception e) {
            log.error("LDAP authentication error for user '{}': {}", username, e.getMessage());
            if (log.isDebugEnabled()) {
                log.debug("LDAP authentication error details:", e);
            }
            return false;
        }
    }

    /**
     * Search LDAP for the user's distinguished name.
     */
    private String findUserDn(String username) throws NamingException {
        DirContext ctx = null;
        try {
            ctx = createServiceContext();

            // Replace {0} with the username in the search filter
            String searchFilter = ldapProperties.getUserSearchFilter().replace("{0}", escapeSearchFilter(username));

            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            searchControls.setReturningAttributes(new String[]{ldapProperties.getUsernameAttribute()});
            searchControls.setCountLimit(1); // Only need the first match
            searchControls.setTimeLimit(ldapProperties.getReadTimeout());

            log.debug("Searching LDAP for user '{}' with filter '{}' in base '{}'",
                    username, searchFilter, ldapProperties.getUserSearchBase());

            NamingEnumeration<SearchResult> results = ctx.search(
                    ldapProperties.getUserSearchBase(),
                    searchFilter,
                    searchControls);

            try {
                if (results.hasMore()) {
                    SearchResult result = results.next();
                    String userDn = result.getNameInNamespace();
                    log.debug("Found user '{}' with DN: {}", username, userDn);
                    return userDn;
                }
            } finally {
                results.close();
            }

            log.debug("User '{}' not found in LDAP", username);
            return null;

        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Attempt to bind (authenticate) as the user with the provided password.
     */
    private boolean bindAsUser(String userDn, String password) {
        DirContext ctx = null;
        try {
            log.debug("Attempting LDAP bind for DN: {}", userDn);
            ctx = createUserContext(userDn, password);
            log.debug("LDAP bind successful for DN: {}", userDn);
            return true;

        } catch (AuthenticationException e) {
            log.debug("LDAP authentication failed for DN '{}': Invalid credentials", userDn);
            return false;
        } catch (NamingException e) {
            log.error("LDAP bind error for DN '{}': {}", userDn, e.getMessage());
            return false;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Create a LDAP context using the service account (bind-dn).
     */
    protected DirContext createServiceContext() throws NamingException {
        Hashtable<String, String> env = createBaseEnvironment();
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, ldapProperties.getBindDn());
        env.put(Context.SECURITY_CREDENTIALS, ldapProperties.getBindPassword());

        return createContext(env);
    }

    /**
     * Create a LDAP context using user credentials (for authentication).
     */
    protected DirContext createUserContext(String userDn, String password) throws NamingException {
        Hashtable<String, String> env = createBaseEnvironment();
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn);
        env.put(Context.SECURITY_CREDENTIALS, password);

        return createContext(env);
    }

    /**
     * Create the LDAP context, upgrading the connection with StartTLS before binding when enabled.
     */
    private DirContext createContext(Hashtable<String, String> env) throws NamingException {
        if (!ldapProperties.isUseStartTls() || "ssl".equals(env.get(Context.SECURITY_PROTOCOL))) {
            return new InitialDirContext(env);
        }
        Hashtable<String, String> plainEnv = new Hashtable<>(env);
        plainEnv.remove(Context.SECURITY_AUTHENTICATION);
        plainEnv.remove(Context.SECURITY_PRINCIPAL);
        plainEnv.remove(Context.SECURITY_CREDENTIALS);
        plainEnv.remove("com.sun.jndi.ldap.connect.pool");
        LdapContext ctx = new InitialLdapContext(plainEnv, null);
        try {
            StartTlsResponse tls = (StartTlsResponse) ctx.extendedOperation(new StartTlsRequest());
            if (ldapProperties.isSkipSslVerification()) {
                tls.setHostnameVerifier((host, session) -> true);
                tls.negotiate(TrustAllSSLSocketFactory.getDefault());
            } else {
                tls.negotiate();
            }
            ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, env.get(Context.SECURITY_AUTHENTICATION));
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, env.get(Context.SECURITY_PRINCIPAL));
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, env.get(Context.SECURITY_CREDENTIALS));
            ctx.getAttributes("", new String[0]);
            return ctx;
        } catch (NamingException e) {
            closeContext(ctx);
            throw e;
        } catch (java.io.IOException e) {
            closeContext(ctx);
            NamingException ne = new NamingException("StartTLS negotiation failed: " + e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
    }

    /**
     * Create the base LDAP environment with common properties.
     */
    private Hashtable<String, String> createBaseEnvironment() {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldapProperties.getUrl());

        // Connection and read timeouts
        env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(ldapProperties.getConnectTimeout()));
        env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(ldapProperties.getReadTimeout()));

        // Connection pooling
        env.put("com.sun.jndi.ldap.connect.pool", "true");

        // SSL/TLS configuration
        if (ldapProperties.isUseSsl() || ldapProperties.getUrl().toLowerCase().startsWith("ldaps://")) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");

            if (ldapProperties.isSkipSslVerification()) {
                log.warn("LDAP SSL certificate verification is disabled - NOT RECOMMENDED FOR PRODUCTION");
                env.put("java.naming.ldap.factory.socket", TrustAllSSLSocketFactory.class.getName());
            }
        }

        // Start TLS
        if (ldapProperties.isUseStartTls()) {
            // StartTLS is negotiated when the context is created; here only the LDAP protocol version is set
            env.put("java.naming.ldap.version", "3");
        }

        return env;
    }

    /**
     * Escape special characters in LDAP search filter to prevent injection attacks.
     */
    private String escapeSearchFilter(String input) {
        if (input == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Close LDAP context safely.
     */
    private void closeContext(DirContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                log.debug("Error closing LDAP context: {}", e.getMessage());
            }
        }
    }

    /**
     * Test LDAP connectivity with the configured bind credentials.
     *
     * @return true if connection successful, false otherwise
     */
    public boolean testConnection() {
        if (!ldapProperties.isConfigured()) {
            log.warn("LDAP is not properly configured");
            return false;
        }

        DirContext ctx = null;
        try {
            ctx = createServiceContext();
            log.info("LDAP connection test successful to {}", ldapProperties.getUrl());
            return true;
        } catch (NamingException e) {
            log.error("LDAP connection test failed: {}", e.getMessage());
            return false;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Authenticates a user and retrieves their group memberships.
     * Returns full authentication result including user's group memberships.
     *
     * @param username The username to authenticate
     * @param password The password to verify
     * @return LdapAuthResult with authentication status and user's groups
     */
    public LdapAuthResult authenticateAndGetGroups(String username, String password) {
        if (!authProperties.isLdapEnabled()) {
            log.debug("LDAP authentication not enabled, skipping");
            return LdapAuthResult.failure("LDAP authentication not enabled");
        }

        if (!ldapProperties.isConfigured()) {
            log.warn("LDAP authentication is enabled but not properly configured");
            return LdapAuthResult.failure("LDAP not configured");
        }

        if (password == null || password.isEmpty()) {
            log.debug("Empty password provided for LDAP authentication");
            return LdapAuthResult.failure("Empty password");
        }

        try {
            // Step 1: Search for the user DN
            String userDn = findUserDn(username);
            if (userDn == null) {
                log.info("User '{}' not found in LDAP directory", username);
                return LdapAuthResult.failure("User not found");
            }

            // Step 2: Bind as the user (authenticate)
            if (!bindAsUser(userDn, password)) {
                return LdapAuthResult.failure("Invalid credentials");
            }

            // Step 3: Read user attributes including memberOf
            UserAttributes attrs = getUserAttributes(userDn);

            log.debug("User '{}' authenticated successfully. Groups: {}", username, attrs.memberOf);

            return LdapAuthResult.success(userDn, username, attrs.email, attrs.memberOf);

        } catch (Exception e) {
            log.error("LDAP authentication error for user '{}': {}", username, e.getMessage());
            if (log.isDebugEnabled()) {
                log.debug("LDAP authentication error details:", e);
            }
            return LdapAuthResult.failure("Authentication error: " + e.getMessage());
        }
    }

    /**
     * Checks if a user is a member of a specific group.
     *
     * @param memberOfAttributes List of group DNs from user's memberOf attribute
     * @param groupDn The group DN to check for membership
     * @return true if user is a member of the group
     */
    public boolean isMemberOf(List<String> memberOfAttributes, String groupDn) {
        if (groupDn == null || groupDn.trim().isEmpty()) {
            return false;
        }

        if (memberOfAttributes == null || memberOfAttributes.isEmpty()) {
            log.debug("User has no group memberships (memberOf attribute empty)");
            return false;
        }

        // Case-insensitive comparison of group DNs
        boolean isMember = memberOfAttributes.stream()
                .anyMatch(dn -> dn.equalsIgnoreCase(groupDn));

        log.debug("Checking membership in '{}': {}", groupDn, isMember ? "YES" : "NO");
        return isMember;
    }

    /**
     * Internal class to hold all user attributes from LDAP search.
     */
    private static class UserAttributes {
        String email;
        List<String> memberOf = new ArrayList<>();
    }

    /**
     * Retrieves user attributes including email, memberOf, etc. from LDAP.
     */
    private UserAttributes getUserAttributes(String userDn) throws NamingException {
        UserAttributes attrs = new UserAttributes();
        DirContext ctx = null;
        try {
            ctx = createServiceContext();

            // Get all relevant attributes in a single query
            String[] attrIds = {"memberOf", "mail", "email"};
            log.debug("Fetching attributes for DN: {}", userDn);
            Attributes userAttrs = ctx.getAttributes(userDn, attrIds);

            // Extract email (try both "mail" and "email" attributes)
            Attribute mailAttr = userAttrs.get("mail");
            if (mailAttr == null) {
                mailAttr = userAttrs.get("email");
            }

            if (mailAttr != null && mailAttr.size() > 0) {
                attrs.email = (String) mailAttr.get();
                log.debug("Found email: {}", attrs.email);
            }

            // Extract memberOf groups
            Attribute memberOfAttr = userAttrs.get("memberOf");
            if (memberOfAttr != null) {
                NamingEnumeration<?> groups = memberOfAttr.getAll();
                while (groups.hasMore()) {
                    String groupDn = (String) groups.next();
                    attrs.memberOf.add(groupDn);
                }
                log.debug("Found {} group memberships", attrs.memberOf.size());
            } else {
                log.debug("No memberOf attribute found for user");
            }

            return attrs;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Validates that a group DN appears to be a full Distinguished Name and logs warnings for common errors.
     * This is a non-blocking validation - the application will start, but warnings are logged.
     *
     * @param groupDn The group DN to validate
     * @param configName The configuration property name for logging
     */
    private void validateGroupDnFormat(String groupDn, String configName) {
        if (groupDn == null || groupDn.trim().isEmpty()) {
            return;
        }

        // Check if it looks like a full DN:
        // Valid DN examples:
        //   - CN=HMSUsers,OU=Groups,DC=example,DC=com
        //   - cn=admins,dc=example,dc=com
        // These all contain both '=' and ',' characters
        boolean looksLikeDn = groupDn.contains("=") && groupDn.contains(",");

        if (!looksLikeDn) {
            log.warn("LDAP {} appears to be a short name, not a full DN: '{}'", configName, groupDn);
            log.warn("Expected format: CN=GroupName,OU=Groups,DC=example,DC=com");
            log.warn("Group membership checks may fail with incorrect DN format.");
        } else {
            log.debug("LDAP {} validated: {}", configName, groupDn);
        }
    }

    /**
     * Trust-all SSL socket factory for development/testing with self-signed certificates.
     * WARNING: Do not use in production!
     */
    public static class TrustAllSSLSocketFactory extends javax.net.ssl.SSLSocketFactory {
        private static javax.net.ssl.SSLSocketFactory instance;

        static {
            try {
                javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[]{
                        new javax.net.ssl.X509TrustManager() {
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                return new java.security.cert.X509Certificate[0];
                            }
                            public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {}
                            public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {}
                        }
                };

                javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                instance = sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException("Failed to create trust-all SSL socket factory", e);
            }
        }

        public static javax.net.ssl.SSLSocketFactory getDefault() {
            return instance;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return instance.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return instance.getSupportedCipherSuites();
        }

        @Override
        public java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws java.io.IOException {
            return instance.createSocket(s, host, port, autoClose);
        }

        @Override
        public java.net.Socket createSocket(String host, int port) throws java.io.IOException {
            return instance.createSocket(host, port);
        }

        @Override
        public java.net.Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws java.io.IOException {
            return instance.createSocket(host, port, localHost, localPort);
        }

        @Override
        public java.net.Socket createSocket(java.net.InetAddress host, int port) throws java.io.IOException {
            return instance.createSocket(host, port);
        }

        @Override
        public java.net.Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws java.io.IOException {
            return instance.createSocket(address, port, localAddress, localPort);
        }
    }
}
