/*
 * Sends authenticated GET requests to a cluster manager. The first request through getBytes
 * resolves the versioned API root by fetching /api/version and caches it. getBytes joins the root
 * path with the caller's relative path and query, and get parses the body as JSON. fetch applies a
 * 60-second timeout and the optional Authorization header, and turns any non-2xx status into an
 * IOException.
 */
package com.wellerix.utils.hms.mirror.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Reads a cluster manager's REST API below its versioned root (e.g. https://cm-host:7183/api/v44).
 * The version is asked from &lt;cmUrl&gt;/api/version on the first call. Paths are relative to the
 * versioned root; "/../version" reaches the unversioned version resource. Answers that are not
 * JSON come back as a text node.
 */
public class CmHttpClient {

    private final HttpClient httpClient;
    private final String cmUrl;
    private final String authorization;
    private final ObjectMapper objectMapper;
    /**
     * The root is set lazily and is volatile so other threads see it. Two threads arriving first
     * may both fetch the version, and both write the same value.
     */
    private volatile String apiRoot;

    public CmHttpClient(HttpClient httpClient, String cmUrl, String authorization, ObjectMapper objectMapper) {
        this.httpClient = httpClient;
        this.cmUrl = cmUrl.endsWith("/") ? cmUrl.substring(0, cmUrl.length() - 1) : cmUrl;
        this.authorization = authorization;
        this.objectMapper = objectMapper;
    }

    private String apiRoot() throws IOException {
        if (apiRoot == null) {
            // A version body of "v44\n" is trimmed, giving cmUrl + "/api/v44". If the fetch
            // throws, apiRoot stays null and the next call tries again.
            String version = new String(fetch(URI.create(cmUrl + "/api/version")), StandardCharsets.UTF_8).trim();
            apiRoot = cmUrl + "/api/" + version;
        }
        return apiRoot;
    }

    public JsonNode get(String path) throws IOException {
        String body = new String(getBytes(path), StandardCharsets.UTF_8);
        try {
            return objectMapper.readTree(body);
        } catch (IOException e) {
            // Plain-text answers such as a bare version string make readTree throw, so they are
            // returned trimmed as a text node.
            return TextNode.valueOf(body.trim());
        }
    }

    public byte[] getBytes(String path) throws IOException {
        URI root = URI.create(apiRoot());
        String relative = path.startsWith("/") ? path : "/" + path;
        // For "clusters/a b/services?view=full", the path becomes root path + "/clusters/a
        // b/services" and the query becomes "view=full". normalize then turns
        // "/api/v44/../version" into "/api/version".
        int query = relative.indexOf('?');
        try {
            // Cluster and service names may hold spaces; the multi-argument URI quotes them.
            return fetch(new URI(root.getScheme(), root.getRawAuthority(),
                    root.getPath() + (query < 0 ? relative : relative.substring(0, query)),
                    query < 0 ? null : relative.substring(query + 1), null).normalize());
        } catch (URISyntaxException e) {
            throw new IOException("Invalid CM path " + path, e);
        }
    }

    private byte[] fetch(URI uri) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(60)).GET();
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        try {
            HttpResponse<byte[]> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            // Integer division maps 200–299 to 2, so any other status, such as 404 giving 4,
            // throws with the response body in the message.
            if (response.statusCode() / 100 != 2) {
                throw new IOException("GET " + uri + " returned HTTP " + response.statusCode() + ": "
                        + new String(response.body(), StandardCharsets.UTF_8));
            }
            return response.body();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is wrapped, so callers further
            // up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while calling " + uri, e);
        }
    }
}
