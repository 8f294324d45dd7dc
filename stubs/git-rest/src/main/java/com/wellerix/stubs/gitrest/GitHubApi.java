// Stand-in for the GitHub Enterprise REST API under /api/v3 (stubs/git-rest), the calls org.kohsuke github-api makes
// for the agent's GitHubProvider: repository, recursive tree, file contents, refs, trees, commits and pull requests.
package com.wellerix.stubs.gitrest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.wellerix.stubs.rest.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, under {@code /api/v3/repos/{owner}/{repo}}: {@code GET} (the repository), {@code GET git/trees/{ref}}
 * (with {@code recursive}), {@code POST git/trees}, {@code POST git/blobs}, {@code GET contents/{path}?ref=}, {@code GET git/refs/heads/{branch}},
 * {@code POST git/refs}, {@code PATCH git/refs/heads/{branch}}, {@code POST git/commits} and {@code POST pulls}.
 * Tree listings of a repository without commits answer 409 "Git Repository is empty.", as GitHub does.
 */
class GitHubApi {

    static final String PREFIX = "/api/v3/";
    private static final Pattern REPO_PATH = Pattern.compile("/api/v3/repos/([^/]+)/([^/]+)(/.*)?");

    private final GitStore store;

    GitHubApi(GitStore store) {
        this.store = store;
    }

