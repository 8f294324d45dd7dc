/*
 * Opens a server-sent event stream for the current user and at once replays that user's most
 * recent event, if there is one. A client that connects late therefore still receives the latest
 * state.
 */
package com.wellerix.migration.am2cm.server.sse;

import com.wellerix.migration.cma.commons.security.UserService;

import java.util.Collections;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/sse")
public class SseEmitterController {

    private final SseService sseService;
    private final UserService userService;

    public SseEmitterController(SseService sseService, UserService userService) {
        this.sseService = sseService;
        this.userService = userService;
    }

    @GetMapping("/stream")
    public SseEmitter handleSse() {
        var userId = userService.getUserId();
        var sseEmitter = sseService.createStream(userId);
        // The replay goes only to the new emitter, not to the user's other open streams, and is
        // sent on a background thread.
        sseService.sendLastSseEvent(Collections.singleton(sseEmitter), userId);
        return sseEmitter;
    }

}
