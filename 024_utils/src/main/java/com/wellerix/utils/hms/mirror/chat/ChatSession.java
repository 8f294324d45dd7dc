/*
 * Runs one external CLI process per conversation and relays its output to an event consumer. start
 * builds the command line and launches the process, sendMessage writes one JSON user message per
 * line to its stdin, and a daemon reader thread turns each JSON stdout line into frontend events
 * through mapCliEvent. Per-turn atomic flags, reset by sendMessage, keep "thinking" and
 * "turn_complete" to one each per turn, whether the latter comes from the CLI's result event or
 * from the reader's cleanup when output ends. Tool input arrives as fragments across content block
 * start, delta and stop events, so it is accumulated in instance fields and summarized when its
 * block stops. stop closes stdin and ends the process, and stopRequested keeps that shutdown from
 * being reported as an error.
 */
package com.wellerix.utils.hms.mirror.chat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * start must run before sendMessage; until then sendMessage emits an error event instead of
 * writing anything.
 */
public class ChatSession {

    private static final Logger log = LoggerFactory.getLogger(ChatSession.class);

    /**
     * Tags every outgoing event, names the reader thread, and doubles as the CLI session id for
     * sessions that are not resumed.
     */
    private final String conversationId;
    private final ObjectMapper objectMapper;
    /**
     * Receives every mapped event, mostly on the reader thread, but emitError also calls it on
     * whichever thread calls sendMessage.
     */
    private final Consumer<ObjectNode> eventHandler;

    private Process process;
    private PrintWriter stdinWriter;
    private Thread stdoutReaderThread;
    /**
     * Set only after the process has started and cleared by stop or by the reader's cleanup; the
     * read loop checks it before each line.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean thinkingEmitted = new AtomicBoolean(false);
    /**
     * Shared by the result event and the reader's finally block; whichever compareAndSet wins
     * emits turn_complete, the other stays silent.
     */
    private final AtomicBoolean turnCompleteEmitted = new AtomicBoolean(false);
    /**
     * Separates a requested shutdown from a crash, so a nonzero exit after stop produces no error
     * event.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Refreshed on each sent message and each output line; volatile because getLastActivity reads
     * it from other threads.
     */
    private volatile Instant lastActivity = Instant.now();
    /**
     * Null for a resumed session until a result event reports session_id; for a new session it
     * starts equal to conversationId.
     */
    private volatile String cliSessionId;

    public ChatSession(String conversationId, ObjectMapper objectMapper, Consumer<ObjectNode> eventHandler) {
        this.conversationId = conversationId;
        this.objectMapper = objectMapper;
        this.eventHandler = eventHandler;
    }

    public void start(String cliPath, Path promptDir, String model, Path mcpConfigPath,
                      String resumeSessionId, Map<String, String> extraEnv) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(cliPath);
        cmd.add("-p");
        cmd.add("--output-format");
        cmd.add("stream-json");
        cmd.add("--input-format");
        cmd.add("stream-json");
        cmd.add("--verbose");
        // Causes CLI to emit content_block_start/delta/stop stream_event messages
        // so we get tool input as it is streamed
        cmd.add("--include-partial-messages");
        cmd.add("--permission-mode");
        cmd.add("bypassPermissions");
        cmd.add("--allow-dangerously-skip-permissions");

        // A non-blank resume id continues an earlier CLI session; otherwise a fresh session is
        // opened under a known id.
        if (resumeSessionId != null && !resumeSessionId.isBlank()) {
            cmd.add("-r");
            cmd.add(resumeSessionId);
            log.info("Resuming CLI session {} for conversation {}", resumeSessionId, conversationId);
        } else {
            // Recording the id up front lets getCliSessionId return something resumable even if no
            // result event ever arrives.
            this.cliSessionId = conversationId;
            cmd.add("--session-id");
            cmd.add(this.cliSessionId);
        }
        // Use --mcp-config and --strict-mcp-config so only the given MCP servers are loaded
        if (mcpConfigPath != null && Files.exists(mcpConfigPath)) {
            cmd.add("--mcp-config");
            cmd.add(mcpConfigPath.toString());
            cmd.add("--strict-mcp-config");
        }
        // Disable CLI built-in tools (Bash, Read, Edit, etc.) in chat mode entirely.
        // MCP tools are unaffected.
        cmd.add("--tools");
        cmd.add("");
        // A null or blank model adds no flag at all, leaving the CLI on its own default.
        if (model != null && !model.isBlank()) {
            cmd.add("--model");
            cmd.add(model);
        }

