/*
 * Turns a stored connection into a CmHttpClient. Each call builds a new HttpClient with a
 * 15-second connect timeout, while all clients share this factory's single ObjectMapper.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.CmConnectionDto;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.springframework.stereotype.Component;

/**
 * Builds a {@link CmHttpClient} for a connection, logging in with basic authentication (HTTPS is
 * checked against the JVM's trust store).
 */
@Component
public class CmHttpClientFactory {

    private final ObjectMapper objectMapper = new ObjectMapper();

    public CmHttpClient createClient(CmConnectionDto connection) {
        // The URL is checked here because the CmHttpClient constructor calls endsWith on it and
        // would fail with a NullPointerException.
        if (connection.getCmUrl() == null || connection.getCmUrl().isBlank()) {
            throw new IllegalArgumentException("CM connection " + connection.getKey() + " has no CM URL");
        }
        HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();
        // With no username, no Authorization header is sent. A null password counts as empty, so
        // user "admin" is encoded from "admin:".
        String authorization = connection.getUsername() == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (connection.getUsername() + ":" + (connection.getPassword() == null ? "" : connection.getPassword()))
                        .getBytes(StandardCharsets.UTF_8));
        return new CmHttpClient(httpClient, connection.getCmUrl(), authorization, objectMapper);
    }
}
