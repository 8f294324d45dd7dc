/*
 * Manages role entities: lookup, creation, update and deletion, with each write checked against
 * PolicyService so only existing policy names are stored, and builds CmaRole objects with full
 * policy data. The admin role is guarded: it cannot be deleted, and its updates must keep every
 * auth-type policy. Deletion also consults UserRepository so roles still assigned to users remain.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import com.wellerix.migration.cma.authorization.server.entities.Role;
import com.wellerix.migration.cma.authorization.server.entities.RolePolicy;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.repositories.RoleRepository;
import com.wellerix.migration.cma.authorization.server.repositories.UserRepository;
import com.wellerix.migration.cma.authorization.server.web.policies.PolicyNotFoundException;
import com.wellerix.migration.cma.authorization.server.web.policies.PolicyService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RoleService {

	private static final Logger LOGGER = LoggerFactory.getLogger(RoleService.class);

	/**
	 * Role names used as repository IDs; ROLE_CMA_ADMIN gets the guards below and ROLE_CMA_VIEWER
	 * is the default name.
	 */
	public static final String ROLE_CMA_ADMIN = "ROLE_CMA_ADMIN";
	public static final String ROLE_CMA_OPERATOR = "ROLE_CMA_OPERATOR";
	public static final String ROLE_CMA_MIGRATOR = "ROLE_CMA_MIGRATOR";
	public static final String ROLE_CMA_VIEWER = "ROLE_CMA_VIEWER";

	private final RoleRepository roleRepository;
	private final UserRepository userRepository;
	private final PolicyService policyService;

	public RoleService(RoleRepository roleRepository, UserRepository userRepository, PolicyService policyService) {
		this.roleRepository = roleRepository;
		this.userRepository = userRepository;
		this.policyService = policyService;
	}

	public List<Role> getRoles() {
		return roleRepository.findAll();
	}

	public Role getRole(String roleName) {
		return roleRepository
				.findById(roleName)
				.orElseThrow(() -> new RoleNotFoundException(roleName));
	}

	public boolean roleExists(String roleName) {
		return roleRepository.existsById(roleName);
	}

	@Transactional
	public Role createRole(CreateRoleRequest request) {
		// Checks run in order: taken name, missing list, unknown policy; the first failure throws
		// before anything is saved.
		if (roleRepository.existsById(request.name())) {
			throw new RoleAlreadyExistsException(request.name());
		}
		if (request.policies() == null) {
			throw new NoEnoughPoliciesException("A role request needs its policies list");
		}

		for (String policyName : request.policies()) {
			if (!policyService.policyExists(policyName)) {
				throw new PolicyNotFoundException(policyName);
			}
		}

		// An empty policies list passes every check and saves a role with no policies.
		return roleRepository.save(Role.builder()
				.name(request.name())
				.policies(request.policies().stream()
						.map(policyName -> RolePolicy.builder().policyName(policyName).build())
						.collect(Collectors.toSet()))
				.build());
	}

	@Transactional
	public Role updateRole(String name, UpdateRoleRequest request) {
		 // The admin check precedes the lookup: a null or empty set, or one missing any auth-type
		 // policy, fails. Example: with auth policies {a, b}, request {a, c} is refused while {a,
		 // b, c} passes.
		 if (name.equals(ROLE_CMA_ADMIN) && (request.policies() == null || request.policies().isEmpty() || !containsAllAuthPolicies(request.policies())))  {
		 	throw new NoEnoughPoliciesException();
		}

		 // If the role does not exist, our getRole method will raise RoleNotFoundException.
		Role existingRole = getRole(name);
		if (request.policies() == null) {
			throw new NoEnoughPoliciesException("A role request needs its policies list");
		}

		// The new set replaces the old one whole, so policies left out of the request are removed
		// from the role.
		Set<RolePolicy> newPolicies = new HashSet<>();
		for (String policyName : request.policies()) {
			LOGGER.info("policy name: {}", policyName);
			if (!policyService.policyExists(policyName)) {
				throw new PolicyNotFoundException(policyName);
			}
			newPolicies.add(RolePolicy.builder().policyName(policyName).build());
		}

		existingRole.setPolicies(newPolicies);
		return roleRepository.save(existingRole);
	}

	@Transactional
	public void deleteRole(String roleName) {
		// The admin guard comes first, so deleting ROLE_CMA_ADMIN fails with 400 even when that
		// role is absent.
		if (roleName.equals(ROLE_CMA_ADMIN)) {
			throw new AdminRoleDeleteException();
		}

		if (!roleRepository.existsById(roleName)) {
			throw new RoleNotFoundException(roleName);
		}

		// A role is removed only when no user names are found for it.
		if (!userRepository.findUserNamesByRoleName(roleName).isEmpty()) {
			throw new RoleIsInUseException(roleName);
		}

		roleRepository.deleteById(roleName);
	}

	public List<CmaRole> getCmaRoles(Collection<String> roleNames) {
		// Names with no stored role are skipped, so the result may be shorter than the input.
		List<Role> roleEntities = roleRepository.findAllById(roleNames);

		return new ArrayList<>(roleEntities.stream()
			.map(roleEntity -> CmaRole.builder()
				.name(roleEntity.getName())
				.policies(policyService.getPolicies(roleEntity.getPolicies()
					.stream()
					.map(RolePolicy::getPolicyName)
					.toList()))
				.build())
			.toList());
	}

	/**
	 * True when the names include every auth-type policy; an empty auth set lets any input pass.
	 */
	boolean containsAllAuthPolicies(Set<String> policies) {
		// Get the policies with type "auth"
		Set<String> authPolicies = policyService.getPoliciesByResourceType("auth");

		// Check if the policies contain "auth" policies
		return policies.containsAll(authPolicies);
	}

	public static String getDefaultRoleName() {
		return ROLE_CMA_VIEWER;
	}
}
