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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a single persistent Claude Code CLI subprocess using streaming JSON I/O.
 * <p>
 * The process is started with {@code --input-format stream-json -p} so it stays alive
 * across multiple messages. Communication is via JSON lines on stdin (user messages)
 * and stdout (stream events, assistant responses, and a result marker per turn).
 */
public class AgentSession {

    private static final Logger log = LoggerFactory.getLogger(AgentSession.class);

    private final String sessionId;
    private final ObjectMapper objectMapper;

    private Process process;
    private PrintWriter stdinWriter;
    private Thread stdoutReaderThread;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private volatile Instant lastActivity = Instant.now();
    private volatile String cliSessionId;

    // Per-turn response accumulation
    private volatile StringBuilder responseAccumulator;
    private volatile CountDownLatch responseLatch;
    private volatile String responseError;
    // Turns that timed out and whose output and result marker are still expected from the CLI
    private final AtomicInteger staleTurns = new AtomicInteger(0);

    public AgentSession(String sessionId, ObjectMapper objectMapper) {
        this.sessionId = sessionId;
        this.objectMapper = objectMapper;
    }

    /**
     * Start the persistent Claude CLI process.
     *
     * @param resumeSessionId if non-null, resume this CLI session for conversation continuity
     */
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
        cmd.add("--permission-mode");
        cmd.add("bypassPermissions");
        cmd.add("--allow-dangerously-skip-permissions");

        if (resumeSessionId != null && !resumeSessionId.isBlank()) {
            cmd.add("-r");
            cmd.add(resumeSessionId);
            log.info("Resuming agent CLI session {} for user session {}", resumeSessionId, sessionId);
        } else {
            // When resuming, cliSessionId stays null until a result event reports the CLI's own
            // session ID, so getSessionId() can return null for a resumed session that has not
            // finished a turn.
            cliSessionId = sessionId;
            cmd.add("--session-id");
            cmd.add(cliSessionId);
        }

        if (mcpConfigPath != null && Files.exists(mcpConfigPath)) {
            cmd.add("--mcp-config");
            cmd.add(mcpConfigPath.toString());
            cmd.add("--strict-mcp-config");
        }

        // No built-in tools — MCP tools only
        cmd.add("--tools");
        cmd.add("");

        if (model != null && !model.isBlank()) {
            cmd.add("--model");
            cmd.add(model);
        }

        log.info("Starting agent CLI for session {}", sessionId);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Remove the CLAUDECODE env var from the child process environment
        pb.environment().remove("CLAUDECODE");
        if (extraEnv != null) {
            pb.environment().putAll(extraEnv);
        }
        if (promptDir != null) {
            pb.directory(promptDir.toFile());
        }
        // Merged stderr arrives as plain text lines mixed with the JSON events, which is why
        // readStdout skips lines that do not start with "{".
        pb.redirectErrorStream(true); // merge stderr into stdout

        process = pb.start();
        // Set before the reader thread starts, because its loop stops as soon as this flag is
        // false.
        running.set(true);

