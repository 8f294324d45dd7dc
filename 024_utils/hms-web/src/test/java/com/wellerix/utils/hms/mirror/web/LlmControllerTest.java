/*
 * Starts an LlmApiServer and installs an executable agent-cli script that runs AgentCli in a new
 * JVM against that server. The tests then check the agent endpoints over REST and a chat over the
 * WebSocket. Each test runs the recheck and sets the key itself, so neither test depends on the
 * other having run first. WebSocket events are collected in a queue and read back through next(),
 * which skips events of other types.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.stubs.agentcli.AgentCli;
import com.wellerix.stubs.llmapi.LlmApiServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The agent (the CLI stand-in answering through the LLM API stand-in) is found, given a key, runs
 * an analysis whose report is served, and holds a chat conversation over the WebSocket.
 */
class LlmControllerTest extends WebProgramTestBase {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static LlmApiServer llmApi;

    @LocalServerPort
    private int port;

    /**
     * The script runs the current JVM with the current classpath, so AgentCli needs no separate
     * build. ANTHROPIC_BASE_URL points it at the API server's free port, and "$@" passes on every
     * argument the program supplies.
     */
    @BeforeAll
    static void installAgentCli() throws Exception {
        llmApi = new LlmApiServer();
        int apiPort = llmApi.start(0);
        Path script = WORK_DIR.resolve("agent-cli");
        // Single quotes keep any spaces in the Java path and classpath intact inside the shell
        // command.
        Files.writeString(script, "#!/bin/sh\nANTHROPIC_BASE_URL=http://localhost:" + apiPort + " exec '"
                + Paths.get(System.getProperty("java.home"), "bin", "java") + "' -cp '" + System.getProperty("java.class.path")
                + "' " + AgentCli.class.getName() + " \"$@\"\n");
        // Owner-only rwx makes the script executable; setting POSIX permissions requires a POSIX
        // file system.
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
    }

    @AfterAll
    static void stopLlmApi() {
        llmApi.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    void agentAnalysesAndPrompts() {
        Map<String, Object> recheck = call(HttpMethod.POST, "/api/v1/preferences/llm/agent/recheck", null, Map.class).getBody();
        assertThat(recheck).containsEntry("available", true).containsEntry("version", "1.0.0 (agent CLI stand-in)");
        call(HttpMethod.POST, "/api/v1/preferences/llm/agent/api-key", Map.of("apiKey", "sk-test-1234"), Map.class);
        call(HttpMethod.POST, "/api/v1/preferences/llm/agent/model", Map.of("model", "small"), Map.class);
        Map<String, Object> status = call(HttpMethod.GET, "/api/v1/preferences/llm/agent/status", null, Map.class).getBody();
        // The masked key keeps the first four characters: sk-test-1234 becomes sk-t followed by
        // eight asterisks.
        assertThat(status).containsEntry("maskedApiKey", "sk-t********").containsEntry("model", "small");

        Map<String, Object> analysis = call(HttpMethod.POST, "/api/v1/preferences/llm/analyze/job",
                Map.of("jobName", "nightly", "strategy", "SCHEMA_ONLY"), Map.class).getBody();
        assertThat(analysis).containsEntry("success", true);
        // The report is fetched from the URL the analysis returns, and it must be HTML listing
        // each submitted parameter name.
        String report = call(HttpMethod.GET, (String) analysis.get("reportUrl"), null, String.class).getBody();
        assertThat(report).startsWith("<!DOCTYPE html>").contains("<li>jobName</li>", "<li>strategy</li>");

        assertThat((String) call(HttpMethod.GET, "/api/v1/preferences/llm/prompts/job-analysis", null, Map.class)
                .getBody().get("prompt")).contains("job of the Hive metastore migration tool");
    }

    @Test
    void chatConversationOverWebSocket() throws Exception {
        call(HttpMethod.POST, "/api/v1/preferences/llm/agent/recheck", null, Map.class);
        call(HttpMethod.POST, "/api/v1/preferences/llm/agent/api-key", Map.of("apiKey", "sk-test-1234"), Map.class);
        BlockingQueue<JsonNode> events = new LinkedBlockingQueue<>();
        // Each text frame is parsed and queued. The token travels in the query string, and the
        // connect waits at most 10 seconds.
        WebSocketSession session = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage message) throws Exception {
                events.add(MAPPER.readTree(message.getPayload()));
            }
        }, null, URI.create("ws://localhost:" + port + "/api/v1/chat/ws?token=" + adminToken())).get(10, TimeUnit.SECONDS);
        try {
            assertThat(next(events, "connected")).isNotNull();
            session.sendMessage(new TextMessage("{\"type\":\"start\"}"));
            String conversationId = next(events, "conversation_started").path("conversationId").asText();
            session.sendMessage(new TextMessage(MAPPER.createObjectNode().put("type", "message")
                    .put("conversationId", conversationId).put("text", "list my connections").toString()));
            // The answer counts the words of the message, and "list my connections" has 3.
            assertThat(next(events, "text_delta").toString()).contains("you wrote 3 word(s)");
            assertThat(next(events, "turn_complete")).isNotNull();
        } finally {
            session.close();
        }
    }

    /**
     * Returns the first queued event of the given type, dropping earlier ones but failing at once
     * if any dropped event is an error. It waits up to 30 seconds for each event and throws when a
     * wait passes with nothing new.
     */
    private static JsonNode next(BlockingQueue<JsonNode> events, String type) throws InterruptedException {
        for (JsonNode event = events.poll(30, TimeUnit.SECONDS); event != null; event = events.poll(30, TimeUnit.SECONDS)) {
            if (type.equals(event.path("type").asText())) {
                return event;
            }
            assertThat(event.path("type").asText()).as(event.toString()).isNotEqualTo("error");
        }
        throw new AssertionError("No " + type + " event");
    }
}
