package com.wellerix.migration.cma.agent.core.cde;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.springframework.stereotype.Service;

/**
 * Reads cluster details of a private cloud environment from the console over HTTPS, with the
 * console user's Basic credentials:
 * {@code GET https://{consoleHost}/api/v1/environments/cluster-detail?environmentCrn={crn}},
 * answered by a JSON object {@code {"cmUrl": "...", "exposedServices": [{"name": "...", "type": "..."}]}}.
 */
@Service
public class CdpConsoleService {

    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Fields of the answer that ClusterDetail does not hold are ignored.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
            .build();

    /**
     * Any status other than 200 is an IOException naming the status and the environment.
     */
    public ClusterDetail getClusterDetail(String consoleHost, String username, String password,
                                          String environmentCrn) throws IOException, InterruptedException {
        String url = "https://%s/api/v1/environments/cluster-detail?environmentCrn=%s".formatted(
                consoleHost, URLEncoder.encode(environmentCrn, StandardCharsets.UTF_8));
        String credentials = Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Authorization", "Basic " + credentials)
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(TIMEOUT_SECONDS))
                .GET()
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("Cluster detail request for environment %s failed with HTTP %d"
                    .formatted(environmentCrn, response.statusCode()));
        }
        return MAPPER.readValue(response.body(), ClusterDetail.class);
    }
}
