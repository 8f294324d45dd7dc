/*
 * Runs the agent's Git change and Git scan end to end against a GitStandIn REST server and an
 * in-process gRPC master that records what the agent sends. Before each test, the master's GitHub
 * and CDE services are started and the Git server is loaded from a JSON file holding one
 * repository. Each test calls changeThenScan. There, CreateGitChangeCommand commits a DAG file
 * found under the agent's home directory. The new branch's name is then read back from the log
 * lines captured by the mocked execution service, and ScanGitCommand scans that branch. The scan's
 * uploads land in the shared files and airflows lists. The GitHub test runs over TLS and swaps the
 * JVM-wide default SSL settings only for the duration of that run.
 */
package com.wellerix.migration.cma.agent.core.git.command;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyAtEnd;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.google.protobuf.Empty;
import com.wellerix.migration.cma.agent.core.cde.CdeFileServiceClient;
import com.wellerix.migration.cma.agent.core.cde.CdeMasterClient;
import com.wellerix.migration.cma.agent.core.git.impl.github.GitHubProvider;
import com.wellerix.migration.cma.agent.core.git.impl.gitlab.GitLabProvider;
import com.wellerix.migration.cma.agent.core.git.impl.jgit.JGitProvider;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderFactory;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderType;
import com.wellerix.migration.cma.agent.core.github.GitHubMasterClient;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master_agent.v1.CdeAirflowMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsResponse;
import com.wellerix.migration.cma.master_agent.v1.GitHubFileMessage;
import com.wellerix.migration.cma.master_agent.v1.GitHubServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.wellerix.stubs.gitrest.GitStandIn;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The Git scan and change through the GitLab and GitHub REST APIs, as served by stubs/git-rest: the change writes
 * the migrated CDE resource files on a new branch and opens a merge/pull request, and the scan of that branch sends
 * its files and Airflow DAGs to the master.
 */
class GitRestProvidersTest {

    /**
     * The keytool call uses this password to write the keystore and trusting() uses it to read it
     * back, so both must agree.
     */
    private static final String PASSWORD = "changeit";

    @TempDir
    Path tmp;

