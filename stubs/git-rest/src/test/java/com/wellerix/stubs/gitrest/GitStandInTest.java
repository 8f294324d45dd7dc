package com.wellerix.stubs.gitrest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.CommitAction;
import org.gitlab4j.api.models.MergeRequestParams;
import org.gitlab4j.api.models.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.kohsuke.github.GHRepository;
import org.kohsuke.github.GHTreeEntry;
import org.kohsuke.github.GitHub;
import org.kohsuke.github.GitHubBuilder;
import org.kohsuke.github.HttpException;

/**
 * The calls of the agent's git providers, made through the same client libraries: what a change writes must be
 * what the next scan reads, through either API.
 */
class GitStandInTest {

    @TempDir
    Path dir;

    private GitStandIn standIn;
    private String url;

    @BeforeEach
    void start() throws Exception {
        Path state = dir.resolve("git.json");
        Files.writeString(state, """
                {"tokens": ["t0k"],
                 "repositories": [
                   {"path": "data/pipelines", "defaultBranch": "main",
                    "branches": {"main": {"dags/etl.py": "dag_id='etl'", "README.md": "hi"}}},
                   {"path": "data/empty"}]}""");
        standIn = new GitStandIn(state);
        url = "http://localhost:" + standIn.start(0, null, null);
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    @Test
    void aPullRequestsCommitIsReadBackThroughBothApis() throws Exception {
        GitHub gitHub = new GitHubBuilder().withOAuthToken("t0k").withEndpoint(url + "/api/v3").build();
        GHRepository repo = gitHub.getRepository("data/pipelines");
        assertThat(repo.getTreeRecursive("main", 1).getTree()).extracting(GHTreeEntry::getPath)
                .containsExactly("README.md", "dags", "dags/etl.py");

        String baseSha = repo.getRef("heads/main").getObject().getSha();
        repo.createRef("refs/heads/cma", baseSha);
        String tree = repo.createTree().baseTree(baseSha).add("dags/new.py", "dag_id='new'", false).create().getSha();
        String commit = repo.createCommit().message("Add").tree(tree).parent(baseSha).create().getSHA1();
        repo.getRef("heads/cma").updateTo(commit);
        assertThat(repo.createPullRequest("Migrate", "cma", "main", "body").getNumber()).isEqualTo(1);
        try (InputStream in = repo.getFileContent("dags/new.py", "cma").read()) {
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("dag_id='new'");
        }
        assertThat(repo.getFileContent("dags/etl.py", "cma").getSha())
                .isEqualTo(repo.getFileContent("dags/etl.py", "main").getSha());
        assertThatThrownBy(() -> gitHub.getRepository("data/empty").getTreeRecursive("main", 1))
                .isInstanceOf(HttpException.class).hasMessageContaining("Git Repository is empty");

        try (GitLabApi gitLab = new GitLabApi(url, "t0k")) {
            gitLab.getCommitsApi().createCommit("data/pipelines", "cma2", "More", "cma", "bot@localhost", "CMA",
                    List.of(new CommitAction().withAction(CommitAction.Action.CREATE).withFilePath("dags/more.py").withContent("m")));
            assertThat(gitLab.getRepositoryApi().getTree("data/pipelines", null, "cma2", true))
                    .filteredOn(item -> item.getType() == TreeItem.Type.BLOB).extracting(TreeItem::getPath)
                    .containsExactly("README.md", "dags/etl.py", "dags/more.py", "dags/new.py");
            String content = gitLab.getRepositoryFileApi().getFile("data/pipelines", "dags/new.py", "cma2").getContent();
            assertThat(new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8)).isEqualTo("dag_id='new'");
            MergeRequestParams params = new MergeRequestParams().withSourceBranch("cma2").withTargetBranch("main").withTitle("Migrate");
            assertThat(gitLab.getMergeRequestApi().createMergeRequest("data/pipelines", params).getIid()).isEqualTo(1L);
            assertThatThrownBy(() -> gitLab.getMergeRequestApi().createMergeRequest("data/pipelines", params))
                    .isInstanceOf(GitLabApiException.class);
            assertThatThrownBy(() -> gitLab.getCommitsApi().createCommit("data/pipelines", "cma2", "Again", null, null, null,
                    List.of(new CommitAction().withAction(CommitAction.Action.CREATE).withFilePath("dags/more.py").withContent("x"))))
                    .isInstanceOf(GitLabApiException.class).hasMessageContaining("already exists");
        }
    }
}
