/*
 * Spring component that creates a new VarDefinitionService on each call, choosing the command or
 * transition directories by AnsibleType and passing the injected home value used for path
 * placeholders.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.core.ansible.AnsibleType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VarDefinitionServiceFactory {

    private final ApplicationProperties.CommandsProperties commandsProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Field-injected after construction, so it is set only once Spring has finished building the
     * bean, and create must not be called from the constructor.
     */
    @Value("${cma.home}")
    private String cmaHome;

    public VarDefinitionServiceFactory(ApplicationProperties applicationProperties) {
        this.commandsProperties = applicationProperties.getCommand();
        this.transitionProperties = applicationProperties.getTransition();
    }

    public VarDefinitionService create(AnsibleType ansibleType) {
        VarDefinitionService service;
        switch (ansibleType) {
            // Source, target and cluster share the command directory and classpath prefix.
            case SOURCE, TARGET, CLUSTER -> service = new VarDefinitionService(this.cmaHome, commandsProperties.getPath(), commandsProperties.getClasspath());
            case TRANSITION              -> service = new VarDefinitionService(this.cmaHome, transitionProperties.getPath(), transitionProperties.getClasspath());
            default                      -> throw new IncompatibleClassChangeError();
        }
        return service;
    }

}
