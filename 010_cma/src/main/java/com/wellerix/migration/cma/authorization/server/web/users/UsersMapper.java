/*
 * Static conversions from user entities and Spring Security authorities into web view records.
 * toLoggedInUser treats a null authority collection as empty and keeps the authority order. A
 * CmaRole authority carries its policies into the view, while any other authority becomes a view
 * with only its name.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import com.wellerix.migration.cma.authorization.server.entities.User;
import com.wellerix.migration.cma.authorization.server.entities.UserRole;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaPolicy;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.web.users.model.CmaPolicyView;
import com.wellerix.migration.cma.authorization.server.web.users.model.CmaRoleView;
import com.wellerix.migration.cma.authorization.server.web.users.model.LoggedInUser;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.security.core.GrantedAuthority;

public class UsersMapper {

    /**
     * The constructor is private because the class only holds static methods.
     */
    private UsersMapper() {
    }

    public static List<UserView> toUsersView(List<User> userEntities) {
        return userEntities.stream().map(UsersMapper::toUserView).toList();
    }

    /**
     * Role names come from the entity's role set, so their list order follows that set's
     * iteration.
     */
    public static UserView toUserView(User user) {
        return UserView.builder()
                .name(user.getName())
                .enabled(user.isEnabled())
                .authType(user.getAuthType())
                .roles(user.getRoles().stream().map(UserRole::getRoleName).toList())
                .build();
    }

    public static LoggedInUser toLoggedInUser(String username, String displayName, Collection<GrantedAuthority> authorities) {
        return LoggedInUser.builder()
                .username(username)
                .displayName(displayName)
                .roles(Optional.ofNullable(authorities).orElseGet(Collections::emptyList).stream().map(authority -> {
                    // The pattern match picks the richer overload. For example, a plain authority
                    // "ROLE_X" yields name "ROLE_X" with an empty policy list.
                    if (authority instanceof CmaRole cmaRole)
                        return toCmaRoleView(cmaRole);
                    return toCmaRoleView(authority.getAuthority());
                }).toList())
                .build();
    }

    private static CmaRoleView toCmaRoleView(String roleName) {
        return CmaRoleView.builder()
                .name(roleName)
                .policies(Collections.emptyList())
                .build();
    }

    private static CmaRoleView toCmaRoleView(CmaRole cmaRole) {
        return CmaRoleView.builder()
                .name(cmaRole.getName())
                .policies(toCmaPolicyViews(cmaRole.getPolicies()))
                .build();
    }

    /**
     * Keeps the role's policy order and maps each policy one to one.
     */
    private static List<CmaPolicyView> toCmaPolicyViews(List<CmaPolicy> cmaPolicies) {
        return cmaPolicies.stream().map(UsersMapper::toCmaPolicyView).toList();
    }

    /**
     * Copies the policy name, resource and scopes unchanged.
     */
    private static CmaPolicyView toCmaPolicyView(CmaPolicy cmaPolicy) {
        return CmaPolicyView.builder()
                .name(cmaPolicy.getName())
                .resource(cmaPolicy.getResource())
                .scopes(cmaPolicy.getScopes())
                .build();
    }

}
