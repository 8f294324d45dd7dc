/*
 * Checks the /mcp JSON-RPC endpoint using the Authorization header from the MCP configuration that
 * the chat manager writes for the admin user. Tool results are compared as parsed JSON with the
 * bodies of the matching REST calls, so key order and formatting do not matter. A report row is
 * saved first so that get-report has something to return, and it is removed at the end.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.utils.hms.mirror.chat.ClaudeCliManager;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.repository.ConversionResultRepository;
import com.wellerix.utils.hms.mirror.repository.UserRepository;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * With the token of the chat's MCP configuration, /mcp lists the catalog's tools and answers a tool
 * call with what the REST API returns; a tool whose controller is absent gives an error result.
 */
class McpControllerTest extends WebProgramTestBase {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private ClaudeCliManager claudeCliManager;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private ConversionResultRepository conversionResults;

    /**
     * Wraps a JSON-RPC 2.0 call with id 1 and returns its result node, which is null when the
     * reply has no result.
     */
    private JsonNode mcp(HttpHeaders headers, String method, Map<String, Object> params) throws Exception {
        Map<String, Object> message = Map.of("jsonrpc", "2.0", "id", 1, "method", method, "params", params);
        return MAPPER.readTree(rest.exchange("/mcp", HttpMethod.POST, new HttpEntity<>(message, headers), String.class)
                .getBody()).get("result");
    }

    private JsonNode callTool(HttpHeaders headers, String name, Map<String, Object> arguments) throws Exception {
        return mcp(headers, "tools/call", Map.of("name", name, "arguments", arguments));
    }

    @Test
    void toolsAreListedAndCalledThroughTheRestApi() throws Exception {
        // Called before the admin user is looked up, which must exist by then.
        adminToken();
        User admin = userRepository.findByUsername("admin").orElseThrow();
        // The saved key mcp-run is the one get-report asks for.
        ConversionResult run = new ConversionResult();
        run.setKey("mcp-run");
        conversionResults.save(run);
        // The config file is read back to find the hms-mirror server entry, whose URL and
        // Authorization header are what an MCP client would use.
        Path config = claudeCliManager.createMcpConfig(admin.getId(), admin.getUsername(), admin.getRoles());
        JsonNode server = MAPPER.readTree(config.toFile()).path("mcpServers").path("hms-mirror");
        assertThat(server.path("url").asText()).endsWith("/mcp");
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", server.path("headers").path("Authorization").asText());
        headers.setContentType(MediaType.APPLICATION_JSON);

        assertThat(mcp(headers, "tools/list", Map.of()).path("tools").findValuesAsText("name"))
                .contains("list-reports", "get-report", "list-connections");
        JsonNode list = callTool(headers, "list-reports", Map.of());
        assertThat(list.path("isError").asBoolean()).isFalse();
        // The tool's first content item carries the REST response as text, so both sides are
        // parsed before comparing.
        assertThat(MAPPER.readTree(list.path("content").get(0).path("text").asText()))
                .isEqualTo(MAPPER.readTree(call(HttpMethod.GET, "/api/v1/reports", null, String.class).getBody()));
        JsonNode report = callTool(headers, "get-report", Map.of("key", "mcp-run"));
        assertThat(MAPPER.readTree(report.path("content").get(0).path("text").asText()))
                .isEqualTo(MAPPER.readTree(call(HttpMethod.GET, "/api/v1/reports/mcp-run", null, String.class).getBody()));
        // The call still returns a result, only with isError true.
        assertThat(callTool(headers, "list-connections", Map.of()).path("isError").asBoolean()).isTrue();

        // Without the Authorization header the endpoint answers 401.
        assertThat(rest.exchange("/mcp", HttpMethod.POST, new HttpEntity<>(Map.of("jsonrpc", "2.0", "id", 2,
                "method", "tools/list")), String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        conversionResults.deleteById("mcp-run");
    }
}
