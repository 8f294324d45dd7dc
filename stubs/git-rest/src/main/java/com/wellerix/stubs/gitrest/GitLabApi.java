// Stand-in for the GitLab REST API under /api/v4 (stubs/git-rest), the calls gitlab4j-api makes for the agent's
// GitLabProvider: the repository tree, one repository file, a commit of file actions, and a new merge request.
package com.wellerix.stubs.gitrest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.wellerix.stubs.rest.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, under {@code /api/v4/projects/{id or URL-encoded path}}: {@code GET repository/tree} (with {@code ref},
 * {@code path}, {@code recursive}, {@code page} and {@code per_page}, and GitLab's X-Page/X-Total paging headers),
 * {@code GET repository/files/{URL-encoded file path}?ref=}, {@code POST repository/commits} and
 * {@code POST merge_requests}.
 */
class GitLabApi {

    static final String PREFIX = "/api/v4/";
    private static final Pattern PROJECT_PATH = Pattern.compile("/api/v4/projects/([^/]+)(/.*)?");
    private static final int DEFAULT_PER_PAGE = 20;

    private final GitStore store;

    GitLabApi(GitStore store) {
        this.store = store;
    }

    void handle(HttpExchange exchange, String baseUrl) throws IOException {
        Matcher matcher = PROJECT_PATH.matcher(exchange.getRequestURI().getRawPath());
        if (!matcher.matches()) {
            GitStandIn.sendMessage(exchange, 404, "404 Not Found");
            return;
        }
        GitStore.Repo repo = store.repository(StandInServer.decodeSegment(matcher.group(1)));
        String rest = matcher.group(2) == null ? "" : matcher.group(2);
        String method = exchange.getRequestMethod();
        Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());

        if (rest.equals("/repository/tree") && method.equals("GET")) {
            sendTree(exchange, repo, query);
        } else if (rest.startsWith("/repository/files/") && method.equals("GET")) {
            String path = StandInServer.decodeSegment(rest.substring("/repository/files/".length()));
            String ref = query.get("ref");
            if (ref == null) {
                throw new IllegalArgumentException("ref is missing");
            }
            byte[] content = repo.isEmpty() ? null : store.file(repo, ref, path);
            if (content == null) {
                GitStandIn.sendMessage(exchange, 404, "404 File Not Found");
                return;
            }
            String commit = store.resolveCommit(repo, ref);
            ObjectNode node = GitStandIn.MAPPER.createObjectNode();
            node.put("file_name", path.substring(path.lastIndexOf('/') + 1));
            node.put("file_path", path);
            node.put("size", content.length);
            node.put("encoding", "base64");
            node.put("content", Base64.getEncoder().encodeToString(content));
            node.put("content_sha256", sha256(content));
            node.put("ref", ref);
            node.put("blob_id", store.tree(repo, store.resolveTree(repo, ref)).get(path));
            node.put("commit_id", commit);
            // last_commit_id is the head commit of the ref, unlike GitLab, which gives the last
            // commit that changed this file.
            node.put("last_commit_id", commit);
            StandInServer.send(exchange, 200, node);
        } else if (rest.equals("/repository/commits") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            List<GitStore.FileAction> actions = new ArrayList<>();
            for (JsonNode action : body.path("actions")) {
                byte[] content = null;
                if (action.hasNonNull("content")) {
                    String text = action.get("content").asText();
                    content = "base64".equals(action.path("encoding").asText())
                            ? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8);
                }
                actions.add(new GitStore.FileAction(action.path("action").asText().toLowerCase(),
                        action.path("file_path").asText(), action.path("previous_path").asText(null), content));
            }
            // An absent author_name becomes the fixed name CMA with an empty email, unlike GitLab,
            // which then uses the authenticated user.
            GitStore.Commit commit = store.commitActions(repo, body.path("branch").asText(),
                    body.hasNonNull("start_branch") ? body.get("start_branch").asText() : null,
                    body.path("commit_message").asText(), body.path("author_name").asText("CMA"),
                    body.path("author_email").asText(""), actions);
            StandInServer.send(exchange, 201, commit(repo, commit, baseUrl));
        } else if (rest.equals("/merge_requests") && method.equals("POST")) {
            Map<String, String> form = GitStandIn.readForm(exchange);
            GitStore.ChangeRequest request = store.openChangeRequest(repo, true, form.get("title"),
                    form.getOrDefault("description", ""), form.get("source_branch"), form.get("target_branch"));
            ObjectNode node = GitStandIn.MAPPER.createObjectNode();
            node.put("id", request.id());
            node.put("iid", request.number());
            node.put("project_id", repo.id());
            node.put("title", request.title());
            node.put("description", request.description());
            node.put("state", "opened");
            node.put("source_branch", request.sourceBranch());
            node.put("target_branch", request.targetBranch());
            node.put("sha", request.sourceSha());
            node.put("created_at", request.createdAt().toString());
            node.put("web_url", baseUrl + "/" + repo.path() + "/-/merge_requests/" + request.number());
            StandInServer.send(exchange, 201, node);
        } else {
            GitStandIn.sendMessage(exchange, 404, "404 Not Found");
        }
    }

    /** The entries under "path" (the root without one), folders included, one page of them. */
    private void sendTree(HttpExchange exchange, GitStore.Repo repo, Map<String, String> query) throws IOException {
        if (repo.isEmpty()) {
            GitStandIn.sendMessage(exchange, 404, "404 Tree Not Found");
            return;
        }
        String ref = query.getOrDefault("ref", repo.defaultBranch());
        String prefix = query.containsKey("path") && !query.get("path").isEmpty() ? query.get("path") + "/" : "";
        boolean recursive = "true".equals(query.get("recursive"));
        SortedMap<String, String> files = store.tree(repo, store.resolveTree(repo, ref));
        SortedMap<String, ObjectNode> entries = new TreeMap<>();
        files.forEach((path, blob) -> {
            if (!path.startsWith(prefix)) {
                return;
            }
            for (int slash = path.indexOf('/', prefix.length()); slash > 0; slash = path.indexOf('/', slash + 1)) {
                String folder = path.substring(0, slash);
                entries.computeIfAbsent(folder, key -> entry(folder, "tree", "040000", GitStore.folderSha(files, folder)));
            }
            entries.put(path, entry(path, "blob", "100644", blob));
        });
        List<ObjectNode> listing = new ArrayList<>();
        entries.forEach((path, entry) -> {
            if (recursive || path.indexOf('/', prefix.length()) < 0) {
                listing.add(entry);
            }
        });
        // per_page has no upper bound here, unlike GitLab, which caps it at 100, so per_page=500
        // returns up to 500 entries on one page.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", String.valueOf(DEFAULT_PER_PAGE)));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (perPage < 1 || page < 1) {
            throw new IllegalArgumentException("page and per_page must be positive");
        }
        int totalPages = Math.max(1, (listing.size() + perPage - 1) / perPage);
        ArrayNode body = GitStandIn.MAPPER.createArrayNode();
        listing.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(body::add);
        var headers = exchange.getResponseHeaders();
        headers.set("X-Page", String.valueOf(page));
        headers.set("X-Per-Page", String.valueOf(perPage));
        headers.set("X-Total", String.valueOf(listing.size()));
        headers.set("X-Total-Pages", String.valueOf(totalPages));
        headers.set("X-Next-Page", page < totalPages ? String.valueOf(page + 1) : "");
        headers.set("X-Prev-Page", page > 1 ? String.valueOf(page - 1) : "");
        StandInServer.send(exchange, 200, body);
    }

    private static ObjectNode entry(String path, String type, String mode, String sha) {
        return GitStandIn.MAPPER.createObjectNode().put("id", sha).put("name", path.substring(path.lastIndexOf('/') + 1))
                .put("type", type).put("path", path).put("mode", mode);
    }

    private static ObjectNode commit(GitStore.Repo repo, GitStore.Commit commit, String baseUrl) {
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("id", commit.sha());
        node.put("short_id", commit.sha().substring(0, 8));
        node.put("title", commit.message().lines().findFirst().orElse(""));
        node.put("message", commit.message());
        node.put("author_name", commit.authorName());
        node.put("author_email", commit.authorEmail());
        node.put("authored_date", commit.date().toString());
        // The committer fields repeat the author, unlike GitLab, where the committer is the user
        // making the request even when author_name is given.
        node.put("committer_name", commit.authorName());
        node.put("committer_email", commit.authorEmail());
        node.put("committed_date", commit.date().toString());
        node.put("created_at", commit.date().toString());
        ArrayNode parents = node.putArray("parent_ids");
        commit.parents().forEach(parents::add);
        node.put("web_url", baseUrl + "/" + repo.path() + "/-/commit/" + commit.sha());
        return node;
    }

    private static String sha256(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
