/*
 * Talks to the GitHub REST API through the kohsuke github-api client. It lists a repository's
 * files, pulls Airflow DAG definitions out of its dags/ folder and publishes a set of files as a
 * pull request. Each public method first splits the repository URL into host, owner and repository
 * with REPO_URL_PATTERN, then builds a fresh client for that host and token, so no client or state
 * is kept between calls. Listings come back as GitFile entries rooted at /<repo>, and changes go
 * through branch, tree, commit and pull request creation in that order. Client I/O failures are
 * wrapped in GitProviderException, while DAG discovery skips unreadable files and otherwise lets
 * IOException through.
 */
package com.wellerix.migration.cma.agent.core.git.impl.github;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;
import com.wellerix.migration.cma.agent.core.git.GitProviderException;
import com.wellerix.migration.cma.agent.core.git.airflow.AirflowDagParser;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeResult;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeType;
import com.wellerix.migration.cma.agent.core.git.model.GitFile;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;
import com.wellerix.migration.cma.agent.core.git.provider.GitProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.kohsuke.github.GHContent;
import org.kohsuke.github.GHPullRequest;
import org.kohsuke.github.GHRef;
import org.kohsuke.github.GHRepository;
import org.kohsuke.github.GHTree;
import org.kohsuke.github.GHTreeBuilder;
import org.kohsuke.github.GHTreeEntry;
import org.kohsuke.github.GitHub;
import org.kohsuke.github.GitHubBuilder;
import org.kohsuke.github.HttpException;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class GitHubProvider implements GitProvider {

    // Pattern: host -> owner -> repo
    private static final Pattern REPO_URL_PATTERN = Pattern.compile("https?://([^/]+)/([^/]+)/([^/]+?)(?:\\.git)?/?$");

    /**
     * Lists every file and directory on the branch with one recursive tree call and puts a root
     * entry first; a truncated tree is only logged, so the result can be partial. An empty
     * repository yields a result holding just the root entry.
     */
    @Override
    public GitScanResult discoverRepository(String repoUrl, String token, String branch) {
        log.info("Starting GitHub discovery for repo: {}, branch: {}", repoUrl, branch);

        RepoInfo repoInfo = parseRepoUrl(repoUrl);
        String repoFullName = repoInfo.owner + "/" + repoInfo.repo;

        try {
            GitHub github = buildGitHub(repoInfo.host, token);
            GHRepository remoteRepo = github.getRepository(repoFullName);

            // Get full tree recursively
            GHTree tree = remoteRepo.getTreeRecursive(branch, 1);

            // The truncation flag means the API did not return the whole tree; the scan goes on
            // with the entries it got.
            if (tree.isTruncated()) {
                log.warn("Repository tree is truncated (>100K files). Some files may be missing.");
            }

            List<GitFile> files = convertToGitFiles(repoInfo.repo, tree.getTree());

            log.info("GitHub discovery completed. Found {} files/directories", files.size());

            return GitScanResult.builder()
                    .repoUrl(repoUrl)
                    .branch(branch)
                    .files(files)
                    .build();

        } catch (HttpException e) {
            // Empty repository (no commits) - return result with root directory only
            if (e.getMessage() != null && e.getMessage().contains("Git Repository is empty")) {
                log.info("Repository {} is empty, returning result with root only", repoUrl);
                return GitScanResult.builder()
                        .repoUrl(repoUrl)
                        .branch(branch)
                        .files(List.of(createRootEntry(repoInfo.repo)))
                        .build();
            }
            // Any HTTP error other than the empty-repository message lands here; this catch has to
            // come before the IOException one because HttpException is a subclass of IOException.
            log.error("GitHub API error for repo: {}, branch: {}", repoUrl, branch, e);
            throw new GitProviderException("GitHub API error: " + e.getMessage(), e);
        } catch (IOException e) {
            log.error("Failed to discover GitHub repository: {}", repoUrl, e);
            throw new GitProviderException("Failed to scan GitHub repository: " + e.getMessage(), e);
        }
    }

    /**
     * Resolves the URL and client the same way as discoverRepository and hands off to the
     * package-private overload; unlike the other entry points it does not wrap IOException from
     * the lookup.
     */
    @Override
    public List<AirflowDag> discoverAirflows(String repoUrl, String token, String branch) throws IOException {
        RepoInfo repoInfo = parseRepoUrl(repoUrl);
        String repoFullName = repoInfo.owner + "/" + repoInfo.repo;
        GitHub github = buildGitHub(repoInfo.host, token);
        GHRepository repository = github.getRepository(repoFullName);
        return discoverAirflows(repository, branch);
    }

    /**
     * Discover Airflow DAG definitions in the repository.
     * Scans the {@code dags/} directory and parses each .py file.
     */
    List<AirflowDag> discoverAirflows(GHRepository repository, String branch) throws IOException {
        log.info("Discovering Airflow DAGs in repository: {}, branch: {}", repository.getFullName(), branch);

        // The tree is fetched recursively, so the prefix test below also accepts files in
        // subfolders, such as dags/sub/x.py, while a dags folder nested under another folder is
        // not matched.
        GHTree tree = repository.getTreeRecursive(branch, 1);
        if (tree.isTruncated()) {
            log.warn("Repository tree is truncated. Some DAG files may be missing.");
        }

        List<AirflowDag> airflowDags = new ArrayList<>();

        for (GHTreeEntry entry : tree.getTree()) {
            String path = entry.getPath();

            // Tree paths are relative to the repository root, so only .py files under the
            // top-level dags/ folder go on to be fetched.
            if (!path.startsWith("dags/") || !path.endsWith(".py")) {
                continue;
            }

            log.debug("Parsing DAG file: {}", path);

            try {
                // Each matching file costs one more content request on the same branch; a read
                // failure skips only that file through the catch below, so one bad file does not
                // abort the scan.
                GHContent fileContent = repository.getFileContent(path, branch);
                String rawContent = decodeContent(fileContent);

                AirflowDag dag = AirflowDagParser.parse(rawContent);
                // A null from the parser means no dag_id was found, so the file is left out of the
                // result.
                if (dag == null) {
                    log.debug("No dag_id found in file: {}, skipping", path);
                    continue;
                }

                // The repository-relative path is recorded on the DAG so callers can tell which
                // file defined it.
                dag.setDagFile(path);
                airflowDags.add(dag);
                log.debug("Parsed DAG: {} from {}", dag.getId(), path);
            } catch (IOException e) {
                log.warn("Failed to read DAG file: {}, skipping. Reason: {}", path, e.getMessage());
            }
        }

        log.info("Airflow DAG discovery completed. Found {} DAGs", airflowDags.size());
        return airflowDags;
    }

    /**
     * Reads the whole content stream and decodes it as UTF-8; try-with-resources closes the stream
     * even when the read fails.
     */
    private String decodeContent(GHContent fileContent) throws IOException {
        try (InputStream is = fileContent.read()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Keys of fileContents are repository paths and values their full text. The new branch is
     * created at the base commit first, then a commit built on that same commit is made and the
     * branch moved to it, and only then is the PR opened. Any failing call ends in
     * GitProviderException, and steps already done, such as the created branch, are not undone.
     */
    @Override
    public GitChangeResult applyChanges(String repoUrl, String token, String baseBranch,
                                        String sourceBranch, String title, String description,
                                        Map<String, String> fileContents) {
        log.info("Creating GitHub PR with {} files for repo: {}, base: {}, source: {}",
                fileContents.size(), repoUrl, baseBranch, sourceBranch);

        RepoInfo repoInfo = parseRepoUrl(repoUrl);
        String repoFullName = repoInfo.owner + "/" + repoInfo.repo;

        try {
            GitHub github = buildGitHub(repoInfo.host, token);
            GHRepository repository = github.getRepository(repoFullName);

            // 1. Get base branch reference
            GHRef baseRef = repository.getRef("heads/" + baseBranch);
            // This head commit SHA of the base branch anchors the new branch, the tree and the
            // commit's parent alike.
            String baseSha = baseRef.getObject().getSha();

            // 2. Create new branch
            log.info("Creating branch {} from {}", sourceBranch, baseBranch);
            repository.createRef("refs/heads/" + sourceBranch, baseSha);

            // 3. Create tree with file contents (using base_tree optimization)
            GHTreeBuilder treeBuilder = repository.createTree().baseTree(baseSha);
            for (Map.Entry<String, String> entry : fileContents.entrySet()) {
                String path = entry.getKey();
                String content = entry.getValue();
                // The false flag marks the file as not executable; a listed path replaces the file
                // at that path in the base tree, and files not in the map keep their base content.
                treeBuilder.add(path, content, false);
                log.debug("Adding file to tree: {}", path);
            }
            String newTreeSha = treeBuilder.create().getSha();

            // 4. Create commit
            String commitMessage = "Add CDE DAG migration files%n%nMigrated %d files".formatted(fileContents.size());
            // The commit points at the new tree with the base commit as its only parent; the %n
            // markers give a subject line, a blank line and a body such as Migrated 3 files.
            String newCommitSha = repository.createCommit()
                    .message(commitMessage)
                    .tree(newTreeSha)
                    .parent(baseSha)
                    .create()
                    .getSHA1();

            // 5. Update branch to new commit
            repository.getRef("heads/" + sourceBranch).updateTo(newCommitSha);

            // 6. Create PR
            String prBody = buildPrBodyForFiles(description, fileContents);
            log.info("Creating PR: {}", title);
            GHPullRequest pr = repository.createPullRequest(title, sourceBranch, baseBranch, prBody);

            log.info("PR created successfully: #{} - {}", pr.getNumber(), pr.getHtmlUrl());

            // The PR number and web URL are returned so callers can link to the change.
            return GitChangeResult.builder()
                    .changeType(GitChangeType.PULL_REQUEST)
                    .changeNumber(pr.getNumber())
                    .changeUrl(pr.getHtmlUrl().toString())
                    .sourceBranch(sourceBranch)
                    .targetBranch(baseBranch)
                    .build();

        } catch (IOException e) {
            log.error("Failed to create GitHub PR with files for repo: {}", repoUrl, e);
            throw new GitProviderException("Failed to create GitHub PR: " + e.getMessage(), e);
        }
    }

    /**
     * Builds a Markdown body: a heading, the description when it is not blank, a file count, then
     * at most 20 paths in the map's iteration order. With 25 files it writes 20 paths and then a
     * line saying 5 more files.
     */
    private String buildPrBodyForFiles(String description, Map<String, String> fileContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("## CDE DAG Migration\n\n");

        if (description != null && !description.isBlank()) {
            sb.append(description).append("\n\n");
        }

        sb.append("### Files (").append(fileContents.size()).append(")\n\n");

        // Show first 20 files to avoid very long PR body
        int maxDisplay = Math.min(fileContents.size(), 20);
        int count = 0;
        for (String path : fileContents.keySet()) {
            // count is tested before it is incremented, so the loop breaks when it reaches key
            // number maxDisplay + 1.
            if (count++ >= maxDisplay) {
                break;
            }
            sb.append("- `").append(path).append("`\n");
        }

        if (fileContents.size() > 20) {
            sb.append("- ... and ").append(fileContents.size() - 20).append(" more files\n");
        }

        sb.append("\n---\n");
        sb.append("*This PR was automatically created by CMA (Cloudera Migration Assistant)*\n");

        return sb.toString();
    }

    /**
     * Rejects a URL that does not match the owner/repo pattern before any network call is made.
     */
    private RepoInfo parseRepoUrl(String repoUrl) {
        Matcher matcher = REPO_URL_PATTERN.matcher(repoUrl);
        if (!matcher.matches()) {
            throw new GitProviderException("Invalid GitHub repository URL: " + repoUrl);
        }
        return new RepoInfo(matcher.group(1), matcher.group(2), matcher.group(3));
    }

    private GitHub buildGitHub(String host, String token) throws IOException {
        GitHubBuilder builder = new GitHubBuilder().withOAuthToken(token);

        if (!"github.com".equals(host)) {
            builder = builder.withEndpoint("https://" + host + "/api/v3");
        }

        return builder.build();
    }

    /**
     * Puts the root entry first, then maps each tree entry under /<repoName>, with type tree as a
     * directory; for example dags/a.py in repo tools becomes /tools/dags/a.py.
     */
    private List<GitFile> convertToGitFiles(String repoName, List<GHTreeEntry> treeEntries) {
        var files = new ArrayList<GitFile>();

        // Add root directory
        files.add(createRootEntry(repoName));

        // Add all files and folders
        for (GHTreeEntry entry : treeEntries) {
            files.add(GitFile.builder()
                    .path("/" + repoName + "/" + entry.getPath())
                    .directory("tree".equals(entry.getType()))
                    .fileSize(entry.getSize())
                    .sha(entry.getSha())
                    .build());
        }

        return files;
    }

    /**
     * The root entry carries only a path and the directory flag; size and SHA stay unset.
     */
    private GitFile createRootEntry(String repoName) {
        return GitFile.builder()
                .path("/" + repoName)
                .directory(true)
                .build();
    }

    /**
     * Holds the three capture groups of REPO_URL_PATTERN in order.
     */
    private record RepoInfo(String host, String owner, String repo) {}
}
