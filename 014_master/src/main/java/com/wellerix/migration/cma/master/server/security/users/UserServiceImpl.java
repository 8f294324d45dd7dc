/*
 * Backs user lookup, identity and password changes with a user repository and a password encoder.
 * It serves as Spring's UserDetailsService for login by user name, as an LDAP context mapper that
 * turns an LDAP-authenticated name into an active user, and as the application's UserService. The
 * current user is read from SecurityContextHolder, either as a JWT token or as a UserDetails
 * principal, and turned into a LoggedInUser through UserMapper. A password change loads the stored
 * hash, checks the old password against it, and only then stores the encoded new password, all
 * inside one transaction.
 */
package com.wellerix.migration.cma.master.server.security.users;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.LoggedInUser;
import com.wellerix.migration.cma.master.commons.security.UserId;
import com.wellerix.migration.cma.master.commons.security.UserService;
import com.wellerix.migration.cma.master.server.security.BasicAuthConfiguration;
import com.wellerix.migration.cma.master.server.security.InvalidPasswordException;

import java.security.Principal;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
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
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService, UserDetailsService, UserDetailsContextMapper {

    private final UserRepository userRepository;

    private final PasswordEncoder passwordEncoder;

    public UserServiceImpl(UserRepository userRepository, PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
    }

    /**
     * The internal variant lets password validation reuse the lookup inside the write transaction
     * of changeUserPassword.
     */
    @Transactional(readOnly = true)
    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        return loadUserByUsernameInternal(userName);
    }

    private UserDetails loadUserByUsernameInternal(String userName) throws UsernameNotFoundException {
        // Wraps the repository user in UserDetailsImpl; an unknown name throws
        // UsernameNotFoundException.
        return userRepository
                .findByUserName(userName)
                .map(UserDetailsImpl::new)
                .orElseThrow(() -> new UsernameNotFoundException(userName + " not found."));
    }

    @Override
    public UserId getUserId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Only the authentication's name is used; an unauthenticated context ends in ApiException.
        if (authentication.isAuthenticated()) {
            return UserId
                    .builder()
                    .username(authentication.getName())
                    .build();
        }
        throw new ApiException("Unknown user!!");
    }

    @Override
    public LoggedInUser getLoggedInUser() {
        // A JWT login keeps its token. Any other login is cast to a UserDetails principal, whose
        // name, stored password and authorities are copied into a
        // UsernamePasswordAuthenticationToken so that both cases share one mapping path.
        if (SecurityContextHolder.getContext().getAuthentication() instanceof JwtAuthenticationToken jwtAuthenticationToken) {
            return getLoggedInUser(jwtAuthenticationToken);
        } else {
            UserDetails userDetails = (UserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
            return getLoggedInUser(new UsernamePasswordAuthenticationToken(userDetails.getUsername(), userDetails.getPassword(), userDetails.getAuthorities()));
        }
    }

    @Override
    public LoggedInUser getLoggedInUser(Principal principal) {

        String displayName = "";
        Collection<GrantedAuthority> authorities = null;

        if (principal instanceof UsernamePasswordAuthenticationToken usernamePasswordToken) {
            // Only the two default built-in users get a reformatted display name; toCamelCase with
            // the first letter capitalised turns a single word such as migrator into Migrator.
            if (Objects.equals(BasicAuthConfiguration.DEFAULT_ADMIN_USER_ID.getUsername(), principal.getName()) ||
                    Objects.equals(BasicAuthConfiguration.DEFAULT_MIGRATOR_USER_ID.getUsername(), principal.getName())) {
                displayName = CaseUtils.toCamelCase(principal.getName(), true);
            }
            authorities = usernamePasswordToken.getAuthorities();
        } else {
            // Other principal types get null authorities, which UserMapper turns into a user with
            // no roles.
            if (principal instanceof JwtAuthenticationToken jwtToken) {
                authorities = jwtToken.getAuthorities();
            }
        }

        // Any user not given a display name above shows the principal name instead.
        if (StringUtils.isBlank(displayName)) {
            displayName = principal.getName();
        }

        return UserMapper.toLoggedInUSer(principal.getName(),
                displayName,
                authorities);
    }

    /**
     * Changes the password of the authenticated caller, resolved through getUserId.
     */
    @Transactional
    @Override
    public void changeUserPassword(String oldPassword, String newPassword) {
        changeUserPasswordInternal(getUserId(), oldPassword, newPassword);
    }

    /**
     * Lets a caller name the user explicitly; the same old-password check still applies.
     */
    @Transactional
    @Override
    public void changeUserPassword(UserId userId, String oldPassword, String newPassword) {
        changeUserPasswordInternal(userId, oldPassword, newPassword);
    }

    private void changeUserPasswordInternal(UserId userId, String oldPassword, String newPassword) {
        // Checking before writing means a wrong old password changes nothing and raises
        // InvalidPasswordException for that user.
        boolean validPassword = validatePassword(userId.getUsername(), oldPassword);
        if (validPassword) {
            userRepository.updatePassword(userId.getUsername(), passwordEncoder.encode(newPassword));
        } else {
            throw new InvalidPasswordException(userId);
        }
    }

    private boolean validatePassword(String username, String password) {
        // The lookup throws UsernameNotFoundException for a missing user, so matches only ever
        // compares against a stored hash.
        return passwordEncoder.matches(password,
                loadUserByUsernameInternal(username).getPassword());
    }

    @Override
    public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> authorities) {
        // The built User carries only the name and the active flag; the authorities come from the
        // LDAP layer, not the repository.
        return new UserDetailsImpl(User
                .builder()
                .userName(username)
                // users authenticated via LDAP are always treated as active
                .isActive(true)
                .build(), authorities);

    }

    @Override
    public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {

    }

}
