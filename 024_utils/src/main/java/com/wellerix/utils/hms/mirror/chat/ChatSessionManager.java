package com.wellerix.utils.hms.mirror.chat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * Service layer for the AI chat feature. Manages conversation lifecycle by mapping
 * conversation IDs to CLI session IDs for the {@code --resume} flag. A running CLI
 * process is reused for a conversation; a new one is started, resuming the stored
 * session ID, when none is running.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class ChatSessionManager {

    private static final Logger log = LoggerFactory.getLogger(ChatSessionManager.class);

    /** How long an idle CLI process is kept before being torn down. */
    private static final Duration PROCESS_IDLE_TIMEOUT = Duration.ofMinutes(30);

    /** How long a conversation is kept before expiring completely. */
    private static final Duration CONVERSATION_EXPIRY = Duration.ofHours(4);

    /**
     * Unique identifier generated at startup. Sent to clients on WebSocket connect.
     * When the client sees a different bootId after reconnecting, it knows the server
     * restarted and can clear stale conversation state.
     */
    private final String bootId = UUID.randomUUID().toString();

    private final ObjectMapper objectMapper;
    private final ClaudeCliManager claudeCliManager;

    /** Active chat sessions keyed by conversation ID */
    private final Map<String, ChatSession> sessions = new ConcurrentHashMap<>();

    /** WebSocket subscribers keyed by conversation ID */
    private final Map<String, Set<WebSocketSession>> subscribers = new ConcurrentHashMap<>();

    /**
     * Maps conversation ID to CLI session ID. The CLI assigns its own session IDs
     * (returned in the result event). We pass this to {@code --resume} so the CLI
     * can continue the conversation. Separate from the conversation ID used by the
     * chat frontend.
     */
    private final Map<String, String> conversationToCliSession = new ConcurrentHashMap<>();

    /** Per-conversation MCP config files keyed by conversation ID */
    private final Map<String, Path> conversationMcpConfigs = new ConcurrentHashMap<>();

    /** Tracks when each conversation last had user activity. */
    private final Map<String, Instant> conversationLastActivity = new ConcurrentHashMap<>();

    public ChatSessionManager(ObjectMapper objectMapper,
                              ClaudeCliManager claudeCliManager) {
        this.objectMapper = objectMapper;
        this.claudeCliManager = claudeCliManager;
    }

    @PreDestroy
    public void shutdown() {
        log.info("Shutting down {} chat sessions", sessions.size());
        sessions.values().forEach(ChatSession::stop);
        sessions.clear();
        conversationMcpConfigs.forEach((id, path) -> claudeCliManager.deleteMcpConfig(path));
        conversationMcpConfigs.clear();
        conversationLastActivity.clear();
    }

    /**
     * Check if the CLI is available and chat is configured.
     */
    public boolean isConfigured() {
        return claudeCliManager.isCliAvailable();
    }

    /**
     * Returns the unique boot ID generated at startup.
     * Clients use this to detect server restarts.
     */
    public String getBootId() {
        return bootId;
    }

    /**
     * Create a new conversation and generate a per-conversation MCP config file.
     *
     * @param wsSession The WebSocket session (used for auth and subscription)
     * @return The conversation ID, or null if the user is not authenticated or the
     *         MCP config could not be created
     */
    public String startConversation(WebSocketSession wsSession) {
        String userId = (String) wsSession.getAttributes().get("ws.auth.userId");
        String username = (String) wsSession.getAttributes().get("ws.auth.username");

        @SuppressWarnings("unchecked")
        java.util.Set<String> roles = (java.util.Set<String>) wsSession.getAttributes().get("ws.auth.roles");

        if (username == null) {
            ObjectNode error = objectMapper.createObjectNode();
            error.put("type", "error");
            error.put("message", "User identity not available. Authentication required for chat.");
            sendToSession(wsSession, error);
            return null;
        }

        String conversationId = UUID.randomUUID().toString();

        // Subscribe this WebSocket to the new conversation
        subscribe(conversationId, wsSession);

        // Track conversation activity
        conversationLastActivity.put(conversationId, Instant.now());

        // Generate per-conversation MCP config with this user's identity
        try {
            Path configPath = claudeCliManager.createMcpConfig(userId, username, roles);
            conversationMcpConfigs.put(conversationId, configPath);
            log.info("Created per-conversation MCP config for conversation {} (user: {})",
                conversationId, username);
        } catch (IOException e) {
            log.error("Failed to create MCP config for conversation {}", conversationId, e);
            ObjectNode error = objectMapper.createObjectNode();
            error.put("type", "error");
            error.put("message", "Failed to initialize chat session configuration");
            error.put("conversationId", conversationId);
            sendToSession(wsSession, error);
            return null;
        }

        // Notify the client
        ObjectNode event = objectMapper.createObjectNode();
        event.put("type", "conversation_started");
        event.put("conversationId", conversationId);
        sendToSession(wsSession, event);

        return conversationId;
    }

    /**
     * Send a user message to a conversation. Spawns the CLI process on the first
     * message, or sends to the existing process on subsequent messages.
     */
    public void sendMessage(String conversationId, String text, WebSocketSession wsSession) {
        sendMessageInternal(conversationId, text, wsSession, null);
    }

    /**
     * Resume a conversation from a previous session. Looks up the stored CLI session ID
     * so that {@code --resume} passes it to Claude CLI for conversation continuity.
     */
    public void resumeConversation(String conversationId, String text, WebSocketSession wsSession) {
        // Look up the CLI session ID for this conversation
        String cliSessionId = conversationToCliSession.getOrDefault(conversationId, conversationId);
        sendMessageInternal(conversationId, text, wsSession, cliSessionId);
    }

    private void sendMessageInternal(String conversationId, String text, WebSocketSession wsSession,
                                      String resumeSessionId) {
        if (conversationId != null && !sessions.containsKey(conversationId)
                && !conversationMcpConfigs.containsKey(conversationId)) {
            // Conversation is unknown (e.g. server restart or expired) — notify the client
            // so it can prompt the user to start a fresh conversation.
            log.info("Message sent to expired conversation {}, notifying client", conversationId);
            ObjectNode expiredEvent = objectMapper.createObjectNode();
            expiredEvent.put("type", "session_expired");
            expiredEvent.put("conversationId", conversationId);
            expiredEvent.put("message", "Session timed out due to inactivity. Please start a new conversation.");
            sendToSession(wsSession, expiredEvent);
            return;
        }

        // Ensure the calling WebSocket session is subscribed to this conversation
        subscribe(conversationId, wsSession);
        conversationLastActivity.put(conversationId, Instant.now());
        ChatSession session = sessions.compute(conversationId, (id, existing) -> {
            if (existing != null && existing.isRunning()) {
                return existing;
            }
            // Save CLI session ID from previous process before it's replaced
            if (existing != null) {
                if (existing.getCliSessionId() != null) {
                    conversationToCliSession.put(id, existing.getCliSessionId());
                }
                existing.stop();
            }
            // Use the explicitly provided resume ID, or fall back to the previously stored CLI session ID
            String sessionIdToResume = resumeSessionId != null
                ? resumeSessionId
                : conversationToCliSession.getOrDefault(id, existing != null ? id : null);
            Path configPath = conversationMcpConfigs.get(id);
            ChatSession newSession = new ChatSession(id, objectMapper, event ->
                broadcastEvent(id, event));
            try {
                // Pass the API key explicitly via environment so the CLI subprocess
                // authenticates with it when one is configured.
                Map<String, String> env = new HashMap<>();
                String apiKey = claudeCliManager.getApiKey();
                if (apiKey != null && !apiKey.isBlank()) {
                    env.put("ANTHROPIC_API_KEY", apiKey);
                }

                newSession.start(
                    claudeCliManager.getCliPath(),
                    claudeCliManager.getContextDir(),
                    claudeCliManager.getModel(),
                    configPath,
                    sessionIdToResume,
                    env
                );
                return newSession;
            } catch (IOException e) {
                log.error("Failed to start CLI process for conversation {}", id, e);
                return null;
            }
        });

        if (session == null) {
            ObjectNode error = objectMapper.createObjectNode();
            error.put("type", "error");
            error.put("message", "Failed to start chat session");
            error.put("conversationId", conversationId);
            sendToSession(wsSession, error);
            return;
        }

        session.sendMessage(text);
    }

    /**
     * Stop a conversation: shut down CLI process and clean up resources.
     */
    public void stopConversation(String conversationId) {
        ChatSession session = sessions.remove(conversationId);
        if (session != null) {
            session.stop();
        }
        conversationLastActivity.remove(conversationId);
        subscribers.remove(conversationId);
        conversationToCliSession.remove(conversationId);
        cleanupConversationConfig(conversationId);
    }

    private void cleanupConversationConfig(String conversationId) {
        Path configPath = conversationMcpConfigs.remove(conversationId);
        if (configPath != null) {
            claudeCliManager.deleteMcpConfig(configPath);
            log.debug("Deleted MCP config file for conversation {}", conversationId);
        }
    }

    /**
     * Subscribe a WebSocket session to receive events for a conversation.
     */
    public void subscribe(String conversationId, WebSocketSession wsSession) {
        subscribers.computeIfAbsent(conversationId, k -> new CopyOnWriteArraySet<>())
            .add(wsSession);
    }

    /**
     * Remove a WebSocket session from all conversation subscriptions.
     */
    public void unsubscribe(WebSocketSession wsSession) {
        subscribers.values().forEach(set -> set.remove(wsSession));
    }

    /**
     * Broadcast an event to all WebSocket sessions subscribed to a conversation.
     */
    private void broadcastEvent(String conversationId, ObjectNode event) {
        // When a turn completes, map the CLI session ID to the conversation
        String eventType = event.path("type").asText("");
        if ("turn_complete".equals(eventType) && event.has("sessionId")) {
            String sessionId = event.path("sessionId").asText(null);
            if (sessionId != null) {
                conversationToCliSession.put(conversationId, sessionId);
            }
        }

        Set<WebSocketSession> subs = subscribers.get(conversationId);
        if (subs == null) return;

        String json;
        try {
            json = objectMapper.writeValueAsString(event);
        } catch (Exception e) {
            log.error("Failed to serialize event", e);
            return;
        }

        for (WebSocketSession ws : subs) {
            sendRaw(ws, json);
        }
    }

    private void sendToSession(WebSocketSession wsSession, ObjectNode event) {
        try {
            String json = objectMapper.writeValueAsString(event);
            sendRaw(wsSession, json);
        } catch (Exception e) {
            log.error("Failed to send event to WebSocket session", e);
        }
    }

    private void sendRaw(WebSocketSession ws, String json) {
        if (ws.isOpen()) {
            try {
                synchronized (ws) {
                    ws.sendMessage(new TextMessage(json));
                }
            } catch (IOException e) {
                log.warn("Failed to send WebSocket message: {}", e.getMessage());
            }
        }
    }

    /**
     * Periodic cleanup of idle sessions.
     * Kills idle CLI processes after 30 minutes of inactivity and expires conversations
     * after 4 hours. The CLI session ID mapping is preserved across process cycling so
     * that {@code --resume} keeps working after 30 minutes. After 4 hours, the mapping
     * is removed and the user gets prompted to start fresh.
     */
    @Scheduled(fixedDelay = 60_000)
    public void cleanupIdleSessions() {
        Instant now = Instant.now();
        Instant processCutoff = now.minus(PROCESS_IDLE_TIMEOUT);
        Instant expiryCutoff = now.minus(CONVERSATION_EXPIRY);

        // Phase 1: Kill idle CLI processes (30 min) but preserve the session ID mapping
        sessions.entrySet().removeIf(entry -> {
            ChatSession session = entry.getValue();
            if (!session.isRunning() || session.getLastActivity().isBefore(processCutoff)) {
                log.info("Stopping idle CLI process for conversation: {}", entry.getKey());
                // Preserve the CLI session ID so the next message can resume
                if (session.getCliSessionId() != null) {
                    conversationToCliSession.put(entry.getKey(), session.getCliSessionId());
                }
                session.stop();
                return true;
            }
            return false;
        });

        // Phase 2: Expire conversations (4 hours) — clear the session mapping and MCP config
        conversationLastActivity.entrySet().removeIf(entry -> {
            if (entry.getValue().isBefore(expiryCutoff)) {
                String conversationId = entry.getKey();
                log.info("Expiring conversation: {}", conversationId);

                // Stop any lingering process
                ChatSession session = sessions.remove(conversationId);
                if (session != null) {
                    session.stop();
                }

                // Notify all subscribers that the session has expired
                ObjectNode expiredEvent = objectMapper.createObjectNode();
                expiredEvent.put("type", "session_expired");
                expiredEvent.put("conversationId", conversationId);
                expiredEvent.put("message", "Session expired after extended inactivity.");
                broadcastEvent(conversationId, expiredEvent);

                subscribers.remove(conversationId);
                conversationToCliSession.remove(conversationId);
                cleanupConversationConfig(conversationId);
                return true;
            }
            return false;
        });
    }
}
