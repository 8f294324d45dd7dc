// Stand-in for the repositories behind a GitHub or GitLab server (stubs/git-rest): blobs, trees, commits and
// branches per repository, with pull and merge requests, kept in memory; GitHubApi and GitLabApi serve them.
package com.wellerix.stubs.gitrest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Repositories by path ("owner/repo" or "group/subgroup/project"). A tree is the full map from file path to blob
 * SHA of one commit; object SHAs are SHA-1 hashes of their content, blobs hashed as git hashes them. Every change
 * runs under the store's lock.
 */
public class GitStore {

    /** A request that the store refuses, with the HTTP status to answer. */
    public static class GitException extends RuntimeException {
        private final int status;

        public GitException(int status, String message) {
            super(message);
            this.status = status;
        }

        public int status() {
            return status;
        }
    }

    public record Commit(String sha, String tree, List<String> parents, String message, String authorName,
                         String authorEmail, Instant date) {
    }

    /** A GitHub pull request or a GitLab merge request; number is the repository-scoped number (iid). */
    public record ChangeRequest(long id, int number, String title, String description, String sourceBranch,
                                String targetBranch, String sourceSha, Instant createdAt) {
    }

    public static class Repo {
        final long id;
        final String path;
        final String defaultBranch;
        final Map<String, String> branches = new LinkedHashMap<>();
        final Map<String, Commit> commits = new LinkedHashMap<>();
        final Map<String, SortedMap<String, String>> trees = new LinkedHashMap<>();
        final Map<String, byte[]> blobs = new LinkedHashMap<>();
        final List<ChangeRequest> pullRequests = new ArrayList<>();
        final List<ChangeRequest> mergeRequests = new ArrayList<>();

        Repo(long id, String path, String defaultBranch) {
            this.id = id;
            this.path = path;
            this.defaultBranch = defaultBranch;
        }

        public long id() {
            return id;
        }

        public String path() {
            return path;
        }

        public String defaultBranch() {
            return defaultBranch;
        }

        public boolean isEmpty() {
            return branches.isEmpty();
        }
    }

    private final Map<String, Repo> repos = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    /**
     * Adds a repository; each branch given (name to file path to text) becomes one commit holding those files.
     */
    public synchronized Repo addRepository(String path, String defaultBranch, Map<String, Map<String, String>> branches) {
        Repo repo = new Repo(ids.incrementAndGet(), path, defaultBranch);
        repos.put(path, repo);
        branches.forEach((branch, files) -> {
            SortedMap<String, String> tree = new TreeMap<>();
            files.forEach((file, text) -> tree.put(file, putBlob(repo, text.getBytes(StandardCharsets.UTF_8))));
            String commit = putCommit(repo, putTree(repo, tree), List.of(), "Initial commit", "seed", "seed@localhost");
            repo.branches.put(branch, commit);
        });
        return repo;
    }

    public synchronized Repo repository(String path) {
        Repo repo = repos.get(path);
        if (repo == null) {
            for (Repo candidate : repos.values()) {
                if (String.valueOf(candidate.id).equals(path)) {
                    return candidate;
                }
            }
            throw new GitException(404, "Not Found");
        }
        return repo;
    }

    /** The commit SHA a branch name or a commit SHA names. */
    public synchronized String resolveCommit(Repo repo, String ref) {
        String sha = repo.branches.get(ref.startsWith("refs/heads/") ? ref.substring("refs/heads/".length()) : ref);
        if (sha == null && repo.commits.containsKey(ref)) {
            sha = ref;
        }
        if (sha == null) {
            throw new GitException(404, "Not Found");
        }
        return sha;
    }

    /** The tree SHA a branch, a commit SHA or a tree SHA names. */
    public synchronized String resolveTree(Repo repo, String ref) {
        return repo.trees.containsKey(ref) ? ref : repo.commits.get(resolveCommit(repo, ref)).tree();
    }

    public synchronized SortedMap<String, String> tree(Repo repo, String treeSha) {
        return repo.trees.get(treeSha);
    }

    public synchronized Commit commit(Repo repo, String sha) {
        return repo.commits.get(sha);
    }

    public synchronized byte[] blob(Repo repo, String sha) {
        return repo.blobs.get(sha);
    }

