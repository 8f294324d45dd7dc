package com.wellerix.migration.cma;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.migration.cma.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.core.targets.TargetVersionService;
import com.wellerix.stubs.chatbot.ChatbotServer;
import com.wellerix.stubs.chatbot.Conversation;
import com.wellerix.stubs.cmserver.CmServer;
import com.wellerix.stubs.cmserver.model.ClusterModel;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One started server shared by the job tests that extend it (same settings, so one context): the
 * cma-ansible tree under a fresh AM2CM_ROOT and the chatbot stand-in at am2cm.chatbot.url. Each
 * test class starts its own cluster-manager stand-in, so their servers and clusters stay apart.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class LegacyServerJobsTestBase {

    protected static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<CmServer> CLUSTER_MANAGERS = new ArrayList<>();
    /** AM2CM_ROOT of the server. */
    protected static Path root;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        root = Files.createTempDirectory("am2cm-root");
        FileUtils.copyDirectoryToDirectory(Path.of("cma-ansible").toFile(), root.toFile());
        ChatbotServer chatbot = new ChatbotServer(new Conversation(), null);
        int chatbotPort = chatbot.start(0, null, null);
        registry.add("AM2CM_ROOT", root::toString);
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:legacy-jobs;DB_CLOSE_DELAY=-1");
        registry.add("am2cm.transition.path", () -> Path.of("src/main/resources/transitions").toAbsolutePath().toString());
        registry.add("am2cm.chatbot.url", () -> "http://localhost:" + chatbotPort);
        // Quartz keeps its schedulers by name in the JVM: the other tests' servers must not run these jobs
        registry.add("spring.quartz.scheduler-name", () -> "legacy-jobs");
    }

    @LocalServerPort
    protected int port;

    @Autowired
    private ApplicationContextProvider applicationContextProvider;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private TargetVersionService targetVersionService;

    /** Other tests' servers started in between took over the static instances the server's helpers read. */
    @BeforeEach
    void takeBackStaticInstances() {
        applicationContextProvider.setApplicationContext(applicationContext);
        targetVersionService.afterPropertiesSet();
    }

    /**
     * Starts a cluster-manager stand-in on the example model, changed by the caller, for the
     * running test class (stopped after it), and gives its URL.
     */
    protected static String startClusterManager(Consumer<ClusterModel> change) throws Exception {
        ClusterModel model = CmServer.loadModel(Path.of("../stubs/cm-server/example-model.json").toFile());
        change.accept(model);
        CmServer cmServer = new CmServer(model);
        CLUSTER_MANAGERS.add(cmServer);
        return "http://localhost:" + cmServer.start(0);
    }

    @AfterAll
    static void stopClusterManagers() {
        CLUSTER_MANAGERS.forEach(CmServer::stop);
        CLUSTER_MANAGERS.clear();
    }

    /** Adds a source of the cluster manager's cluster and gives its view id. */
    protected String addSource(String cmUrl, String sourceTypeClassId, String clusterId) throws Exception {
        long serverId = send("POST", "/sources/servers", """
                {"serverUrl":"%s","username":"admin","password":"admin","sourceTypeClassId":"%s"}"""
                .formatted(cmUrl, sourceTypeClassId)).get("id").asLong();
        return send("POST", "/sources", """
                {"sourceServerId":%d,"sourceClusterId":"%s","sshSettings":{"sshPort":22,"type":"SSH_KEY"}}"""
                .formatted(serverId, clusterId)).get("viewId").asText();
    }

    /** Adds the target server (existing) of the URL and gives its id. */
    protected long addTargetServer(String targetTypeId, String url, String username, String password) throws Exception {
        return send("POST", "/targets/servers", """
                {"targetTypeId":"%s","serverUrl":"%s","username":"%s","password":"%s","targetServerCreationDefinitionType":"EXISTING_SERVER"}"""
                .formatted(targetTypeId, url, username, password)).get("id").asLong();
    }

    /** Adds a target of the server's cluster, without SSH settings of its own, and gives it. */
    protected JsonNode addTarget(String targetTypeId, long targetServerId, String clusterId) throws Exception {
        return send("POST", "/targets", """
                {"targetTypeId":"%s","targetServerId":%d,"targetClusterId":"%s","sshSettings":{"sshPort":22,"type":"SSH_KEY"}}"""
                .formatted(targetTypeId, targetServerId, clusterId));
    }

    /** Calls the API as admin and gives the answer. */
    protected HttpResponse<String> call(String method, String path, String json) throws Exception {
        return new CmaApi(port).raw(method, "/api" + path, json);
    }

    /** Calls the API as admin, expects success and gives the JSON answer (null when empty). */
    protected JsonNode send(String method, String path, String json) throws Exception {
        return new CmaApi(port).send(method, "/api" + path, json);
    }
}
