/*
 * Spring configuration that scans the core package for components and registers a
 * ServerActionFactory bean built around the application context.
 */
package com.wellerix.migration.cma.core;

import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@org.springframework.context.annotation.Configuration
@ComponentScan("com.wellerix.migration.cma.core")
public class CoreConfiguration {

  /**
   * Spring passes the running ApplicationContext in as the method argument when it creates this
   * bean.
   */
  @Bean
  ServerActionFactory serverActionFactory(ApplicationContext applicationContext) {
    return new ServerActionFactory(applicationContext);
  }

}
