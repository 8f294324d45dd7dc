/*
 * Builds JAX-RS clients for a RestServer. The server's credentials become a basic-auth feature,
 * and a ClientConfig registers that feature, the Jackson JSON provider and any extra provider
 * classes. The client is then built with a freshly created TLS context. The varargs overload only
 * converts to a list and delegates, and the two protected helpers are the points a subclass can
 * override. Every call returns a new client, which the caller must close.
 */
package com.wellerix.migration.cma.commons.clients;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public class RestClient {

    public Client getClient(RestServer restServer, Class<?>... providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException {
        // An empty varargs call yields an empty list, so only the auth feature and Jackson get
        // registered.
        return getClient(restServer, Arrays.asList(providerClasses));
    }

    public Client getClient(RestServer restServer, List<Class<?>> providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Credentials are read once here, so later changes on the RestServer do not reach a client
        // that is already built.
        HttpAuthenticationFeature feature = HttpAuthenticationFeature
                    .basic(restServer.getUsername(), restServer.getPassword());

        ClientConfig clientConfig = getInitialClientConfig(feature, providerClasses);

        return ClientBuilder.newBuilder()
                .withConfig(clientConfig)
                .sslContext(getSslContext())
                .build();
    }

    protected ClientConfig getInitialClientConfig(HttpAuthenticationFeature feature,
                                                  List<Class<?>> providerClasses) {
        ClientConfig clientConfig = new ClientConfig();

        clientConfig.register(feature);
        clientConfig.register(JacksonJsonProvider.class);

        for (Class<?> providerClass : providerClasses) {
            clientConfig.register(providerClass);
        }

        return clientConfig;
    }

    // TLS context that validates certificate chains with the platform's default trust managers
    protected SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, null, new SecureRandom());

        return sslcontext;
    }
}
