package com.wellerix.utils.hms.mirror.service.impl;

import com.wellerix.utils.hms.mirror.config.AuthenticationProperties;
import com.wellerix.utils.hms.mirror.config.LdapAuthenticationProperties;
import com.wellerix.utils.hms.mirror.domain.LdapAuthResult;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.domain.UserRole;
import com.wellerix.utils.hms.mirror.domain.auth.AuthResponse;
import com.wellerix.utils.hms.mirror.domain.auth.AuthStatusResponse;
import com.wellerix.utils.hms.mirror.domain.auth.LoginRequest;
import com.wellerix.utils.hms.mirror.domain.auth.RegisterRequest;
import com.wellerix.utils.hms.mirror.exceptions.AccountLockedException;
import com.wellerix.utils.hms.mirror.exceptions.AuthenticationException;
import com.wellerix.utils.hms.mirror.exceptions.LdapGroupAccessDeniedException;
import com.wellerix.utils.hms.mirror.exceptions.RegistrationDisabledException;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;
import com.wellerix.utils.hms.mirror.service.AuthService;
import com.wellerix.utils.hms.mirror.service.LdapAuthenticationService;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Implementation of the authentication service.
 * Conditional on hms-mirror.security.enabled property.
 *
 * LDAP Group Authentication:
 * When LDAP + Group access is enabled, users can only log in if they are:
 * - A member of the user group (all group members can log in)
 * - For admin: the configured admin user can ALWAYS log in via LOCAL authentication
 * - For other admins: must be a member of the admin group
 */
@Slf4j
@RequiredArgsConstructor
@Service
@ConditionalOnProperty(name = "hms-mirror.security.enabled", havingValue = "true", matchIfMissing = true)
public class AuthServiceImpl implements AuthService {

    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;
    private final JwtTokenProvider jwtTokenProvider;
    private final LdapAuthenticationService ldapAuthenticationService;
    private final AuthenticationProperties authenticationProperties;
    private final LdapAuthenticationProperties ldapProperties;

    /**
     * Defaults to "admin". The same name decides local-only login, automatic ADMIN at
     * registration, and protection from ADMIN removal.
     */
    @Value("${hms-mirror.user.admin.username:admin}")
    private String adminUsername;

    /**
     * A value of 0 or less disables lockout.
     */
    @Value("${hms-mirror.user.lock-out-after-failures:5}")
    private int lockOutAfterFailures;

    /**
     * A value of 0 or less disables auto-unlock after lockout.
     */
    @Value("${hms-mirror.user.lockout-duration-minutes:30}")
    private int lockoutDurationMinutes;

    @Value("${hms-mirror.user.registration.enabled:false}")
    private boolean registrationEnabled;

    @Override
    public AuthResponse register(RegisterRequest request) {
        log.debug("Registering new user: {}", request.getUsername());

        try {
            // Gate registration by configuration. When registration is disabled
            // and the user table already has users, reject registration attempts.
            if (!registrationEnabled) {
                // The first account can always be created, even with registration disabled. Once
                // any user exists, only the enabled flag allows further sign-ups. getAuthStatus
                // reports the same rule as registrationOpen.
                long existingUsers = userRepository.count();
                if (existingUsers > 0) {
                    log.warn("Registration attempt rejected — registration is disabled (T18/R05)");
                    throw new RegistrationDisabledException(
                            "User registration is disabled. Contact your administrator.");
                }
            }

            // Check if username already exists
            if (userRepository.existsByUsername(request.getUsername())) {
                throw new AuthenticationException("Username already exists");
            }

            // Check if email already exists (emails are stored lowercase)
            if (userRepository.existsByEmail(request.getEmail().toLowerCase())) {
                throw new AuthenticationException("Email already exists");
            }

            // Prepare roles
            Set<String> roles = new HashSet<>();
            roles.add(UserRole.USER.name());

            // Grant ADMIN role if username matches configured admin username
            if (request.getUsername().equalsIgnoreCase(adminUsername)) {
                roles.add(UserRole.ADMIN.name());
                log.info("User {} matches admin username - granting ADMIN role", request.getUsername());
            }

            // Create new user
            User user = User.builder()
                    .id(UUID.randomUUID().toString())
                    .username(request.getUsername())
                    .email(request.getEmail().toLowerCase())
                    .passwordHash(passwordEncoder.encode(request.getPassword()))
                    .active(true)
                    .roles(roles)
                    .createdAt(LocalDateTime.now())
                    .updatedAt(LocalDateTime.now())
                    .build();

            userRepository.save(user);

            log.info("User registered successfully: {}", user.getUsername());
            return createAuthResponse(user);

        } catch (RepositoryException e) {
            log.error("Repository error during registration: {}", e.getMessage(), e);
            throw new AuthenticationException("Registration failed due to a system error");
        }
    }

