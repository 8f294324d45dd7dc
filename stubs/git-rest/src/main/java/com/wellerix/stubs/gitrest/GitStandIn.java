// Stand-in for a GitHub Enterprise server's REST API (under /api/v3) and a GitLab server's REST API (under /api/v4)
// (stubs/git-rest), the calls the agent's GitHubProvider (through org.kohsuke github-api) and GitLabProvider (through
// gitlab4j-api) make to scan a repository, read its DAG files, and commit files and open a pull or merge request.
// Both serve the same repositories, seeded from the state file and changed by the commits, branches and requests
// the clients create.
// Start:
//   java -jar stubs/git-rest/target/git-rest-standin-1.0.0-SNAPSHOT-all.jar --port 18443 --state-file git.json \
//        [--tls-keystore server.p12 --tls-password <password>]
package com.wellerix.stubs.gitrest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.stubs.rest.RestStandIn;
import com.wellerix.stubs.rest.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The state file holds one JSON object: {@code tokens} (the accepted access tokens; when absent, any non-blank
 * token is let in) and {@code repositories}, each with {@code path} ("owner/repo" for GitHub, any group depth for
 * GitLab), {@code defaultBranch} and {@code branches} (branch name to file path to text). A repository with no
 * branches is empty, as one with no commits.
 */
public class GitStandIn extends RestStandIn {

    static final ObjectMapper MAPPER = StandInServer.MAPPER;

    private final GitStore store = new GitStore();
    private final Set<String> tokens = new HashSet<>();

    public GitStandIn(Path stateFile) throws IOException {
        JsonNode state = stateFile == null ? MAPPER.createObjectNode() : MAPPER.readTree(stateFile.toFile());
        state.path("tokens").forEach(token -> tokens.add(token.asText()));
        for (JsonNode repository : state.path("repositories")) {
            Map<String, Map<String, String>> branches = new LinkedHashMap<>();
            repository.path("branches").fields().forEachRemaining(branch -> {
                Map<String, String> files = new LinkedHashMap<>();
                branch.getValue().fields().forEachRemaining(file -> files.put(file.getKey(), file.getValue().asText()));
                branches.put(branch.getKey(), files);
            });
            store.addRepository(repository.path("path").asText(), repository.path("defaultBranch").asText("main"), branches);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        StandInServer.run(args, "GitHub/GitLab stand-in", GitStandIn::new);
    }

    @Override
    protected void route(HttpServer server) {
        GitHubApi gitHub = new GitHubApi(store);
        GitLabApi gitLab = new GitLabApi(store);
        server.createContext(GitHubApi.PREFIX, exchange -> handle(exchange, exchange.getRequestHeaders().getFirst("Authorization"), gitHub::handle));
        server.createContext(GitLabApi.PREFIX, exchange -> handle(exchange, gitLabToken(exchange), gitLab::handle));
    }

    interface Handler {
        void handle(HttpExchange exchange, String baseUrl) throws IOException;
    }

    private void handle(HttpExchange exchange, String credentials, Handler handler) throws IOException {
        try {
            String token = credentials == null ? "" : credentials.replaceFirst("^(?i)(token|bearer) ", "").trim();
            if (token.isEmpty() || !tokens.isEmpty() && !tokens.contains(token)) {
                sendMessage(exchange, 401, "Bad credentials");
                return;
            }
            handler.handle(exchange, scheme() + "://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (GitStore.GitException e) {
            sendMessage(exchange, e.status(), e.getMessage());
        } catch (IllegalArgumentException e) {
            sendMessage(exchange, 400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendMessage(exchange, 500, String.valueOf(e));
        } finally {
            // closed after the catch blocks, which still answer through it
            exchange.close();
        }
    }

    private static String gitLabToken(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN");
        return token != null ? token : exchange.getRequestHeaders().getFirst("Authorization");
    }

    static JsonNode readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            return bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
        }
    }

    /** The request's form or JSON body as a flat map of strings. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/json")) {
            Map<String, String> form = new HashMap<>();
            readJson(exchange).fields().forEachRemaining(field -> form.put(field.getKey(), field.getValue().asText()));
            return form;
        }
        try (InputStream in = exchange.getRequestBody()) {
            return StandInServer.query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void sendMessage(HttpExchange exchange, int status, String message) throws IOException {
        StandInServer.send(exchange, status, MAPPER.createObjectNode().put("message", message));
    }
}
