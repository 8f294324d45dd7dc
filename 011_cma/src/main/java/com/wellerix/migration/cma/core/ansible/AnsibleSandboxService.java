/*
 * Contract for building an Ansible sandbox and for refreshing it after a configuration change.
 */
package com.wellerix.migration.cma.core.ansible;

public interface AnsibleSandboxService {
    GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query);

    UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query);
}