    void handle(HttpExchange exchange, String baseUrl) throws IOException {
        Matcher matcher = REPO_PATH.matcher(exchange.getRequestURI().getRawPath());
        if (!matcher.matches()) {
            GitStandIn.sendMessage(exchange, 404, "Not Found");
            return;
        }
        GitStore.Repo repo = store.repository(StandInServer.decodeSegment(matcher.group(1)) + "/" + StandInServer.decodeSegment(matcher.group(2)));
        String rest = matcher.group(3) == null ? "" : matcher.group(3);
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method.equals("POST") && override != null) {
            method = override;
        }
        String apiUrl = baseUrl + "/api/v3/repos/" + repo.path();
        Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());

        if (rest.isEmpty() && method.equals("GET")) {
            StandInServer.send(exchange, 200, repository(repo, baseUrl, apiUrl));
        } else if (rest.startsWith("/git/trees/") && method.equals("GET")) {
            if (repo.isEmpty()) {
                GitStandIn.sendMessage(exchange, 409, "Git Repository is empty.");
                return;
            }
            String treeSha = store.resolveTree(repo, StandInServer.decodeSegment(rest.substring("/git/trees/".length())));
            // Here 0 and false turn recursion off, unlike GitHub, which recurses for any value of
            // recursive, 0 and false included, and lists only the top level when the parameter is
            // absent.
            boolean recursive = query.containsKey("recursive") && !query.get("recursive").equals("0")
                    && !query.get("recursive").equals("false");
            StandInServer.send(exchange, 200, tree(repo, treeSha, recursive, apiUrl));
        } else if (rest.equals("/git/trees") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            List<GitStore.TreeChange> changes = new ArrayList<>();
            for (JsonNode entry : body.path("tree")) {
                byte[] content = entry.hasNonNull("content") ? entry.get("content").asText().getBytes(StandardCharsets.UTF_8) : null;
                changes.add(new GitStore.TreeChange(entry.path("path").asText(), content,
                        entry.hasNonNull("sha") ? entry.get("sha").asText() : null));
            }
            String baseTree = body.hasNonNull("base_tree") ? body.get("base_tree").asText() : null;
            String treeSha = store.createTree(repo, baseTree, changes);
            StandInServer.send(exchange, 201, tree(repo, treeSha, false, apiUrl));
        } else if (rest.equals("/git/blobs") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            String text = body.path("content").asText();
            byte[] content = "base64".equals(body.path("encoding").asText())
                    ? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8);
            String sha = store.createBlob(repo, content);
            StandInServer.send(exchange, 201, GitStandIn.MAPPER.createObjectNode().put("sha", sha).put("url", apiUrl + "/git/blobs/" + sha));
        } else if (rest.startsWith("/contents/") && method.equals("GET")) {
            String path = StandInServer.decodePath(rest.substring("/contents/".length()));
            String ref = query.getOrDefault("ref", repo.defaultBranch());
            byte[] content = repo.isEmpty() ? null : store.file(repo, ref, path);
            if (content == null) {
                GitStandIn.sendMessage(exchange, 404, "Not Found");
                return;
            }
            StandInServer.send(exchange, 200, contents(repo, path, ref, content, baseUrl, apiUrl));
        } else if (rest.startsWith("/git/refs/heads/") && method.equals("GET")) {
            String branch = StandInServer.decodePath(rest.substring("/git/refs/heads/".length()));
            StandInServer.send(exchange, 200, ref(branch, store.resolveCommit(repo, branch), apiUrl));
        } else if (rest.equals("/git/refs") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            String ref = body.path("ref").asText();
            // Only branch refs can be created here; a tag ref such as refs/tags/v1 gets 422,
            // unlike GitHub, which accepts any ref under refs/ that has at least two slashes.
            if (!ref.startsWith("refs/heads/")) {
                throw new GitStore.GitException(422, "Reference name must start with refs/heads/");
            }
            String branch = ref.substring("refs/heads/".length());
            store.createBranch(repo, branch, body.path("sha").asText());
            StandInServer.send(exchange, 201, ref(branch, store.resolveCommit(repo, branch), apiUrl));
        } else if (rest.startsWith("/git/refs/heads/") && method.equals("PATCH")) {
            String branch = StandInServer.decodePath(rest.substring("/git/refs/heads/".length()));
            JsonNode body = GitStandIn.readJson(exchange);
            store.updateBranch(repo, branch, body.path("sha").asText(), body.path("force").asBoolean(false));
            StandInServer.send(exchange, 200, ref(branch, store.resolveCommit(repo, branch), apiUrl));
        } else if (rest.equals("/git/commits") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            List<String> parents = new ArrayList<>();
            body.path("parents").forEach(parent -> parents.add(parent.asText()));
            // Without an author in the body, the commit gets the fixed name CMA and an empty
            // email, unlike GitHub, which then uses the authenticated user.
            String sha = store.createCommit(repo, body.path("message").asText(), body.path("tree").asText(), parents,
                    body.path("author").path("name").asText("CMA"), body.path("author").path("email").asText(""));
            StandInServer.send(exchange, 201, commit(store.commit(repo, sha), baseUrl, apiUrl, repo));
        } else if (rest.equals("/pulls") && method.equals("POST")) {
            JsonNode body = GitStandIn.readJson(exchange);
            GitStore.ChangeRequest pull = store.openChangeRequest(repo, false, body.path("title").asText(),
                    body.path("body").asText(""), body.path("head").asText(), body.path("base").asText());
            StandInServer.send(exchange, 201, pullRequest(repo, pull, baseUrl, apiUrl));
        } else {
            GitStandIn.sendMessage(exchange, 404, "Not Found");
        }
    }

    private static ObjectNode repository(GitStore.Repo repo, String baseUrl, String apiUrl) {
        String[] ownerAndName = repo.path().split("/", 2);
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("id", repo.id());
        node.put("name", ownerAndName.length > 1 ? ownerAndName[1] : ownerAndName[0]);
        node.put("full_name", repo.path());
        // Every repository reads as private and owned by a User, unlike GitHub, which reports the
        // real visibility and can give Organization as the owner type.
        node.putObject("owner").put("login", ownerAndName[0]).put("type", "User");
        node.put("private", true);
        node.put("url", apiUrl);
        node.put("html_url", baseUrl + "/" + repo.path());
        node.put("default_branch", repo.defaultBranch());
        return node;
    }

    /** A tree with its folders; a non-recursive listing shows only the top level. */
    private ObjectNode tree(GitStore.Repo repo, String treeSha, boolean recursive, String apiUrl) {
        SortedMap<String, String> files = store.tree(repo, treeSha);
        SortedMap<String, ObjectNode> entries = new TreeMap<>();
        files.forEach((path, blob) -> {
            for (int slash = path.indexOf('/'); slash > 0; slash = path.indexOf('/', slash + 1)) {
                String folder = path.substring(0, slash);
                entries.computeIfAbsent(folder, key -> folderEntry(folder, files, apiUrl));
            }
            ObjectNode entry = GitStandIn.MAPPER.createObjectNode();
            // Every file gets mode 100644, unlike GitHub, which gives 100755 for executables and
            // 120000 for symlinks.
            entry.put("path", path).put("mode", "100644").put("type", "blob").put("sha", blob)
                    .put("size", store.blob(repo, blob).length).put("url", apiUrl + "/git/blobs/" + blob);
            entries.put(path, entry);
        });
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("sha", treeSha);
        node.put("url", apiUrl + "/git/trees/" + treeSha);
        ArrayNode listing = node.putArray("tree");
        entries.forEach((path, entry) -> {
            if (recursive || !path.contains("/")) {
                listing.add(entry);
            }
        });
        // Never truncated here, unlike GitHub, which sets truncated to true when a recursive
        // listing goes over its size limit.
        node.put("truncated", false);
        return node;
    }

    private static ObjectNode folderEntry(String folder, SortedMap<String, String> files, String apiUrl) {
        String sha = GitStore.folderSha(files, folder);
        return GitStandIn.MAPPER.createObjectNode().put("path", folder).put("mode", "040000").put("type", "tree")
                .put("sha", sha).put("url", apiUrl + "/git/trees/" + sha);
    }

    private ObjectNode contents(GitStore.Repo repo, String path, String ref, byte[] content, String baseUrl, String apiUrl) {
        String blob = store.tree(repo, store.resolveTree(repo, ref)).get(path);
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("type", "file");
        node.put("encoding", "base64");
        node.put("size", content.length);
        node.put("name", path.substring(path.lastIndexOf('/') + 1));
        node.put("path", path);
        node.put("content", Base64.getMimeEncoder().encodeToString(content));
        node.put("sha", blob);
        node.put("url", apiUrl + "/contents/" + path + "?ref=" + ref);
        node.put("git_url", apiUrl + "/git/blobs/" + blob);
        node.put("html_url", baseUrl + "/" + repo.path() + "/blob/" + ref + "/" + path);
        return node;
    }

    private static ObjectNode ref(String branch, String sha, String apiUrl) {
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("ref", "refs/heads/" + branch);
        node.put("url", apiUrl + "/git/refs/heads/" + branch);
        node.putObject("object").put("type", "commit").put("sha", sha).put("url", apiUrl + "/git/commits/" + sha);
        return node;
    }

    private static ObjectNode commit(GitStore.Commit commit, String baseUrl, String apiUrl, GitStore.Repo repo) {
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("sha", commit.sha());
        node.put("url", apiUrl + "/git/commits/" + commit.sha());
        node.put("html_url", baseUrl + "/" + repo.path() + "/commit/" + commit.sha());
        node.put("message", commit.message());
        ObjectNode author = node.putObject("author").put("name", commit.authorName()).put("email", commit.authorEmail())
                .put("date", commit.date().toString());
        // The committer is always a copy of the author, and any committer sent in the request body
        // is ignored, unlike GitHub, which records it.
        node.set("committer", author.deepCopy());
        node.putObject("tree").put("sha", commit.tree()).put("url", apiUrl + "/git/trees/" + commit.tree());
        ArrayNode parents = node.putArray("parents");
        commit.parents().forEach(parent -> parents.addObject().put("sha", parent).put("url", apiUrl + "/git/commits/" + parent));
        return node;
    }

    private static ObjectNode pullRequest(GitStore.Repo repo, GitStore.ChangeRequest pull, String baseUrl, String apiUrl) {
        ObjectNode node = GitStandIn.MAPPER.createObjectNode();
        node.put("id", pull.id());
        node.put("number", pull.number());
        node.put("state", "open");
        node.put("title", pull.title());
        node.put("body", pull.description());
        node.put("url", apiUrl + "/pulls/" + pull.number());
        node.put("html_url", baseUrl + "/" + repo.path() + "/pull/" + pull.number());
        node.put("created_at", pull.createdAt().toString());
        String owner = repo.path().split("/", 2)[0];
        node.putObject("head").put("ref", pull.sourceBranch()).put("sha", pull.sourceSha()).put("label", owner + ":" + pull.sourceBranch());
        // The base carries no sha, unlike GitHub, which also gives the head commit of the target
        // branch there.
        node.putObject("base").put("ref", pull.targetBranch()).put("label", owner + ":" + pull.targetBranch());
        return node;
    }
}
