// Stand-in for the maker's control-plane client library (com.wellerix.cdp.*): written from the callers in this repository.
package com.wellerix.cdp.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.wellerix.cdp.CdpClientException;
import com.wellerix.cdp.CdpServiceException;
import com.wellerix.cdp.authentication.credentials.CdpCredentials;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the service clients: each operation is a POST of a JSON request to
 * {@code <endpoint>/api/v1/<service>/<operation>} that answers with a JSON response.
 */
public abstract class CdpClient {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final String endpoint;
    private final CdpCredentialsProvider credentialsProvider;
    private final String serviceName;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;

    protected CdpClient(CdpClientBuilder<?, ?> builder, String serviceName) {
        if (builder.getEndPoint() == null || builder.getEndPoint().isBlank()) {
            throw new CdpClientException("No control-plane endpoint given");
        }
        if (builder.getCredentialsProvider() == null) {
            throw new CdpClientException("No credentials provider given");
        }
        this.endpoint = builder.getEndPoint().replaceAll("/+$", "");
        this.credentialsProvider = builder.getCredentialsProvider();
        this.serviceName = serviceName;
        this.objectMapper = builder.getObjectMapper() != null ? builder.getObjectMapper() : MAPPER;
        HttpClient.Builder httpClientBuilder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(builder.getConnectTimeoutSeconds()));
        if (!builder.isVerifyTls()) {
            httpClientBuilder.sslContext(trustAllContext());
        }
        this.httpClient = httpClientBuilder.build();
    }

    private static SSLContext trustAllContext() {
        TrustManager[] trustAll = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // every client certificate is accepted
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // every server certificate is accepted
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new SecureRandom());
            return context;
        } catch (GeneralSecurityException e) {
            throw new CdpClientException("Could not set up TLS without verification", e);
        }
    }

    protected <T> T invoke(String operation, Object request, Class<T> responseType) {
        String path = "/api/v1/" + serviceName + "/" + operation;
        CdpCredentials credentials = credentialsProvider.getCredentials();
        String date = Instant.now().toString();
        HttpResponse<String> response;
        try {
            HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(endpoint + path))
                    .header("Content-Type", "application/json")
                    .header(CdpRequestSigner.ACCESS_KEY_HEADER, credentials.getAccessKeyId())
                    .header(CdpRequestSigner.DATE_HEADER, date)
                    .header(CdpRequestSigner.SIGNATURE_HEADER,
                            CdpRequestSigner.sign(credentials.getPrivateKey(), path, date))
                    .POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(request)))
                    .build();
            response = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CdpClientException("Interrupted calling " + path, e);
        } catch (IOException | IllegalArgumentException e) {
            throw new CdpClientException("Could not call " + endpoint + path + ": " + e.getMessage(), e);
        }
        try {
            if (response.statusCode() / 100 != 2) {
                JsonNode error = response.body().isBlank() ? objectMapper.createObjectNode() : objectMapper.readTree(response.body());
                throw new CdpServiceException(response.statusCode(), error.path("code").asText("UNKNOWN"),
                        error.path("message").asText(response.body()), error.path("requestId").asText(null));
            }
            return objectMapper.readValue(response.body(), responseType);
        } catch (IOException e) {
            throw new CdpClientException("Unreadable answer from " + path + ": " + e.getMessage(), e);
        }
    }
}
