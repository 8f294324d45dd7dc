/*
 * Converts role entities to RoleView records, listing each role's policy names in the iteration
 * order of the entity's policy collection.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import com.wellerix.migration.cma.authorization.server.entities.Role;
import com.wellerix.migration.cma.authorization.server.entities.RolePolicy;

import java.util.List;

public class RolesMapper {

	public static List<RoleView> toRolesView(List<Role> roleEntities) {
		return roleEntities.stream().map(RolesMapper::toRoleView).toList();
	}

	public static RoleView toRoleView(Role role) {
		return RoleView.builder()
				.name(role.getName())
				.policies(role.getPolicies().stream().map(RolePolicy::getPolicyName).toList())
				.build();
	}
}
