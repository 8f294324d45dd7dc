// Stand-in for the agent command-line tool that the hms web program's chat and analyses run.
// Start: stubs/agent-cli/agent-cli --version | -p [options] (the script runs the -all jar)
// It answers through the language-model HTTP API at $ANTHROPIC_BASE_URL with $ANTHROPIC_API_KEY.
package com.wellerix.stubs.agentcli;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * "--version" prints the version. "-p --output-format text" reads one prompt from standard input
 * and prints the answer. "-p --output-format stream-json --input-format stream-json" keeps a
 * conversation: each input line {"type":"user","message":{...}} is added to the history, the whole
 * history goes to the API, and the answer comes back as a text delta, an assistant message and a
 * result carrying the session id (from --session-id or -r).
 */
public final class AgentCli {

    static final String VERSION = "1.0.0 (agent CLI stand-in)";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient http = HttpClient.newHttpClient();
    private final String model;
    private final PrintStream out;

    AgentCli(String model, PrintStream out) {
        this.model = model;
        this.out = out;
    }

    private static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    public static void main(String[] argv) throws Exception {
        List<String> args = List.of(argv);
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        if (args.contains("--version")) {
            out.println(VERSION);
            return;
        }
        if (!args.contains("-p")) {
            System.err.println("Only print mode (-p) is supported");
            System.exit(2);
        }
        AgentCli cli = new AgentCli(option(args, "--model"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            if ("stream-json".equals(option(args, "--input-format"))) {
                String sessionId = option(args, "--session-id") != null ? option(args, "--session-id")
                        : option(args, "-r") != null ? option(args, "-r") : UUID.randomUUID().toString();
                cli.converse(in, sessionId);
            } else {
                StringBuilder prompt = new StringBuilder();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    prompt.append(line).append('\n');
                }
                ArrayNode messages = cli.mapper.createArrayNode();
                messages.addObject().put("role", "user").put("content", prompt.toString());
                out.println(cli.ask(messages));
            }
        } catch (IOException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    private void converse(BufferedReader in, String sessionId) throws IOException, InterruptedException {
        ArrayNode history = mapper.createArrayNode();
        ObjectNode init = mapper.createObjectNode().put("type", "system").put("subtype", "init").put("session_id", sessionId);
        out.println(mapper.writeValueAsString(init));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            JsonNode event = mapper.readTree(line);
            if (!"user".equals(event.path("type").asText())) {
                continue;
            }
            history.add(event.path("message"));
            String answer = ask(history);
            history.addObject().put("role", "assistant").put("content", answer);

            ObjectNode delta = mapper.createObjectNode().put("type", "stream_event");
            delta.putObject("event").put("type", "content_block_delta")
                    .putObject("delta").put("type", "text_delta").put("text", answer);
            out.println(mapper.writeValueAsString(delta));
            ObjectNode assistant = mapper.createObjectNode().put("type", "assistant").put("session_id", sessionId);
            assistant.putObject("message").put("role", "assistant")
                    .putArray("content").addObject().put("type", "text").put("text", answer);
            out.println(mapper.writeValueAsString(assistant));
            ObjectNode result = mapper.createObjectNode().put("type", "result").put("subtype", "success")
                    .put("session_id", sessionId).put("result", answer);
            out.println(mapper.writeValueAsString(result));
        }
    }

    private String ask(ArrayNode messages) throws IOException, InterruptedException {
        String base = System.getenv("ANTHROPIC_BASE_URL");
        String key = System.getenv("ANTHROPIC_API_KEY");
        if (base == null || key == null) {
            throw new IOException("ANTHROPIC_BASE_URL and ANTHROPIC_API_KEY must be set");
        }
        ObjectNode body = mapper.createObjectNode();
        body.put("model", model != null ? model : "default");
        body.put("max_tokens", 4096);
        body.set("messages", messages);
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(base + "/v1/messages"))
                .header("x-api-key", key)
                .header("content-type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body))).build(),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("API answered " + response.statusCode() + ": " + response.body());
        }
        StringBuilder text = new StringBuilder();
        mapper.readTree(response.body()).path("content").forEach(block -> text.append(block.path("text").asText()));
        return text.toString();
    }
}
