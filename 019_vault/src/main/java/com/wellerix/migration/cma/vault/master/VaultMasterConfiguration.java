/*
 * Registers the credential path provider and the credential sync service, but only when the
 * context already holds a VaultTemplate bean. Both beans receive the same master namespace
 * property.
 */
package com.wellerix.migration.cma.vault.master;

import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.credentials.VaultCredentialPathProvider;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.vault.core.VaultTemplate;

@Configuration
@ConditionalOnBean(VaultTemplate.class)
class VaultMasterConfiguration {

  @Bean
  VaultCredentialPathProvider vaultCredentialPathProvider(
      @Value("${cma.vault-instance.namespace:cma/master}") String masterVaultNamespace) {
    return new VaultCredentialPathProviderImpl(masterVaultNamespace);
  }

  @Bean
  VaultCredentialSyncService vaultCredentialSyncService(
      VaultProvider vaultProvider,
      CredentialProvider credentialProvider,
      CmaInstanceProvider cmaInstanceProvider,
      @Value("${cma.vault-instance.namespace:cma/master}") String masterVaultNamespace) {
    return new VaultCredentialSyncService(vaultProvider, credentialProvider, cmaInstanceProvider,
        masterVaultNamespace);
  }
}
