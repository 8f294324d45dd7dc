/*
 * Routes JSON text frames from a chat WebSocket to the chat session manager and writes JSON
 * replies back on the same socket. On connect it sends a welcome frame carrying the boot ID,
 * followed by an error if the CLI is unavailable. Each incoming frame is parsed and dispatched on
 * its "type" field. Any exception from parsing or handling becomes an error frame, and the socket
 * stays open. The handler keeps a per-socket set of the conversation IDs it has used. On close or
 * transport error that set is dropped and the socket is unsubscribed in the manager, while a stop
 * frame tears the conversation down in the manager.
 */
package com.wellerix.utils.hms.mirror.chat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * WebSocket handler for the AI chat feature.
 *
 * <p>Client messages (JSON):</p>
 * <ul>
 *   <li>{@code {"type": "start"}} — create a new conversation</li>
 *   <li>{@code {"type": "start", "conversationId": "existing-id"}} — resume subscription to existing conversation</li>
 *   <li>{@code {"type": "message", "conversationId": "...", "text": "..."}} — send a user message</li>
 *   <li>{@code {"type": "resume", "conversationId": "...", "text": "..."}} — continue a prior conversation</li>
 *   <li>{@code {"type": "stop", "conversationId": "..."}} — stop a conversation</li>
 * </ul>
 *
 * <p>User identity is taken from the WebSocket session's auth attributes.</p>
 */
