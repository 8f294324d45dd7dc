/*
 * Enables Spring's @Async support, so annotated methods run on a separate executor.
 */
package com.wellerix.migration.cma.server.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class EventConfigurer {
}
