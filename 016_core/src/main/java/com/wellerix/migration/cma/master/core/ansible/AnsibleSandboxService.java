/*
 * Contract for building an Ansible sandbox's files and refreshing them after configuration
 * changes.
 */
package com.wellerix.migration.cma.master.core.ansible;

public interface AnsibleSandboxService  {
    GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query);

    UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query);
}
