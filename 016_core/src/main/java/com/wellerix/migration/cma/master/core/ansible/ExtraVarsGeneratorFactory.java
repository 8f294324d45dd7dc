/*
 * Turns an AnsibleType into a new ExtraVarsGenerator. create asks VarDefinitionServiceFactory for
 * that type's var definitions and hands them to the generator's constructor, together with the
 * four collaborators held since construction. No generator is cached, so each call builds a new
 * one, and the factory keeps no other state.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionService;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionServiceFactory;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Builds a generator per AnsibleType, because the var definitions differ by type. The other
 * collaborators are shared across every generator it creates.
 */
@Component
public class ExtraVarsGeneratorFactory {
    private final VarDefinitionServiceFactory varDefinitionServiceFactory;
    private final VarDescriptorFactory varDescriptorFactory;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final CredentialService credentialService;
    /**
     * Optional. When absent, it is passed on as null and password vars keep their own names.
     */
    private final VaultConfigProvider vaultConfigProvider;

    public ExtraVarsGeneratorFactory(VarDefinitionServiceFactory varDefinitionServiceFactory,
                                     VarDescriptorFactory varDescriptorFactory,
                                     ExpressionEvaluatorService expressionEvaluatorService,
                                     CredentialService credentialService,
                                     @Nullable VaultConfigProvider vaultConfigProvider) {
        this.varDefinitionServiceFactory = varDefinitionServiceFactory;
        this.varDescriptorFactory = varDescriptorFactory;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.credentialService = credentialService;
        this.vaultConfigProvider = vaultConfigProvider;
    }

    /**
     * The type only picks the var definition service; two calls with the same type give two
     * distinct generators that share the other collaborators.
     */
    public ExtraVarsGenerator create(AnsibleType ansibleType) {
        VarDefinitionService varDefinitionService = varDefinitionServiceFactory.create(ansibleType);
        return new ExtraVarsGenerator(varDefinitionService, varDescriptorFactory, expressionEvaluatorService, credentialService, vaultConfigProvider);
    }
}