    /** The content of a file at a branch or commit, or null when the file isn't there. */
    public synchronized byte[] file(Repo repo, String ref, String path) {
        String blob = repo.trees.get(resolveTree(repo, ref)).get(path);
        return blob == null ? null : repo.blobs.get(blob);
    }

    /**
     * A new tree: the base tree's files (none without a base), then each change in order. A change with content
     * writes that file, one with a blob SHA points the path at that blob, one with neither deletes the path.
     */
    public synchronized String createTree(Repo repo, String baseRef, List<TreeChange> changes) {
        SortedMap<String, String> tree = baseRef == null ? new TreeMap<>() : new TreeMap<>(repo.trees.get(resolveTree(repo, baseRef)));
        for (TreeChange change : changes) {
            if (change.content() != null) {
                tree.put(change.path(), putBlob(repo, change.content()));
            } else if (change.blobSha() != null) {
                if (!repo.blobs.containsKey(change.blobSha())) {
                    throw new GitException(422, "BadObjectState: blob " + change.blobSha() + " not found");
                }
                tree.put(change.path(), change.blobSha());
            } else {
                tree.remove(change.path());
            }
        }
        return putTree(repo, tree);
    }

    public synchronized String createBlob(Repo repo, byte[] content) {
        return putBlob(repo, content);
    }

    public record TreeChange(String path, byte[] content, String blobSha) {
    }

    public synchronized String createCommit(Repo repo, String message, String treeSha, List<String> parents,
                                            String authorName, String authorEmail) {
        if (!repo.trees.containsKey(treeSha)) {
            throw new GitException(422, "Tree SHA does not exist");
        }
        for (String parent : parents) {
            if (!repo.commits.containsKey(parent)) {
                throw new GitException(422, "Parent SHA does not exist or is not a commit object");
            }
        }
        return putCommit(repo, treeSha, parents, message, authorName, authorEmail);
    }

    public synchronized void createBranch(Repo repo, String branch, String commitSha) {
        if (repo.branches.containsKey(branch)) {
            throw new GitException(422, "Reference already exists");
        }
        if (!repo.commits.containsKey(commitSha)) {
            throw new GitException(422, "Object does not exist");
        }
        repo.branches.put(branch, commitSha);
    }

    /** Moves a branch; unless forced, only forward to a commit that has the current one in its history. */
    public synchronized void updateBranch(Repo repo, String branch, String commitSha, boolean force) {
        String current = resolveCommit(repo, branch);
        if (!repo.commits.containsKey(commitSha)) {
            throw new GitException(422, "Object does not exist");
        }
        if (!force && !isAncestor(repo, current, commitSha)) {
            throw new GitException(422, "Update is not a fast forward");
        }
        repo.branches.put(branch, commitSha);
    }

    /**
     * One commit of file actions on a branch. A branch that doesn't exist yet starts from startBranch (from the
     * default branch without one). Actions: create (the path must be free), update (it must exist), delete, move.
     */
    public synchronized Commit commitActions(Repo repo, String branch, String startBranch, String message,
                                             String authorName, String authorEmail, List<FileAction> actions) {
        String parent = repo.branches.get(branch);
        if (parent == null) {
            String start = startBranch != null ? startBranch : repo.defaultBranch;
            parent = repo.branches.get(start);
            if (parent == null && !repo.isEmpty()) {
                throw new GitException(400, "You can only create or edit files when you are on a branch");
            }
        }
        SortedMap<String, String> tree = parent == null ? new TreeMap<>() : new TreeMap<>(repo.trees.get(repo.commits.get(parent).tree()));
        for (FileAction action : actions) {
            boolean exists = tree.containsKey(action.path());
            switch (action.action()) {
                case "create" -> {
                    if (exists) {
                        throw new GitException(400, "A file with this name already exists");
                    }
                    tree.put(action.path(), putBlob(repo, action.content()));
                }
                case "update" -> {
                    if (!exists) {
                        throw new GitException(400, "A file with this name doesn't exist");
                    }
                    tree.put(action.path(), putBlob(repo, action.content()));
                }
                case "delete" -> {
                    if (tree.remove(action.path()) == null) {
                        throw new GitException(400, "A file with this name doesn't exist");
                    }
                }
                case "move" -> {
                    String blob = tree.remove(action.previousPath());
                    if (blob == null) {
                        throw new GitException(400, "A file with this name doesn't exist");
                    }
                    tree.put(action.path(), action.content() == null ? blob : putBlob(repo, action.content()));
                }
                default -> throw new GitException(400, "Unknown action " + action.action());
            }
        }
        String sha = putCommit(repo, putTree(repo, tree), parent == null ? List.of() : List.of(parent), message,
                authorName, authorEmail);
        repo.branches.put(branch, sha);
        return repo.commits.get(sha);
    }

