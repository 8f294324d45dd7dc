package com.wellerix.migration.cma.plugins;

import com.wellerix.migration.cma.LegacyServerJobsTestBase;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The plugin job tests share a server of their own, started when they run: a transition made on a
 * server that another test class's server was started after does not find its target cluster.
 */
public abstract class PluginJobsTestBase extends LegacyServerJobsTestBase {

    @DynamicPropertySource
    static void pluginProperties(DynamicPropertyRegistry registry) {
        registry.add("spring.datasource.url", () -> "jdbc:h2:mem:plugin-jobs;DB_CLOSE_DELAY=-1");
        registry.add("spring.quartz.scheduler-name", () -> "plugin-jobs");
    }
}
