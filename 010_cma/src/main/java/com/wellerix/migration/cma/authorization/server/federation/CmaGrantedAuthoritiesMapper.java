/*
 * Fills in a default role when a login arrives with no authorities, and passes any non-empty
 * authorities through unchanged.
 */
package com.wellerix.migration.cma.authorization.server.federation;

import com.wellerix.migration.cma.authorization.server.web.roles.RoleNotFoundException;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleService;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;

public class CmaGrantedAuthoritiesMapper implements GrantedAuthoritiesMapper {

    private final RoleService roleService;

    public CmaGrantedAuthoritiesMapper(RoleService roleService) {
        this.roleService = roleService;
    }

    @Override
    public Collection<? extends GrantedAuthority> mapAuthorities(
        Collection<? extends GrantedAuthority> authorities
    ) {
        // Only an empty collection is rewritten; non-empty input is returned as is, without
        // checking that its roles exist.
        if (authorities.isEmpty()) {
            final String defaultRoleName = RoleService.getDefaultRoleName();
            // Throwing RoleNotFoundException here, instead of returning an empty set, means a
            // missing default role stops the login.
            if (!roleService.roleExists(defaultRoleName)) {
                throw new RoleNotFoundException(defaultRoleName);
            }
            authorities = roleService.getCmaRoles(
                List.of(defaultRoleName)
            );
        }
        return authorities;
    }
}
