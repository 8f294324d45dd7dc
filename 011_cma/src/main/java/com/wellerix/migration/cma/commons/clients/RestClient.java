/*
 * Every public overload funnels into the private getClient(Feature, List). Basic-auth servers
 * become Jersey's HttpAuthenticationFeature and tokens become a BearerTokenFeature. The chosen
 * feature, JSON support and caller-supplied classes are registered on a fresh ClientConfig. Each
 * call builds a new client with its own TLS context, so no configuration is shared between
 * clients.
 */
package com.wellerix.migration.cma.commons.clients;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.core.Feature;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * Builds JAX-RS clients using basic or OAuth2 authentication.
 */
public class RestClient {

    /**
     * Varargs are wrapped as a list; passing no classes registers only the auth feature and the
     * Jackson provider.
     */
    public Client getClient(BasicAuthRestServer restServer,Class<?>... clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(restServer, Arrays.asList(clazzes));
    }

    public Client getClient(BasicAuthRestServer restServer,List<Class<?>> clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        HttpAuthenticationFeature feature = HttpAuthenticationFeature
                .basic(restServer.getUsername(), restServer.getPassword());
        return getClient(feature, clazzes);
    }

    /**
     * Only the token is used; baseApiUrl is not applied to the client, so request targets must
     * carry the full URL.
     */
    public Client getClient(OAuthRestServer oAuthRestServer,Class<?>... clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(oAuthRestServer.getToken(), Arrays.asList(clazzes));
    }

    public Client getClient(String token,Class<?>... clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(token,Arrays.asList(clazzes));
    }

    public Client getClient(String token,List<Class<?>> clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(new BearerTokenFeature(token), clazzes);
    }

    /**
     * Combines the prepared config with a fresh TLS context; a failure obtaining TLS surfaces as
     * the checked exceptions declared here.
     */
    private Client getClient(Feature feature,List<Class<?>> clazzes)
            throws NoSuchAlgorithmException, KeyManagementException {
        ClientConfig clientConfig = getInitialClientConfig(feature, clazzes);
        return ClientBuilder
                .newBuilder()
                .withConfig(clientConfig)
                .sslContext(getSslContext())
                .build();

    }

    /**
     * Protected so subclasses can add or replace registrations; the feature is registered first,
     * then Jackson for JSON entity mapping, then each extra class in list order.
     */
    protected ClientConfig getInitialClientConfig(Feature feature,List<Class<?>> clazzes) {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(feature);
        clientConfig.register(JacksonJsonProvider.class);
        for (Class<?> clazz : clazzes) {
            clientConfig.register(clazz);
        }
        return clientConfig;
    }

    protected SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {

        // Null key and trust managers make JSSE fall back to the platform defaults, so server
        // certificates are checked against the JVM's default trust store.
        SSLContext sslcontext = SSLContext.getInstance("TLS");

        sslcontext.init(null, null, new SecureRandom());
        return sslcontext;
    }

}
