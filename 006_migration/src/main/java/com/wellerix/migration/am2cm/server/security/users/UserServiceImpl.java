/*
 * Serves as Spring Security's username lookup and as the application's user service. Stored users
 * are loaded from the repository and wrapped as UserDetails, while the current user's identity
 * comes from the security context. A basic-auth or OpenID Connect principal is turned into a
 * LoggedInUser with a display name and roles. A password change checks the old password against
 * the stored hash, then stores the encoded new one.
 */
package com.wellerix.migration.am2cm.server.security.users;

import com.wellerix.migration.am2cm.server.security.BasicAuthConfiguration;
import com.wellerix.migration.am2cm.server.security.InvalidPasswordException;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.LoggedInUser;
import com.wellerix.migration.cma.commons.security.UserId;
import com.wellerix.migration.cma.commons.security.UserService;

import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService, UserDetailsService {

    private final static Logger LOGGER = LoggerFactory.getLogger(UserServiceImpl.class);


    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    public UserServiceImpl(UserRepository userRepository, PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
    }

    @Transactional(readOnly = true)
    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        // An unknown name throws UsernameNotFoundException rather than returning null, as the
        // UserDetailsService contract requires.
        return userRepository.findByUserName(userName)
                .map(UserDetailsImpl::new)
                .orElseThrow(() -> new UsernameNotFoundException(userName + " not found."));
    }

    @Override
    public UserId getUserId() {
        var authentication = SecurityContextHolder.getContext().getAuthentication();
        // An id is built from the authentication's name only when the context is authenticated;
        // otherwise ApiException is thrown, so password change and the SSE stream both fail.
        if (authentication.isAuthenticated()) {
            return UserId.builder()
                    .username(authentication.getName())
                    .build();
        }
        throw new ApiException("Unknown user!!");
    }

    @Override
    public LoggedInUser getLoggedInUser() {
        // Rewraps the principal's name and authorities as a username/password token, so the
        // basic-auth branch below builds the result. Other principals are passed on as they are.
        var authentication = SecurityContextHolder.getContext().getAuthentication();
        if (!(authentication.getPrincipal() instanceof UserDetails)) {
            return getLoggedInUser(authentication);
        }
        var userDetails = (UserDetails) authentication.getPrincipal();
        // The credentials are null because the result needs only the name and the authorities.
        return getLoggedInUser(new UsernamePasswordAuthenticationToken(userDetails.getUsername(), null, userDetails.getAuthorities()));
    }

    @Override
    public LoggedInUser getLoggedInUser(Principal principal) {
        String displayName = "";
        Collection<? extends GrantedAuthority> authorities = null;

        if (principal instanceof UsernamePasswordAuthenticationToken) {
            // A basic-auth token gets the "Admin" display name and its authorities only when its
            // name equals the default user's. Any other basic-auth user keeps null authorities and
            // falls back to ROLE_USER.
            if (Objects.equals(BasicAuthConfiguration.DEFAULT_USER_ID.getUsername(), principal.getName())) {
                displayName = "Admin";
                authorities = ((UsernamePasswordAuthenticationToken) principal).getAuthorities();
            }
        } else if (principal instanceof OAuth2AuthenticationToken) {
            OAuth2AuthenticationToken auth = (OAuth2AuthenticationToken) principal;
            authorities = auth.getAuthorities();
            // The OAuth2 principal is cast to DefaultOidcUser, and its user-info full name becomes
            // the display name.
            var oidcUser = (DefaultOidcUser) auth.getPrincipal();
            displayName = oidcUser.getUserInfo()
                    .getFullName();
        }
        // Blank covers three cases: the empty default, an unmatched basic-auth user and an OIDC
        // user without a full name. For example, basic-auth user "bob" gets the display name
        // "bob".
        if (StringUtils.isBlank(displayName)) {
            displayName = principal.getName();
        }
        // When authorities stayed null, a single lambda authority returning "ROLE_USER" is used,
        // so roles becomes ["ROLE_USER"]. Otherwise each authority is mapped to its string name.
        return LoggedInUser.builder()
                .username(principal.getName())
                .displayName(displayName)
                .roles(Optional.<Collection<? extends GrantedAuthority>>ofNullable(authorities).orElseGet(() -> Collections.singleton(() -> "ROLE_USER")).stream()
                        .map(GrantedAuthority::getAuthority)
                        .collect(Collectors.toList()))
                .build();
    }

    @Override
    @Transactional
    public void changeUserPassword(String oldPassword, String newPassword) {
        // The current user is resolved first, so an unauthenticated call throws before any
        // password check.
        changeUserPassword(getUserId(), oldPassword, newPassword);
    }

    @Override
    @Transactional
    public void changeUserPassword(UserId userId, String oldPassword, String newPassword) {
        // A wrong old password throws InvalidPasswordException and leaves the stored hash
        // unchanged. The new password is encoded before it reaches the repository.
        boolean validPassword = validatePassword(userId.getUsername(), oldPassword);
        if (!validPassword) {
            throw new InvalidPasswordException(userId);
        }
        userRepository.updatePassword(userId.getUsername(), passwordEncoder.encode(newPassword));
    }

    private boolean validatePassword(String username, String password) {
        // The raw password goes first and the stored hash second. The load throws if the user no
        // longer exists.
        return passwordEncoder.matches(password, loadUserByUsername(username).getPassword());
    }
}
