/*
 * Turns on Spring's @Async support, so annotated methods run on an executor.
 */
package com.wellerix.migration.cma.master.server.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class EventConfigurer {
}
