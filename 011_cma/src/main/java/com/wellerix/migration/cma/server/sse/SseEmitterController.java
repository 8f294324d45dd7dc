/*
 * Serves GET /sse/stream: it resolves the calling user, registers a new SSE emitter for that user
 * with SseService, replays that user's most recent event to this emitter alone, and returns the
 * emitter so Spring keeps the response open.
 */
package com.wellerix.migration.cma.server.sse;

import com.wellerix.migration.cma.commons.security.UserId;
import com.wellerix.migration.cma.commons.security.UserService;

import java.util.Collections;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE implementation handler. It enables a user to connect to the user-specified SSE stream
 * and to send last event immediately.
 */
@RestController
@RequestMapping("/sse")
public class SseEmitterController {

    private final SseService sseService;

    private final UserService userService;

    public SseEmitterController(
            SseService sseService,
            UserService userService) {
        this.sseService = sseService;
        this.userService = userService;
    }

    @GetMapping("/stream")
    public SseEmitter handleSse() {
        UserId userId = userService.getUserId();
        SseEmitter sseEmitter = sseService.createStream(userId);
        // Runs after createStream so the emitter is already registered. The one-element collection
        // limits the replay to the new tab, and nothing is sent when the user has no stored event.
        sseService.sendLastSseEvent(Collections.singleton(sseEmitter), userId);
        return sseEmitter;
    }

}