        // stdin writer (auto-flush for real-time piping)
        stdinWriter = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(process.getOutputStream())), true);

        // Start background stdout reader thread
        stdoutReaderThread = new Thread(this::readStdout, "agent-stdout-" + sessionId);
        // Daemon, so a blocked readLine() never keeps the JVM from exiting.
        stdoutReaderThread.setDaemon(true);
        stdoutReaderThread.start();

        log.info("Agent CLI process started for session {}", sessionId);
    }

    /**
     * Send a user message and block until the complete response is received.
     *
     * @param text      the user message text
     * @param timeoutMs maximum time to wait for the response
     * @return the assistant's text response, or an error string
     */
    public String sendAndWait(String text, long timeoutMs) {
        if (!running.get() || stdinWriter == null) {
            return "Error: Agent session is not running.";
        }

        // One turn at a time: the accumulator, latch and error fields below are shared with the
        // reader thread, so a second concurrent call would replace them under the first.
        if (!busy.compareAndSet(false, true)) {
            return "Error: Agent session is busy processing another request.";
        }

        try {
            lastActivity = Instant.now();
            // Reset before the message is written, so events for this turn land in the fresh
            // accumulator. Events that arrive while no turn has started are dropped, because the
            // accumulator is still null.
            responseAccumulator = new StringBuilder();
            responseLatch = new CountDownLatch(1);
            responseError = null;

            // Build JSON line: {"type":"user","message":{"role":"user","content":"..."}}
            ObjectNode msg = objectMapper.createObjectNode();
            msg.put("type", "user");
            ObjectNode message = objectMapper.createObjectNode();
            message.put("role", "user");
            message.put("content", text);
            msg.set("message", message);

            String json = objectMapper.writeValueAsString(msg);
            log.debug("Sending to agent CLI [{}]: {}", sessionId, json.length() > 500 ? json.substring(0, 500) + "..." : json);
            stdinWriter.println(json);
            stdinWriter.flush();

            // Block until response is complete or timeout
            boolean completed = responseLatch.await(timeoutMs, TimeUnit.MILLISECONDS);

            if (!completed) {
                synchronized (this) {
                    // This turn's late output and result marker are dropped when they arrive.
                    if (responseLatch.getCount() > 0) {
                        staleTurns.incrementAndGet();
                    }
                }
                // Integer division, so 300000 ms reports 300 seconds and anything under 1000 ms
                // reports 0.
                return "Error: Agent request timed out after " + (timeoutMs / 1000) + " seconds.";
            }

            if (responseError != null) {
                return "Error: " + responseError;
            }

            String response = responseAccumulator.toString().trim();
            if (!response.isEmpty()) {
                return response;
            }

            // Check if process died mid-request
            if (process != null && !process.isAlive()) {
                int exitCode = process.exitValue();
                log.warn("Agent CLI process exited with code {} before producing a response (session: {})", exitCode, sessionId);
                return "Error: Agent CLI process exited unexpectedly (exit code " + exitCode + "). No response received.";
            }

            return "Error: No response received from agent.";
        } catch (Exception e) {
            log.error("Failed to send message to agent CLI: {}", e.getMessage(), e);
            return "Error: " + e.getMessage();
        } finally {
            // Cleared on every path, including timeout, so the next call can write even if the CLI
            // is still working on the earlier turn.
            busy.set(false);
        }
    }

    /**
     * Stop the persistent CLI process.
     */
    public void stop() {
        // Cleared first so the reader loop exits and an IOException from the closing stream is not
        // recorded as a response error.
        running.set(false);

        // Close stdin to signal EOF
        if (stdinWriter != null) {
            try {
                stdinWriter.close();
            } catch (Exception ignored) {
            }
        }

        // Give the process a moment to exit gracefully
        if (process != null && process.isAlive()) {
            // Polite termination first, then a forced kill if the process is still alive after 5
            // seconds.
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }

        // Release any waiting thread
        CountDownLatch latch = this.responseLatch;
        // Wakes a thread blocked in sendAndWait. It then finds an empty accumulator and returns an
        // error string instead of waiting for its full timeout.
        if (latch != null) {
            latch.countDown();
        }

        log.info("Agent CLI process stopped for session {}", sessionId);
    }

    public boolean isRunning() {
        // The flag alone is not enough: the process can exit before the reader thread notices and
        // clears it.
        return running.get() && process != null && process.isAlive();
    }

    public Instant getLastActivity() {
        return lastActivity;
    }

    /**
     * Returns the CLI session ID, not the user session ID passed to the constructor. It is used
     * for resume.
     */
    public String getSessionId() {
        return cliSessionId;
    }

    /**
     * Background thread that reads JSON lines from stdout and processes stream events.
     */
    private void readStdout() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
            String line;
            while (running.get() && (line = reader.readLine()) != null) {
                // Any output, including non-JSON and blank lines, counts as activity for idle
                // cleanup.
                lastActivity = Instant.now();
                if (line.isBlank()) continue;

                if (!line.startsWith("{")) {
                    // Non-JSON outputs: logged at INFO (verbose CLI info)
                    log.info("Agent CLI [{}] non-JSON output: {}", sessionId,
                            line.length() > 500 ? line.substring(0, 500) + "..." : line);
                    continue;
                }

                try {
                    JsonNode event = objectMapper.readTree(line);
                    processEvent(event);
                } catch (Exception e) {
                    log.warn("Failed to parse JSON from agent CLI [{}]: {}", sessionId,
                            line.length() > 200 ? line.substring(0, 200) + "..." : line);
                }
            }
        } catch (IOException e) {
            // An error during a deliberate stop is expected and is not reported to the waiting
            // caller.
            if (running.get()) {
                log.error("Agent CLI reader error for {}: {}", sessionId, e.getMessage());
                responseError = "CLI process error: " + e.getMessage();
            }
        } finally {
            // Runs on every exit path, so isRunning() turns false and any waiting sender is
            // released.
            running.set(false);
            log.info("Agent CLI stdout reader ended for session {} (accumulator size: {})",
                    sessionId, responseAccumulator != null ? responseAccumulator.length() : -1);
            // If result marker never arrived (process exited early), release latch
            CountDownLatch latch = this.responseLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * Process a single JSON stream event from the CLI.
     * <p>
     * Event types:
     * - stream_event: wraps streaming API events; the actual event is in .event
     * - assistant: full assistant message with .message.content[].text
     * - content_block_delta: incremental text delta (delta.type == "text_delta")
     * - result: per-turn completion marker
     * Synchronized with the timeout in sendAndWait, so a result either ends its turn or is marked stale.
     */
    private synchronized void processEvent(JsonNode event) {
        String type = event.path("type").asText("");

        // stream_event wraps the actual API event — unwrap and process
        if ("stream_event".equals(type)) {
            JsonNode innerEvent = event.path("event");
            // Unwraps one level per call. A nested stream_event recurses again.
            if (innerEvent.isObject() && !innerEvent.isMissingNode()) {
                processEvent(innerEvent);
            }
            return;
        }

        if (staleTurns.get() > 0 && !"result".equals(type)) {
            return;
        }

        switch (type) {
            case "assistant" -> {
                // assistant events have a "subtype" field:
                //   subtype="text" → .text contains the text
                //   subtype="" (empty) → .message.content[] contains blocks
                String subtype = event.path("subtype").asText("");
                // Only subtype "text" and an empty subtype add text. Other subtypes are ignored.
                if ("text".equals(subtype)) {
                    String text = event.path("text").asText("");
                    if (!text.isEmpty() && responseAccumulator != null) {
                        responseAccumulator.append(text);
                    }
                } else if (subtype.isEmpty()) {
                    // Full message format: .message.content[].text
                    JsonNode content = event.path("message").path("content");
                    if (content.isArray()) {
                        for (JsonNode block : content) {
                            if ("text".equals(block.path("type").asText(""))) {
                                String text = block.path("text").asText("");
                                if (!text.isEmpty() && responseAccumulator != null) {
                                    responseAccumulator.append(text);
                                }
                            }
                        }
                    }
                }
            }
            case "content_block_delta" -> {
                JsonNode delta = event.path("delta");
                String deltaType = delta.path("type").asText("");
                if ("text_delta".equals(deltaType)) {
                    String text = delta.path("text").asText("");
                    if (!text.isEmpty() && responseAccumulator != null) {
                        responseAccumulator.append(text);
                    }
                }
            }
            case "result" -> {
                // Capture session ID from result for resume support
                String sid = event.path("session_id").asText(null);
                if (sid != null && !sid.isBlank()) {
                    cliSessionId = sid;
                }
                if (staleTurns.get() > 0) {
                    staleTurns.decrementAndGet();
                    return;
                }
                // Use result text as fallback if no text was accumulated
                String resultText = event.path("result").asText(null);
                // Result text is added only when nothing was accumulated, so streamed text is
                // never duplicated by the final result.
                if (resultText != null && !resultText.isEmpty()
                        && responseAccumulator != null && responseAccumulator.length() == 0) {
                    log.debug("Using result text as fallback response for session {}", sessionId);
                    responseAccumulator.append(resultText);
                }

                CountDownLatch latch = this.responseLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
            case "message_stop" -> {
                // End of a single message's stream events — not used as completion signal;
                // the "result" type is the turn-complete marker.
            }
            default -> {
                // Other event types are ignored
            }
        }
    }
}