    /**
     * Copy-on-write lists, because the gRPC handlers append to them on server threads while the
     * test thread reads them afterwards.
     */
    private final List<SaveGitHubScanResultsRequest> files = new CopyOnWriteArrayList<>();
    private final List<SaveCdeScanResultsRequest> airflows = new CopyOnWriteArrayList<>();
    /**
     * Holds the second argument of each appendLogContents call. The branch name and the merge/pull
     * request messages are parsed from these lines.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private Server master;
    private ManagedChannel channel;
    private GitStandIn git;

    @BeforeEach
    void startMaster() throws Exception {
        // A generated name keeps this test's server and channel apart from any other in-process
        // server in the same JVM.
        String name = InProcessServerBuilder.generateName();
        master = InProcessServerBuilder.forName(name)
                .addService(new GitHubServiceGrpc.GitHubServiceImplBase() {
                    @Override
                    public StreamObserver<SaveGitHubScanResultsRequest> saveGitHubScanResults(StreamObserver<Empty> response) {
                        // Each streamed scan batch is handed to files::add, and the helper is
                        // given Empty as the response for the stream.
                        return replyAtEnd(response, files::add, Empty.getDefaultInstance());
                    }

                    @Override
                    public void getGitHubPrTargetPaths(GetGitHubPrTargetPathsRequest request, StreamObserver<GetGitHubPrTargetPathsResponse> response) {
                        // The plan name is built from the transition id, so the change below, run
                        // with transition 11, receives "plan-11".
                        response.onNext(GetGitHubPrTargetPathsResponse.newBuilder().setPlanName("plan-" + request.getTransitionId()).build());
                        response.onCompleted();
                    }
                })
                .addService(new CdeServiceGrpc.CdeServiceImplBase() {
                    @Override
                    public StreamObserver<SaveCdeScanResultsRequest> saveCdeScanResults(StreamObserver<SaveCdeScanResultsResponse> response) {
                        return replyAtEnd(response, airflows::add, SaveCdeScanResultsResponse.getDefaultInstance());
                    }
                })
                .build().start();
        channel = InProcessChannelBuilder.forName(name).build();
        // The token "t0k" must match the token that properties() passes to the agent. The main
        // branch holds README.md, which the later scan of the new branch must still list; that
        // shows the branch was cut from main.
        git = new GitStandIn(Files.writeString(tmp.resolve("git.json"), """
                {"tokens": ["t0k"],
                 "repositories": [{"path": "data/pipelines", "defaultBranch": "main",
                                   "branches": {"main": {"README.md": "pipelines"}}}]}"""));
    }

    @AfterEach
    void stop() {
        channel.shutdownNow();
        master.shutdownNow();
        // The Git server is stopped last, after the gRPC channel and server.
        git.stop();
    }

    @Test
    void gitLabChangeOpensAMergeRequestWhoseBranchTheScanReads() throws Exception {
        // Port 0 lets the server pick a free port, whose number is returned and put into the URL.
        // With no keystore or password given, the repository is reached over plain http.
        String repo = "http://localhost:%d/data/pipelines".formatted(git.start(0, null, null));

        changeThenScan(repo, GitProviderType.GITLAB);

        // This is the first merge request on a freshly loaded server, hence #1.
        assertThat(log).anyMatch(line -> line.startsWith("Merge Request #1 created"));
    }

    @Test
    void gitHubChangeOverTlsOpensAPullRequestWhoseBranchTheScanReads() throws Exception {
        Path keystore = tmp.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASSWORD)
                .inheritIO().start();
        // The && short-circuits, so exitValue is only read once the process has finished. Reading
        // it on a timeout would throw instead of failing the assertion.
        assertThat(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0).isTrue();
        String repo = "https://localhost:%d/data/pipelines".formatted(git.start(0, keystore.toString(), PASSWORD));

        // Both JVM defaults are saved so they can be put back in the finally block. Otherwise
        // later tests in the same JVM would trust only this test's certificate.
        SSLContext defaultContext = SSLContext.getDefault();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trusting = trusting(keystore);
        // The trusting context is installed both as the SSLContext default and as the
        // HttpsURLConnection socket factory, so the client trusts the generated certificate by
        // whichever of the two defaults it connects.
        SSLContext.setDefault(trusting);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        try {
            changeThenScan(repo, GitProviderType.GITHUB);
        } finally {
            SSLContext.setDefault(defaultContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        }

        // The GitHub provider reports a pull request rather than a merge request; again it is the
        // first on this server.
        assertThat(log).anyMatch(line -> line.startsWith("Pull Request #1 created"));
    }

    private void changeThenScan(String repo, GitProviderType type) throws Exception {
        // The scan assertions expect this DAG on the new branch. So this directory has to be where
        // the change command looks for resources, given the source-data template and the execution
        // (cluster 1/"c1", id 6) set below.
        Path resources = Files.createDirectories(tmp.resolve("home/sources/1_c1/6/cde-resources/airflow-files/dags"));
        // The dag_id "daily_sales" is what the scan must report back in its Airflow batch.
        Files.writeString(resources.resolve("daily_sales.py"), """
                from airflow import DAG
                with DAG(dag_id="daily_sales", schedule_interval="0 2 * * *") as dag:
                    pass
                """);
        ApplicationProperties applicationProperties = new ApplicationProperties();
        // The ${sourceId} and ${sourceCommandExecutionId} placeholders are left for the command to
        // fill in.
        applicationProperties.getAnsible().getSourceData().setPath(tmp.resolve("home/sources/${sourceId}/${sourceCommandExecutionId}").toString());
        ClusterCommandExecutionService executions = mock(ClusterCommandExecutionService.class);
        // Only calls whose third argument is null are recorded; the line text is the second
        // argument.
        doAnswer(call -> log.add(call.getArgument(1))).when(executions).appendLogContents(anyLong(), anyString(), isNull());
        // The factory holds all three providers, and the GitProviderType in the cluster properties
        // decides which one is used.
        GitProviderFactory providers = new GitProviderFactory(new GitHubProvider(), gitLabProvider(), new JGitProvider());
        GitHubMasterClient gitHubMaster = new GitHubMasterClient(GitHubServiceGrpc.newStub(channel), GitHubServiceGrpc.newBlockingStub(channel));

        CreateGitChangeCommand change = new CreateGitChangeCommand(providers, gitHubMaster, properties(repo, "main", type),
                applicationProperties, new ScanProperties(), executions, mock(CdeFileServiceClient.class));
        // cmaHomeDir is not a constructor parameter, so it is set directly to the temporary home
        // that holds the resources written above.
        ReflectionTestUtils.setField(change, "cmaHomeDir", tmp.resolve("home").toString());
        // Transition 11 gives the plan name "plan-11", and execution id 6 is the id the resource
        // path above is built for.
        change.performCommand(ClusterCommandExecution.builder().id(6L).managedClusterId(new ManagedClusterPK(1L, "c1"))
                .transitionId(11L).transitionStepId(12L).build());

        // Takes the first "Creating Git change" line and keeps only the quoted text after "from
        // branch". For example, "... from branch 'x' ..." becomes "x". The trailing \s* also
        // removes a line break, which .* cannot match. If there is no such line, orElseThrow fails
        // the test.
        String branch = log.stream().filter(line -> line.startsWith("Creating Git change")).findFirst().orElseThrow()
                .replaceAll(".*from branch '([^']+)'.*\\s*", "$1");
        // The scan gets its own execution id 7 and the same repository, now pointed at the branch
        // the change created.
        new ScanGitCommand(providers, gitHubMaster, new CdeMasterClient(CdeServiceGrpc.newStub(channel), CdeServiceGrpc.newBlockingStub(channel)),
                properties(repo, branch, type))
                .performCommand(ClusterCommandExecution.builder().id(7L).managedClusterId(new ManagedClusterPK(1L, "c1")).build());

        // Every file upload must name the new branch. Its regular files must be exactly main's
        // README.md plus the committed DAG, with directories filtered out.
        assertThat(files).allSatisfy(request -> assertThat(request.getBranch()).isEqualTo(branch));
        assertThat(files.stream().flatMap(r -> r.getFilesList().stream()).filter(f -> !f.getIsDirectory()).map(GitHubFileMessage::getPath))
                .containsExactlyInAnyOrder("/pipelines/README.md", "/pipelines/dags/daily_sales.py");
        // Only Airflow batches are checked, and across them there must be exactly one DAG id.
        assertThat(airflows.stream().filter(SaveCdeScanResultsRequest::hasAirflowBatch)
                .flatMap(r -> r.getAirflowBatch().getCdeAirflowsList().stream()).map(CdeAirflowMessage::getDagId))
                .containsExactly("daily_sales");
    }

    private static ClusterProperties properties(String repo, String branch, GitProviderType type) {
        // The token and branch go into the Git properties, while the three nulls fill cluster
        // fields these commands are not given here.
        return new ClusterProperties("c1", "7.1.9", null, null, null, new ClusterProperties.GitProperties(repo, "t0k", branch, type));
    }

    /** The provider with the agent's own client factory, which is package-private. */
    private static GitLabProvider gitLabProvider() throws Exception {
        // GitLabApiFactory is package-private, so it is loaded by name and its no-argument
        // constructor is made accessible. The code takes GitLabProvider's first public constructor
        // and gives it the factory, which only works while that constructor takes the factory
        // alone.
        Constructor<?> factory = Class.forName(GitLabProvider.class.getPackageName() + ".GitLabApiFactory").getDeclaredConstructor();
        factory.setAccessible(true);
        return (GitLabProvider) GitLabProvider.class.getConstructors()[0].newInstance(factory.newInstance());
    }

    private static SSLContext trusting(Path keystore) throws Exception {
        // Loads the keystore that keytool generated so its certificate can serve as the trust
        // anchor.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers are built from the generated keystore, so connections trust the
        // server certificate it holds.
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, because the client presents no certificate; the null random
        // source selects the default.
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }
}
