/*
 * Exposes two HTTP endpoints for a browser client's authentication. GET /auth/info reports whether
 * OpenID or basic login is active and, for OpenID only, the idle timeout. POST /login returns the
 * user that the injected service resolves from the authenticated principal. The timeout is the
 * only state the controller holds, and it is fixed at construction.
 */
package com.wellerix.migration.cma.master.server.security.auth;

import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.security.UserService;

import java.security.Principal;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
public class AuthController {

  private final ProfileManager profileManager;

  private final UserService userService;

  private final Duration uiIdleTimeout;

  /**
   * Spring turns the property text into a Duration, and uses 30m when the property is unset.
   */
  public AuthController(final ProfileManager profileManager,
                        final UserService userService,
                        @Value("${cma.ui.idle-timeout:30m}") Duration uiIdleTimeout) {
    this.profileManager = profileManager;
    this.userService = userService;
    this.uiIdleTimeout = uiIdleTimeout;
  }

  @GetMapping("/auth/info")
  public AuthInfo info() {
    boolean openid = profileManager.isActiveOpenid();
    return AuthInfo.builder()
        .authType(openid ? "OPENID" : "BASIC")
        .idleTimeoutSeconds(openid ? Long.valueOf(uiIdleTimeout.toSeconds()) : null)
        .build();
  }

  @PostMapping("/login")
  public ResponseEntity<?> login(Principal principal) {
    return ResponseEntity.ok(userService.getLoggedInUser(principal));
  }
}
