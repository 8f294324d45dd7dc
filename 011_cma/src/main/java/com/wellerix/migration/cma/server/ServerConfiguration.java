/*
 * Registers every Spring component found in the server package and its subpackages.
 */
package com.wellerix.migration.cma.server;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.wellerix.migration.cma.server")
public class ServerConfiguration {
}
