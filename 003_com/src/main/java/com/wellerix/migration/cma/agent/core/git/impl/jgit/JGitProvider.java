/*
 * Implements the repository operations on temporary local clones made with JGit, each in its own
 * fresh directory that the `finally` block deletes whether the call succeeds or fails. Tree
 * discovery makes a bare clone of depth one and lists the files in the branch tip. Airflow
 * discovery makes a checked-out clone of depth one and parses the Python files under `dags`.
 * Applying changes makes a full clone, writes the given files on a new branch, then commits and
 * pushes them. Failures are wrapped in `GitProviderException`, except in Airflow discovery, which
 * reports them as `IOException`.
 */
package com.wellerix.migration.cma.agent.core.git.impl.jgit;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;
import com.wellerix.migration.cma.agent.core.git.GitProviderException;
import com.wellerix.migration.cma.agent.core.git.airflow.AirflowDagParser;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeResult;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeType;
import com.wellerix.migration.cma.agent.core.git.model.GitFile;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;
import com.wellerix.migration.cma.agent.core.git.provider.GitProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.springframework.stereotype.Component;

/**
 * Git provider backed by JGit that works on temporary local clones.
 *
 * <p>Discovery uses shallow clones (a bare one for reading the file tree);
 * pushing changes uses a full clone.</p>
 */
@Slf4j
@Component
public class JGitProvider implements GitProvider {

    /**
     * Lists the branch tip as flat entries prefixed with the repository name: one root directory
     * entry, then one entry for each leaf the recursive walk yields. Subtrees are not emitted, so
     * the root is the only entry marked as a directory.
     */
    @Override
    public GitScanResult discoverRepository(String repoUrl, String token, String branch) {
        log.info("Starting JGit discovery for repo: {}, branch: {}", repoUrl, branch);

        Path tempDir = createTempDir("jgit-scan-");
        try (Git git = cloneBare(repoUrl, token, branch, tempDir)) {
            Repository repo = git.getRepository();
            String repoName = extractRepoName(repoUrl);
            List<GitFile> files = new ArrayList<>();

            files.add(GitFile.builder().path("/" + repoName).directory(true).build());

            // The branch ref is tried first and `HEAD` is the fallback; if neither resolves, the
            // result holds only the root entry.
            ObjectId headId = repo.resolve("refs/heads/" + branch);
            if (headId == null) {
                headId = repo.resolve("HEAD");
            }

            if (headId != null) {
                try (RevWalk revWalk = new RevWalk(repo)) {
                    RevCommit commit = revWalk.parseCommit(headId);
                    RevTree tree = commit.getTree();

                    try (TreeWalk treeWalk = new TreeWalk(repo)) {
                        treeWalk.addTree(tree);
                        treeWalk.setRecursive(true);

                        while (treeWalk.next()) {
                            files.add(GitFile.builder()
                                    .path("/" + repoName + "/" + treeWalk.getPathString())
                                    .directory(false)
                                    .sha(treeWalk.getObjectId(0).getName())
                                    .build());
                        }
                    }
                }
            }

            log.info("JGit discovery completed. Found {} entries", files.size());

            return GitScanResult.builder()
                    .repoUrl(repoUrl)
                    .branch(branch)
                    .files(files)
                    .build();

        } catch (Exception e) {
            // Catches every exception, so Git, I/O and parsing errors all leave here as
            // `GitProviderException`.
            throw new GitProviderException("JGit discovery failed: " + e.getMessage(), e);
        } finally {
            deleteDirectory(tempDir);
        }
    }