    @Override
    public AuthResponse login(LoginRequest request) {
        log.info("Login attempt for: {}", request.getUsernameOrEmail());

        // The rethrow clauses below keep lockout, group-denial and credential errors intact.
        // Without them, the final catch of Exception would turn each of them into the generic
        // "system error" message.
        try {
            // 1. First, check if user is the configured admin - ALWAYS allow with local auth
            if (request.getUsernameOrEmail().equalsIgnoreCase(adminUsername)) {
                return handleLocalLogin(request);
            }

            // 2. For other users, use LDAP group authentication if enabled
            if (authenticationProperties.isLdapEnabled() && ldapProperties.isGroupAccessEnabled()) {
                return handleLdapGroupLogin(request);
            }

            // 3. Standard local or standard LDAP authentication
            return handleLocalLogin(request);

        } catch (LdapGroupAccessDeniedException e) {
            // Re-throw LDAP group access denied exceptions
            throw e;
        } catch (AccountLockedException e) {
            // Re-throw account locked exceptions
            throw e;
        } catch (AuthenticationException e) {
            // Re-throw authentication exceptions
            throw e;
        } catch (RepositoryException e) {
            // Log repository errors as ERROR level for immediate visibility
            log.error("=== REPOSITORY ERROR DURING LOGIN ===");
            log.error("User attempted: {}", request.getUsernameOrEmail());
            log.error("Exception type: {}", e.getClass().getName());
            log.error("Message: {}", e.getMessage());
            if (e.getCause() != null) {
                log.error("Cause: {} - {}", e.getCause().getClass().getName(), e.getCause().getMessage());
            }
            log.error("Full stack trace:", e);
            throw new AuthenticationException("Login failed due to a system error");
        } catch (Exception e) {
            // Log unexpected errors
            log.error("=== UNEXPECTED ERROR DURING LOGIN ===");
            log.error("User attempted: {}", request.getUsernameOrEmail());
            log.error("Exception type: {}", e.getClass().getName());
            log.error("Message: {}", e.getMessage());
            log.error("Full stack trace:", e);
            throw new AuthenticationException("Login failed due to a system error");
        }
    }

