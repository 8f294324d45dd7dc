/*
 * Runs the agent's Git scan and Git change commands end to end against a bare repository created
 * with JGit under a temporary folder. A helper builds that repository with one commit on main,
 * holding an Airflow DAG under dags/ and a README. The scan test serves fake GitHub and CDE
 * streaming endpoints in process that collect every request, then checks the branch, the file
 * paths, and the DAG id and schedule they received. The change test serves the master's real file
 * service plus a fake PR-path endpoint, then opens the bare repository to find the new branch and
 * read the pushed file. A last test checks that a repository URL with no provider type is routed
 * to JGit.
 */
package com.wellerix.migration.cma.agent.core.git.command;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyAtEnd;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.protobuf.Empty;
import com.wellerix.migration.cma.agent.core.cde.CdeFileServiceClient;
import com.wellerix.migration.cma.agent.core.cde.CdeMasterClient;
import com.wellerix.migration.cma.agent.core.files.DownloadFileObserverFactory;
import com.wellerix.migration.cma.agent.core.git.impl.github.GitHubProvider;
import com.wellerix.migration.cma.agent.core.git.impl.gitlab.GitLabProvider;
import com.wellerix.migration.cma.agent.core.git.impl.jgit.JGitProvider;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderFactory;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderType;
import com.wellerix.migration.cma.agent.core.github.GitHubMasterClient;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master.grpc.files.FileMasterService;
import com.wellerix.migration.cma.master.grpc.files.TransitionDirProvider;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsResponse;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.GitHubServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The Git jobs as the agent runs them against a plain Git repository (a local bare repository through JGit): the scan
 * sends every file of the branch to the master's GitHub service and the Airflow DAGs under dags/ to its CDE service;
 * the change takes the migrated CDE resource files of the transition's folder on the master and pushes them on a new
 * branch.
 */
class GitCommandsTest {

    /**
     * Each test gets its own folder, so the bare repository and the work tree never carry over
     * between tests.
     */
    @TempDir
    Path tmp;

    /**
     * Creates a bare repository whose initial branch is main, clones it into a work tree, and
     * commits and pushes the two files. It returns the bare path, which the commands use as their
     * remote URL.
     */
    private Path repository() throws Exception {
        Path bare = tmp.resolve("pipelines.git");
        // The handle is closed right away; only the folder on disk is needed afterwards.
        Git.init().setBare(true).setInitialBranch("main").setDirectory(bare.toFile()).call().close();
        Path work = tmp.resolve("work");
        try (Git git = Git.cloneRepository().setURI(bare.toUri().toString()).setDirectory(work.toFile()).call()) {
            Files.createDirectories(work.resolve("dags"));
            // The DAG sets dag_id and schedule_interval inline; the scan test expects them back as
            // the DAG id and the cron.
            Files.writeString(work.resolve("dags/daily_sales.py"), """
                    from airflow import DAG
                    from airflow.operators.bash import BashOperator
                    with DAG(dag_id="daily_sales", schedule_interval="0 2 * * *") as dag:
                        BashOperator(task_id="load", bash_command="echo load")
                    """);
            Files.writeString(work.resolve("README.md"), "pipelines\n");
            // Adds the whole work tree, both files, to one commit.
            git.add().addFilepattern(".").call();
            // Author and committer are given explicitly rather than taken from any Git
            // configuration.
            git.commit().setMessage("first").setAuthor("dev", "dev@localhost").setCommitter("dev", "dev@localhost").call();
            // Pushes the commit to main on the bare repository, which had no commits before.
            git.push().setRemote("origin").setRefSpecs(new RefSpec("HEAD:refs/heads/main")).call();
        }
        return bare;
    }

