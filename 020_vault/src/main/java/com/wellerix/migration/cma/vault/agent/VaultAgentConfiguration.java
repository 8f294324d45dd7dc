/*
 * Registers a VaultCredentialReader built on the VaultProvider bean, but only when the context
 * already holds a VaultTemplate bean; without one, neither this configuration nor the reader is
 * created.
 */
package com.wellerix.migration.cma.vault.agent;

import com.wellerix.migration.cma.agent.commons.credentials.VaultCredentialReader;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.vault.core.VaultTemplate;

@Configuration
@ConditionalOnBean(VaultTemplate.class)
class VaultAgentConfiguration {

  @Bean
  VaultCredentialReader vaultCredentialReader(VaultProvider vaultProvider) {
    return new VaultCredentialReaderImpl(vaultProvider);
  }
}