    /**
     * Handle LDAP group-based login.
     * User must be a member of the configured user group to log in.
     * The configured admin username is handled by local authentication
     * before reaching this method.
     */
    private AuthResponse handleLdapGroupLogin(LoginRequest request) throws RepositoryException {
        String username = request.getUsernameOrEmail();

        // If it looks like an email, try to find user by email first
        if (username.contains("@")) {
            // Email login on this path works only for users already stored, because LDAP is
            // queried by username.
            User existingUser = userRepository.findByEmail(username.toLowerCase()).orElse(null);
            if (existingUser == null) {
                // For new users via email, we need their username for LDAP
                // This is a limitation - email-based login only works for existing users
                log.warn("Email-based login not supported for new LDAP users: {}", request.getUsernameOrEmail());
                throw new AuthenticationException("Invalid credentials");
            }
            username = existingUser.getUsername();
        }

        log.debug("LDAP group-based authentication for user: {}", username);

        // Authenticate against LDAP and get group memberships
        LdapAuthResult ldapResult = ldapAuthenticationService.authenticateAndGetGroups(username, request.getPassword());

        // A failed LDAP bind here never increments failedLoginAttempts. Only the local path counts
        // failures toward lockout.
        if (!ldapResult.isAuthenticated()) {
            log.info("LDAP authentication failed for user '{}': {}", username, ldapResult.getErrorMessage());
            throw new AuthenticationException("Invalid credentials");
        }

        // Check if user is a member of the required user group
        String userGroupDn = ldapProperties.getUserGroupDn();
        // Group membership is checked before any lookup or provisioning, so non-members never get
        // a stored account.
        if (!ldapResult.isMemberOf(userGroupDn)) {
            log.warn("User '{}' authenticated but is not a member of required group: {}", username, userGroupDn);
            throw new LdapGroupAccessDeniedException(
                "Access denied: You are not a member of the required group. Contact your administrator.");
        }

        log.debug("User '{}' is member of required user group", username);

        // Check if user is admin (member of admin group)
        boolean isAdmin = false;
        // With the admin group disabled, isAdmin stays false, and syncUserRolesFromLdap then
        // removes no ADMIN role.
        if (ldapProperties.isAdminGroupEnabled()) {
            isAdmin = ldapResult.isMemberOf(ldapProperties.getAdminGroupDn());
            log.debug("User '{}' admin group membership: {}", username, isAdmin);
        }

        // Get or create user
        User user = userRepository.findByUsername(username).orElse(null);

        if (user == null) {
            // User doesn't exist - check if we should auto-provision
            if (!ldapProperties.isDynamicUserCreate()) {
                log.warn("User '{}' not provisioned and dynamic user creation is disabled", username);
                throw new LdapGroupAccessDeniedException(
                    "Access denied: Your account has not been provisioned. Contact your administrator.");
            }

            // Auto-provision the user
            user = provisionLdapUser(ldapResult, isAdmin);
            log.info("Dynamically provisioned LDAP user: {}", username);
        } else {
            // Existing user - check if locked out
            if (user.isLockedOut()) {
                // Auto-unlock happens only when a positive duration is set and lockedAt is
                // present. Otherwise the account stays locked until changed elsewhere. Example:
                // locked at 10:00 with 30 minutes, the first attempt after 10:30 unlocks it.
                if (lockoutDurationMinutes > 0 && user.getLockedAt() != null
                        && user.getLockedAt().plusMinutes(lockoutDurationMinutes).isBefore(LocalDateTime.now())) {
                    log.info("SECURITY (T08): Auto-unlocking account for user '{}' after {}min cooldown (LDAP path)",
                            user.getUsername(), lockoutDurationMinutes);
                    user.setLockedOut(false);
                    user.setLockedAt(null);
                    user.setFailedLoginAttempts(0);
                    user.setUpdatedAt(LocalDateTime.now());
                    // The unlock is saved before the active check. A disabled account therefore
                    // stays unlocked even though this login fails.
                    userRepository.save(user);
                } else {
                    throw new AccountLockedException("Account is locked due to too many failed login attempts. Please contact an administrator.");
                }
            }

            // Check if active
            if (!user.isActive()) {
                throw new AuthenticationException("Account is disabled. Please contact an administrator.");
            }

            // Sync admin role based on group membership
            syncUserRolesFromLdap(user, isAdmin);
        }

        // Reset failed attempts and update last login
        user.setFailedLoginAttempts(0);
        user.setLastLoginAt(LocalDateTime.now());
        user.setUpdatedAt(LocalDateTime.now());
        // A newly provisioned user is saved a second time here to record the login time.
        userRepository.save(user);

        log.info("User '{}' logged in successfully via LDAP (admin: {})", username, isAdmin);
        return createAuthResponse(user);
    }

    /**
     * Handle standard local authentication.
     */
    private AuthResponse handleLocalLogin(LoginRequest request) throws RepositoryException {
        log.debug("Looking up user by username or email...");

        User user = findUserByUsernameOrEmail(request.getUsernameOrEmail());

        if (user == null) {
            log.warn("User not found: {}", request.getUsernameOrEmail());
            // Use generic error to avoid enumeration attacks
            throw new AuthenticationException("Invalid credentials");
        }

        log.debug("User found: {}, active: {}, locked: {}",
                  user.getUsername(), user.isActive(), user.isLockedOut());

        // Check if account is locked out
        if (user.isLockedOut()) {
            // Same cooldown rule as the LDAP path. A zero or negative duration disables
            // auto-unlock.
            if (lockoutDurationMinutes > 0 && user.getLockedAt() != null
                    && user.getLockedAt().plusMinutes(lockoutDurationMinutes).isBefore(LocalDateTime.now())) {
                log.info("Auto-unlocking account for user '{}' after {}min cooldown",
                        user.getUsername(), lockoutDurationMinutes);
                user.setLockedOut(false);
                user.setLockedAt(null);
                user.setFailedLoginAttempts(0);
                user.setUpdatedAt(LocalDateTime.now());
                userRepository.save(user);
            } else {
                throw new AccountLockedException("Account is locked due to too many failed login attempts. Please contact an administrator.");
            }
        }

        // Check if account is active (this is different from admin-locking)
        if (!user.isActive()) {
            throw new AuthenticationException("Account is disabled. Please contact an administrator.");
        }

        // Validate password (uses LDAP or local based on configuration)
        boolean passwordValid = validatePassword(user, request.getPassword());

        if (!passwordValid) {
            // Increment failed login attempts
            int newFailedAttempts = user.getFailedLoginAttempts() + 1;
            // The counter is not reset while failures keep coming. Only a successful login or an
            // unlock sets it back to 0.
            user.setFailedLoginAttempts(newFailedAttempts);
            user.setUpdatedAt(LocalDateTime.now());

            // Check if this failure triggers lockout
            if (lockOutAfterFailures > 0 && newFailedAttempts >= lockOutAfterFailures) {
                // A zero or negative threshold disables lockout, and the counter then only grows.
                // Example with 5: the fifth consecutive failure locks the account.
                user.setLockedOut(true);
                user.setLockedAt(LocalDateTime.now());
                // The lock is saved before the exception is thrown, so it persists.
                userRepository.save(user);
                log.warn("SECURITY (T08): User '{}' locked after {} failed attempts",
                    user.getUsername(), newFailedAttempts);
                throw new AccountLockedException("Account is locked due to too many failed login attempts. Please contact an administrator.");
            }

            userRepository.save(user);

            // Warn user if close to lockout
            int remainingAttempts = lockOutAfterFailures - newFailedAttempts;
            log.warn("Failed login attempt for user: {}. Attempts: {}/{}",
                user.getUsername(), newFailedAttempts, lockOutAfterFailures);
            // Only the last two tries before lockout get the countdown message. Example with 5:
            // failures 3 and 4 report 2 and 1 remaining, and failures 1 and 2 get the generic
            // text. A negative remainder, when lockout is disabled, also gets the generic text.
            if (remainingAttempts > 0 && remainingAttempts <= 2) {
                throw new AuthenticationException("Invalid credentials. " + remainingAttempts + " attempt(s) remaining before account lockout.");
            }
            // Use generic error for normal failures
            throw new AuthenticationException("Invalid credentials");
        }

        // Reset failed login attempts on successful login
        user.setFailedLoginAttempts(0);
        user.setLastLoginAt(LocalDateTime.now());
        user.setUpdatedAt(LocalDateTime.now());
        userRepository.save(user);

        log.info("User logged in successfully: {}", user.getUsername());
        return createAuthResponse(user);
    }

