package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.config.OidcAuthenticationProperties;
import com.wellerix.utils.hms.mirror.domain.OidcAuthResult;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.domain.UserRole;
import com.wellerix.utils.hms.mirror.exceptions.LdapGroupAccessDeniedException;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.UserRepository;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.stereotype.Service;

/**
 * Service for processing OpenID Connect (OIDC) authentication.
 * Handles group membership validation, dynamic user provisioning, and admin role mapping.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class OidcAuthenticationService {

    private final OidcAuthenticationProperties oidcProperties;
    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    @PostConstruct
    public void validateConfiguration() {
        if (oidcProperties.isConfigured()) {
            log.info("OpenID Connect (OIDC) authentication is configured");
            log.info("  Issuer URI: {}", oidcProperties.getIssuerUri());
            log.info("  Client ID: {}...", maskString(oidcProperties.getClientId()));
            if (oidcProperties.isGroupAccessEnabled()) {
                log.info("  User Group: {}", oidcProperties.getUserGroup());
            }
            if (oidcProperties.isAdminGroupEnabled()) {
                log.info("  Admin Group: {}", oidcProperties.getAdminGroup());
            }
            log.info("  Dynamic User Create: {}", oidcProperties.isDynamicUserCreate());
        }
    }

    /**
     * Processes an OIDC user and returns authentication result.
     *
     * @param oidcUser the OIDC user from Spring Security
     * @return OIDC authentication result
     */
    public OidcAuthResult processOidcUser(OidcUser oidcUser) {
        String subject = oidcUser.getSubject();
        String username = extractUsername(oidcUser);
        String email = oidcUser.getEmail();
        String displayName = oidcUser.getFullName();
        List<String> groups = extractGroups(oidcUser);

        log.debug("Processing OIDC user: subject={}, username={}, email={}, groups={}",
                subject, username, email, groups);

        return OidcAuthResult.success(subject, username, email, displayName, groups);
    }

    /**
     * Extracts username from OIDC user.
     */
    private String extractUsername(OidcUser oidcUser) {
        // Try preferred_username claim first
        String preferredUsername = oidcUser.getPreferredUsername();
        if (preferredUsername != null && !preferredUsername.isEmpty()) {
            return preferredUsername;
        }

        // Try email prefix
        String email = oidcUser.getEmail();
        if (email != null && email.contains("@")) {
            return email.substring(0, email.indexOf("@"));
        }

        // Fall back to subject
        return oidcUser.getSubject();
    }

    /**
     * Extracts groups from OIDC user claims.
     * Checks multiple claim names for compatibility with different IdPs.
     */
    @SuppressWarnings("unchecked")
    public List<String> extractGroups(OidcUser oidcUser) {
        // Try common group claim names
        Object groupsClaim = oidcUser.getClaim("groups");
        if (groupsClaim == null) {
            groupsClaim = oidcUser.getClaim("roles");
        }

        if (groupsClaim instanceof Collection) {
            List<String> groups = ((Collection<?>) groupsClaim).stream()
                    .map(Object::toString)
                    .collect(Collectors.toList());
            log.debug("Extracted {} groups from OIDC token", groups.size());
            return groups;
        }

        log.debug("No groups claim found in OIDC token");
        return Collections.emptyList();
    }

    /**
     * Validates that user is member of the required group (if configured).
     * Throws LdapGroupAccessDeniedException if user is not a member.
     *
     * @param authResult the OIDC authentication result
     */
    public void validateGroupAccess(OidcAuthResult authResult) {
        if (!oidcProperties.isGroupAccessEnabled()) {
            log.debug("OIDC group access control not enabled, skipping check");
            return;
        }

        String userGroup = oidcProperties.getUserGroup();
        if (!authResult.isMemberOf(userGroup)) {
            log.warn("User '{}' authenticated but is not a member of required group: {}",
                    authResult.getUsername(), userGroup);
            throw new LdapGroupAccessDeniedException(
                    "Access denied: You are not a member of the required group. Contact your administrator.");
        }

        log.debug("User '{}' is member of required group '{}'",
                authResult.getUsername(), userGroup);
    }

    /**
     * Checks if user is member of the admin group.
     *
     * @param authResult the OIDC authentication result
     * @return true if user is admin, false otherwise
     */
    public boolean isAdminUser(OidcAuthResult authResult) {
        if (!oidcProperties.isAdminGroupEnabled()) {
            return false;
        }

        boolean isAdmin = authResult.isMemberOf(oidcProperties.getAdminGroup());
        log.debug("User '{}' admin group membership: {}", authResult.getUsername(), isAdmin);
        return isAdmin;
    }

    /**
     * Finds existing user or creates one dynamically if enabled.
     * Also syncs role based on admin group membership.
     *
     * @param authResult the OIDC authentication result
     * @param isAdmin    whether user is in admin group
     * @return User object for the authenticated user
     * @throws RepositoryException if user operations fail
     */
    public User findOrCreateUser(OidcAuthResult authResult, boolean isAdmin) throws RepositoryException {
        String username = authResult.getUsername();

        // Try to find existing user by username
        Optional<User> existingUser = userRepository.findByUsername(username);
        if (existingUser.isPresent()) {
            User user = existingUser.get();
            // Only the OIDC account the user was provisioned for may sign in as that user
            if (!authResult.getSubject().equals(user.getOidcSubject())) {
                throw new LdapGroupAccessDeniedException(
                        "Access denied: This username belongs to another account. Contact your administrator.");
            }
            syncUserRoles(user, isAdmin);
            return user;
        }

        // Check if dynamic user creation is enabled
        if (!oidcProperties.isDynamicUserCreate()) {
            log.warn("User '{}' not provisioned and dynamic user creation is disabled", username);
            throw new LdapGroupAccessDeniedException(
                    "Access denied: Your account has not been provisioned. Contact your administrator.");
        }

        // Create new user dynamically
        return provisionUser(authResult, isAdmin);
    }

    /**
     * Provisions a new user based on OIDC authentication.
     */
    private User provisionUser(OidcAuthResult authResult, boolean isAdmin) throws RepositoryException {
        Set<String> roles = new HashSet<>();
        roles.add(UserRole.USER.name());
        if (isAdmin) {
            roles.add(UserRole.ADMIN.name());
        }

        // Generate random password hash (OIDC users don't use password auth)
        String randomPassword = UUID.randomUUID().toString() + UUID.randomUUID().toString();

        // Use email from claims, fallback to username@oidc.local
        String email = authResult.getEmail();
        if (email == null || email.trim().isEmpty()) {
            email = authResult.getUsername() + "@oidc.local";
        }

        User user = User.builder()
                .id(UUID.randomUUID().toString())
                .username(authResult.getUsername())
                .oidcSubject(authResult.getSubject())
                .email(email.toLowerCase())
                .passwordHash(passwordEncoder.encode(randomPassword))
                .active(true)
                .roles(roles)
                .createdAt(LocalDateTime.now())
                .updatedAt(LocalDateTime.now())
                .build();

        user = userRepository.save(user);
        log.info("Dynamically provisioned OIDC user: {} (admin: {})", authResult.getUsername(), isAdmin);
        return user;
    }

    /**
     * Syncs user roles based on current group membership.
     * Ensures admin status matches OIDC group membership.
     */
    private void syncUserRoles(User user, boolean shouldBeAdmin) throws RepositoryException {
        boolean currentlyAdmin = user.hasRole(UserRole.ADMIN.name());

        if (shouldBeAdmin && !currentlyAdmin) {
            // User gained admin via group - add role
            user.getRoles().add(UserRole.ADMIN.name());
            user.setUpdatedAt(LocalDateTime.now());
            userRepository.save(user);
            log.info("Granted ADMIN role to user '{}' based on OIDC group membership", user.getUsername());
        } else if (!shouldBeAdmin && currentlyAdmin && oidcProperties.isAdminGroupEnabled()) {
            // User lost admin group membership - remove role
            user.getRoles().remove(UserRole.ADMIN.name());
            user.setUpdatedAt(LocalDateTime.now());
            userRepository.save(user);
            log.info("Revoked ADMIN role from user '{}' based on OIDC group membership", user.getUsername());
        }

        // Ensure user has USER role
        if (!user.hasRole(UserRole.USER.name())) {
            user.getRoles().add(UserRole.USER.name());
            userRepository.save(user);
        }
    }

    /**
     * Masks a string for logging (shows first 4 characters).
     */
    private String maskString(String value) {
        if (value == null || value.length() <= 4) {
            return "****";
        }
        return value.substring(0, 4) + "****";
    }
}
