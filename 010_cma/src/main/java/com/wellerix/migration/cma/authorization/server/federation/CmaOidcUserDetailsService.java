/*
 * Loads an OIDC user through the standard Spring service, then replaces its authorities with those
 * stored locally for the same user. The user id is read from a userinfo claim whose name is
 * configured per client registration. That same claim name becomes the returned user's name
 * attribute, so getName() yields the id. A user not yet in the local store gets an empty authority
 * list.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import com.wellerix.migration.cma.authorization.server.web.oauth_clients.OAuth2ClientService;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserRequest;
import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserService;
import org.springframework.security.oauth2.core.OAuth2AuthenticationException;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Service;

@Service
public class CmaOidcUserDetailsService extends OidcUserService {

    private final UserService userService;
    private final OAuth2ClientService oAuth2ClientService;

    public CmaOidcUserDetailsService(
        UserService userService,
        OAuth2ClientService oAuth2ClientService
    ) {
        this.userService = userService;
        this.oAuth2ClientService = oAuth2ClientService;
    }

    @Override
    public OidcUser loadUser(OidcUserRequest userRequest) throws OAuth2AuthenticationException {
        // The parent call performs the provider exchange and builds the claims; only its user info
        // is reused, and its authorities are discarded.
        OidcUser oidcUser = super.loadUser(userRequest);

        OidcIdToken idToken = userRequest.getIdToken();
        OidcUserInfo userInfo = oidcUser.getUserInfo();
        String userNameAttributeName = oAuth2ClientService.getUserNameAttributeName(
            userRequest.getClientRegistration().getRegistrationId()
        );
        // get oidc user name
        String oidcUserId = userInfo.getClaimAsString(userNameAttributeName);
        // A missing claim fails the login outright rather than falling back to another identifier.
        if (oidcUserId == null) {
            throw new BadOidcUserIdException(userNameAttributeName);
        }
        // find by name
        Collection<? extends GrantedAuthority> authorities = userService.userExists(oidcUserId)
            ? userService.getCmaUser(oidcUserId).getAuthorities()
            : new ArrayList<>();
        return new DefaultOidcUser(
            authorities,
            idToken,
            userInfo,
            userNameAttributeName
        );
    }

}
