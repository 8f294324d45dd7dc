package com.wellerix.utils.hms.mirror.chat;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Manages per-user Claude Code CLI sessions for agent mode.
 * <p>
 * Keeps a single persistent CLI process alive per user across the connected session.
 * Idle sessions are cleaned up after 30 minutes of inactivity.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class AgentSessionManager {

    private static final Logger log = LoggerFactory.getLogger(AgentSessionManager.class);

    private static final Duration IDLE_TIMEOUT = Duration.ofMinutes(30);
    private static final long REQUEST_TIMEOUT_MS = 300_000; // 5 minutes

    private final ClaudeCliManager claudeCliManager;
    private final ObjectMapper objectMapper;

    /**
     * Keyed by user ID: each user has at most one live CLI process.
     */
    private final Map<String, AgentSession> sessions = new ConcurrentHashMap<>();
    private final Map<String, Path> mcpConfigs = new ConcurrentHashMap<>();

    /** Track the last CLI session ID per user for resume-on-timeout support. */
    private final Map<String, String> sessionIds = new ConcurrentHashMap<>();

    public AgentSessionManager(ClaudeCliManager claudeCliManager, ObjectMapper objectMapper) {
        this.claudeCliManager = claudeCliManager;
        this.objectMapper = objectMapper;
    }

    /**
     * Check if the Claude CLI is available for agent mode.
     */
    public boolean isAvailable() {
        return claudeCliManager.isCliAvailable();
    }

    /**
     * Send a message to the user's persistent Claude CLI session and return the response.
     * Creates a new session if none exists.
     *
     * @param userId   the authenticated user's ID
     * @param username the authenticated user's username
     * @param roles    the authenticated user's roles
     * @param message  the user's message text
     * @return the agent's response text
     */
    public String complete(String userId, String username, Set<String> roles, String message) {
        if (!isAvailable()) {
            return "Error: Claude CLI is not available. Agent service is unavailable.";
        }

        // Get or create ONE session per user — sequential conversation.
        // Use compute() for atomic check-and-replace of dead sessions to prevent race conditions
        // (e.g., concurrent request arrives while a session is mid-stop during timeout).
        AgentSession session = sessions.compute(userId, (uid, existing) -> {
            if (existing != null && existing.isRunning()) {
                return existing;
            }
            if (existing != null) {
                // Capture CLI session ID before replacing for resume
                String sid = existing.getSessionId();
                if (sid != null) {
                    sessionIds.put(uid, sid);
                }
                existing.stop();
            }
            // Create and start a replacement session
            return createSession(uid, username, roles);
        });
        // Null means createSession failed, and compute() has already dropped the mapping.
        if (session == null) {
            return "Error: Failed to start agent session.";
        }

        // Send single message and block until response is complete
        String response = session.sendAndWait(message, REQUEST_TIMEOUT_MS);

        // Check if this was an error response that warrants session cleanup.
        // sendAndWait returns "Error: ..." strings but never throws, so we
        // must inspect the return value to detect timeout/process-death.
        if (response != null && response.startsWith("Error:")) {
            // Matches the exact text returned by AgentSession.sendAndWait. Changing either message
            // breaks this check.
            if (response.contains("busy processing another request")) {
                // Don't stop the session — it's actively processing
                log.info("Agent session busy for user {}, falling back to LLM", userId);
            } else {
                // Timeout or process death — the CLI subprocess is likely stuck
                // or dead. Clean up so the next request starts fresh.
                log.warn("Agent session returned error for user {}, invalidating session: {}", userId, response);
                session.stop();
                if (sessions.remove(userId, session)) {
                    // Dropping the stored ID means the next session starts a fresh CLI conversation
                    // rather than resuming this one.
                    sessionIds.remove(userId);
                    Path configPath = mcpConfigs.remove(userId);
                    if (configPath != null) {
                        claudeCliManager.deleteMcpConfig(configPath);
                    }
                }
            }
            return response;
        }

        // Store CLI session ID for resume-on-timeout
        String sid = session.getSessionId();
        if (sid != null) {
            sessionIds.put(userId, sid);
        }

        // If session died during the request (not busy/timeout), clean up
        if (!session.isRunning()) {
            sessions.remove(userId, session);
        }

        return response;
    }

    /**
     * Create, configure, and start a new CLI session for a user.
     */
    private AgentSession createSession(String userId, String username, Set<String> roles) {
        // Get or create MCP config
        Path configPath = mcpConfigs.get(userId);
        if (configPath == null) {
            try {
                configPath = claudeCliManager.createMcpConfig(userId, username, roles);
                mcpConfigs.put(userId, configPath);
            } catch (IOException e) {
                log.error("Failed to create MCP config for agent session (user: {})", username, e);
                return null;
            }
        }

        // Build extra env vars (API key only if static key is configured)
        Map<String, String> env = new HashMap<>();
        String apiKey = claudeCliManager.getApiKey();
        if (apiKey != null && !apiKey.isBlank()) {
            env.put("ANTHROPIC_API_KEY", apiKey);
        }

        // Check for a stored CLI session ID to resume conversation history
        String resumeSessionId = sessionIds.get(userId);

        // Start the CLI process — fall back to fresh session if resume fails
        AgentSession session = new AgentSession(userId, objectMapper);
        try {
            session.start(claudeCliManager.getCliPath(),
                    claudeCliManager.getContextDir(),
                    claudeCliManager.getModel(),
                    configPath,
                    resumeSessionId,
                    env);
            return session;
        } catch (IOException e) {
            // Only a failure to launch the process reaches here. A CLI that starts but rejects the
            // resume ID shows up later as an error from sendAndWait.
            if (resumeSessionId != null) {
                log.warn("Failed to resume agent CLI session {} for user {}, starting fresh: {}",
                        resumeSessionId, username, e.getMessage());
                // Forgotten so later sessions do not retry the same resume ID.
                sessionIds.remove(userId);
                // Retry without resume ID
                session = new AgentSession(userId, objectMapper);
                try {
                    session.start(claudeCliManager.getCliPath(),
                            claudeCliManager.getContextDir(),
                            claudeCliManager.getModel(),
                            configPath,
                            null,  // no resume ID on retry
                            env);
                    return session;
                } catch (IOException e2) {
                    log.error("Failed to start fresh agent CLI for user {}: {}", username, e2.getMessage());
                    return null;
                }
            }
            log.error("Failed to start agent CLI for user {}", username, e);
            // Null makes the compute() in complete() remove the user's mapping.
            return null;
        }
    }

    /**
     * Periodically clean up idle agent sessions that have exceeded the timeout.
     */
    @Scheduled(fixedDelay = 60_000)
    public void cleanupIdleSessions() {
        // With a 30-minute timeout and a 60-second delay between runs, an idle session is stopped
        // roughly 30 to 31 minutes after its last send or output line.
        Instant cutoff = Instant.now().minus(IDLE_TIMEOUT);

        sessions.entrySet().removeIf(entry -> {
            AgentSession session = entry.getValue();
            // Dead sessions are removed whatever their age. Live ones are removed only when idle
            // past the cutoff.
            if (!session.isRunning() || session.getLastActivity().isBefore(cutoff)) {
                log.info("Cleaning up idle agent session for user: {}", entry.getKey());
                // Save session ID for potential resume
                String sid = session.getSessionId();
                if (sid != null) {
                    // Kept after removal so the user's next request resumes the conversation in a
                    // new process.
                    sessionIds.put(entry.getKey(), sid);
                }
                session.stop();

                // Removing the config forces createSession to write a new one on the next request.
                Path configPath = mcpConfigs.remove(entry.getKey());
                if (configPath != null) {
                    claudeCliManager.deleteMcpConfig(configPath);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Shut down all active sessions on application shutdown.
     */
    @PreDestroy
    public void shutdown() {
        log.info("Shutting down {} agent sessions", sessions.size());
        sessions.values().forEach(AgentSession::stop);
        sessions.clear();
        // Stored session IDs live only in memory, so no resume survives a restart.
        sessionIds.clear();
        mcpConfigs.forEach((id, path) -> claudeCliManager.deleteMcpConfig(path));
        mcpConfigs.clear();
    }
}