    /**
     * Returns an empty list when the checkout has no top-level `dags` directory; the temporary
     * clone is still removed by the `finally` block.
     */
    @Override
    public List<AirflowDag> discoverAirflows(String repoUrl, String token, String branch)
            throws java.io.IOException {
        log.info("Discovering Airflow DAGs via JGit for repo: {}, branch: {}", repoUrl, branch);

        Path tempDir = createTempDir("jgit-airflow-");
        try (Git git = cloneWithCheckout(repoUrl, token, branch, tempDir)) {
            Path dagsDir = tempDir.resolve("dags");
            if (!Files.exists(dagsDir)) {
                return List.of();
            }

            List<AirflowDag> dags = new ArrayList<>();
            try (Stream<Path> paths = Files.walk(dagsDir)) {
                // Only regular files ending in `.py` are read. Files for which the parser returns
                // `null` are skipped.
                paths.filter(Files::isRegularFile)
                        .filter(path -> path.toString().endsWith(".py"))
                        .forEach(path -> {
                            // The lambda cannot throw the checked `IOException`, so a read failure
                            // is logged here and the walk continues with the remaining files.
                            try {
                                String content = Files.readString(path, StandardCharsets.UTF_8);
                                AirflowDag dag = AirflowDagParser.parse(content);
                                if (dag != null) {
                                    // The stored path is relative to the repository root, for
                                    // example `dags/etl/load.py` for a file at
                                    // `<clone>/dags/etl/load.py`.
                                    dag.setDagFile("dags/" + dagsDir.relativize(path));
                                    dags.add(dag);
                                }
                            } catch (java.io.IOException e) {
                                log.warn("Failed to read DAG file {}: {}", path, e.getMessage());
                            }
                        });
            }

            log.info("JGit Airflow discovery completed. Found {} DAGs", dags.size());
            return dags;

        } catch (GitAPIException e) {
            // Only `GitAPIException` is converted here; an `IOException` from walking or reading
            // the directory propagates unchanged.
            throw new java.io.IOException("JGit Airflow discovery failed: " + e.getMessage(), e);
        } finally {
            deleteDirectory(tempDir);
        }
    }

    @Override
    public GitChangeResult applyChanges(String repoUrl, String token,
                                         String baseBranch, String sourceBranch,
                                         String title, String description,
                                         Map<String, String> fileContents) {
        log.info("Pushing branch '{}' to repo: {}", sourceBranch, repoUrl);

        Path tempDir = createTempDir("jgit-push-");
        try {
            // The push needs its own credentials, because a provider set on the clone command
            // applies to that command only. The token is sent as the password with an empty user
            // name.
            UsernamePasswordCredentialsProvider creds = new UsernamePasswordCredentialsProvider("", token);

            try (Git git = cloneWithCheckoutFull(repoUrl, token, baseBranch, tempDir)) {
                // Create and checkout new branch
                git.branchCreate().setName(sourceBranch).call();
                // `branchCreate` starts the new branch at the checked-out base commit, and the
                // checkout then moves `HEAD` so that the commit lands on it. In a fresh clone,
                // creation fails if `sourceBranch` equals `baseBranch`.
                git.checkout().setName(sourceBranch).call();

                // Write files
                Path baseDir = tempDir.toAbsolutePath().normalize();
                for (var entry : fileContents.entrySet()) {
                    // Normalizing folds `..` segments before the containment check. `dags/a.py`
                    // becomes `<clone>/dags/a.py` and is accepted, while `../x` resolves outside
                    // the clone and is rejected. An empty key or `.` resolves to the clone root
                    // itself and is rejected too. The thrown exception is wrapped by the outer
                    // catch.
                    Path target = baseDir.resolve(entry.getKey()).normalize();
                    if (!target.startsWith(baseDir) || target.equals(baseDir)) {
                        throw new IllegalArgumentException(
                                "File path is outside the repository: " + entry.getKey());
                    }
                    Files.createDirectories(target.getParent());
                    Files.writeString(target, entry.getValue(), StandardCharsets.UTF_8);
                }

                // Stage, commit, push
                git.add().addFilepattern(".").call();
                // `addFilepattern(".")` has already staged every new or modified file in the
                // working tree. The message records how many entries were in the map.
                git.commit()
                        .setMessage("Add CDE DAG migration files (%d files)".formatted(fileContents.size()))
                        .setAuthor("CMA", "cma@example.com")
                        .call();

                Iterable<PushResult> pushResults = git.push()
                        .setCredentialsProvider(creds)
                        .setRemote("origin")
                        .call();
                // Every remote ref update must report `OK` or `UP_TO_DATE`; any other status, such
                // as a rejection, aborts the call with `GitProviderException` after the outer
                // wrap.
                for (PushResult pushResult : pushResults) {
                    for (RemoteRefUpdate update : pushResult.getRemoteUpdates()) {
                        if (update.getStatus() != RemoteRefUpdate.Status.OK
                                && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
                            throw new IllegalStateException("Push of " + update.getRemoteName()
                                    + " was not accepted: " + update.getStatus());
                        }
                    }
                }

                log.info("Branch '{}' pushed to remote", sourceBranch);

                return GitChangeResult.builder()
                        .changeType(GitChangeType.BRANCH)
                        .sourceBranch(sourceBranch)
                        .targetBranch(baseBranch)
                        .build();
            }

        } catch (Exception e) {
            throw new GitProviderException("JGit branch push failed: " + e.getMessage(), e);
        } finally {
            deleteDirectory(tempDir);
        }
    }

