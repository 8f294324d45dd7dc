/*
 * Dispatches each JSON-RPC message on its method field. The methods initialize, ping, tools/list
 * and tools/call get a result, any other method gets a -32601 error, and a message without an id
 * gets an empty 202. A tool call loops back over HTTP to this server on the port the message
 * arrived on. Every reply that carries an id is sent with status 200, and tool failures travel
 * inside the result.
 */
package com.wellerix.utils.hms.mirror.mcp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.utils.hms.mirror.mcp.HmsMirrorToolCatalog.ToolEntry;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The MCP endpoint (JSON-RPC messages POSTed to /mcp, answered as JSON) that the chat's agent CLI
 * calls. It lists the tools of {@link HmsMirrorToolCatalog} and answers a tool call with what this
 * program's REST API at /api plus the tool's resolved path returns for the forwarding credential
 * McpAuthenticationFilter put on the request; an error status comes back as an error result.
 */
@RestController
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class McpController {

    /**
     * A mapper with default settings that parses the catalog's schemas and serializes tool request
     * bodies.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final HttpClient httpClient = HttpClient.newHttpClient();

    @PostMapping(value = "/mcp", produces = MediaType.APPLICATION_JSON_VALUE)
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> handle(@RequestBody Map<String, Object> message,
                                                      @RequestAttribute("mcp.auth.credential") String credential,
                                                      HttpServletRequest request) throws IOException {
        Object id = message.get("id");
        // A notification (no id) gets no answer
        if (id == null) {
            // 202 with no body, and the message is not dispatched, whatever its method.
            return ResponseEntity.accepted().build();
        }
        // Missing or non-object params become an empty map, so the branches below can read from it
        // safely.
        Map<String, Object> params = message.get("params") instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
        // String.valueOf turns a missing method into the string "null", which falls into default.
        Object result = switch (String.valueOf(message.get("method"))) {
            // Echoes the client's protocolVersion and uses the fixed value only when that key is
            // absent.
            case "initialize" -> Map.of("protocolVersion", params.getOrDefault("protocolVersion", "2025-06-18"),
                    "capabilities", Map.of("tools", Map.of()),
                    "serverInfo", Map.of("name", "hms-mirror", "version", "1.0"));
            case "ping" -> Map.of();
            case "tools/list" -> Map.of("tools", tools());
            // Passes the local port of this request so the loopback call reaches the same
            // connector that received it.
            case "tools/call" -> callTool(params, credential, request.getLocalPort());
            default -> null;
        };
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("jsonrpc", "2.0");
        response.put("id", id);
        // Only the default branch yields null; callTool always returns a map.
        if (result == null) {
            response.put("error", Map.of("code", -32601, "message", "Method not found: " + message.get("method")));
        } else {
            response.put("result", result);
        }
        return ResponseEntity.ok(response);
    }

    /**
     * readTree turns each schema string into a node so it serializes as a JSON object. A malformed
     * schema fails the whole listing with an IOException.
     */
    private List<Map<String, Object>> tools() throws IOException {
        List<Map<String, Object>> tools = new ArrayList<>();
        for (ToolEntry tool : HmsMirrorToolCatalog.TOOLS) {
            tools.add(Map.of("name", tool.name(), "description", tool.description(),
                    "inputSchema", objectMapper.readTree(tool.inputSchema())));
        }
        return tools;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> callTool(Map<String, Object> params, String credential, int port) throws IOException {
        Optional<ToolEntry> found = HmsMirrorToolCatalog.findByName((String) params.get("name"));
        if (found.isEmpty()) {
            // Unknown tools are reported as tool errors, not as JSON-RPC errors.
            return toolResult("Unknown tool: " + params.get("name"), true);
        }
        ToolEntry tool = found.get();
        Map<String, Object> args = params.get("arguments") instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
        // A null bodyParam sends no body, "*" sends the whole arguments map, and any other name
        // sends that one argument. Example: bodyParam "plan" with arguments {key, plan} sends only
        // plan's value, and sends no body if plan is absent.
        Object body = tool.bodyParam() == null ? null : "*".equals(tool.bodyParam()) ? args : args.get(tool.bodyParam());
        try {
            // URI.create throws IllegalArgumentException on characters such as braces left in the
            // resolved path.
            HttpRequest apiRequest = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api"
                            + HmsMirrorToolCatalog.resolvePath(tool, args)))
                    .header("Authorization", "Bearer " + credential)
                    .header("Content-Type", MediaType.APPLICATION_JSON_VALUE)
                    .method(tool.httpMethod(), body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(body)))
                    .build();
            HttpResponse<String> response = httpClient.send(apiRequest, HttpResponse.BodyHandlers.ofString());
            // A status of 400 or more sets isError but still returns the API's body as the text.
            // An IOException from send propagates out of handle.
            return toolResult(response.body(), response.statusCode() >= 400);
        } catch (IllegalArgumentException | InterruptedException e) {
            // e.g. a required argument left out, so its {placeholder} stays in the path
            return toolResult(e.toString(), true);
        }
    }

    private static Map<String, Object> toolResult(String text, boolean isError) {
        return Map.of("content", List.of(Map.of("type", "text", "text", text)), "isError", isError);
    }
}