        log.info("Starting Claude CLI for conversation {}: {}", conversationId, String.join(" ", cmd));

        // The builder's environment starts as a copy of this JVM's, so the removal and additions
        // below affect only the child process.
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Unset CLAUDECODE env var
        pb.environment().remove("CLAUDECODE");
        // Inject extra env vars (e.g. provider settings)
        if (extraEnv != null) {
            // Applied after the removal, so an entry in extraEnv with the removed name is set
            // again.
            pb.environment().putAll(extraEnv);
        }
        if (promptDir != null) {
            pb.directory(promptDir.toFile());
        }
        // Stderr is merged into stdout so diagnostics reach the reader, which keeps non-JSON lines
        // for the exit error message.
        pb.redirectErrorStream(true);

        process = pb.start();
        // Flags are set only once pb.start succeeds; if it throws, running stays false and
        // sendMessage keeps refusing input.
        stopRequested.set(false);
        running.set(true);

        // Autoflush is on, so each println reaches the process without waiting for the buffer to
        // fill.
        stdinWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(process.getOutputStream())), true);

        stdoutReaderThread = new Thread(this::readStdout, "chat-stdout-" + conversationId);
        // A daemon thread, so a blocked read never keeps the JVM alive.
        stdoutReaderThread.setDaemon(true);
        stdoutReaderThread.start();

        log.info("Claude CLI process started for conversation {}", conversationId);
    }

    /**
     * Writes one line such as {"type":"user","message":{"role":"user","content":"hi"}}; the reply
     * arrives later through the reader thread, not as a return value.
     */
    public void sendMessage(String text) {
        if (!running.get() || stdinWriter == null) {
            emitError("Chat session is not running");
            return;
        }
        lastActivity = Instant.now();
        // Reset per-turn flags
        thinkingEmitted.set(false);
        turnCompleteEmitted.set(false);
        try {
            ObjectNode msg = objectMapper.createObjectNode();
            msg.put("type", "user");
            ObjectNode message = objectMapper.createObjectNode();
            message.put("role", "user");
            message.put("content", text);
            msg.set("message", message);
            String json = objectMapper.writeValueAsString(msg);
            log.info("Sending to CLI stdin [{}]: {}", conversationId, json);
            stdinWriter.println(json);
            stdinWriter.flush();
            // PrintWriter swallows IOExceptions, so checkError is the only sign that the process's
            // stdin has closed.
            if (stdinWriter.checkError()) {
                emitError("Failed to send message: CLI input stream is closed");
            }
        } catch (Exception e) {
            log.error("Failed to send message to CLI: {}", e.getMessage(), e);
            emitError("Failed to send message: " + e.getMessage());
        }
    }

    public void stop() {
        // running is cleared first, so the reader treats the coming stream failure as expected and
        // emits no error for it.
        running.set(false);
        stopRequested.set(true);
        if (stdinWriter != null) {
            // Closing stdin gives the CLI end of input before it is asked to terminate.
            try { stdinWriter.close(); } catch (Exception ignored) {}
        }
        if (process != null && process.isAlive()) {
            process.destroy();
            try {
                // A graceful destroy gets five seconds; a process still alive after that is killed
                // forcibly.
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        log.info("Claude CLI process stopped for conversation {}", conversationId);
    }

    public boolean isRunning() {
        // Also checks liveness, so a process that died before the reader cleared the flag already
        // reads as not running.
        return running.get() && process != null && process.isAlive();
    }

    public Instant getLastActivity() {
        return lastActivity;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getCliSessionId() {
        return cliSessionId;
    }

    // Tracks the current tool being built from stream_event content blocks
    private String currentToolName;
    /**
     * Holds concatenated input_json_delta fragments for currentToolName; emptied on each tool
     * block start and each block stop.
     */
    private StringBuilder currentToolInputJson = new StringBuilder();

    private void readStdout() {
        // Collects plain-text and unparsable lines so a nonzero exit can report them.
        StringBuilder nonJsonLines = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            // readLine blocks, so clearing running ends the loop only once the next line or end of
            // stream arrives.
            while (running.get() && (line = reader.readLine()) != null) {
                lastActivity = Instant.now();
                if (line.isBlank()) continue;
                // Logged lines are cut to 500 characters plus "..." to keep logs bounded.
                log.info("CLI output [{}]: {}", conversationId, line.length() > 500 ? line.substring(0, 500) + "..." : line);

                // Only lines starting with "{" are treated as events; anything else, such as
                // merged stderr, is kept for diagnostics.
                if (!line.startsWith("{")) {
                    nonJsonLines.append(line).append("\n");
                    continue;
                }
                try {
                    JsonNode event = objectMapper.readTree(line);
                    ObjectNode mapped = mapCliEvent(event);
                    if (mapped != null) {
                        // A null from mapCliEvent means the event is not forwarded.
                        eventHandler.accept(mapped);
                    }
                } catch (Exception e) {
                    log.warn("Failed to parse JSON line: {}", line);
                    nonJsonLines.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            // Read errors after stop are expected, so an error event is sent only while the
            // session still counts as running.
            if (running.get()) {
                log.error("CLI reader error for {}: {}", conversationId, e.getMessage());
                emitError("CLI process error: " + e.getMessage());
            }
        } finally {
            running.set(false);
            try {
                if (process != null) {
                    // Waits for exit; for example exit code 1 with kept output "bad flag" yields
                    // "Claude CLI exited with error code 1: bad flag".
                    int exitCode = process.waitFor();
                    if (exitCode != 0 && !stopRequested.get()) {
                        String errorDetail = nonJsonLines.toString().trim();
                        log.error("CLI exited with code {} for conversation {}. Output: {}",
                                exitCode, conversationId, errorDetail);
                        String errorMsg = "Claude CLI exited with error code " + exitCode;
                        if (!errorDetail.isEmpty()) {
                            errorMsg += ": " + errorDetail;
                        }
                        emitError(errorMsg);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Emit turn_complete in case result event wasn't received
            if (turnCompleteEmitted.compareAndSet(false, true)) {
                ObjectNode complete = emitEvent("turn_complete");
                if (cliSessionId != null) {
                    complete.put("sessionId", cliSessionId);
                }
                eventHandler.accept(complete);
            }
        }
    }

    /**
     * Map Claude CLI stream-json output to the frontend's ChatEvent format.
     * Returns null if the event should not be forwarded to the frontend.
     */
    ObjectNode mapCliEvent(JsonNode event) {
        // A missing type becomes "", falls to the default branch and maps to null.
        String type = event.path("type").asText("");

        // Unwrap --include-partial-messages wrapper
        if ("stream_event".equals(type)) {
            // Partial-message wrappers are unwrapped one level and the inner event goes through
            // the same mapping.
            JsonNode innerEvent = event.path("event");
            if (innerEvent.isObject() && !innerEvent.isMissingNode()) {
                return mapCliEvent(innerEvent);
            }
            return null;
        }

        switch (type) {
            // --- assistant message (complete, sent after streaming finishes) ---
            case "assistant":
                return handleAssistantEvent(event);

            // --- streaming content deltas ---
            case "content_block_delta": {
                JsonNode delta = event.path("delta");
                String deltaType = delta.path("type").asText("");
                // Text fragments are forwarded as they come; an empty fragment is dropped.
                if ("text_delta".equals(deltaType)) {
                    String text = delta.path("text").asText("");
                    if (!text.isEmpty()) {
                        return textDelta(text);
                    }
                } else if ("thinking_delta".equals(deltaType)) {
                    // Emit one "thinking" event per turn so the frontend shows an indicator
                    if (thinkingEmitted.compareAndSet(false, true)) {
                        return emitEvent("thinking");
                    }
                    return null;
                } else if ("input_json_delta".equals(deltaType)) {
                    // Accumulate tool input JSON - emit as tool_input on content_block_stop
                    String partial = delta.path("partial_json").asText("");
                    if (!partial.isEmpty()) {
                        // Fragments are not valid JSON alone, so they are parsed only as a whole
                        // at content_block_stop.
                        currentToolInputJson.append(partial);
                    }
                    return null;
                }
                break;
            }

            // --- tool_use start (streaming mode) ---
            case "content_block_start": {
                JsonNode contentBlock = event.path("content_block");
                String blockType = contentBlock.path("type").asText("");
                if ("tool_use".equals(blockType)) {
                    // A block with no name is reported as "unknown".
                    String toolName = contentBlock.path("name").asText("unknown");
                    currentToolName = toolName;
                    // A new tool block discards leftover input from the previous one.
                    currentToolInputJson.setLength(0);
                    // AskUserQuestion and SendMessage are not announced as tool_use
                    if ("AskUserQuestion".equals(toolName) || "SendMessage".equals(toolName)) {
                        return null;
                    }
                    ObjectNode out = objectMapper.createObjectNode();
                    out.put("type", "tool_use");
                    out.put("tool", toolName);
                    out.put("conversationId", conversationId);
                    return out;
                }
                break;
            }

            // --- content_block_stop - flush accumulated tool input ---
            case "content_block_stop":
                // Text and thinking blocks also end here; without pending tool input nothing is
                // emitted and state is reset below.
                if (currentToolName != null && currentToolInputJson.length() > 0) {
                    String inputJson = currentToolInputJson.toString();
                    String toolName = currentToolName;
                    // Cleared before parsing, so a parse failure cannot leak this input into the
                    // next block.
                    currentToolName = null;
                    currentToolInputJson.setLength(0);
                    try {
                        JsonNode inputNode = objectMapper.readTree(inputJson);
                        // For example fragments {"path": and "a.txt"} parse to one object
                        // summarized as "path: a.txt"; a null summary falls through and emits
                        // nothing.
                        String summary = summarizeToolInput(toolName, inputNode);
                        if (summary != null) {
                            ObjectNode out = objectMapper.createObjectNode();
                            out.put("type", "tool_input");
                            out.put("detail", summary);
                            out.put("conversationId", conversationId);
                            return out;
                        }
                    } catch (Exception e) {
                        // JSON parse failed - show raw as truncated string
                        String raw = inputJson.length() > 200 ? inputJson.substring(0, 200) + "..." : inputJson;
                        ObjectNode out = objectMapper.createObjectNode();
                        out.put("type", "tool_input");
                        out.put("detail", raw);
                        out.put("conversationId", conversationId);
                        return out;
                    }
                }
                currentToolName = null;
                currentToolInputJson.setLength(0);
                return null;

            // --- other stream events - skip ---
            case "message_start":
            case "message_delta":
            case "message_stop":
                return null;

            // --- final result ---
            case "result": {
                // Capture session ID from CLI result for later resume
                String sessionId = event.path("session_id").asText(null);
                if (sessionId != null && !sessionId.isBlank()) {
                    this.cliSessionId = sessionId;
                    log.info("Captured CLI session ID for conversation {}: {}", conversationId, sessionId);
                }
                if (turnCompleteEmitted.compareAndSet(false, true)) {
                    ObjectNode complete = emitEvent("turn_complete");
                    if (cliSessionId != null) {
                        complete.put("sessionId", cliSessionId);
                    }
                    return complete;
                }
                return null;
            }
            default:
                break;
        }

        log.debug("Unmapped CLI event type: {}", type);
        return null;
    }

    /**
     * Handles assistant events in the subtype form (text, tool_use, tool_result); an event with a
     * message object and no subtype returns null.
     */
    private ObjectNode handleAssistantEvent(JsonNode event) {
        String subtype = event.path("subtype").asText("");

        // If event has a "message" object with "content" array (actual CLI format),
        // content blocks were already streamed via content_block_start/delta events.
        // Skip re-processing to avoid duplicate tool_use/text events.
        if (subtype.isEmpty() && event.has("message")) {
            return null;
        }

        // Fallback for event formats with explicit subtype field
        if ("text".equals(subtype)) {
            String text = event.path("text").asText("");
            if (!text.isEmpty()) {
                return textDelta(text);
            }
        } else if ("tool_use".equals(subtype)) {
            // The tool name comes from tool_name, then name, then "unknown".
            String toolName = event.path("tool_name").asText(
                    event.path("name").asText("unknown"));

            // Question-style tools become ask_user events carrying the question text instead of
            // tool_use.
            if ("AskUserQuestion".equals(toolName) || "SendMessage".equals(toolName)) {
                String question = extractQuestion(event);
                ObjectNode out = objectMapper.createObjectNode();
                out.put("type", "ask_user");
                out.put("question", question);
                out.put("conversationId", conversationId);
                return out;
            }

            ObjectNode out = objectMapper.createObjectNode();
            out.put("type", "tool_use");
            out.put("tool", toolName);
            out.put("conversationId", conversationId);
            // Include input summary if available
            JsonNode input = event.path("input");
            // Only a non-empty object input is summarized; a summary is attached as detail when
            // one exists.
            if (input.isObject() && !input.isEmpty()) {
                String inputSummary = summarizeToolInput(toolName, input);
                if (inputSummary != null) {
                    out.put("detail", inputSummary);
                }
            }
            return out;
        } else if ("tool_result".equals(subtype)) {
            ObjectNode out = objectMapper.createObjectNode();
            out.put("type", "tool_result");
            // Same name lookup as for tool_use: tool_name, then name, then "unknown".
            String toolName = event.path("tool_name").asText(event.path("name").asText("unknown"));
            out.put("tool", toolName);
            out.put("conversationId", conversationId);
            // Try to extract result snippet
            String resultSnippet = extractResultSnippet(event);
            if (resultSnippet != null) {
                out.put("detail", resultSnippet);
            }
            return out;
        }

        return null;
    }

    /**
     * Create a compact summary of tool input for display:
     * the first textual field as "key: value", or null if there is none.
     */
    private String summarizeToolInput(String toolName, JsonNode input) {
        // Walks fields in document order; for {"limit":5,"query":"abc"} the number is skipped and
        // the result is "query: abc".
        try {
            // Use the first field with a textual value
            Iterator<Map.Entry<String, JsonNode>> fields = input.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getValue().isTextual()) {
                    String val = field.getValue().asText();
                    // Truncate long values
                    if (val.length() > 100) {
                        // Values over 100 characters keep the first 100 plus "...".
                        val = val.substring(0, 100) + "...";
                    }
                    return field.getKey() + ": " + val;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Extract a displayable result snippet from a tool_result event.
     * Handles various MCP/CLI result formats defensively.
     */
    private String extractResultSnippet(JsonNode event) {
        // Try "result" field (could be a string or object)
        JsonNode result = event.path("result");
        // Sources are tried in order: textual result, text blocks of a content array, textual
        // content, textual output, error fields, then the whole event; the first non-empty one
        // wins.
        if (result.isTextual()) {
            return truncate(result.asText(), 300);
        }

        // Try "content" as array of objects with "text" fields
        JsonNode content = event.path("content");
        if (content.isArray()) {
            StringBuilder sb = new StringBuilder();
            // Only blocks of type "text" are concatenated, with no separator between them.
            for (JsonNode block : content) {
                if ("text".equals(block.path("type").asText(""))) {
                    sb.append(block.path("text").asText(""));
                }
            }
            if (sb.length() > 0) {
                return truncate(sb.toString(), 300);
            }
        }

        // Try "content" as a plain string
        if (content.isTextual()) {
            return truncate(content.asText(), 300);
        }

        // Try "output" field
        JsonNode output = event.path("output");
        if (output.isTextual()) {
            return truncate(output.asText(), 300);
        }

        // If the event itself has an "error" field
        if (event.has("error") || event.has("is_error")) {
            // Error text comes from error, falling back to content, and gets an "Error: " prefix.
            String error = event.path("error").asText(
                    event.path("content").asText(""));
            if (!error.isEmpty()) {
                return "Error: " + truncate(error, 300);
            }
        }

        // Fallback: serialize the whole event as a compact string
        if (event.isObject() && event.size() > 2) {
            try {
                String json = objectMapper.writeValueAsString(event);
                return truncate(json, 300);
            } catch (Exception ignored) {}
        }

        return null;
    }

    private static String truncate(String s, int maxLen) {
        // Returns null for null or empty input, so callers treat an empty snippet as absent;
        // truncate("abcdef", 3) gives "abc...".
        if (s == null || s.isEmpty()) return null;
        return s.length() > maxLen ? s.substring(0, maxLen) + "..." : s;
    }

    private String extractQuestion(JsonNode event) {
        JsonNode input = event.path("input");
        // question wins over message; an input that is a plain value is used as text directly.
        if (input.has("question")) {
            return input.path("question").asText("");
        }
        if (input.has("message")) {
            return input.path("message").asText("");
        }
        String fallback = event.path("text").asText("The assistant has a question for you.");
        // An object input lacking both keys, or no input at all, falls back to the event's text or
        // a generic prompt.
        return input.isContainerNode() ? fallback : input.asText(fallback);
    }

    private ObjectNode textDelta(String text) {
        ObjectNode out = objectMapper.createObjectNode();
        out.put("type", "text_delta");
        out.put("text", text);
        out.put("conversationId", conversationId);
        return out;
    }

    /**
     * Builds the event without sending it; callers return it from mapping or pass it to the
     * handler themselves.
     */
    private ObjectNode emitEvent(String type) {
        ObjectNode out = objectMapper.createObjectNode();
        out.put("type", type);
        out.put("conversationId", conversationId);
        return out;
    }

    /**
     * Unlike emitEvent, this sends at once, on whichever thread calls it.
     */
    private void emitError(String message) {
        ObjectNode out = objectMapper.createObjectNode();
        out.put("type", "error");
        out.put("message", message);
        out.put("conversationId", conversationId);
        eventHandler.accept(out);
    }

}