    @Test
    void pushesTheFilesOfTheBranchAndItsAirflowDagsToTheMaster() throws Exception {
        Path bare = repository();

        // Thread-safe lists, because the in-process server runs its handlers on its own executor
        // rather than on the test thread.
        List<SaveGitHubScanResultsRequest> files = new CopyOnWriteArrayList<>();
        List<SaveCdeScanResultsRequest> airflows = new CopyOnWriteArrayList<>();
        String name = InProcessServerBuilder.generateName();
        Server server = InProcessServerBuilder.forName(name)
                .addService(new GitHubServiceGrpc.GitHubServiceImplBase() {
                    @Override
                    public StreamObserver<SaveGitHubScanResultsRequest> saveGitHubScanResults(StreamObserver<Empty> response) {
                        // Every scan request the agent streams is handed to files::add.
                        return replyAtEnd(response, files::add, Empty.getDefaultInstance());
                    }
                })
                .addService(new CdeServiceGrpc.CdeServiceImplBase() {
                    @Override
                    public StreamObserver<SaveCdeScanResultsRequest> saveCdeScanResults(StreamObserver<SaveCdeScanResultsResponse> response) {
                        // Every CDE scan request the agent streams is handed to airflows::add.
                        return replyAtEnd(response, airflows::add, SaveCdeScanResultsResponse.getDefaultInstance());
                    }
                })
                .build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        try {
            // Cluster c1's Git settings point at the bare repository's file URI, with branch main
            // and provider type GIT.
            ClusterProperties properties = new ClusterProperties("c1", "7.1.9", null, null, null,
                    new ClusterProperties.GitProperties(bare.toUri().toString(), "token", "main", GitProviderType.GIT));
            // Only JGit is real; the GitHub and GitLab providers are mocks, so type GIT has to
            // select JGit for the scan to see any files.
            ScanGitCommand command = new ScanGitCommand(
                    new GitProviderFactory(mock(GitHubProvider.class), mock(GitLabProvider.class), new JGitProvider()),
                    new GitHubMasterClient(GitHubServiceGrpc.newStub(channel), GitHubServiceGrpc.newBlockingStub(channel)),
                    new CdeMasterClient(CdeServiceGrpc.newStub(channel), CdeServiceGrpc.newBlockingStub(channel)),
                    properties);

            // The assertions run after the channel and server are shut down, so everything they
            // check has to be delivered before performCommand returns.
            command.performCommand(ClusterCommandExecution.builder().id(4L).managedClusterId(new ManagedClusterPK(1L, "c1")).build());
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }

        assertThat(files).allSatisfy(request -> assertThat(request.getBranch()).isEqualTo("main"));
        // Paths appear under /pipelines, the bare folder's name without .git, and the repository
        // root itself is listed as /pipelines.
        assertThat(files.stream().flatMap(r -> r.getFilesList().stream()).map(GitHubFileMessage::getPath))
                .containsExactlyInAnyOrder("/pipelines", "/pipelines/README.md", "/pipelines/dags/daily_sales.py");
        // Only requests carrying an Airflow batch are counted; the single DAG has to come back as
        // daily_sales with cron 0 2 * * *.
        assertThat(airflows.stream().filter(SaveCdeScanResultsRequest::hasAirflowBatch)
                .flatMap(r -> r.getAirflowBatch().getCdeAirflowsList().stream()))
                .extracting(CdeAirflowMessage::getDagId, CdeAirflowMessage::getCron)
                .containsExactly(tuple("daily_sales", "0 2 * * *"));
    }

