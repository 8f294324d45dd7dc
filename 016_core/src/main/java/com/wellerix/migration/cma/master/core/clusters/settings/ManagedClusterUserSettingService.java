/*
 * Registers a cluster-level user setting service as a Spring bean only when the cma.instance.type
 * property is not "agent", so agent instances start without it. It declares no methods of its own:
 * the behaviour behind ManagedClusterUserSettingProvider comes from the base class, and this class
 * only hands its seven injected collaborators to that base.
 */
package com.wellerix.migration.cma.master.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.settings.UserSettingDefaultDataProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * This service manages cluster level settings.
 */
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Service
public class ManagedClusterUserSettingService
    extends BaseManagedClusterUserSettingService
    implements ManagedClusterUserSettingProvider {

  public ManagedClusterUserSettingService(
     final ManagedClusterUserSettingRepository managedClusterUserSettingRepository,
     final ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService,
     final UserSettingDefaultDataProvider userSettingDefaultDataProvider,
     final ExpressionEvaluatorService expressionEvaluatorService,
     final ExpressionContextFactory expressionContextFactory,
     final CredentialService credentialService,
     final ClusterProvider clusterProvider) {
    // The arguments follow the base constructor's order rather than this constructor's parameter
    // order, which is why credentialService and clusterProvider are passed third and fourth.
    super(managedClusterUserSettingRepository, managedClusterUserSettingDefinitionService,
        credentialService, clusterProvider, expressionEvaluatorService, expressionContextFactory,
        userSettingDefaultDataProvider);
  }

}
