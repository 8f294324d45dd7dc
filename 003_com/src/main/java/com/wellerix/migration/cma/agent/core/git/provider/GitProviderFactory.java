/*
 * Picks the GitProvider for a cluster's git settings. An explicitly configured type wins.
 * Otherwise the host of the repository URL decides: github.com and gitlab.com map directly, and
 * any other host is probed over HTTPS, first as GitLab and then as GitHub Enterprise. Probe
 * results that name a provider are cached per host, and every other case falls back to the JGit
 * provider.
 */
package com.wellerix.migration.cma.agent.core.git.provider;

import com.wellerix.migration.cma.agent.core.git.impl.github.GitHubProvider;
import com.wellerix.migration.cma.agent.core.git.impl.gitlab.GitLabProvider;
import com.wellerix.migration.cma.agent.core.git.impl.jgit.JGitProvider;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class GitProviderFactory {

    /**
     * Serves as both the client's connect timeout and each probe request's timeout.
     */
    private static final Duration PROBE_TIMEOUT = Duration.ofSeconds(3);

    private final GitHubProvider gitHubProvider;
    private final GitLabProvider gitLabProvider;
    private final JGitProvider jGitProvider;

    /**
     * Keyed by host alone, so later callers reuse an entry whatever token they pass.
     */
    private final Map<String, GitProvider> probeCache = new ConcurrentHashMap<>();
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(PROBE_TIMEOUT).build();

    public GitProvider getProvider(ClusterProperties.GitProperties gitProps) {
        // The switch covers every GitProviderType constant, so a configured type never reaches the
        // URL checks.
        if (gitProps.providerType() != null) {
            return switch (gitProps.providerType()) {
                case GITHUB -> gitHubProvider;
                case GITLAB -> gitLabProvider;
                case GIT -> jGitProvider;
            };
        }

        if (gitProps.repoUrl() != null && !gitProps.repoUrl().isBlank()) {
            String host = extractHost(gitProps.repoUrl());
            // getHost returns null when the URI has no server authority, such as a relative path,
            // and then no probe is attempted.
            if (host == null) {
                return jGitProvider;
            }
            return switch (host) {
                case "github.com" -> gitHubProvider;
                case "gitlab.com" -> gitLabProvider;
                default -> probeAndCacheIfIdentified(host, gitProps.token());
            };
        }

        log.warn("Git repository URL is not configured, falling back to JGit provider");
        return jGitProvider;
    }

    private GitProvider probeAndCacheIfIdentified(String host, String token) {
        var cached = probeCache.get(host);
        if (cached != null) {
            return cached;
        }

        var identified = probe(host, token);
        // JGit answers are not cached, so a host that was unreachable or unrecognised is probed
        // again on the next call.
        if (identified != jGitProvider) {
            probeCache.put(host, identified);
        }
        return identified;
    }

    private GitProvider probe(String host, String token) {
        log.info("Unknown git host '{}', probing for provider type", host);

        // GitLab is checked first, so a host passing that check is never probed as GitHub
        // Enterprise, and an unidentified host costs two requests.
        if (isGitLab(host, token)) {
            log.info("Host '{}' identified as GitLab", host);
            return gitLabProvider;
        }

        if (isGitHubEnterprise(host, token)) {
            log.info("Host '{}' identified as GitHub Enterprise", host);
            return gitHubProvider;
        }

        log.info("Host '{}' not identified as GitHub/GitLab, using raw JGit", host);
        return jGitProvider;
    }

    /**
     * Treats the host as GitLab only when /api/v4/version returns 200 with a body containing a
     * "version" key; any exception, including a timeout or a host that makes an invalid URI,
     * yields false.
     */
    boolean isGitLab(String host, String token) {
        try {
            var request = HttpRequest.newBuilder()
                    .uri(URI.create("https://" + host + "/api/v4/version"))
                    .header("Authorization", "Bearer " + token)
                    .timeout(PROBE_TIMEOUT)
                    .GET()
                    .build();
            var response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            return response.statusCode() == 200 && response.body().contains("\"version\"");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.debug("GitLab probe interrupted for host {}", host);
            return false;
        } catch (Exception e) {
            log.debug("GitLab probe failed for host {}: {}", host, e.getMessage());
            return false;
        }
    }

    /**
     * Same pattern as the GitLab check, against /api/v3/meta with a "token" authorization header,
     * requiring "installed_version" in a 200 response.
     */
    boolean isGitHubEnterprise(String host, String token) {
        try {
            var request = HttpRequest.newBuilder()
                    .uri(URI.create("https://" + host + "/api/v3/meta"))
                    .header("Authorization", "token " + token)
                    .timeout(PROBE_TIMEOUT)
                    .GET()
                    .build();
            var response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            return response.statusCode() == 200 && response.body().contains("\"installed_version\"");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.debug("GitHub Enterprise probe interrupted for host {}", host);
            return false;
        } catch (Exception e) {
            log.debug("GitHub Enterprise probe failed for host {}: {}", host, e.getMessage());
            return false;
        }
    }

    private String extractHost(String repoUrl) {
        try {
            return URI.create(repoUrl).getHost();
        } catch (Exception e) {
            // When the string cannot be parsed as a URI, the whole string is used as the host and
            // so gets probed.
            return repoUrl;
        }
    }
}
