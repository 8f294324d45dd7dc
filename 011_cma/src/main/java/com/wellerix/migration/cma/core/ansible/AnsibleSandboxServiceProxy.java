/*
 * Marked primary, so it is injected wherever an AnsibleSandboxService is requested. It forwards
 * each call to the service registered for the query: CLONE when the query is a
 * CloneAnsibleDataQuery, GENERATE otherwise.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Primary
@Service
public class AnsibleSandboxServiceProxy implements AnsibleSandboxService {

    @Override
    public GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query) {
        AnsibleSandboxService ansibleSandboxService = getAnsibleSandboxService(query);
        return ansibleSandboxService.generateAnsibleData(query);
    }

    private AnsibleSandboxService getAnsibleSandboxService(GenerateAnsibleDataQuery query) {
        // Update queries also pass through this check, since they are generate queries too.
        if (query == null) {
            throw new IllegalArgumentException("query is required");
        }

        AnsibleSandboxService ansibleSandboxService;
        if (query instanceof CloneAnsibleDataQuery) {
            ansibleSandboxService = AnsibleSandboxInitializer.ansibleSandboxServiceMap.get(GenerateType.CLONE);
        } else {
            ansibleSandboxService = AnsibleSandboxInitializer.ansibleSandboxServiceMap.get(GenerateType.GENERATE);
        }
        // Null here means no service is registered under the chosen type.
        if (ansibleSandboxService == null) {
            throw new ApiException("No such ansible service type for query " + " " + query.getClass().getSimpleName());
        }
        return ansibleSandboxService;
    }

    @Transactional
    @Override
    public UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query) {
        return getAnsibleSandboxService(query).updateAnsibleDataAfterConfigChange(query);
    }
}
