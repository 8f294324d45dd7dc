package com.wellerix.migration.cma.plugins;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.LegacyServerJobsTestBase;

import java.util.ArrayList;
import java.util.List;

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

    /** Starts the transition's steps one after the other, each after the one before ended; their names. */
    protected List<String> runSteps(long transitionId) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonNode step : send("GET", "/transitions/" + transitionId + "/steps", null)) {
            long stepId = step.get("id").asLong();
            names.add(step.get("name").asText());
            send("POST", "/transitions/" + transitionId + "/actions", "{\"action\":\"START\",\"transitionStepId\":%d}".formatted(stepId));
            String state = null;
            for (int i = 0; i < 120 && (state == null || state.matches("IN_PROGRESS|READY_TO_GO")); i++) {
                Thread.sleep(500);
                for (JsonNode now : send("GET", "/transitions/" + transitionId + "/steps", null)) {
                    state = now.get("id").asLong() == stepId ? now.get("state").asText() : state;
                }
            }
            assertThat(state).as(step.get("name").asText()).isEqualTo("COMPLETED");
        }
        return names;
    }
}
