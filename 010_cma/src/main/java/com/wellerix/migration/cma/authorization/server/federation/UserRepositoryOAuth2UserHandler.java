/*
 * A consumer that creates a local account the first time an OAuth2 user is seen, and does nothing
 * for known users. The account is keyed by the user's getName(), is enabled, is marked external
 * with an empty password, and gets only the default role. Authorities from the provider are not
 * copied.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import com.wellerix.migration.cma.authorization.server.entities.AuthType;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleService;
import com.wellerix.migration.cma.authorization.server.web.users.CreateUserRequest;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.core.user.OAuth2User;

public final class UserRepositoryOAuth2UserHandler implements Consumer<OAuth2User> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserRepositoryOAuth2UserHandler.class);

    private final UserService userService;

    public UserRepositoryOAuth2UserHandler(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void accept(OAuth2User user) {
        String oidcUserId = user.getName();
        // The existence check makes repeat logins idempotent; without it, each login would try to
        // create the same user again.
        if (!this.userService.userExists(oidcUserId)) {
            userService.createUser(
                CreateUserRequest.builder()
                    .name(oidcUserId)
                    .password("")
                    .authType(AuthType.EXTERNAL)
                    .enabled(true)
                    .roles(List.of(RoleService.getDefaultRoleName()))
                    .build()
            );
        }
    }

}