    // -- Helpers -----------------------------------------------------------

    private org.eclipse.jgit.api.Git cloneBare(String repoUrl, String token, String branch, Path dir)
            throws GitAPIException {
        // A bare clone has no working tree, and depth one fetches only the tip commit, which is
        // all the tree walk reads.
        return org.eclipse.jgit.api.Git.cloneRepository()
                .setURI(repoUrl)
                .setCredentialsProvider(new UsernamePasswordCredentialsProvider("", token))
                .setDirectory(dir.toFile())
                .setBare(true)
                .setBranch(branch)
                .setDepth(1)
                .call();
    }

    /**
     * Depth one with a checkout puts the tip's files on disk so they can be walked with
     * `java.nio.file`.
     */
    private org.eclipse.jgit.api.Git cloneWithCheckout(String repoUrl, String token, String branch, Path dir)
            throws GitAPIException {
        return org.eclipse.jgit.api.Git.cloneRepository()
                .setURI(repoUrl)
                .setCredentialsProvider(new UsernamePasswordCredentialsProvider("", token))
                .setDirectory(dir.toFile())
                .setBranch(branch)
                .setDepth(1)
                .call();
    }

    /**
     * Has no depth limit, so the clone has the full history of the base branch on which the new
     * branch is built.
     */
    private org.eclipse.jgit.api.Git cloneWithCheckoutFull(String repoUrl, String token, String branch, Path dir)
            throws GitAPIException {
        return org.eclipse.jgit.api.Git.cloneRepository()
                .setURI(repoUrl)
                .setCredentialsProvider(new UsernamePasswordCredentialsProvider("", token))
                .setDirectory(dir.toFile())
                .setBranch(branch)
                .call();
    }

    /**
     * Called before each operation's `try`, so a failure here throws without running the cleanup
     * block.
     */
    private Path createTempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix);
        } catch (java.io.IOException e) {
            throw new GitProviderException("Failed to create temp directory", e);
        }
    }

    private void deleteDirectory(Path dir) {
        // Reverse ordering puts children before their parents, so each directory is already empty
        // when its own delete runs. The result of `File::delete` is discarded, so entries that
        // cannot be removed are left without a warning.
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder())
                 .map(Path::toFile)
                 .forEach(java.io.File::delete);
        } catch (java.io.IOException e) {
            log.warn("Failed to delete temp directory {}: {}", dir, e.getMessage());
        }
    }

    private String extractRepoName(String repoUrl) {
        String stripped = repoUrl.replaceAll("\\.git/?$", "").replaceAll("/$", "");
        int lastSlash = stripped.lastIndexOf('/');
        return lastSlash >= 0 ? stripped.substring(lastSlash + 1) : stripped;
    }
}
