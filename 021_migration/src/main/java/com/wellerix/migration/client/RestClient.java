/*
 * Builds one JAX-RS client per instance, with an authentication feature, Jackson JSON support and
 * any extra provider classes registered over a TLS context, and issues GET requests against a base
 * URL. The two convenience constructors only choose the feature (HTTP basic credentials or an
 * OAuth2 bearer token) and hand off to the Feature constructor, which does all setup. The base URL
 * can change after construction, while the client stays fixed.
 */
package com.wellerix.migration.client;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.core.Feature;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.client.oauth2.OAuth2ClientSupport;
import org.glassfish.jersey.jackson.JacksonFeature;

public class RestClient {

    /**
     * Not final because get reads it on every call, so setBaseUrl redirects later requests while
     * reusing the same client.
     */
    private String baseUrl;
    private final Client client;

    public RestClient(String baseUrl,
                      String username,
                      String password,
                      Class<?>... providerClasses) {
        this(baseUrl, HttpAuthenticationFeature.basic(username, password), providerClasses);
    }

    public RestClient(String baseUrl, String token, Class<?>... providerClasses) {
        this(baseUrl, OAuth2ClientSupport.feature(token), providerClasses);
    }

    public RestClient(String baseUrl,
                      Feature feature,
                      Class<?>... providerClasses) {
        this.baseUrl = baseUrl;
        ClientConfig clientConfig = getInitialClientConfig(feature, providerClasses);
        try {
            this.client = getClient(clientConfig);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Wraps the checked TLS setup exceptions so the constructors need not declare them.
            throw new RuntimeException(e);
        }
    }

    public Client getClient() {
        return client;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private ClientConfig getInitialClientConfig(Feature feature, Class<?>... providerClasses) {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(feature);
        clientConfig.register(JacksonFeature.class);
        // Extra providers are registered after the auth feature and Jackson, and an empty varargs
        // array adds nothing.
        Arrays.stream(providerClasses).forEach(clientConfig::register);
        return clientConfig;
    }

    private Client getClient(ClientConfig clientConfig) throws NoSuchAlgorithmException, KeyManagementException {
        return ClientBuilder.newBuilder()
                .withConfig(clientConfig)
                .sslContext(getSslContext())
                .build();
    }

    private SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform's default key and trust
        // material.
        sslcontext.init(null, null, new SecureRandom());

        return sslcontext;
    }

    public String get(String path, String contentType) {
        // Returns the response body as a string, with contentType sent as the accepted media type;
        // a non-success status makes the JAX-RS get throw rather than return.
        return client.target(baseUrl)
                .path(path)
                .request(contentType)
                .get(String.class);
    }
}
