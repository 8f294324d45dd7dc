/*
 * Runs startup work when the Spring context finishes refreshing: default clients are created
 * first, then the OAuth2 client configurations are saved. A separate runner logs the command-line
 * arguments.
 */
package com.wellerix.migration.cma.authorization.server.config;

import com.wellerix.migration.cma.authorization.server.web.clients.ClientService;
import com.wellerix.migration.cma.authorization.server.web.oauth_clients.OAuth2ClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Spring configuration for application server specific configurations.
 */
@Configuration
public class ServerConfig {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServerConfig.class);

  @Bean
  public ApplicationListener<ContextRefreshedEvent> startUpAppListener(
      ClientService clientService, OAuth2ClientService oAuth2ClientService) {

    // Runs after all singletons are initialized, so both services are fully wired; a context that
    // refreshes again repeats both steps.
    return event -> {
      // Create the default clients
      clientService.createDefaultClients();

      // Save the OAuth2 client configurations
      oAuth2ClientService.saveOAuth2ClientConfigurations();
    };
  }

  @Bean
  CommandLineRunner commandLineRunner() {
    return args -> {
      // SLF4J renders the String[] as a bracketed list.
      LOGGER.info("args: {}", args);
    };
  }

}
