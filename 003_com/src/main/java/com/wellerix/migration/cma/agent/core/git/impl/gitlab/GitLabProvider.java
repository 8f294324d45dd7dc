/*
 * Works against the GitLab API through GitLab4J clients. It lists a project's files, extracts
 * Airflow DAG definitions from its dags/ folder and publishes files as a merge request. Each
 * public method derives the host URL and the full project path from the repository URL, gets a
 * client from GitLabApiFactory and closes it when the call ends, so calls share nothing beyond the
 * factory. Listing and DAG discovery each start with one recursive tree request, after which DAG
 * files are fetched one by one and passed to AirflowDagParser. A change is a single multi-file
 * commit that also creates the source branch, followed by a merge request.
 */
package com.wellerix.migration.cma.agent.core.git.impl.gitlab;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;
import com.wellerix.migration.cma.agent.core.git.GitProviderException;
import com.wellerix.migration.cma.agent.core.git.airflow.AirflowDagParser;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeResult;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeType;
import com.wellerix.migration.cma.agent.core.git.model.GitFile;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;
import com.wellerix.migration.cma.agent.core.git.provider.GitProvider;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.models.CommitAction;
import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.MergeRequestParams;
import org.gitlab4j.api.models.RepositoryFile;
import org.gitlab4j.api.models.TreeItem;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class GitLabProvider implements GitProvider {

    // Pattern: host -> path segments (e.g. group/subgroup/project, user/repo)
    private static final Pattern PROJECT_PATH_PATTERN =
            Pattern.compile("https?://[^/]+/(.+?)(?:\\.git)?/?$");

    /**
     * Source of GitLab clients, injected through the Lombok-generated constructor.
     */
    private final GitLabApiFactory gitLabApiFactory;

    /**
     * Returns a root entry named after the last project path segment followed by every tree item
     * on the branch; failures inside the client calls are logged and wrapped in
     * GitProviderException.
     */
    @Override
    public GitScanResult discoverRepository(String repoUrl, String token, String branch) {
        log.info("Starting GitLab discovery for repo: {}, branch: {}", repoUrl, branch);

        String hostUrl = extractHostUrl(repoUrl);
        String projectPath = extractProjectPath(repoUrl);

        try (var api = gitLabApiFactory.create(hostUrl, token)) {
            // A null path with recursive set to true lists the whole tree from the branch root in
            // one call.
            List<TreeItem> treeItems = api.getRepositoryApi()
                    .getTree(projectPath, null, branch, true);

            List<GitFile> files = convertToGitFiles(projectPath, treeItems);

            log.info("GitLab discovery completed. Found {} files/directories", files.size());

            return GitScanResult.builder()
                    .repoUrl(repoUrl)
                    .branch(branch)
                    .files(files)
                    .build();
        } catch (Exception e) {
            log.error("GitLab repository discovery failed for: {}", repoUrl, e);
            throw new GitProviderException("GitLab repository discovery failed: " + e.getMessage(), e);
        }
    }

    @Override
    public List<AirflowDag> discoverAirflows(String repoUrl, String token, String branch) throws IOException {
        log.info("Discovering Airflow DAGs in GitLab repo: {}, branch: {}", repoUrl, branch);

        String hostUrl = extractHostUrl(repoUrl);
        String projectPath = extractProjectPath(repoUrl);

        // The client has to stay open while the stream below runs, since parseDagFile uses it for
        // each file.
        try (var api = gitLabApiFactory.create(hostUrl, token)) {
            List<TreeItem> treeItems = api.getRepositoryApi()
                    .getTree(projectPath, null, branch, true);

            // Only blobs under the top-level dags/ folder ending in .py are fetched; parseDagFile
            // returns an empty list for any file it cannot read or parse, so flatMap drops that
            // file without stopping the scan.
            List<AirflowDag> dags = treeItems.stream()
                    .filter(item -> item.getType() == TreeItem.Type.BLOB)
                    .filter(item -> item.getPath().startsWith("dags/") && item.getPath().endsWith(".py"))
                    .flatMap(item -> parseDagFile(api, projectPath, item, branch).stream())
                    .toList();

            log.info("GitLab Airflow discovery completed. Found {} DAGs", dags.size());
            return dags;
        } catch (Exception e) {
            // Failures here are rethrown as IOException, unlike the other operations, which use
            // GitProviderException.
            throw new IOException("GitLab Airflow discovery failed: " + e.getMessage(), e);
        }
    }

    /**
     * Returns a list of zero or one DAG so results can be flattened; every exception is logged and
     * turned into an empty list.
     */
    private List<AirflowDag> parseDagFile(GitLabApi api, String projectPath, TreeItem item, String branch) {
        try {
            RepositoryFile file = api.getRepositoryFileApi()
                    .getFile(projectPath, item.getPath(), branch);

            String encodedContent = file.getContent();
            if (encodedContent == null || encodedContent.isBlank()) {
                log.debug("File {} has empty content, skipping", item.getPath());
                return List.of();
            }

            // The file API hands back Base64 text; newlines are stripped first because the basic
            // decoder rejects characters outside the Base64 alphabet.
            String content = new String(Base64.getDecoder().decode(encodedContent.replace("\n", "")));

            AirflowDag dag = AirflowDagParser.parse(content);
            // A null from the parser means the file has no dag_id, so it is not treated as a DAG.
            if (dag == null) {
                return List.of();
            }

            dag.setDagFile(item.getPath());
            return List.of(dag);
        } catch (Exception e) {
            log.warn("Failed to read DAG file {}, skipping: {}", item.getPath(), e.getMessage());
            return List.of();
        }
    }

    /**
     * Every entry becomes a CREATE action in one commit on sourceBranch, started from baseBranch,
     * and a merge request then targets baseBranch. The description is passed through as given,
     * with no generated file list.
     */
    @Override
    public GitChangeResult applyChanges(String repoUrl, String token, String baseBranch,
                                        String sourceBranch, String title, String description,
                                        Map<String, String> fileContents) {
        log.info("Creating GitLab MR for repo: {}, base: {}, source: {}",
                repoUrl, baseBranch, sourceBranch);

        String hostUrl = extractHostUrl(repoUrl);
        String projectPath = extractProjectPath(repoUrl);

        try (var api = gitLabApiFactory.create(hostUrl, token)) {
            // 1. Build create actions for all files
            var actions = fileContents.entrySet().stream()
                    .map(entry -> new CommitAction()
                            .withAction(CommitAction.Action.CREATE)
                            .withFilePath(entry.getKey())
                            .withContent(entry.getValue()))
                    .toList();

            // 2. Create commit on new branch (creates the branch automatically)
            var message = "Add CDE DAG migration files (%d files)".formatted(fileContents.size());
            // Passing baseBranch as the start branch lets this same request create sourceBranch
            // from it; the author email and name are fixed values.
            api.getCommitsApi().createCommit(
                    projectPath,
                    sourceBranch,
                    message,
                    baseBranch,
                    "migration-bot@mail.example",
                    "CMA",
                    actions);

            // 3. Create merge request
            var mrParams = new MergeRequestParams()
                    .withSourceBranch(sourceBranch)
                    .withTargetBranch(baseBranch)
                    .withTitle(title)
                    .withDescription(description);

            MergeRequest mr = api.getMergeRequestApi().createMergeRequest(projectPath, mrParams);
            log.info("GitLab MR created: #{} - {}", mr.getIid(), mr.getWebUrl());

            // The project-scoped iid, not the global id, is returned as the change number,
            // narrowed to int.
            return GitChangeResult.builder()
                    .changeType(GitChangeType.MERGE_REQUEST)
                    .changeNumber(mr.getIid().intValue())
                    .changeUrl(mr.getWebUrl())
                    .sourceBranch(sourceBranch)
                    .targetBranch(baseBranch)
                    .build();

        } catch (Exception e) {
            log.error("GitLab MR creation failed for repo: {}", repoUrl, e);
            throw new GitProviderException("GitLab MR creation failed: " + e.getMessage(), e);
        }
    }

    // --- Private helpers ---

    private List<GitFile> convertToGitFiles(String projectPath, List<TreeItem> items) {
        // Only the last path segment names the root: project path group/sub/proj gives /proj, and
        // item dags/a.py becomes /proj/dags/a.py.
        String repoName = projectPath.contains("/")
                ? projectPath.substring(projectPath.lastIndexOf('/') + 1)
                : projectPath;

        var files = new ArrayList<GitFile>();

        // Add root directory
        files.add(GitFile.builder()
                .path("/" + repoName)
                .directory(true)
                .build());

        // Unlike the GitHub listing, no file size is set; the item id is stored as the SHA.
        for (TreeItem item : items) {
            files.add(GitFile.builder()
                    .path("/" + repoName + "/" + item.getPath())
                    .directory(item.getType() == TreeItem.Type.TREE)
                    .sha(item.getId())
                    .build());
        }

        return files;
    }

    /**
     * Keeps the scheme, host and any explicit port and drops the path; getPort returns -1 when the
     * URL names no port, so none is appended then.
     */
    private String extractHostUrl(String repoUrl) {
        var uri = URI.create(repoUrl);
        return uri.getScheme() + "://" + uri.getHost()
                + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    /**
     * Captures everything after the host minus a trailing .git and slash, so nested groups stay
     * whole: a URL ending /group/sub/proj.git gives group/sub/proj, while a URL with nothing after
     * the host throws GitProviderException.
     */
    private String extractProjectPath(String repoUrl) {
        Matcher matcher = PROJECT_PATH_PATTERN.matcher(repoUrl);
        if (!matcher.matches()) {
            throw new GitProviderException("Cannot extract project path from URL: " + repoUrl);
        }
        return matcher.group(1);
    }

}
