/*
 * Turns an LlmRequest into one HTTP POST shaped for the chosen provider, then reduces the reply to
 * a single text in an LlmResponse. complete() gets the base address from url(), builds the body
 * and headers for the provider, uses messages() to shape the message list, and parses whichever
 * reply shape comes back. completeStream() only wraps complete(). Addresses and keys are read from
 * the Environment on every call, so nothing is cached between requests. Transport failures,
 * non-2xx statuses and interruption come back as error responses rather than exceptions.
 */
package com.wellerix.utils.hms.mirror.service.llm;

import com.wellerix.utils.hms.mirror.domain.preferences.LlmPreferences;
import com.wellerix.utils.hms.mirror.domain.preferences.LlmProviderType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Sends completions to the chosen provider over its HTTP API: Ollama's /api/chat (embedded on
 * 127.0.0.1:&lt;embeddedPort&gt;), Anthropic's /v1/messages, or the OpenAI-compatible
 * /v1/chat/completions. A provider's address and key come from
 * hms-mirror.llm.providers.&lt;configKey&gt;.url and .api-key.
 */
@Slf4j
@Component
public class LlmProviderManager {

    private final Environment environment;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * One client serves all calls. Connecting is limited to 10 seconds, while complete() gives
     * each request its own 5-minute overall timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public LlmProviderManager(Environment environment) {
        this.environment = environment;
    }

    private String url(LlmProviderType type, LlmPreferences prefs) {
        String configured = environment.getProperty("hms-mirror.llm.providers." + type.getConfigKey() + ".url");
        if (configured == null && type == LlmProviderType.OLLAMA_EMBEDDED && prefs != null) {
            return "http://127.0.0.1:" + prefs.getEmbeddedPort();
        }
        return configured;
    }

    private String apiKey(LlmProviderType type) {
        return environment.getProperty("hms-mirror.llm.providers." + type.getConfigKey() + ".api-key");
    }

    /**
     * Ready when an address is known (Ollama embedded has one by default) and a key is set where the
     * provider needs one.
     */
    public boolean isProviderReady(LlmProviderType type) {
        if (type == null) {
            return false;
        }
        // OLLAMA_EMBEDDED counts as addressed without a property because url() can derive one.
        // This check passes null preferences, so every other type needs the property.
        boolean hasUrl = type == LlmProviderType.OLLAMA_EMBEDDED || url(type, null) != null;
        return hasUrl && (!type.requiresApiKey() || apiKey(type) != null);
    }

    public LlmResponse complete(LlmProviderType type, String model, LlmRequest request, LlmPreferences prefs) {
        // A null base means no property is set and, for the embedded type, no preferences were
        // given to derive one, so nothing is sent.
        String base = url(type, prefs);
        if (base == null) {
            return LlmResponse.error("No URL configured for " + type.getDisplayName(), type);
        }
        try {
            HttpRequest.Builder http;
            ObjectNode body = objectMapper.createObjectNode();
            body.put("model", model);
            // Both Ollama types use the /api/chat shape. Streaming is forced off so the reply is
            // one JSON object, the system prompt goes in as a message, and the limits go under
            // options as temperature and num_predict.
            if (type == LlmProviderType.OLLAMA_EMBEDDED || type == LlmProviderType.OLLAMA_LOCAL) {
                body.put("stream", false);
                body.set("messages", messages(request, true));
                body.putObject("options").put("temperature", request.getTemperature()).put("num_predict", request.getMaxTokens());
                http = HttpRequest.newBuilder(URI.create(base + "/api/chat"));
            } else if (type == LlmProviderType.ANTHROPIC) {
                body.put("max_tokens", request.getMaxTokens());
                body.put("temperature", request.getTemperature());
                if (request.getSystemPrompt() != null) {
                    body.put("system", request.getSystemPrompt());
                }
                body.set("messages", messages(request, false));
                http = HttpRequest.newBuilder(URI.create(base + "/v1/messages"))
                        .header("x-api-key", String.valueOf(apiKey(type)))
                        .header("anthropic-version", "2023-06-01");
            } else {
                // Every other type is treated as OpenAI-compatible. The Bearer header is sent only
                // when a key is configured, so a type without a key is still called, only without
                // that header.
                body.put("max_tokens", request.getMaxTokens());
                body.put("temperature", request.getTemperature());
                body.set("messages", messages(request, true));
                http = HttpRequest.newBuilder(URI.create(base + "/v1/chat/completions"));
                if (apiKey(type) != null) {
                    http.header("Authorization", "Bearer " + apiKey(type));
                }
            }
            // Content-Type is added here so all three builders get it. The body is serialized only
            // now, after every field has been set.
            HttpResponse<String> response = httpClient.send(http.header("Content-Type", "application/json")
                    .timeout(Duration.ofMinutes(5))
                    .POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(body))).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Integer division accepts any 2xx status: 201 / 100 = 2 passes, while 404 / 100 = 4
            // and 302 / 100 = 3 return an error carrying the status and the body.
            if (response.statusCode() / 100 != 2) {
                return LlmResponse.error("HTTP " + response.statusCode() + ": " + response.body(), type);
            }
            JsonNode json = objectMapper.readTree(response.body());
            String content;
            // The reply shape picks the parser. A message object is read as Ollama's, a choices
            // array as OpenAI's (only the first choice), and anything else as Anthropic's content
            // blocks.
            if (json.has("message")) {
                content = json.path("message").path("content").asText();
            } else if (json.has("choices")) {
                content = json.path("choices").path(0).path("message").path("content").asText();
            } else {
                // Anthropic's text blocks are joined in order, so blocks with "Hi" and " there"
                // give "Hi there". If there is no content array, nothing is iterated and the text
                // is empty.
                StringBuilder text = new StringBuilder();
                json.path("content").forEach(block -> text.append(block.path("text").asText()));
                content = text.toString();
            }
            return LlmResponse.success(content, type, model);
        } catch (IOException e) {
            return LlmResponse.error(e.getMessage(), type);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers further up can still see that the thread
            // was interrupted.
            Thread.currentThread().interrupt();
            return LlmResponse.error("Interrupted", type);
        }
    }

    /**
     * Streams by completing in one piece and handing the whole text to onToken.
     */
    public void completeStream(LlmProviderType type, String model, LlmRequest request, LlmPreferences prefs,
                               Consumer<String> onToken, Consumer<LlmResponse> onComplete) {
        // onToken fires at most once, with the full text and only on success. onComplete always
        // fires afterwards with the same response.
        LlmResponse response = complete(type, model, request, prefs);
        if (response.isSuccess()) {
            onToken.accept(response.getContent());
        }
        onComplete.accept(response);
    }

    /**
     * Builds at most two messages: an optional system message first, then the user prompt. A null
     * system prompt adds nothing.
     */
    private ArrayNode messages(LlmRequest request, boolean systemAsMessage) {
        ArrayNode messages = objectMapper.createArrayNode();
        if (systemAsMessage && request.getSystemPrompt() != null) {
            messages.addObject().put("role", "system").put("content", request.getSystemPrompt());
        }
        messages.addObject().put("role", "user").put("content", request.getPrompt());
        return messages;
    }
}
