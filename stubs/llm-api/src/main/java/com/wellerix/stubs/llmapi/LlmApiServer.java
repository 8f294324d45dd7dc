// Stand-in for the hosted language-model HTTP API (POST /v1/messages) that the chat's agent CLI
// calls. Start: java -jar stubs/llm-api/target/llm-api-1.0.0-SNAPSHOT-all.jar --port 18650
package com.wellerix.stubs.llmapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers messages requests from their content: an HTML page when the prompt asks for one (listing
 * the top-level keys of the JSON it carries), a short plain reply otherwise. It counts the requests
 * of each API key and says which request of that key it answers; a request without a key gets 401.
 */
public class LlmApiServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, AtomicInteger> requestsByKey = new ConcurrentHashMap<>();
    private HttpServer server;

    /**
     * Port 0 takes a free port; the port bound is returned.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/messages", this::messages);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void messages(HttpExchange exchange) throws IOException {
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error("Only POST is served"));
            return;
        }
        // Any non-blank key is accepted, while the hosted API answers 401 for a key it does not
        // know.
        if (apiKey == null || apiKey.isBlank()) {
            send(exchange, 401, error("Missing x-api-key"));
            return;
        }
        // A stream flag in the request is ignored and one JSON body is always sent, unlike the
        // hosted API, which then answers with server-sent events.
        JsonNode request = mapper.readTree(exchange.getRequestBody());
        int number = requestsByKey.computeIfAbsent(apiKey, k -> new AtomicInteger()).incrementAndGet();
        String prompt = lastUserText(request.path("messages"));
        String reply = reply(prompt, number, request.path("messages").size());
        ObjectNode response = mapper.createObjectNode();
        response.put("id", "msg_" + number);
        response.put("type", "message");
        response.put("role", "assistant");
        // A request without a model is answered with model default, whereas the hosted API rejects
        // it with 400.
        response.put("model", request.path("model").asText("default"));
        response.putArray("content").addObject().put("type", "text").put("text", reply);
        response.put("stop_reason", "end_turn");
        // Usage counts whitespace-separated words of the last user text and of the reply, not
        // tokens, while the hosted API counts tokens of the whole input.
        response.putObject("usage").put("input_tokens", words(prompt)).put("output_tokens", words(reply));
        send(exchange, 200, response);
    }

    private static String lastUserText(JsonNode messages) {
        String text = "";
        for (JsonNode message : messages) {
            if ("user".equals(message.path("role").asText())) {
                JsonNode content = message.path("content");
                if (content.isTextual()) {
                    text = content.asText();
                } else {
                    StringBuilder blocks = new StringBuilder();
                    content.forEach(block -> blocks.append(block.path("text").asText()));
                    text = blocks.toString();
                }
            }
        }
        return text;
    }

    private String reply(String prompt, int number, int messageCount) {
        if (!prompt.contains("HTML")) {
            String firstLine = prompt.lines().findFirst().orElse("").trim();
            return "Request " + number + " (" + messageCount + " message(s) in the conversation): you wrote "
                    + words(prompt) + " word(s), starting \"" + firstLine + "\".";
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><body><h1>Analysis</h1><p>Request ")
                .append(number).append(": the input has ").append(prompt.lines().count()).append(" lines and ")
                .append(words(prompt)).append(" words.</p><ul>");
        int json = prompt.indexOf("```json");
        if (json >= 0) {
            int start = prompt.indexOf('\n', json) + 1;
            int end = prompt.indexOf("```", start);
            try {
                Iterator<String> keys = mapper.readTree(prompt.substring(start, end < 0 ? prompt.length() : end)).fieldNames();
                keys.forEachRemaining(key -> page.append("<li>").append(key).append("</li>"));
            } catch (IOException e) {
                page.append("<li>unreadable JSON: ").append(e.getMessage()).append("</li>");
            }
        }
        return page.append("</ul></body></html>").toString();
    }

    private static int words(String text) {
        return text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    private ObjectNode error(String message) {
        ObjectNode error = mapper.createObjectNode();
        error.put("type", "error");
        error.putObject("error").put("message", message);
        return error;
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        for (int i = 0; i < args.length - 1; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        System.out.println("LLM API stand-in on port " + new LlmApiServer().start(port));
    }
}
