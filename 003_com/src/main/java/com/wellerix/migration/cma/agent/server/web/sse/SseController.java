/*
 * Opens a server-sent-event stream at /sse/stream for callers with the CMA_ADMIN role. It resolves
 * the current user, registers a new emitter for that user with SseService, then queues the user's
 * last event, or an empty placeholder, to that emitter alone.
 */
package com.wellerix.migration.cma.agent.server.web.sse;

import com.wellerix.migration.cma.agent.server.users.CmaUserService;
import com.wellerix.migration.cma.master.commons.security.UserId;

import java.util.Collections;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/sse")
@PreAuthorize("hasRole('CMA_ADMIN')")
public class SseController {

	private final SseService sseService;
	private final CmaUserService cmaUserService;

	public SseController(SseService sseService, CmaUserService cmaUserService) {
		this.sseService = sseService;
		this.cmaUserService = cmaUserService;
	}

	@GetMapping(value = "/stream")
	public SseEmitter handleSse() {
		UserId userId = cmaUserService.getUserId();
		SseEmitter sseEmitter = sseService.createStream(userId);
		// Must follow createStream, which registers the user; the replay runs on SseService's
		// thread pool, so the emitter is returned without waiting for it.
		sseService.sendLastSseEvent(Collections.singleton(sseEmitter), userId);
		return sseEmitter;
	}
}
