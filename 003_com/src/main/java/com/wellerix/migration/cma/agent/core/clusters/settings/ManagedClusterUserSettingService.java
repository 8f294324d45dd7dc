/*
 * A Spring service that only hands its injected collaborators to the inherited base class. The
 * resource calls createInitialUserSettings and getUserSettings on it, and neither is declared
 * here, so that logic comes from the base or the provider interface.
 */
package com.wellerix.migration.cma.agent.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.core.clusters.settings.BaseManagedClusterUserSettingService;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingDefinitionService;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingRepository;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;

import org.springframework.stereotype.Service;

/**
 * Being a Spring bean, it can be injected wherever ManagedClusterUserSettingProvider is required.
 */
@Service
public class ManagedClusterUserSettingService extends BaseManagedClusterUserSettingService implements ManagedClusterUserSettingProvider {

    public ManagedClusterUserSettingService(ManagedClusterUserSettingRepository managedClusterUserSettingRepository,
                                            ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService,
                                            ExpressionEvaluatorService expressionEvaluatorService,
                                            ExpressionContextFactory expressionContextFactory,
                                            CredentialService credentialService,
                                            ClusterProvider clusterProvider,
                                            UserSettingDefaultDataProvider userSettingDefaultDataProvider) {
        // The super call uses a different order from this constructor's parameters:
        // credentialService and clusterProvider come before the two expression collaborators, so
        // any edit must follow the base constructor's order.
        super(managedClusterUserSettingRepository, managedClusterUserSettingDefinitionService, credentialService, clusterProvider, expressionEvaluatorService, expressionContextFactory, userSettingDefaultDataProvider);
    }
}
