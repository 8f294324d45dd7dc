/*
 * Static helpers that turn a Server record, or an explicit URL with credentials, into a
 * BasicAuthRestServer.
 */
package com.wellerix.migration.cma.master.commons.clients;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.utils.CredentialUtils;

import java.util.Optional;

public class BasicAuthRestServerFactory {

    public static final String PROTOCOL_HTTPS = "https";
    public static final String PROTOCOL_HTTP = "http";

    private BasicAuthRestServerFactory() {
        // Private constructor in utility class
    }

    public static BasicAuthRestServer create(Server server) {
        // Reuses the server's own port and protocol.
        return create(server, server.getPort(), server.getProtocol());
    }

    public static BasicAuthRestServer create(String serverUrl, String username, String password, int port) {
        return BasicAuthRestServer.builder()
                .serverUrl(serverUrl)
                .username(username)
                .password(password)
                .port(port)
                .protocol(serverUrl.startsWith(PROTOCOL_HTTPS) ? PROTOCOL_HTTPS : PROTOCOL_HTTP)
                .build();
    }

    /**
     * Uses the same inference, but no port is set, so the int field keeps its default of 0.
     */
    public static BasicAuthRestServer create(String serverUrl, String username, String password) {
        return BasicAuthRestServer.builder()
                .serverUrl(serverUrl)
                .username(username)
                .password(password)
                .protocol(serverUrl.startsWith(PROTOCOL_HTTPS) ? PROTOCOL_HTTPS : PROTOCOL_HTTP)
                .build();
    }

    /**
     * The username comes from the server, but the password is looked up by server URL through
     * CredentialUtils. If no credential is found, or it has no secret key, the password is null.
     */
    public static BasicAuthRestServer create(Server server, int port, String protocol) {
        return BasicAuthRestServer.builder()
                .serverUrl(server.getServerUrl())
                .username(server.getUsername())
                .password(Optional.ofNullable(CredentialUtils.getServerPassword(server.getServerUrl()))
                        .map(Credential::getSecretKey)
                        .orElse(null))
                .port(port)
                .protocol(protocol)
                .build();
    }

}
