/*
 * Exposes two web endpoints. One reports whether the active profile uses OpenID or basic
 * authentication. The other returns the caller's logged-in user record after login. Both delegate
 * to injected collaborators and keep no state of their own.
 */
package com.wellerix.migration.am2cm.server.security.auth;

import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.security.UserService;

import java.security.Principal;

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

    public AuthController(ProfileManager profileManager, UserService userService) {
        this.profileManager = profileManager;
        this.userService = userService;
    }

    @GetMapping("/auth/info")
    public AuthInfo info() {
        // Only two values can come back: "OPENID" when the profile manager reports OpenID active,
        // otherwise "BASIC".
        return AuthInfo.builder().authType(profileManager.isActiveOpenid() ? "OPENID" : "BASIC").build();
    }

    @PostMapping(value = "/login")
    public ResponseEntity<?> login(Principal principal) {
        return ResponseEntity.ok(userService.getLoggedInUser(principal));
    }
}