    /**
     * Provision a new user from LDAP authentication.
     */
    private User provisionLdapUser(LdapAuthResult ldapResult, boolean isAdmin) throws RepositoryException {
        Set<String> roles = new HashSet<>();
        roles.add(UserRole.USER.name());
        if (isAdmin) {
            roles.add(UserRole.ADMIN.name());
        }

        // Generate a random password (user won't use it - they'll auth via LDAP)
        String randomPassword = UUID.randomUUID().toString() + UUID.randomUUID().toString();

        String email = ldapResult.getEmail();
        if (email == null || email.trim().isEmpty()) {
            // Generate email from UID if not available
            email = ldapResult.getUsername() + "@ldap.local";
        }

        // The hash is built from two random UUIDs, so the stored hash matches no password the user
        // was given. The account authenticates through LDAP.
        User user = User.builder()
            .id(UUID.randomUUID().toString())
            .username(ldapResult.getUsername())
            .email(email.toLowerCase())
            .passwordHash(passwordEncoder.encode(randomPassword))
            .active(true)
            .roles(roles)
            .createdAt(LocalDateTime.now())
            .updatedAt(LocalDateTime.now())
            .build();

        return userRepository.save(user);
    }

    /**
     * Sync user roles based on current LDAP group membership.
     */
    private void syncUserRolesFromLdap(User user, boolean shouldBeAdmin) {
        // Roles are changed in place on the user's set, so that set must be mutable. The caller
        // saves the user afterwards.
        boolean currentlyAdmin = user.hasRole(UserRole.ADMIN.name());

        if (shouldBeAdmin && !currentlyAdmin) {
            user.getRoles().add(UserRole.ADMIN.name());
            log.info("Granted ADMIN role to user '{}' based on LDAP group membership", user.getUsername());
        } else if (!shouldBeAdmin && currentlyAdmin && ldapProperties.isAdminGroupEnabled()
                && !user.getUsername().equalsIgnoreCase(adminUsername)) {
            // Don't remove admin from the configured admin account
            user.getRoles().remove(UserRole.ADMIN.name());
            // The configured admin name keeps ADMIN even when LDAP says otherwise.
            log.info("Revoked ADMIN role from user '{}' based on LDAP group membership", user.getUsername());
        }

        // Ensure user role is present
        if (!user.hasRole(UserRole.USER.name())) {
            // USER is added back in case an earlier change left only ADMIN.
            user.getRoles().add(UserRole.USER.name());
        }
    }

