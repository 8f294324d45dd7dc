/*
 * Acts as the application's UserService, as Spring Security's UserDetailsService for stored
 * accounts, and as the LDAP user mapper. Each call that needs the caller reads the authentication
 * from SecurityContextHolder; the class keeps no per-user state of its own. LoggedInUser is built
 * from either a username-password token or an OAuth2/OIDC token. A password change follows a fixed
 * order: resolve the current username, check the old password against the stored hash, then encode
 * and store the new one.
 */
package com.wellerix.migration.cma.server.security.users;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.LoggedInUser;
import com.wellerix.migration.cma.commons.security.UserId;
import com.wellerix.migration.cma.commons.security.UserService;
import com.wellerix.migration.cma.server.security.BasicAuthConfiguration;
import com.wellerix.migration.cma.server.security.InvalidPasswordException;

import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService, UserDetailsService, UserDetailsContextMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserServiceImpl.class);

    private final UserRepository userRepository;
    /**
     * The same encoder both hashes new passwords and matches raw input against stored hashes, so
     * the two paths stay consistent.
     */
    private final PasswordEncoder passwordEncoder;

    public UserServiceImpl(UserRepository userRepository, PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
    }

    @Override
    @Transactional(readOnly = true)
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        // Runs in a read-only transaction and wraps the stored entity in UserDetailsImpl. An
        // unknown name throws UsernameNotFoundException with the message "<name> not found.".
        return userRepository.findByUserName(userName)
                .map(UserDetailsImpl::new)
                .orElseThrow(() -> new UsernameNotFoundException(userName + " not found."));
    }

    @Override
    public UserId getUserId() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An authentication that reports itself as not authenticated leads to ApiException rather
        // than an anonymous id.
        if (authentication.isAuthenticated()) {
            return UserId.builder().username(authentication.getName()).build();
        }
        throw new ApiException("Unknown user!!");
    }

    @Override
    public LoggedInUser getLoggedInUser() {
        // OIDC logins go straight to the Principal overload. Any other authentication is assumed
        // to carry a UserDetails principal.
        if (SecurityContextHolder.getContext().getAuthentication() instanceof OAuth2AuthenticationToken) {
            OAuth2AuthenticationToken authentication = (OAuth2AuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
            return getLoggedInUser(authentication);
        } else {
            UserDetails userDetails = (UserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
            // The UserDetails is rebuilt as a UsernamePasswordAuthenticationToken so the overload
            // below takes its username-password branch.
            return getLoggedInUser(new UsernamePasswordAuthenticationToken(userDetails.getUsername(), userDetails.getPassword(), userDetails.getAuthorities()));
        }
    }

    @Override
    public LoggedInUser getLoggedInUser(Principal principal) {
        // The name starts empty, so the blank check below falls back to the principal name unless
        // a branch supplies one.
        String displayName = "";
        Collection<GrantedAuthority> authorities = null;
        if (principal instanceof UsernamePasswordAuthenticationToken) {
            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = (UsernamePasswordAuthenticationToken) principal;
            if (Objects.equals(BasicAuthConfiguration.DEFAULT_ADMIN_USER_ID.getUsername(), principal.getName()) || Objects.equals(BasicAuthConfiguration.DEFAULT_MIGRATOR_USER_ID.getUsername(), principal.getName())) {
                // Only the two built-in default accounts get a generated display name. toCamelCase
                // with the first letter capitalised lower-cases the rest, so "ADMIN" would become
                // "Admin".
                displayName = CaseUtils.toCamelCase(principal.getName(), true);
            }
            authorities = usernamePasswordAuthenticationToken.getAuthorities();
        } else if (principal instanceof OAuth2AuthenticationToken) {
            OAuth2AuthenticationToken auth = (OAuth2AuthenticationToken) principal;
            authorities = auth.getAuthorities();
            // This cast assumes the OAuth2 login came from an OIDC provider, whose principal is a
            // DefaultOidcUser.
            DefaultOidcUser oidcUser = (DefaultOidcUser) auth.getPrincipal();
            displayName = oidcUser.getUserInfo().getFullName();
        }
        // This covers non-default local users, an empty OIDC full name, and principals of any
        // other type.
        if (StringUtils.isBlank(displayName)) {
            displayName = principal.getName();
        }
        return LoggedInUser.builder()
                .username(principal.getName())
                .displayName(displayName)
                .roles(Optional.ofNullable(authorities).orElseGet(Collections::emptySet).stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()))
                .build();
    }

    @Override
    @Transactional
    public void changeUserPassword(String oldPassword, String newPassword) {
        // The username is taken from the security context, so callers can only change their own
        // password this way.
        changeUserPassword(getUserId(), oldPassword, newPassword);
    }

    @Override
    @Transactional
    public void changeUserPassword(UserId userId, String oldPassword, String newPassword) {
        // loadUserByUsername runs first, so an unknown user fails with UsernameNotFoundException
        // before any update.
        final boolean validPassword = validatePassword(userId.getUsername(), oldPassword);

        if (!validPassword) {
            throw new InvalidPasswordException(userId);
        }

        // Only the encoded form of the new password is stored. Both steps run in one transaction.
        userRepository.updatePassword(userId.getUsername(), passwordEncoder.encode(newPassword));
    }

    private boolean validatePassword(String username, String password) {
        // matches takes the raw input first and the stored hash second.
        return passwordEncoder.matches(password, loadUserByUsername(username).getPassword());
    }

    @Override
    public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> authorities) {
        // LDAP users are not looked up in the repository. They become an active User with only a
        // username, and their authorities come from the LDAP login.
        return new UserDetailsImpl(User.builder().userName(username).isActive(true).build(), authorities);
    }

    @Override
    public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {

    }

}