    public record FileAction(String action, String path, String previousPath, byte[] content) {
    }

    /**
     * Opens a pull request (GitHub) or merge request (GitLab) from sourceBranch into targetBranch. Both branches must
     * exist, differ, and have no request between them open already.
     */
    public synchronized ChangeRequest openChangeRequest(Repo repo, boolean mergeRequest, String title, String description,
                                                        String sourceBranch, String targetBranch) {
        String source = repo.branches.get(sourceBranch);
        String target = repo.branches.get(targetBranch);
        if (source == null || target == null) {
            throw new GitException(422, "Validation Failed: " + (source == null ? "head" : "base") + " branch not found");
        }
        if (source.equals(target)) {
            throw new GitException(422, "No commits between " + targetBranch + " and " + sourceBranch);
        }
        List<ChangeRequest> requests = mergeRequest ? repo.mergeRequests : repo.pullRequests;
        for (ChangeRequest open : requests) {
            if (open.sourceBranch().equals(sourceBranch) && open.targetBranch().equals(targetBranch)) {
                throw new GitException(mergeRequest ? 409 : 422,
                        "A pull request already exists for " + sourceBranch + " into " + targetBranch);
            }
        }
        ChangeRequest request = new ChangeRequest(ids.incrementAndGet(), requests.size() + 1, title, description,
                sourceBranch, targetBranch, source, Instant.now());
        requests.add(request);
        return request;
    }

    public synchronized List<ChangeRequest> changeRequests(Repo repo, boolean mergeRequest) {
        return List.copyOf(mergeRequest ? repo.mergeRequests : repo.pullRequests);
    }

    private boolean isAncestor(Repo repo, String ancestor, String commit) {
        List<String> pending = new ArrayList<>(List.of(commit));
        Set<String> seen = new HashSet<>();
        while (!pending.isEmpty()) {
            String sha = pending.remove(pending.size() - 1);
            if (sha.equals(ancestor)) {
                return true;
            }
            if (seen.add(sha)) {
                pending.addAll(repo.commits.get(sha).parents());
            }
        }
        return false;
    }

    private String putBlob(Repo repo, byte[] content) {
        byte[] header = ("blob " + content.length + "\0").getBytes(StandardCharsets.UTF_8);
        String sha = sha1(header, content);
        repo.blobs.put(sha, content);
        return sha;
    }

    private String putTree(Repo repo, SortedMap<String, String> tree) {
        String sha = treeSha(tree);
        repo.trees.put(sha, tree);
        return sha;
    }

    /** The SHA of a set of paths and blobs; also names the sub-trees that a listing shows for folders. */
    private static String treeSha(Map<String, String> entries) {
        StringBuilder text = new StringBuilder("tree\0");
        entries.forEach((path, blob) -> text.append(path).append('\0').append(blob).append('\n'));
        return sha1(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The SHA of the folder at that path in a tree: of the paths below it, relative to it. */
    static String folderSha(SortedMap<String, String> files, String folder) {
        SortedMap<String, String> below = new TreeMap<>();
        files.subMap(folder + "/", folder + "0").forEach((path, blob) -> below.put(path.substring(folder.length() + 1), blob));
        return treeSha(below);
    }

    private String putCommit(Repo repo, String tree, List<String> parents, String message, String authorName,
                             String authorEmail) {
        Instant now = Instant.now();
        String text = "commit\0tree " + tree + "\nparents " + parents + "\nauthor " + authorName + " <" + authorEmail
                + "> " + now + "\n\n" + message;
        String sha = sha1(text.getBytes(StandardCharsets.UTF_8));
        repo.commits.put(sha, new Commit(sha, tree, List.copyOf(parents), message, authorName, authorEmail, now));
        return sha;
    }

    private static String sha1(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
