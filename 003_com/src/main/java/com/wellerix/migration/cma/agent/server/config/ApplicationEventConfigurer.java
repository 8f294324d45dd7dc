/*
 * Enables Spring's @Async handling so annotated methods run on a separate thread.
 */
package com.wellerix.migration.cma.agent.server.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class ApplicationEventConfigurer {

}
