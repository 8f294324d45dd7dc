/*
 * Acts as the primary AnsibleSandboxService, so injections of that interface get this router
 * rather than a concrete creator. It holds no state of its own. For each call it picks the
 * implementation registered in AnsibleSandboxInitializer's shared map according to the query
 * class, then delegates to it. Generate and update requests go through the same lookup.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * a service chooser for ansible sandbox so we can easily apply different logic based on request
 */
@Primary
@Service
public class AnsibleSandboxServiceProxy implements AnsibleSandboxService {

    @Override
    public GenerateAnsibleDataResult generateAnsibleData (GenerateAnsibleDataQuery query){
        AnsibleSandboxService ansibleSandboxService = getAnsibleSandboxService(query);
        return ansibleSandboxService.generateAnsibleData(query);
    }

    private AnsibleSandboxService getAnsibleSandboxService(GenerateAnsibleDataQuery query) {
        if (query == null) {
            throw new IllegalArgumentException("query is required");
        }

        AnsibleSandboxService ansibleSandboxService;
        // Only a CloneAnsibleDataQuery goes to the CLONE handler; every other query class, update
        // queries included unless they are also clone queries, goes to GENERATE.
        if (query instanceof CloneAnsibleDataQuery) {
            ansibleSandboxService = AnsibleSandboxInitializer.ansibleSandboxServiceMap.get(GenerateType.CLONE);
        } else {
            ansibleSandboxService = AnsibleSandboxInitializer.ansibleSandboxServiceMap.get(GenerateType.GENERATE);
        }

        // The map is filled during bean initialization, so an absent entry means no handler
        // registered for that type, and the request fails with ApiException.
        if (ansibleSandboxService == null) {
            throw new ApiException("No such ansible service type for query  " + query.getClass().getSimpleName());
        }
        return ansibleSandboxService;
    }


    @Override
    @Transactional
    public UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query) {
        return getAnsibleSandboxService(query).updateAnsibleDataAfterConfigChange(query);
    }

}