@Component
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class ChatWebSocketHandler extends TextWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(ChatWebSocketHandler.class);

    private final ChatSessionManager sessionManager;
    private final ObjectMapper objectMapper;

    /** Maps WebSocket session ID to the set of conversation IDs it owns */
    private final Map<String, Set<String>> wsToConversations = new ConcurrentHashMap<>();

    public ChatWebSocketHandler(ChatSessionManager sessionManager, ObjectMapper objectMapper) {
        this.sessionManager = sessionManager;
        this.objectMapper = objectMapper;
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        log.info("WebSocket connected: {}", session.getId());

        // Tell the client the server is alive, plus our boot ID so it can detect restarts
        ObjectNode welcome = objectMapper.createObjectNode();
        welcome.put("type", "connected");
        welcome.put("bootId", sessionManager.getBootId());
        sendJson(session, welcome);

        // The welcome is sent before this check, so a client always learns the boot ID, even when
        // chat cannot work.
        if (!sessionManager.isConfigured()) {
            sendError(session, null,
                "Chat is not available. Install Claude Code CLI and ensure 'claude' is on your PATH.");
        }
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) {
        try {
            JsonNode msg = objectMapper.readTree(message.getPayload());
            // A missing "type" becomes "", which falls to the default branch and is reported as
            // "Unknown message type: " with nothing after it.
            String type = msg.path("type").asText("");

            switch (type) {
                case "start" -> handleStart(session, msg);
                case "message" -> handleMessage(session, msg);
                case "resume" -> handleResume(session, msg);
                case "stop" -> handleStop(session, msg);
                default -> sendError(session, null, "Unknown message type: " + type);
            }
        } catch (Exception e) {
            // This catch covers malformed JSON thrown by readTree as well as failures in the
            // handlers. The exception message is echoed to the client.
            log.error("Error handling WebSocket message", e);
            sendError(session, null, "Error processing message: " + e.getMessage());
        }
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        log.info("WebSocket disconnected: {} ({})", session.getId(), status);
        // This only removes the socket from subscriber sets. No conversation is stopped, so its
        // CLI process keeps running until a stop frame or the manager's scheduled cleanup ends it.
        sessionManager.unsubscribe(session);
        wsToConversations.remove(session.getId());
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) {
        log.error("WebSocket transport error for {}: {}", session.getId(), exception.getMessage());
        // Cleanup matches afterConnectionClosed.
        sessionManager.unsubscribe(session);
        wsToConversations.remove(session.getId());
    }

    private void handleStart(WebSocketSession session, JsonNode msg) {
        String conversationId = msg.path("conversationId").asText(null);

        // With an ID, the socket is only subscribed and told conversation_started. The ID is not
        // checked against the manager, so an unknown or expired ID surfaces only when a later
        // message draws a session_expired event.
        if (conversationId != null && !conversationId.isBlank()) {
            // Resume subscription to existing conversation
            sessionManager.subscribe(conversationId, session);
            ObjectNode event = objectMapper.createObjectNode();
            event.put("type", "conversation_started");
            event.put("conversationId", conversationId);
            sendJson(session, event);
        } else {
            // Create new conversation
            conversationId = sessionManager.startConversation(session);
        }
        // startConversation returns null on failure and has already reported the error
        if (conversationId != null) {
            trackConversation(session, conversationId);
        }
    }

    private void handleMessage(WebSocketSession session, JsonNode msg) {
        String conversationId = msg.path("conversationId").asText(null);
        String text = msg.path("text").asText("");

        // The ID is checked before the text, so this error carries no conversationId, while an
        // empty-text error does.
        if (conversationId == null || conversationId.isBlank()) {
            sendError(session, null, "No active conversation. Send a 'start' message first.");
            return;
        }
        if (text.isBlank()) {
            sendError(session, conversationId, "Message text cannot be empty.");
            return;
        }

        // The ID is recorded before the manager call, so it is tracked even when the manager then
        // answers with session_expired or a start failure.
        trackConversation(session, conversationId);
        sessionManager.sendMessage(conversationId, text, session);
    }

    private void handleResume(WebSocketSession session, JsonNode msg) {
        String conversationId = msg.path("conversationId").asText(null);
        String text = msg.path("text").asText("");

        if (conversationId == null || conversationId.isBlank()) {
            sendError(session, null, "conversationId is required for resume.");
            return;
        }
        if (text.isBlank()) {
            sendError(session, conversationId, "Message text cannot be empty.");
            return;
        }

        trackConversation(session, conversationId);
        sessionManager.subscribe(conversationId, session);
        // The manager resumes with the CLI session ID it stored for this conversation. If none is
        // stored, it uses the conversation ID itself. It reuses a running process instead of
        // restarting one.
        sessionManager.resumeConversation(conversationId, text, session);
    }


    private void handleStop(WebSocketSession session, JsonNode msg) {
        String conversationId = msg.path("conversationId").asText(null);
        // No error is sent when the ID is missing. A stop ends the conversation for every
        // subscribed socket, because the manager drops its process, subscribers, CLI session
        // mapping and config file.
        if (conversationId != null) {
            sessionManager.stopConversation(conversationId);
            Set<String> convIds = wsToConversations.get(session.getId());
            if (convIds != null) {
                convIds.remove(conversationId);
            }
        }
    }

    private void trackConversation(WebSocketSession session, String conversationId) {
        // The set is concurrent, and adding an ID it already holds changes nothing, so repeated
        // messages for one conversation leave a single entry.
        wsToConversations
            .computeIfAbsent(session.getId(), k -> ConcurrentHashMap.newKeySet())
            .add(conversationId);
    }

    private void sendError(WebSocketSession session, String conversationId, String message) {
        ObjectNode error = objectMapper.createObjectNode();
        error.put("type", "error");
        error.put("message", message);
        if (conversationId != null) {
            error.put("conversationId", conversationId);
        }
        sendJson(session, error);
    }

    private void sendJson(WebSocketSession session, ObjectNode json) {
        // A frame for a closed socket is dropped without logging. Serialization or send failures
        // are only logged.
        if (session.isOpen()) {
            try {
                // This locks the same session object as the manager's sendRaw, so replies from
                // here and events broadcast from CLI output are sent one at a time on a socket and
                // never overlap.
                synchronized (session) {
                    session.sendMessage(new TextMessage(objectMapper.writeValueAsString(json)));
                }
            } catch (Exception e) {
                log.error("Failed to send WebSocket message", e);
            }
        }
    }

}
