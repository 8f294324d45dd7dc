// Base of the REST stand-ins under stubs/ (ranger-rest, cde-rest, git-rest), which stand in for servers the agent
// calls: starts and stops the loopback server that serves a stand-in's routes.
package com.wellerix.stubs.rest;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class RestStandIn {

    private HttpServer server;

    /** Adds the stand-in's handlers to the server. */
    protected abstract void route(HttpServer server);

    /**
     * @param port     the port, or 0 for a free one
     * @param keystore a PKCS12 key store with the server's key and certificate, or null for plain HTTP
     * @return the port listened on
     */
    public int start(int port, String keystore, String password) throws IOException, GeneralSecurityException {
        server = StandInServer.create(port, keystore, password);
        route(server);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The scheme clients reach this stand-in with. */
    protected String scheme() {
        return server instanceof HttpsServer ? "https" : "http";
    }
}
