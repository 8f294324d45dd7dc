/*
 * Handles POST /admin/restart by ending the caller's HTTP session, if any, then asking
 * RestartService to restart the application, and answers 401 with an empty body.
 */
package com.wellerix.migration.cma.authorization.server.web.restart;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("Auth Restart")
@RequestMapping("/admin/restart")
public class RestartController {

	private final RestartService restartService;

	public RestartController(RestartService restartService) {
		this.restartService = restartService;
	}

	@PostMapping
	public ResponseEntity<Void> restartServer(HttpServletRequest request) {
		// Passing false returns null rather than creating a session, so a caller without one gets
		// no new session.
		HttpSession session = request.getSession(false);
		// invalidate the session only if it exists
		if (session != null) {
			session.invalidate();
		}
		restartService.restartServer();
		return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
	}
}