    @Test
    void pushesTheMigratedCdeResourceFilesOnANewBranch() throws Exception {
        Path bare = repository();
        // the files the transition's earlier steps put in its folder on the master
        Path transitionDir = tmp.resolve("master/transitions/11");
        // The migrated DAG sits under cde-resources/pipelines/dags but must land at
        // dags/daily_sales.py in the repository, so the cde-resources/pipelines prefix is dropped
        // on the way.
        Files.writeString(Files.createDirectories(transitionDir.resolve("cde-resources/pipelines/dags")).resolve("daily_sales.py"), "# migrated\n");
        TransitionDirProvider transitionDirs = mock(TransitionDirProvider.class);
        // Execution 6 maps to transition 11's folder on the master.
        when(transitionDirs.getTransitionDir(6L)).thenReturn(transitionDir.toString());
        // Execution 6 belongs to transition 11 and step 12; the transition id shows up in the
        // branch name and in the plan name.
        ClusterCommandExecution execution = ClusterCommandExecution.builder().id(6L).managedClusterId(new ManagedClusterPK(1L, "c1"))
                .transitionId(11L).transitionStepId(12L).build();
        ClusterCommandExecutionProvider agentExecutions = mock(ClusterCommandExecutionProvider.class);
        when(agentExecutions.getCommandExecution(6L)).thenReturn(execution);
        ApplicationProperties applicationProperties = new ApplicationProperties();
        // The agent's source-data template sits under the same home folder that is given to the
        // command as cmaHomeDir.
        applicationProperties.getAnsible().getSourceData().setPath(tmp.resolve("home/sources/${sourceId}/${sourceCommandExecutionId}").toString());
        // Mocked; none of its calls are stubbed or checked here.
        ClusterCommandExecutionService executions = mock(ClusterCommandExecutionService.class);

        String name = InProcessServerBuilder.generateName();
        Server server = InProcessServerBuilder.forName(name)
                .addService(new FileMasterService(null, null, transitionDirs, applicationProperties))
                .addService(new GitHubServiceGrpc.GitHubServiceImplBase() {
                    @Override
                    public void getGitHubPrTargetPaths(GetGitHubPrTargetPathsRequest request, StreamObserver<GetGitHubPrTargetPathsResponse> response) {
                        // Answers with a plan name built from the requested transition id, for
                        // example plan-11.
                        response.onNext(GetGitHubPrTargetPathsResponse.newBuilder().setPlanName("plan-" + request.getTransitionId()).build());
                        response.onCompleted();
                    }
                })
                .build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName(name).build();
        try {
            CreateGitChangeCommand command = new CreateGitChangeCommand(
                    new GitProviderFactory(mock(GitHubProvider.class), mock(GitLabProvider.class), new JGitProvider()),
                    new GitHubMasterClient(GitHubServiceGrpc.newStub(channel), GitHubServiceGrpc.newBlockingStub(channel)),
                    new ClusterProperties("c1", "7.1.9", null, null, null,
                            new ClusterProperties.GitProperties(bare.toUri().toString(), "token", "main", GitProviderType.GIT)),
                    applicationProperties, new ScanProperties(), executions, new CdeFileServiceClient(FileServiceGrpc.newStub(channel),
                            new DownloadFileObserverFactory(applicationProperties, agentExecutions)));
            // The home folder is not a constructor argument, so it is set by reflection to point
            // at the temporary home.
            ReflectionTestUtils.setField(command, "cmaHomeDir", tmp.resolve("home").toString());

            command.performCommand(execution);
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }

        // Reopens the bare repository after the command returns, to check what it pushed.
        try (Git git = Git.open(bare.toFile())) {
            // Only the cde-migration-11- prefix is matched, for transition 11, and the first such
            // branch is taken.
            Ref branch = git.branchList().call().stream().filter(ref -> ref.getName().startsWith("refs/heads/cde-migration-11-"))
                    .findFirst().orElseThrow();
            // Looks the file up in the tree of the branch's tip commit; forPath returns null when
            // the path is absent, which the next line checks.
            try (TreeWalk walk = TreeWalk.forPath(git.getRepository(), "dags/daily_sales.py",
                    git.getRepository().parseCommit(branch.getObjectId()).getTree())) {
                assertThat(walk).isNotNull();
                // Reads the blob at the walk's first tree and compares its text with the migrated
                // content.
                assertThat(new String(git.getRepository().open(walk.getObjectId(0)).getBytes())).isEqualTo("# migrated\n");
            }
        }
    }

    @Test
    void aLocalRepositoryWithNoProviderTypeGoesThroughJGit() {
        JGitProvider jGit = new JGitProvider();
        GitProviderFactory providers = new GitProviderFactory(mock(GitHubProvider.class), mock(GitLabProvider.class), jGit);

        // A null provider type with a file URI has to yield the very JGit instance given to the
        // factory, not another provider.
        assertThat(providers.getProvider(new ClusterProperties.GitProperties(tmp.toUri().toString(), "token", "main", null)))
                .isSameAs(jGit);
    }
}
