/*
 * Manages stored users through UserRepository: listing, lookup, create, update and delete, plus
 * building the CmaUser for sign-in and the view of the signed-in user. Role names are checked
 * against RoleService before they are stored. Passwords are encoded with the PasswordEncoder on
 * both create and update. Update and delete read the Spring Security context so the signed-in user
 * cannot strip their own rights or account, and they count admin holders so at least one
 * ROLE_CMA_ADMIN user remains. Write methods are transactional, so an unchecked exception thrown
 * midway rolls back the entity changes.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import com.wellerix.migration.cma.authorization.server.entities.User;
import com.wellerix.migration.cma.authorization.server.entities.UserRole;
import com.wellerix.migration.cma.authorization.server.federation.NoAuthenticationException;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaUser;
import com.wellerix.migration.cma.authorization.server.repositories.UserRepository;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleNotFoundException;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleService;
import com.wellerix.migration.cma.authorization.server.web.users.model.LoggedInUser;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.DefaultOidcUser;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserService {

    private final UserRepository userRepository;
    private final RoleService roleService;
    private final PasswordEncoder passwordEncoder;

    public UserService(UserRepository userRepository, RoleService roleService, PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.roleService = roleService;
        this.passwordEncoder = passwordEncoder;
    }

    public List<User> getUsers() {
        return userRepository.findAll();
    }

    public User getUser(String username) {
        // Looks up the user by primary key, which is the user name. An absent user becomes
        // UserNotFoundException, which maps to HTTP 404.
        return userRepository.findById(username).orElseThrow(() -> new UserNotFoundException(username));
    }

    public boolean userExists(String userName) {
        return userRepository.existsById(userName);
    }

    @Transactional
    public User createUser(CreateUserRequest request) {
        // The name clash is checked before any role lookup. A missing role then throws
        // RoleNotFoundException before anything is saved.
        if (userRepository.existsById(request.name())) {
            throw new UserAlreadyExistsException(request.name());
        }
        //Ensure roles exists...
        for (String roleName : request.roles()) {
            if (!roleService.roleExists(roleName)) {
                throw new RoleNotFoundException(roleName);
            }
        }
        //Create User...
        return userRepository.save(User.builder()
                .name(request.name())
                .password(passwordEncoder.encode(request.password()))
                .enabled(request.enabled())
                .authType(request.authType())
                .roles(request.roles().stream()
                        .map(roleName -> UserRole.builder().roleName(roleName).build())
                        .collect(Collectors.toSet()))
                .build());
    }

    @Transactional
    public User updateUser(String name, UpdateUserRequest request) {
        User existingUser = getUser(name);

        // This is true only when the stored user holds ROLE_CMA_ADMIN and the new role list drops
        // it.
        boolean removedAdminRole = existingUser.getRoles().stream().anyMatch(roleEntity -> roleEntity.getRoleName().equals("ROLE_CMA_ADMIN")) && !request.roles().contains("ROLE_CMA_ADMIN");
        // The signed-in user may not remove their own admin role or disable themselves, even when
        // other admins exist. For example, sending enabled=false for one's own name is rejected
        // here.
        if (isCurrentUser(name) && (removedAdminRole || !request.enabled())) {
            throw new NoAdminRoleAssignedException();
        }
        // Separately, the sole ROLE_CMA_ADMIN holder must keep that role and stay enabled, whoever
        // makes the request.
        if (isLatestAdminUser(name) && (!request.roles().contains("ROLE_CMA_ADMIN") || !request.enabled())) {
            throw new NoUserWithAdminRoleAssignedException();
        }
        //Update...
        existingUser.setPassword(passwordEncoder.encode(request.password()));
        // The password is replaced with a fresh encoding even when its value is unchanged.
        existingUser.setEnabled(request.enabled());
        //Update Role mappings...
        Set<UserRole> newRoles = new HashSet<>();
        // Roles are rebuilt and replace the old set wholesale. If a role is missing, the exception
        // comes after the password and flag were already set. Because it is unchecked, the
        // transaction rolls those edits back.
        for (String roleName : request.roles()) {
            if (!roleService.roleExists(roleName)) {
                throw new RoleNotFoundException(roleName);
            }
            newRoles.add(UserRole.builder().roleName(roleName).build());
        }
        existingUser.setRoles(newRoles);
        return userRepository.save(existingUser);
    }

    @Transactional
    public void deleteUser(String username) {
        // Existence is checked first, so an unknown name yields 404 rather than one of the 400
        // rules below.
        if (!userRepository.existsById(username)) {
            throw new UserNotFoundException(username);
        }

        // Self-deletion is refused before the last-admin rule. isCurrentUser throws
        // NoAuthenticationException when the context holds no authentication.
        if (isCurrentUser(username))
            throw new DeleteCurrentUserException();

        if (isLatestAdminUser(username))
            throw new LatestAdminDeleteException();

        userRepository.deleteById(username);
    }

    public CmaUser getCmaUser(String username) throws UsernameNotFoundException {
        User user = getUser(username);
        // Loads full CmaRole objects for the stored role names and uses them as the authorities.
        // Of the account flags, only enabled comes from storage; the others are fixed true.
        List<CmaRole> roles = new ArrayList<>(roleService.getCmaRoles(user.getRoles().stream().map(UserRole::getRoleName).toList()));
        return CmaUser.builder()
                .username(user.getName())
                .password(user.getPassword())
                .authorities(roles)
                .accountNonExpired(true)
                .accountNonLocked(true)
                .enabled(user.isEnabled())
                .credentialsNonExpired(true)
                .build();
    }

    /**
     * Gets the current logged-in user details
     */
    public LoggedInUser getLoggedInUser(Principal principal) {
        // This empty default lets the blank check below fall back to the raw principal name when
        // neither token type matches.
        String displayName = "";
        Collection<GrantedAuthority> authorities = null;

        if (principal instanceof UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) {
            // Form-login names are shown in upper camel case, e.g. "site admin" becomes
            // "SiteAdmin".
            displayName = CaseUtils.toCamelCase(principal.getName(), true);
            authorities = usernamePasswordAuthenticationToken.getAuthorities();
        } else if (principal instanceof OAuth2AuthenticationToken auth) {
            // For OIDC logins, the display name is the full name from the identity provider's user
            // info.
            DefaultOidcUser oidcUser = (DefaultOidcUser) auth.getPrincipal();
            displayName = oidcUser.getUserInfo().getFullName();
            authorities = auth.getAuthorities();
        }

        if (StringUtils.isBlank(displayName))
            displayName = principal.getName();

        return UsersMapper.toLoggedInUser(principal.getName(), displayName, authorities);
    }

    /**
     * This is true only if there is exactly one ROLE_CMA_ADMIN holder and it is this name. With
     * two admins, neither counts as the latest.
     */
    private boolean isLatestAdminUser(String userName) {
        Set<String> adminUsers = userRepository.findUserNamesByRoleName("ROLE_CMA_ADMIN");
        return adminUsers.size() == 1 && adminUsers.contains(userName);
    }

    private boolean isCurrentUser(String userName) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null)
            throw new NoAuthenticationException();
        return authentication.getName().equals(userName);
    }

}
