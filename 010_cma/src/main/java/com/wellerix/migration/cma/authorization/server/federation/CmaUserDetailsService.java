/*
 * Serves local users to Spring Security, both for plain username lookups and for LDAP logins. For
 * LDAP, mapUserFromContext creates a local user on first login from the authority names the
 * directory supplies. In every case it then returns the locally stored user, so on later logins
 * the directory's authorities are ignored.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import com.wellerix.migration.cma.authorization.server.entities.AuthType;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleService;
import com.wellerix.migration.cma.authorization.server.web.users.CreateUserRequest;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;

import java.util.Collection;
import java.util.List;

import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.stereotype.Service;

@Service
public class CmaUserDetailsService
    implements
    UserDetailsService,
    UserDetailsContextMapper
{

    private final UserService userService;
    private final RoleService roleService;

    public CmaUserDetailsService(
        UserService userService,
        RoleService roleService
    ) {
        this.userService = userService;
        this.roleService = roleService;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        return this.userService.getCmaUser(username);
    }

    @Override
    public UserDetails mapUserFromContext(
        DirContextOperations ctx,
        String username,
        Collection<? extends GrantedAuthority> authorities
    ) {
        if (!this.userService.userExists(username)) {
            // Directory authority names are kept only if a role of exactly that name exists; for
            // example, incoming [admin, staff] with only admin defined gives [admin].
            List<String> roles = authorities.stream()
                .map(GrantedAuthority::getAuthority)
                .filter(roleService::roleExists)
                .toList();
            // If nothing matched, the user gets the default role, so no account is created without
            // a role.
            if (roles.isEmpty()) {
                roles = List.of(RoleService.getDefaultRoleName());
            }
            // The account is marked external with an empty password, because the directory checks
            // the credentials and no password is held locally.
            userService.createUser(
                CreateUserRequest.builder()
                    .name(username)
                    .password("")
                    .authType(AuthType.EXTERNAL)
                    .enabled(true)
                    .roles(roles)
                    .build()
            );
        }
        // Reading the user back after creation returns the same UserDetails shape for new and
        // existing users.
        return this.userService.getCmaUser(username);
    }

    @Override
    public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {

    }

}
