/*
 * Builds JAX-RS clients that authenticate with either HTTP Basic credentials or an OAuth2 token.
 * Every public overload reduces its input to a Jersey Feature and hands it to the private
 * getClient. That method registers the feature, Jackson JSON support and any extra provider
 * classes, then attaches a freshly made TLS context. Only credentials are read from the server
 * objects; their URL, port and protocol are not applied, so callers set targets on the returned
 * client themselves.
 */
package com.wellerix.migration.cma.master.commons.clients;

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
import org.glassfish.jersey.client.oauth2.OAuth2ClientSupport;

public class RestClient {

    public Client getClient(BasicAuthRestServer restServer, Class<?>... providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(restServer, Arrays.asList(providerClasses));
    }

    public Client getClient(BasicAuthRestServer restServer, List<Class<?>> providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic(restServer.getUsername(), restServer.getPassword());
        return getClient(feature, providerClasses);
    }

    public Client getClient(OAuthRestServer oAuthRestServer, Class<?>... providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(oAuthRestServer.getToken(), Arrays.asList(providerClasses));
    }

    public Client getClient(String token, Class<?>... providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(token, Arrays.asList(providerClasses));
    }

    public Client getClient(String token, List<Class<?>> providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        return getClient(OAuth2ClientSupport.feature(token), providerClasses);
    }

    private Client getClient(Feature feature, List<Class<?>> providerClasses) throws NoSuchAlgorithmException, KeyManagementException {
        ClientConfig clientConfig = getInitialClientConfig(feature, providerClasses);
        return ClientBuilder.newBuilder()
                .withConfig(clientConfig)
                .sslContext(getSslContext())
                .build();
    }

    /**
     * Registers authentication first, then JacksonJsonProvider, then the providers in list order.
     * An empty list yields a client with only these two registrations. The method is protected, so
     * subclasses can change what gets registered.
     */
    protected ClientConfig getInitialClientConfig(Feature feature, List<Class<?>> providerClasses) {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(feature);
        clientConfig.register(JacksonJsonProvider.class);
        for (Class<?> providerClass : providerClasses) {
            clientConfig.register(providerClass);
        }
        return clientConfig;
    }

    /**
     * Passing null key and trust managers makes init use the installed providers' defaults, so
     * server certificates are checked against the JVM's default trust store. A new context is
     * built for each client.
     */
    protected SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, null, new SecureRandom());
        return sslcontext;
    }

}
