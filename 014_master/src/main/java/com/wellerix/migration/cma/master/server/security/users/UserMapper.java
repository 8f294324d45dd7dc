/*
 * Turns Spring Security authorities into the LoggedInUser view sent to clients. Each authority
 * becomes one CmaRoleView. A CmaRole keeps its name and its policies, and each policy is mapped to
 * a CmaPolicyView with its name, resource and scopes. Any other authority becomes a role named by
 * its authority string, with no policies. The class has only static methods and cannot be
 * instantiated.
 */
package com.wellerix.migration.cma.master.server.security.users;

import com.wellerix.migration.cma.master.commons.security.CmaPolicyView;
import com.wellerix.migration.cma.master.commons.security.CmaRoleView;
import com.wellerix.migration.cma.master.commons.security.LoggedInUser;
import com.wellerix.migration.cma.master.server.security.jwt.CmaPolicy;
import com.wellerix.migration.cma.master.server.security.jwt.CmaRole;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.security.core.GrantedAuthority;

public class UserMapper {

    private UserMapper() {
    }

    public static LoggedInUser toLoggedInUSer(String username,
                                              String displayName,
                                              Collection<GrantedAuthority> authorities) {
        // A null authorities collection yields a user with an empty role list instead of failing;
        // role order follows the collection's iteration order.
        return LoggedInUser
                .builder()
                .username(username)
                .displayName(displayName)
                .roles(Optional.ofNullable(authorities).orElseGet(Collections::emptyList)
                        .stream()
                        .map(authority -> {
                            if (authority instanceof CmaRole cmaRole) {
                                return toCmaRoleView(cmaRole);
                            } else {
                                // For example, a plain authority ROLE_CMA_ADMIN becomes a role
                                // named ROLE_CMA_ADMIN with an empty policy list.
                                return toCmaRoleView(authority.getAuthority());
                            }
                        })
                        .toList()).build();
    }

    private static CmaRoleView toCmaRoleView(String roleName) {
        return CmaRoleView
                .builder()
                .name(roleName)
                .policies(Collections.emptyList())
                .build();
    }

    private static CmaRoleView toCmaRoleView(CmaRole cmaRole) {
        return CmaRoleView
                .builder()
                .name(cmaRole.getName())
                .policies(toCmaPolicyViews(cmaRole.getPolicies()))
                .build();
    }

    /**
     * Policy order is kept as in the role's list, and the result is unmodifiable since it comes
     * from Stream.toList.
     */
    private static List<CmaPolicyView> toCmaPolicyViews(List<CmaPolicy> cmaPolicies) {
        return cmaPolicies
                .stream()
                .map(UserMapper::toCmaPolicyView)
                .toList();
    }

    private static CmaPolicyView toCmaPolicyView(CmaPolicy cmaPolicy) {
        return CmaPolicyView.builder()
                .name(cmaPolicy.getName())
                .resource(cmaPolicy.getResource())
                .scopes(cmaPolicy.getScopes())
                .build();
    }
}
