/*
 * Test extension with the id "sample-ext" and the one command type SAMPLE_IMPORT. It records each
 * lifecycle callback in the static CALLS in the order they arrive. Replacement changes only the
 * order and the command types, and InvalidId changes only the id, so the registry's duplicate-id
 * and id-check paths can be driven.
 */
package com.wellerix.migration.cma.agent.extension;

import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extension found through META-INF/services of the test classpath; records its lifecycle calls.
 */
public class SampleAgentExtension implements CmaAgentExtension {

    /**
     * Static, so the tests can read the calls without holding the instance the registry created.
     */
    static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Override
    public String getId() {
        return "sample-ext";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public Set<String> getCommandTypes() {
        return Set.of("SAMPLE_IMPORT");
    }

    @Override
    public void onStartup() {
        CALLS.add("startup");
    }

    @Override
    public void onFeatureFlagChanged(String key, String newValue) {
        // The "key=value" form is what the registry test expects.
        CALLS.add(key + "=" + newValue);
    }

    @Override
    public void onShutdown() {
        CALLS.add("shutdown");
    }

    /**
     * Same id, lower order: wins over SampleAgentExtension when both are listed.
     */
    public static class Replacement extends SampleAgentExtension {
        @Override
        public int getOrder() {
            return -1;
        }

        @Override
        public Set<String> getCommandTypes() {
            return Set.of("REPLACED_IMPORT");
        }
    }

    /**
     * Inherits everything but the id, which the registry rejects during discovery.
     */
    public static class InvalidId extends SampleAgentExtension {
        @Override
        public String getId() {
            return "Sample_Ext";
        }
    }
}
