/*
 * Builds the Ansible path provider for an Ansible type, giving it the Ansible settings, the data
 * section for that type, the directory from cma.home and the caller's path substitutor. SOURCE and
 * CLUSTER share the source provider and source data.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TransitionAnsiblePathProvider;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AnsiblePathProviderFactory {

    private final ApplicationProperties.AnsibleProperties ansibleProperties;

    /**
     * Filled by field injection after the constructor runs, so it cannot be read inside the
     * constructor.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    AnsiblePathProviderFactory(ApplicationProperties applicationProperties) {
        this.ansibleProperties = applicationProperties.getAnsible();
    }

    public AnsiblePathProvider create(AnsibleType ansibleType, StringSubstitutor pathVariableSubstitutor) {
        // A null type is rejected here because switching on a null enum would throw
        // NullPointerException instead.
        if (ansibleType == null) {
            throw new IllegalArgumentException("AnsibleType cannot be null");
        }
        AnsiblePathProvider apiClientProvider = null;
        switch (ansibleType) {
            case SOURCE:
            case CLUSTER:
                apiClientProvider = new SourceAnsiblePathProvider(this.ansibleProperties, this.ansibleProperties.getSourceData(), cmaRootDir, pathVariableSubstitutor);
                break;
            case TARGET:
                apiClientProvider = new TargetAnsiblePathProvider(this.ansibleProperties, this.ansibleProperties.getTargetData(), cmaRootDir, pathVariableSubstitutor);
                break;
            case TRANSITION:
                apiClientProvider = new TransitionAnsiblePathProvider(this.ansibleProperties, this.ansibleProperties.getTransitionData(), cmaRootDir, pathVariableSubstitutor);
                break;
        }

        return apiClientProvider;
    }

}