    @Override
    public AuthResponse refreshToken(String refreshToken) {
        log.debug("Refreshing token");

        // Validate refresh token
        if (!jwtTokenProvider.validateToken(refreshToken)) {
            throw new AuthenticationException("Invalid refresh token");
        }

        String tokenType = jwtTokenProvider.getTokenType(refreshToken);
        // An access token that passes validation is still rejected here. Only tokens typed
        // "refresh" are accepted.
        if (!"refresh".equals(tokenType)) {
            throw new AuthenticationException("Invalid token type");
        }

        String userId = jwtTokenProvider.getUserIdFromToken(refreshToken);

        try {
            User user = userRepository.findById(userId)
                .orElseThrow(() -> new AuthenticationException("User not found"));

            if (!user.isActive()) {
                throw new AuthenticationException("Account is disabled");
            }

            log.debug("Token refreshed for user: {}", user.getUsername());
            // A successful refresh returns a new access token and a new refresh token.
            return createAuthResponse(user);

        } catch (RepositoryException e) {
            log.error("Repository error during token refresh: {}", e.getMessage(), e);
            throw new AuthenticationException("Token refresh failed due to a system error");
        }
    }

    @Override
    public User getCurrentUser(String userId) {
        try {
            // Null means either no such user or a repository error. Callers cannot tell the two
            // apart.
            return userRepository.findById(userId).orElse(null);
        } catch (RepositoryException e) {
            log.error("Repository error retrieving current user: {}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public AuthStatusResponse getAuthStatus() {
        try {
            long userCount = userRepository.count();
            boolean hasUsers = userCount > 0;
            // Registration is open when no users exist OR when registration is enabled
            boolean registrationOpen = !hasUsers || registrationEnabled;

            return AuthStatusResponse.builder()
                    .hasUsers(hasUsers)
                    .adminUsername(adminUsername)
                    .userCount(userCount)
                    .registrationOpen(registrationOpen)
                    .build();
        } catch (RepositoryException e) {
            // Default to registration enabled on error (fail open)
            log.error("Repository error checking auth status: {}", e.getMessage(), e);
            // On a repository error the status reports zero users and registration open.
            return AuthStatusResponse.builder()
                    .hasUsers(false)
                    .adminUsername(adminUsername)
                    .userCount(0L)
                    .registrationOpen(true)
                    .build();
        }
    }

    private User findUserByUsernameOrEmail(String usernameOrEmail) throws RepositoryException {
        // Any input containing "@" is treated as an email and lowercased. A username containing
        // "@" can never be found here.
        if (usernameOrEmail.contains("@")) {
            return userRepository.findByEmail(usernameOrEmail.toLowerCase()).orElse(null);
        }
        // The username lookup keeps the input's case, unlike the admin-name comparisons, which
        // ignore case.
        return userRepository.findByUsername(usernameOrEmail).orElse(null);
    }

    /**
     * Validate password against local DB or LDAP based on configuration.
     * The admin user always uses local authentication.
     */
    private boolean validatePassword(User user, String password) {
        // Admin user ALWAYS uses local authentication
        if (user.getUsername().equalsIgnoreCase(adminUsername)) {
            // Admin matching ignores case, so any spelling of the configured name is checked
            // against the local hash.
            log.debug("Using local authentication for admin user: {}", user.getUsername());
            return passwordEncoder.matches(password, user.getPasswordHash());
        }

        // When LDAP is enabled globally, use LDAP for all users (except admin)
        if (authenticationProperties.isLdapEnabled()) {
            log.debug("Using LDAP authentication for user: {}", user.getUsername());
            // The LDAP check uses the stored username, not what was typed. Email logins are
            // therefore bound by username.
            boolean ldapResult = ldapAuthenticationService.authenticate(user.getUsername(), password);
            if (!ldapResult) {
                log.debug("LDAP authentication failed for user: {}", user.getUsername());
            }
            return ldapResult;
        }

        // Default to local authentication
        log.debug("Using local authentication for user: {}", user.getUsername());
        return passwordEncoder.matches(password, user.getPasswordHash());
    }

    private AuthResponse createAuthResponse(User user) {
        String accessToken = jwtTokenProvider.generateAccessToken(user);
        String refreshToken = jwtTokenProvider.generateRefreshToken(user);

        return AuthResponse.builder()
                .accessToken(accessToken)
                .refreshToken(refreshToken)
                .tokenType("Bearer")
                .expiresIn(jwtTokenProvider.getExpirationMs() / 1000L)
                .user(AuthResponse.UserInfo.builder()
                        .id(user.getId())
                        .username(user.getUsername())
                        .email(user.getEmail())
                        .roles(user.getRoles())
                        .build())
                .build();
    }
}
