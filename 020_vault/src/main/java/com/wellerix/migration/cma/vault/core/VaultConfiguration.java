package com.wellerix.migration.cma.vault.core;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.cloud.vault.config.VaultProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.vault.core.VaultTemplate;

/**
 * Only active when a VaultTemplate bean exists. Processed before the host's own configurations, so that the
 * host's internal keystore provider (@ConditionalOnMissingBean(VaultProvider)) finds the VaultService and stays off.
 */
@Configuration
@ConditionalOnBean(VaultTemplate.class)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class VaultConfiguration {

  /**
   * The namespace falls back to spring.application.name when cma.vault-instance.namespace is
   * unset. VaultService puts every path without the "secret/" prefix under this namespace.
   */
  @Bean
  VaultService vaultService(VaultTemplate vaultTemplate, VaultProperties vaultProperties,
      ApplicationProperties applicationProperties,
      @Value("${cma.vault-instance.namespace:${spring.application.name}}") String namespace) {
    return new VaultService(vaultTemplate, vaultProperties, applicationProperties,namespace);
  }

}
