/*
 * Serves the client's login flow. /auth/info tells the client which authentication mode is active,
 * and /login returns the details of the user behind the Principal that Spring resolves for the
 * request. Cross-origin calls are allowed.
 */
package com.wellerix.migration.cma.server.security.auth;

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

    @GetMapping(value = "/auth/info")
    public AuthInfo info() {
        // Reports "OPENID" when the profile manager says the OpenID profile is active; every other
        // case is reported as "BASIC".
        return AuthInfo.builder().authType(profileManager.isActiveOpenid() ? "OPENID" : "BASIC").build();
    }

    @PostMapping("/login")
    public ResponseEntity<?> login(Principal principal) {
        return ResponseEntity.ok(userService.getLoggedInUser(principal));
    }
}
