package com.wellerix.migration.cma.agent.extension;

import com.wellerix.migration.cma.extensions.spi.CmaExtension;
import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;
import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * Holds the agent extensions found through the thread context class loader (which
 * AgentExtensionClassLoaderInitializer sets to the extension JARs), keyed by id in load order.
 * It tells which command types belong to an extension and drives the extensions' lifecycle:
 * startup once the application is ready, feature-flag callbacks and shutdown.
 */
@Service
public class AgentExtensionRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentExtensionRegistry.class);

    private final Map<String, CmaAgentExtension> extensions = new LinkedHashMap<>();

    /**
     * For a duplicated id, the copy with the lowest order, then the first in id order, is kept. An
     * invalid id fails the creation of this bean.
     */
    @PostConstruct
    void discoverExtensions() {
        List<CmaAgentExtension> discovered = new ArrayList<>();
        ServiceLoader.load(CmaAgentExtension.class, Thread.currentThread().getContextClassLoader())
                .forEach(discovered::add);
        discovered.sort(Comparator.comparingInt(CmaExtension::getOrder)
                .thenComparing(CmaExtension::getId));

        for (CmaAgentExtension extension : discovered) {
            String id = extension.getId();
            if (extensions.containsKey(id)) {
                LOGGER.warn("Duplicate extension id '{}', skipping {}", id, extension.getClass().getName());
                continue;
            }
            if (!id.matches("^[a-z][a-z0-9-]*$")) {
                throw new IllegalArgumentException(
                        "Extension id must be lowercase alphanumeric with hyphens: " + id);
            }
            extensions.put(id, extension);
            LOGGER.info("Loaded agent extension: {} v{} (order={}, command types={})",
                    id, extension.getVersion(), extension.getOrder(), extension.getCommandTypes());
        }
        LOGGER.info("Agent extension discovery complete. {} extension(s) loaded.", extensions.size());
    }

    /**
     * True when a loaded extension declares the command type; such a command goes to the extension
     * executors instead of the built-in cluster commands.
     */
    public boolean isExtensionCommandType(String commandType) {
        return extensions.values().stream()
                .anyMatch(extension -> extension.getCommandTypes().contains(commandType));
    }

    /**
     * A failing extension is logged and the others still start.
     */
    @EventListener(ApplicationReadyEvent.class)
    void initializeExtensions() {
        extensions.values().forEach(extension -> {
            try {
                extension.onStartup();
            } catch (Exception e) {
                LOGGER.error("Extension '{}' failed during startup", extension.getId(), e);
            }
        });
    }

    /**
     * A key "cma.*" goes to every extension, a key "{id}.*" only to the extension with that id.
     */
    @EventListener
    void onFeatureFlagChanged(FeatureFlagChangedEvent event) {
        int dot = event.key().indexOf('.');
        String keyPrefix = dot < 0 ? "" : event.key().substring(0, dot);
        extensions.values().stream()
                .filter(extension -> "cma".equals(keyPrefix) || extension.getId().equals(keyPrefix))
                .forEach(extension -> {
                    try {
                        extension.onFeatureFlagChanged(event.key(), event.newValue());
                    } catch (Exception e) {
                        LOGGER.warn("Extension '{}' threw in onFeatureFlagChanged for key '{}'",
                                extension.getId(), event.key(), e);
                    }
                });
    }

    @PreDestroy
    void shutdownExtensions() {
        extensions.values().forEach(extension -> {
            try {
                extension.onShutdown();
            } catch (Exception e) {
                LOGGER.warn("Extension '{}' failed during shutdown", extension.getId(), e);
            }
        });
    }
}
