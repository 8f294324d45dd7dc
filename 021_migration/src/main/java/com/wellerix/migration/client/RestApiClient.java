/*
 * Sends GET and PUT requests to one host over HTTP or HTTPS, authenticating with HTTP Basic
 * credentials. The constructor builds the base URL, a socket factory registry, a credentials
 * provider and an auth cache, and keeps a single connection manager plus a client context for
 * reuse. Each call builds a short-lived HttpClient on the shared manager and closes it afterwards
 * without closing the manager. get returns the body text and turns I/O errors into an empty
 * string; put reports success as a boolean.
 */
package com.wellerix.migration.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestApiClient {
    private static final Logger LOGGER = LogManager.getLogger(RestApiClient.class);

    private final String baseUrl;
    /**
     * A BasicHttpClientConnectionManager keeps one connection, so requests through this object run
     * one at a time.
     */
    private final HttpClientConnectionManager connectionManager;
    /**
     * Carries the credentials and the pre-filled auth cache; only get passes it to execute.
     */
    private final HttpClientContext context;

    public RestApiClient(final String hostname, final int port,
                          final String protocol, final String username,
                          final String password) {
        this.baseUrl = new StringBuilder(protocol)
                .append("://").append(hostname).append(":").append(port)
                .toString();

        LOGGER.debug("Base Url for RestApiClient is: {}", baseUrl);
        final SSLContext sslContext = createSslContext();
        final Registry<ConnectionSocketFactory> socketFactoryRegistry = createConnectionSocketFactoryRegistry(sslContext);
        final CredentialsProvider credProvider = createCredentialsProvider(username, password);

        // The cache is keyed on the same host, port and scheme as baseUrl, which lets the first
        // request to that host carry credentials without waiting for a challenge.
        final AuthCache authCache = createAuthCache(hostname, port, protocol);
        this.context = createHttpClientContext(credProvider, authCache);
        this.connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
    }

    private HttpClientContext createHttpClientContext(final CredentialsProvider credProvider,
                                                      final AuthCache authCache) {
        final HttpClientContext ctx = HttpClientContext.create();
        ctx.setCredentialsProvider(credProvider);
        ctx.setAuthCache(authCache);
        return ctx;
    }

    private AuthCache createAuthCache(final String hostname,
                                      final int port,
                                      final String protocol) {
        final AuthCache authCache = new BasicAuthCache();
        final HttpHost targetHost = new HttpHost(hostname, port, protocol);
        // A BasicScheme in the cache makes HttpClient send the Basic Authorization header
        // preemptively to targetHost.
        authCache.put(targetHost, new BasicScheme());
        return authCache;
    }

    private CredentialsProvider createCredentialsProvider(final String username,
                                                          final String password) {
        final CredentialsProvider credProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to any host and realm that asks.
        credProvider.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));
        return credProvider;
    }

    private Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry(final SSLContext sslContext) {
        // The keys match URL schemes, so only http and https targets have a socket factory.
        return RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", new SSLConnectionSocketFactory(sslContext))
                .register("http", new PlainConnectionSocketFactory())
                .build();
    }

    private SSLContext createSslContext() {
        // Uses the JVM's default trust material, so the server certificate must chain to an
        // authority it trusts.
        return SSLContexts.createDefault();
    }

    public String get(final String apiEndpoint) {
        // Sends no content-type header.
        return get(apiEndpoint, null);
    }

    public String get(final String apiEndpoint, final String contentType) {
        final String targetUrl = baseUrl + apiEndpoint;
        LOGGER.debug("Sending request to {}", targetUrl);
        // Returned unchanged when the response has no entity or an IOException occurs, so an empty
        // string does not tell these cases apart from an empty body.
        String text = "";
        // The shared flag stops the close of this client from shutting down the connection manager
        // that the next call needs.
        try (final CloseableHttpClient httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                .setConnectionManagerShared(true).build()) {
            final HttpGet request = new HttpGet(targetUrl);

            if (contentType != null) {
                // Sets a content-type header on the request, not an Accept header.
                request.addHeader("content-type", contentType);
            }

            // The status is logged but not checked, so the body of an error response is returned
            // like any other.
            final HttpResponse resp = httpClient.execute(request, context);
            LOGGER.debug("Response code: {}", resp.getStatusLine().getStatusCode());
            final HttpEntity entity = resp.getEntity();
            if (entity != null) {
                // Reads the whole body, which also releases the connection; without a declared
                // charset, HttpCore decodes it as ISO-8859-1.
                text = EntityUtils.toString(entity);
            }
        } catch (final IOException e) {
            // Only IOException is caught; runtime exceptions from execute still propagate.
            LOGGER.error("Error executing HTTP GET request!", e);
        }
        return text;
    }

    public boolean put(final String apiEndpoint, final String content, final String contentType) {
        final String targetUrl = baseUrl + apiEndpoint;
        LOGGER.debug("Sending request to {}", targetUrl);
        // Rejects null before any client is built.
        if (content == null) {
            throw new UnsupportedOperationException("Error! Don't send null content in PUT request!");
        }
        // The shared context is not passed to execute, so the auth cache is not used and the
        // provider's credentials are sent only after the server answers with a challenge.
        try (final CloseableHttpClient httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                .setConnectionManagerShared(true)
                .setDefaultCredentialsProvider(context.getCredentialsProvider()).build()) {
            final HttpPut putRequest = new HttpPut(targetUrl);
            putRequest.setHeader("Content-Type", contentType);
            // The body is always UTF-8 bytes, whatever charset contentType names.
            final HttpEntity entity = new ByteArrayEntity(content.getBytes(StandardCharsets.UTF_8));
            putRequest.setEntity(entity);
            final HttpResponse resp = httpClient.execute(putRequest);
            final int statusCode = resp.getStatusLine().getStatusCode();
            // Drains the body so the single managed connection is released before the next
            // request.
            EntityUtils.consume(resp.getEntity());
            LOGGER.debug("Response code: {}", statusCode);
            // Only exactly 200 counts as success; a 201 or 204 returns false.
            if (statusCode != 200) {
                LOGGER.error("Error executing HTTP PUT request! Status code was {}", statusCode);
                return false;
            }
        } catch (final IOException e) {
            LOGGER.error("Error executing HTTP PUT request!", e);
            return false;
        }
        return true;
    }
}
