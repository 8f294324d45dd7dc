package com.wellerix.migration.cma.plugins;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Scans the whole plugins package, so components and configurations of every plugin below it are
 * registered through this one class.
 */
@Configuration
@ComponentScan("com.wellerix.migration.cma.plugins")
public class PluginConfiguration {

  /** Default {@link CmClient} bean, marked {@link Primary} so it is preferred when several candidates exist. */
  @Bean
  @Primary
  CmClient cmClient() {
    return new DefaultCmClient();
  }
}
