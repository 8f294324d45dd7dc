/*
 * Builds BasicAuthRestServer instances from domain server records or from raw strings. Source and
 * target servers delegate to the Server-based overload, which looks up the password from the
 * stored credential keyed by the server URL. The string overloads take the password directly and
 * infer the protocol from the URL prefix.
 */
package com.wellerix.migration.cma.commons.clients;

import com.wellerix.migration.cma.commons.domain.Server;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.utils.CredentialUtils;

import java.util.Optional;

public class BasicAuthRestServerFactory {

    /**
     * Port and protocol come from the target record itself; the password still comes from the
     * credential lookup in the Server overload.
     */
    public static BasicAuthRestServer create(TargetServer targetServer) {
        return create(targetServer, targetServer.getPort(), targetServer.getProtocol());
    }

    public static BasicAuthRestServer create(SourceServer sourceServer) {
        return create(sourceServer, sourceServer.getPort(),sourceServer.getProtocol());
    }
    public static BasicAuthRestServer create(String serverUrl, String username, String password, int port) {
        return BasicAuthRestServer.builder()
                .serverUrl(serverUrl)
                .username(username)
                .password(password)
                .port(port)
                .protocol(serverUrl.startsWith("https") ? "https" : "http")
                .build();
    }
    /**
     * Same as the four-argument overload but the port is never set, so the built object reports
     * the int default 0.
     */
    public static BasicAuthRestServer create(String serverUrl, String username, String password) {
        return BasicAuthRestServer.builder()
                .serverUrl(serverUrl)
                .username(username)
                .password(password)
                .protocol(serverUrl.startsWith("https") ? "https" : "http")
                .build();
    }

    /**
     * Accepts any Server subtype; the username comes from the record but the password is looked up
     * by URL, and a missing credential or secret key yields a null password rather than an
     * exception.
     */
    public static BasicAuthRestServer create(Server server, int port, String protocol) {
        return BasicAuthRestServer.builder()
                .serverUrl(server.getServerUrl())
                .username(server.getUsername())
                .password(Optional.ofNullable(CredentialUtils.getServerPassword(server.getServerUrl()))
                        .map(Credential::getSecretKey).orElse(null))
                .port(port)
                .protocol(protocol)
                .build();
    }
}
