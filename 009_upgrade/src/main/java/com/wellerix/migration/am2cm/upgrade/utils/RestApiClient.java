package com.wellerix.migration.am2cm.upgrade.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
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
  private final HttpClientConnectionManager connectionManager;
  private final HttpClientContext context;

  public RestApiClient(String hostname, int port, String protocol, String username, String password) {
    baseUrl = new StringBuilder(protocol).append("://").append(hostname).append(":").append(port).toString();
    LOGGER.debug("Base Url for RestApiClient is: {}", baseUrl);

    final SSLContext sslContext = createSslContext();
    final Registry<ConnectionSocketFactory> socketFactoryRegistry = createConnectionSocketFactoryRegistry(sslContext);
    CredentialsProvider credProvider = createCredentialsProvider(username, password);
    // The auth cache key is built from the same host, port and protocol as baseUrl, so only
    // requests to that exact host use the cached scheme.
    AuthCache authCache = createAuthCache(hostname, port, protocol);
    context = createHttpClientContext(credProvider, authCache);
    // A basic connection manager holds one connection at a time, so requests through one instance
    // must run one after another.
    connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
  }

  private HttpClientContext createHttpClientContext(CredentialsProvider credProvider, AuthCache authCache) {
    final HttpClientContext ctx = HttpClientContext.create();
    ctx.setCredentialsProvider(credProvider);
    ctx.setAuthCache(authCache);
    return ctx;
  }

  private AuthCache createAuthCache(String hostname, int port, String protocol) {
    AuthCache authCache = new BasicAuthCache();
    HttpHost targetHost = new HttpHost(hostname, port, protocol);
    // Registering a BasicScheme for the host makes requests run with this context send basic
    // credentials up front, instead of waiting for a 401 challenge.
    authCache.put(targetHost, new BasicScheme());
    return authCache;
  }

  private CredentialsProvider createCredentialsProvider(String username, String password) {
    CredentialsProvider credProvider = new BasicCredentialsProvider();
    // AuthScope.ANY offers these credentials for any host and realm that challenges.
    credProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
    return credProvider;
  }

  private Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry(SSLContext sslContext) {
    // Only "http" and "https" have socket factories, so the protocol passed to the constructor
    // must be one of these two names.
    return  RegistryBuilder.<ConnectionSocketFactory>create()
        .register("https", new SSLConnectionSocketFactory(sslContext))
        .register("http", new PlainConnectionSocketFactory())
        .build();
  }

  private SSLContext createSslContext() {
    // Uses the JVM's default key and trust stores, so server certificates are checked against the
    // system trust configuration.
    return SSLContexts.createSystemDefault();
  }

  public String getApiResponseText(final String apiEndpoint) {
    // Inserts a slash when the endpoint lacks one, so "api/v1/clusters" becomes baseUrl +
    // "/api/v1/clusters".
    final String targetUrl = baseUrl + (StringUtils.startsWith(apiEndpoint, "/") ? "" : "/") + apiEndpoint;
    LOGGER.debug("Sending request to {}", targetUrl);
    String text = "";
    try (CloseableHttpClient httpClient = HttpClients.custom()
        .setConnectionManager(connectionManager)
        .setConnectionManagerShared(true)
        .build()) {
      final HttpGet getRequest = new HttpGet(targetUrl);

      // Passing the context applies the preemptive basic auth set up in the constructor.
      final HttpResponse resp = httpClient.execute(getRequest, context);
      // The status code is only logged, so an error response's body is returned like any other.
      LOGGER.debug("Response code: {}", resp.getStatusLine().getStatusCode());
      final HttpEntity entity = resp.getEntity();
      if (entity != null) {
        text = EntityUtils.toString(entity);
      }
    } catch (IOException e) {
      // On an I/O failure, callers get "", which looks the same as an empty body.
      LOGGER.error("Error executing HTTP GET request!", e);
    }
    return text;
  }

  public boolean putApiRequest(final String apiEndpoint, final String content, final String contentType) {
    // No slash is added here, so the endpoint must already start with "/".
    final String targetUrl = baseUrl + apiEndpoint;
    LOGGER.debug("Sending request to {}", targetUrl);
    boolean success = true;
    // Null content is rejected before any connection is opened.
    if (content == null)
      throw new UnsupportedOperationException("Error! Don't send null content in PUT request!");
    try (CloseableHttpClient httpClient = HttpClients.custom()
        .setConnectionManager(connectionManager)
        .setConnectionManagerShared(true)
        .setDefaultCredentialsProvider(context.getCredentialsProvider())
        .build()) {
      final HttpPut putRequest = new HttpPut(targetUrl);
      putRequest.setHeader("Content-Type", contentType);
      final HttpEntity entity = new ByteArrayEntity(content.getBytes(StandardCharsets.UTF_8));
      putRequest.setEntity(entity);

      // Runs without the shared context, so no preemptive auth cache applies; credentials come
      // only from the default provider set above.
      final HttpResponse resp = httpClient.execute(putRequest);
      final int statusCode = resp.getStatusLine().getStatusCode();
      // Consuming the entity releases the connection back to the shared manager for the next
      // request.
      EntityUtils.consumeQuietly(resp.getEntity());
      LOGGER.debug("Response code: {}", statusCode);
      // Only 200 counts as success; 201 or 202, for example, returns false.
      if (statusCode != 200) {
        LOGGER.error("Error executing HTTP PUT request! Status code was {}", statusCode);
        return false;
      }
    } catch (IOException e) {
      LOGGER.error("Error executing HTTP PUT request!", e);
      success = false;
    }
    return success;
  }

  public String getBaseUrl() {
    return baseUrl;
  }
}
