/*
 * Exposes role management under /admin/roles: each endpoint delegates to RoleService and converts
 * returned entities to RoleView through RolesMapper. The service's exceptions carry their own
 * status codes, so failures such as a missing role (404), a role in use (400) or an unknown policy
 * reach the client without handling here.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController("Auth Role")
@RequestMapping("/admin/roles")
public class RoleController {

	private final RoleService roleService;

	public RoleController(RoleService roleService) {
		this.roleService = roleService;
	}

	@GetMapping
	public List<RoleView> getRoles() {
		return RolesMapper.toRolesView(roleService.getRoles());
	}

	@GetMapping("/{name}")
	public RoleView getRole(@PathVariable(name = "name") String name) {
		return RolesMapper.toRoleView(roleService.getRole(name));
	}

	/**
	 * Creation answers 201 and returns the saved role as a view.
	 */
	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	public RoleView createRole(@RequestBody CreateRoleRequest request) {
		return RolesMapper.toRoleView(roleService.createRole(request));
	}

	/**
	 * The name comes from the path; the body holds the full replacement set of policy names.
	 */
	@PutMapping("/{name}")
	public RoleView updateRole(@PathVariable(name = "name") String name,
	                           @RequestBody UpdateRoleRequest request) {
		return RolesMapper.toRoleView(roleService.updateRole(name, request));
	}

	/**
	 * Deletion answers 204 with no body on success.
	 */
	@DeleteMapping("/{name}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteRole(@PathVariable(name = "name") String name) {
		roleService.deleteRole(name);
	}
}
