/*
 * Serves GET /sse/stream by registering a new emitter with SseService, queuing the last broadcast
 * event for that client alone, and returning the emitter so Spring keeps the response open.
 */
package com.wellerix.migration.am2cm.server.sse;

import java.util.Collections;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/sse")
public class SseEmitterController {

    private final SseService sseService;

    public SseEmitterController(SseService sseService) {
        this.sseService = sseService;
    }

    @GetMapping("/stream")
    public SseEmitter handleSse() {
        // Registration comes before the replay, so a broadcast that arrives during the replay also
        // reaches this client.
        SseEmitter sseEmitter = sseService.createStream();

        // Replay the last known event to the newly connected client
        sseService.sendLastSseEvent(Collections.singleton(sseEmitter));
        return sseEmitter;
    }

}
