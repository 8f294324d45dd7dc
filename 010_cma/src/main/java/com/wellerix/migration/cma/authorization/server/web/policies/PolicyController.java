/*
 * Exposes admin REST endpoints under /admin/policies to list, create, update and delete policies.
 * Each handler delegates to PolicyService. Handlers that return a policy pass the entity through
 * PolicyMapper, so clients receive PolicyView objects rather than entities. Errors reach the
 * client as the exceptions the service throws, whose @ResponseStatus annotations set the HTTP
 * status.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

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

@RestController(value = "Auth Policy")
@RequestMapping("/admin/policies")
public class PolicyController {
    private final PolicyService policyService;

    public PolicyController(PolicyService policyService) {
        this.policyService = policyService;
    }

    @GetMapping
    public List<PolicyView> getPolicies() {
        return PolicyMapper.toPoliciesView(policyService.getPolicies());
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public PolicyView createPolicy(@RequestBody CreatePolicyRequest request) {
        return PolicyMapper.toPolicyView(policyService.createPolicy(request));
    }

    /**
     * The path name selects the policy to change, and the body has no name field, so a policy
     * cannot be renamed here.
     */
    @PutMapping("/{name}")
    public PolicyView updatePolicy(@PathVariable(name = "name") String name, @RequestBody UpdatePolicyRequest request) {
        return PolicyMapper.toPolicyView(policyService.updatePolicy(name, request));
    }

    /**
     * Returns 204 on success. It returns 404 when the policy is missing and 400 when a role still
     * uses it, through the service's exceptions.
     */
    @DeleteMapping("/{name}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePolicy(@PathVariable(name = "name") String name) {
        policyService.deletePolicy(name);
    }
}
