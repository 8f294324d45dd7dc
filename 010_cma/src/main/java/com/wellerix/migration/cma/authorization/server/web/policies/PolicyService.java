/*
 * Holds the policy logic between the admin controller and the repositories, and reads, creates,
 * updates and deletes Policy entities keyed by name. Create and update first use ResourceService
 * to check that the named resource exists and that every requested scope is declared on it. Delete
 * refuses to proceed while RoleRepository reports roles that use the policy. The write methods are
 * transactional, so their checks and their save or delete run in one transaction. The overload of
 * getPolicies that takes names serves another caller and builds CmaPolicy DTOs instead of
 * returning entities.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import com.wellerix.migration.cma.authorization.server.entities.Policy;
import com.wellerix.migration.cma.authorization.server.entities.PolicyScope;
import com.wellerix.migration.cma.authorization.server.entities.Resource;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaPolicy;
import com.wellerix.migration.cma.authorization.server.repositories.PolicyRepository;
import com.wellerix.migration.cma.authorization.server.repositories.RoleRepository;
import com.wellerix.migration.cma.authorization.server.web.resources.ResourceBadScopesException;
import com.wellerix.migration.cma.authorization.server.web.resources.ResourceNotFoundException;
import com.wellerix.migration.cma.authorization.server.web.resources.ResourceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PolicyService {
    private final PolicyRepository policyRepository;
    private final RoleRepository roleRepository;
    private final ResourceService resourceService;

    public PolicyService(PolicyRepository policyRepository, RoleRepository roleRepository, ResourceService resourceService) {
        this.policyRepository = policyRepository;
        this.roleRepository = roleRepository;
        this.resourceService = resourceService;
    }

    public List<Policy> getPolicies() {
        return policyRepository.findAll();
    }

    /**
     * The policy name is the repository ID, so an absent name throws PolicyNotFoundException
     * instead of returning null.
     */
    public Policy getPolicy(String policyName) {
        return policyRepository.findById(policyName)
                .orElseThrow(() -> new PolicyNotFoundException(policyName));
    }

    @Transactional
    public Policy createPolicy(CreatePolicyRequest request) {
        // Duplicates are rejected before validation, so a second create of the same name gets 400
        // even if its resource and scopes are valid.
        if (policyRepository.existsById(request.name())) {
            throw new PolicyAlreadyExistsException(request.name());
        }
        // Validation runs before the entity is built, so a bad resource or scope leaves nothing
        // saved.
        validatePolicy(request.resourceName(), request.scopes());
        // Each requested scope name becomes a new PolicyScope, and they are gathered into a set
        // through Collectors.toSet().
        return policyRepository.save(Policy.builder()
                .name(request.name())
                .resourceName(request.resourceName())
                .scopes(request.scopes()
                        .stream()
                        .map(scopeName -> PolicyScope.builder()
                                .scopeName(scopeName)
                                .build())
                        .collect(Collectors.toSet())
                ).build());
    }

    @Transactional
    public Policy updatePolicy(String name, UpdatePolicyRequest request) {
        // The existence check comes first, so an unknown policy yields 404 rather than a resource
        // or scope error.
        if (!policyExists(name)) {
            throw new PolicyNotFoundException(name);
        }
        validatePolicy(request.resourceName(), request.scopes());
        // Loads the stored entity and edits it in place; only the resource and the scopes change,
        // and the name is kept.
        Policy existingPolicy = getPolicy(name);
        existingPolicy.setResourceName(request.resourceName());
        // The scope collection is replaced whole with fresh PolicyScope objects built from the
        // request, not merged with the old scopes.
        existingPolicy.setScopes(request.scopes().stream()
                .map(scopeName -> PolicyScope.builder().scopeName(scopeName).build())
                .collect(Collectors.toSet())
        );
        return policyRepository.save(existingPolicy);
    }

    @Transactional
    public void deletePolicy(String policyName) {
        if (!policyRepository.existsById(policyName)) {
            throw new PolicyNotFoundException(policyName);
        }

        // Any role that references the policy blocks deletion, and this check runs before
        // deleteById so no role ends up pointing at a removed policy.
        if (!roleRepository.findRoleNameByPolicyName(policyName).isEmpty()) {
            throw new PolicyInUseException(policyName);
        }

        policyRepository.deleteById(policyName);
    }

    /**
     * findAllById skips names that match no policy, so the result can be shorter than the input.
     * The outer list and each scope list are mutable ArrayList copies.
     */
    public List<CmaPolicy> getPolicies(Collection<String> policyNames) {
        return new ArrayList<>(policyRepository.findAllById(policyNames).stream()
                .map(policyEntity -> CmaPolicy.builder()
                        .name(policyEntity.getName())
                        .resource(policyEntity.getResourceName())
                        .scopes(new ArrayList<>(policyEntity.getScopes().stream()
                                .map(PolicyScope::getScopeName)
                                .toList()))
                        .build())
                .toList());
    }

    /**
     * A single existsById query that does not load the entity.
     */
    public boolean policyExists(String policyName) {
        return policyRepository.existsById(policyName);
    }

    /**
     * Precondition for create and update. The resource must exist, or ResourceNotFoundException is
     * thrown, and every requested scope must be declared on it.
     */
    private void validatePolicy(String resourceName, List<String> scopeNames) {
        if (!resourceService.resourceExists(resourceName)) {
            throw new ResourceNotFoundException(resourceName);
        }
        Resource resource = resourceService.getResource(resourceName);
        // Collects requested names missing from the resource's scopes. For example, resource
        // scopes {read, write} and a request [read, delete] give {delete}, which
        // ResourceBadScopesException reports. An empty scope list passes.
        Set<String> extraScopes = scopeNames.stream()
                .filter(scopeName -> resource.getScopes().stream()
                        .noneMatch(resourceScopeEntity -> resourceScopeEntity.getScopeName().equals(scopeName)))
                .collect(Collectors.toSet());
        if (!extraScopes.isEmpty()) {
            throw new ResourceBadScopesException(resourceName, extraScopes);
        }
    }

    /**
     * Passes the resource type to the repository query and returns its string set unchanged.
     */
    public Set<String> getPoliciesByResourceType(String resourceType) {
        return policyRepository.findPoliciesByResourceType(resourceType);
    }

}
