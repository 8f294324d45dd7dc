/*
 * Registers the chat handler on its path only when the LLM feature property is true. The handshake
 * interceptor turns the query token into session attributes, and connections are limited to the
 * origins allowed by the CORS settings.
 */
package com.wellerix.utils.hms.mirror.chat;

import com.wellerix.utils.hms.mirror.security.CorsProperties;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.HandshakeInterceptor;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Serves the chat at /api/v1/chat/ws. Browsers cannot set headers on a WebSocket, so the access
 * token comes as the "token" query parameter; its user goes into the session attributes
 * ws.auth.userId, ws.auth.username and ws.auth.roles that the chat reads.
 */
@Configuration
@EnableWebSocket
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class ChatWebSocketConfig implements WebSocketConfigurer {

    static final String PATH = "/api/v1/chat/ws";

    /**
     * All three are constructor-injected: the handler that serves the chat, the token provider the
     * interceptor checks with, and the CORS settings that supply allowed origins.
     */
    private final ChatWebSocketHandler chatWebSocketHandler;
    private final JwtTokenProvider jwtTokenProvider;
    private final CorsProperties corsProperties;

    public ChatWebSocketConfig(ChatWebSocketHandler chatWebSocketHandler, JwtTokenProvider jwtTokenProvider,
                               CorsProperties corsProperties) {
        this.chatWebSocketHandler = chatWebSocketHandler;
        this.jwtTokenProvider = jwtTokenProvider;
        this.corsProperties = corsProperties;
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The allowed origins come from the CORS list, so the handshake accepts only the origins
        // that list contains.
        registry.addHandler(chatWebSocketHandler, PATH)
                .addInterceptors(new TokenHandshakeInterceptor())
                .setAllowedOrigins(corsProperties.getAllowedOrigins().toArray(String[]::new));
    }

    /**
     * The interceptor is an inner class so that it can use the outer jwtTokenProvider directly.
     */
    private class TokenHandshakeInterceptor implements HandshakeInterceptor {
        @Override
        public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                       WebSocketHandler wsHandler, Map<String, Object> attributes) {
            // getFirst gives null when the URI has no token parameter, and the null check below
            // handles that case.
            String token = UriComponentsBuilder.fromUri(request.getURI()).build().getQueryParams().getFirst("token");
            // The token must pass validation and also carry the type "access"; a valid token of
            // any other type adds no attributes.
            if (token != null && jwtTokenProvider.validateToken(token)
                    && "access".equals(jwtTokenProvider.getTokenType(token))) {
                attributes.put("ws.auth.userId", jwtTokenProvider.getUserIdFromToken(token));
                attributes.put("ws.auth.username", jwtTokenProvider.getUsernameFromToken(token));
                attributes.put("ws.auth.roles", jwtTokenProvider.getRolesFromToken(token));
            }
            // The handshake goes ahead in every case. A connection without a usable token has none
            // of the ws.auth attributes, so code that reads them finds them absent.
            return true;
        }

        /**
         * Nothing has to happen after the handshake, because all of the work is done before it.
         */
        @Override
        public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                   WebSocketHandler wsHandler, Exception exception) {
        }
    }
}
