package com.wellerix.migration.cma.gateway.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the CMA gateway: OIDC login against CMA Auth, the routes to CMA Auth and the master, the
 * encrypted file sessions (purged on schedule) and the agent discovery endpoint.
 */
@SpringBootApplication
@EnableScheduling
@ConfigurationPropertiesScan
public class GatewayServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayServerApplication.class, args);
    }
}
