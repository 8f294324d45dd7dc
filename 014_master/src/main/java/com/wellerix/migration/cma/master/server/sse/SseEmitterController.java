package com.wellerix.migration.cma.master.server.sse;

import com.wellerix.migration.cma.master.commons.security.UserId;
import com.wellerix.migration.cma.master.commons.security.UserService;

import java.util.Collections;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/sse")
public class SseEmitterController {

    private final SseService sseService;
    private final UserService userService;

    public SseEmitterController(SseService sseService,
                                UserService userService) {
        this.sseService = sseService;
        this.userService = userService;
    }

    /**
     * Opens an event stream for the current user and sends the user's last event at the beginning of connection
     * establishment, unless the client reports it as already received via the Last-Event-ID header.
     */
    @GetMapping("/stream")
    public SseEmitter handleSse(@RequestHeader(value = "Last-Event-ID", required = false) String lastEventId) {
        // The stream is opened for the calling user's id, so it receives that user's events and
        // broadcasts.
        UserId userId = userService.getUserId();
        SseEmitter sseEmitter = sseService.createStream(userId);
        // The replay goes only to this new emitter, so the user's other open streams do not get
        // the event twice. A user with nothing stored gets an EMPTY_EVENT.
        sseService.sendLastSseEvent(Collections.singleton(sseEmitter), userId, lastEventId);
        return sseEmitter;
    }
}
