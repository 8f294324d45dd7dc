/*
 * Each public reader calls get. That method opens a connection through open, which uses SPNEGO or
 * a plain connection depending on the flag. configure sets timeouts, the Accept header and the SSL
 * options, and get parses the 200 body into a JSON tree. Services and policies are converted to
 * lists of maps, users and groups are gathered page by page, and roles are read from a top-level
 * array. All fields are final and no state is shared between calls. Every call uses its own
 * connection, which is disconnected afterwards.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.hadoop.security.authentication.client.AuthenticatedURL;
import org.apache.hadoop.security.authentication.client.AuthenticationException;
import org.apache.hadoop.security.authentication.client.KerberosAuthenticator;

/**
 * Reads services, policies, users, groups and roles from Ranger Admin's REST API. On a kerberized
 * cluster each call authenticates with SPNEGO as the caller's logged-in principal, so it must run
 * inside that principal's doAs. Every failure is a RangerClientException.
 */
public class RangerRestClient {

    /**
     * Paths are appended to rangerUrl. The policy path takes the encoded service name in place of
     * %s.
     */
    private static final String SERVICES_PATH = "/service/public/v2/api/service";
    private static final String SERVICE_POLICIES_PATH = "/service/public/v2/api/service/%s/policy";
    private static final String ROLES_PATH = "/service/public/v2/api/roles";
    private static final String USERS_PATH = "/service/xusers/users";
    private static final String GROUPS_PATH = "/service/xusers/groups";

    /**
     * Users and groups are read page by page, this many at a time.
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Type token that turns a parsed JSON array of objects into a List of Maps.
     */
    private static final TypeReference<List<Map<String, Object>>> LIST_OF_MAPS = new TypeReference<>() {
    };

    /**
     * Never ends with a slash, so appending a path that starts with "/" gives exactly one slash.
     */
    private final String rangerUrl;
    private final ObjectMapper objectMapper;
    /**
     * Only affects HTTPS connections; for an http URL it does nothing.
     */
    private final boolean skipSslVerification;
    private final boolean kerberized;
    /**
     * Milliseconds. They are applied to each connection in both the plain and the Kerberos path.
     */
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    /**
     * One trailing slash of the URL is dropped, since every path starts with one.
     */
    public RangerRestClient(String rangerUrl,
                            ObjectMapper objectMapper,
                            boolean skipSslVerification,
                            boolean kerberized,
                            int connectTimeoutMs,
                            int readTimeoutMs) {
        this.rangerUrl = rangerUrl.endsWith("/") ? rangerUrl.substring(0, rangerUrl.length() - 1) : rangerUrl;
        this.objectMapper = objectMapper;
        this.skipSslVerification = skipSslVerification;
        this.kerberized = kerberized;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public List<Map<String, Object>> getServices() {
        return objectMapper.convertValue(get(SERVICES_PATH), LIST_OF_MAPS);
    }

    public List<Map<String, Object>> getPoliciesByService(String serviceName) {
        // URLEncoder does form encoding and writes a space as "+". Swapping that for %20 makes it
        // a valid path segment: "hive svc" becomes "hive%20svc", and "/" becomes %2F.
        String path = SERVICE_POLICIES_PATH.formatted(URLEncoder.encode(serviceName, StandardCharsets.UTF_8)
                .replace("+", "%20"));
        return objectMapper.convertValue(get(path), LIST_OF_MAPS);
    }

    public List<String> getUsers() {
        // The user and group listings put their entries under different field names: vXUsers here,
        // vXGroups for groups.
        return getPagedNames(USERS_PATH, "vXUsers");
    }

    public List<String> getGroups() {
        return getPagedNames(GROUPS_PATH, "vXGroups");
    }

    public List<String> getRoles() {
        List<String> names = new ArrayList<>();
        get(ROLES_PATH).forEach(role -> names.add(role.path("name").asText()));
        return names;
    }

    /**
     * Pages through a user or group listing until totalCount names are read or a page comes back
     * empty.
     */
    private List<String> getPagedNames(String path, String listField) {
        List<String> names = new ArrayList<>();
        // Counts names read so far, not pages, and is sent as the next page's offset.
        int startIndex = 0;
        while (true) {
            JsonNode page = get("%s?startIndex=%d&pageSize=%d".formatted(path, startIndex, PAGE_SIZE));
            JsonNode items = page.path(listField);
            items.forEach(item -> names.add(item.path("name").asText()));
            // Advances by the number of items actually returned, so a server that returns fewer
            // than PAGE_SIZE still moves forward. With totalCount 450, pages of 200, 200 and 50
            // bring startIndex to 200, 400, then 450, and the loop stops.
            startIndex += items.size();
            // A missing totalCount reads as 0, which stops after the first page. An empty page
            // stops the loop even when totalCount claims more.
            if (items.isEmpty() || startIndex >= page.path("totalCount").asLong(0)) {
                return names;
            }
        }
    }

    private JsonNode get(String pathAndQuery) {
        // Stays null if open throws, so the finally block only disconnects a connection that was
        // opened.
        HttpURLConnection connection = null;
        try {
            connection = open(pathAndQuery);
            // Sending the request happens here. Any status other than 200, including other 2xx
            // codes, is treated as a failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The error body is added to the message to show Ranger's reason.
                throw new RangerClientException("Ranger request GET %s failed with HTTP %d: %s"
                        .formatted(pathAndQuery, status, readError(connection)));
            }
            try (InputStream body = connection.getInputStream()) {
                return objectMapper.readTree(body);
            }
        } catch (IOException e) {
            // IOExceptions from opening, sending, reading the body or reading the error are all
            // reported with the path that was requested.
            throw new RangerClientException("Ranger request GET %s failed: %s".formatted(pathAndQuery, e.getMessage()), e);
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so no connection is left open.
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String pathAndQuery) throws IOException {
        var url = URI.create(rangerUrl + pathAndQuery).toURL();
        if (kerberized) {
            try {
                // this::configure serves as the connection configurator, so the SPNEGO connections
                // also get the timeouts, Accept header and SSL settings. A fresh Token on each
                // call means no authentication state is carried between requests.
                return new AuthenticatedURL(new KerberosAuthenticator(), this::configure)
                        .openConnection(url, new AuthenticatedURL.Token());
            } catch (AuthenticationException e) {
                throw new RangerClientException("Kerberos authentication to Ranger failed: " + e.getMessage(), e);
            }
        }
        // For an http or https URL, openConnection returns an HttpURLConnection, which makes the
        // cast hold.
        return configure((HttpURLConnection) url.openConnection());
    }

    private HttpURLConnection configure(HttpURLConnection connection) {
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        connection.setRequestProperty("Accept", "application/json");
        // Pattern match: only an HTTPS connection gets the socket factory and hostname verifier.
        if (skipSslVerification && connection instanceof HttpsURLConnection https) {
            https.setSSLSocketFactory(trustAllSslContext().getSocketFactory());
            https.setHostnameVerifier((hostname, session) -> true);
        }
        return connection;
    }

    private static String readError(HttpURLConnection connection) throws IOException {
        try (InputStream error = connection.getErrorStream()) {
            // getErrorStream can be null when the server sent no body, and that case gives an
            // empty message part.
            return error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Used only when skip-ssl-verification is set: any server certificate is accepted.
     */
    private static SSLContext trustAllSslContext() {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {trustAll}, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new RangerClientException("Failed to set up SSL without verification", e);
        }
    }
}
