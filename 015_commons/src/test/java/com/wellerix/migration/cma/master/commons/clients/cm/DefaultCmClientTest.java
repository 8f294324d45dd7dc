/*
 * Checks that DefaultCmClient closes every REST client it opens while listing cluster names. A
 * local HTTP server answers "v41" on paths ending in /version and a one-item cluster list on the
 * rest. An anonymous subclass records each client made through getCmRestClient, and after the call
 * every recorded client must be a closed JerseyClient.
 */
package com.wellerix.migration.cma.master.commons.clients.cm;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.RestServer;

import jakarta.ws.rs.client.Client;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.glassfish.jersey.client.JerseyClient;
import org.junit.jupiter.api.Test;

class DefaultCmClientTest {

    @Test
    void clustersCallClosesTheClientsItMakes() throws Exception {
        // The fixed port must match the server URL given below; create throws if another process
        // holds it.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 39420), 0);
        server.createContext("/api", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/version") ? "v41"
                    : "{\"items\":[{\"name\":\"Cluster 1\"}]}").getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the body, which is written in full before
            // the exchange closes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<Client> clients = new ArrayList<>();
        DefaultCmClient cmClient = new DefaultCmClient() {
            @Override
            public Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
                    throws NoSuchAlgorithmException, KeyManagementException {
                Client client = super.getCmRestClient(restServer, providerClasses);
                clients.add(client);
                return client;
            }
        };
        try {
            assertThat(cmClient.getClusterNames(BasicAuthRestServer.builder()
                    .serverUrl("http://localhost:39420").username("admin").password("admin").build()))
                    .hasSize(1);
        } finally {
            // Stopped in finally so the port is freed even when the assertion above fails.
            server.stop(0);
        }
        // isNotEmpty keeps the check from passing with no client recorded; the cast needs Jersey
        // as the JAX-RS client.
        assertThat(clients).isNotEmpty().allMatch(client -> ((JerseyClient) client).isClosed());
    }
}
