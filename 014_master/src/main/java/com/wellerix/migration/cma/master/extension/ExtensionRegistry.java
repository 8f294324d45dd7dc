/*
 * Discovers master extensions through ServiceLoader, keeps them by id, and drives their lifecycle.
 * At post-construct, discovery sorts them, skips duplicate ids, validates ids, extracts UI assets,
 * and then registers all extension command types in one call. On ApplicationReadyEvent each
 * extension starts and registers its feature flags; flag change events are routed by key prefix;
 * at pre-destroy each extension shuts down. Lifecycle and flag callbacks catch exceptions per
 * extension so one failure does not stop the rest, whereas an invalid id during discovery throws
 * out of bean initialisation.
 */
package com.wellerix.migration.cma.master.extension;

import com.wellerix.migration.cma.extensions.loader.ExtensionUiExtractor;
import com.wellerix.migration.cma.extensions.spi.CmaExtension;
import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.extensions.spi.ExtensionCommandTypeDefinition;
import com.wellerix.migration.cma.extensions.spi.FeatureFlagDefinition;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.CommandTypeRegistrar;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagRegistry;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ExtensionRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionRegistry.class);

    private final ApplicationProperties applicationProperties;
    private final CommandTypeRegistrar commandTypeRegistrar;
    private final FeatureFlagRegistry featureFlagRegistry;

    /**
     * Insertion order follows the sort in discoverExtensions, so startup, flag notification and
     * shutdown all visit extensions by order, then id. The map is written only during discovery.
     */
    private final Map<String, CmaMasterExtension> extensions = new LinkedHashMap<>();
    private final ExtensionUiExtractor uiExtractor = new ExtensionUiExtractor();

    @PostConstruct
    void discoverExtensions() {
        ServiceLoader<CmaMasterExtension> loader = ServiceLoader.load(
                CmaMasterExtension.class,
                Thread.currentThread().getContextClassLoader());

        List<CmaMasterExtension> discovered = new ArrayList<>();
        loader.forEach(discovered::add);
        // Sorting happens before the duplicate check, so among extensions with the same id the one
        // with the lowest order is kept. Because List.sort is stable, an exact tie keeps
        // ServiceLoader's order.
        discovered.sort(Comparator.comparingInt(CmaExtension::getOrder)
                .thenComparing(CmaExtension::getId));

        for (CmaMasterExtension extension : discovered) {
            String id = extension.getId();
            if (extensions.containsKey(id)) {
                LOGGER.warn("Duplicate extension id '{}', skipping {}", id, extension.getClass().getName());
                continue;
            }
            // An IllegalArgumentException here escapes the post-construct method. Extensions added
            // earlier remain in the map, but command types are never registered.
            validate(extension);
            extensions.put(id, extension);
            LOGGER.info("Loaded extension: {} v{} (order={}, {})",
                    id, extension.getVersion(), extension.getOrder(),
                    extension.getClass().getName());

            if (extension.hasUi()) {
                extractUiAssets(extension);
            }
        }

        LOGGER.info("Extension discovery complete. {} extension(s) loaded.", extensions.size());

        // Runs once after every extension is in the map, so the registrar receives all command
        // types together.
        registerExtensionCommandTypes();
    }

    @EventListener(ApplicationReadyEvent.class)
    void initializeExtensions() {
        extensions.values().forEach(ext -> {
            try {
                // onStartup and flag registration share one try block, so an extension whose
                // startup throws has none of its feature flags registered.
                ext.onStartup();
                List<FeatureFlagDefinition> flagDefs = ext.getFeatureFlags();
                if (!flagDefs.isEmpty()) {
                    featureFlagRegistry.registerFromExtension(ext.getId(), flagDefs);
                }
            } catch (Exception e) {
                LOGGER.error("Extension '{}' failed during startup", ext.getId(), e);
            }
        });
    }

    @EventListener
    void onFeatureFlagChanged(FeatureFlagChangedEvent event) {
        // The prefix is the text before the first dot. "reports.enabled" notifies only the
        // extension with id "reports"; "cma.x" notifies every extension. A key with no dot yields
        // "", which no valid id matches, so no extension is notified.
        String keyPrefix = event.key().contains(".")
                ? event.key().substring(0, event.key().indexOf('.'))
                : "";
        boolean isCmaGlobal = "cma".equals(keyPrefix);

        extensions.values().forEach(ext -> {
            if (isCmaGlobal || ext.getId().equals(keyPrefix)) {
                try {
                    ext.onFeatureFlagChanged(event.key(), event.newValue());
                } catch (Exception e) {
                    LOGGER.warn("Extension '{}' threw in onFeatureFlagChanged for key '{}'",
                            ext.getId(), event.key(), e);
                }
            }
        });
    }

    private void registerExtensionCommandTypes() {
        List<ClusterCommandType> commandTypes = extensions.values().stream()
                .flatMap(ext -> ext.getCommandTypes().stream()
                        .map(ExtensionRegistry::toClusterCommandType))
                .toList();
        if (!commandTypes.isEmpty()) {
            commandTypeRegistrar.registerCommandTypes(commandTypes);
        }
    }

    /**
     * Only id, name and description come from the definition; every extension command type is
     * forced to the JAVA executor, enabled and visible.
     */
    private static ClusterCommandType toClusterCommandType(ExtensionCommandTypeDefinition def) {
        return ClusterCommandType.builder()
                .id(def.getId())
                .name(def.getName())
                .description(def.getDescription())
                .executor(ExecutorType.JAVA)
                .disabled(false)
                .visible(true)
                .build();
    }

    @PreDestroy
    void shutdownExtensions() {
        // Shutdown visits extensions in the same order as startup, not in reverse.
        extensions.values().forEach(ext -> {
            try {
                ext.onShutdown();
            } catch (Exception e) {
                LOGGER.warn("Extension '{}' failed during shutdown", ext.getId(), e);
            }
        });
    }

    public Collection<CmaMasterExtension> getAll() {
        // The view is read-only but backed by the live map.
        return Collections.unmodifiableCollection(extensions.values());
    }

    public Optional<CmaMasterExtension> get(String id) {
        return Optional.ofNullable(extensions.get(id));
    }

    private void extractUiAssets(CmaMasterExtension extension) {
        String extensionsDir = applicationProperties.getExtensionsDir();
        // Without a configured extensions directory, UI extraction is skipped silently.
        if (extensionsDir == null || extensionsDir.isBlank()) {
            return;
        }

        // Assets go to <extensionsDir>/<id>/ui.
        Path targetDir = Path.of(extensionsDir, extension.getId(), "ui");

        // Delete previous UI assets so the newly extracted ones replace them
        if (Files.isDirectory(targetDir)) {
            try {
                // If deletion fails, the failure is only logged and extraction still writes into
                // the partly cleaned directory.
                uiExtractor.deleteDirectory(targetDir);
            } catch (IOException e) {
                LOGGER.warn("Failed to clean UI directory for extension '{}'", extension.getId(), e);
            }
        }

        try {
            uiExtractor.extractFromCodeSource(extension.getClass(), targetDir);
            // Success is logged only if the target directory exists after extraction.
            if (Files.isDirectory(targetDir)) {
                LOGGER.info("Extracted UI assets for '{}' to {}", extension.getId(), targetDir);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to extract UI assets for extension '{}'", extension.getId(), e);
        }
    }

    private void validate(CmaMasterExtension extension) {
        // An id must start with a lowercase letter followed by lowercase letters, digits or
        // hyphens: "my-ext2" passes, while "My-ext" and "2ext" fail. Since ids cannot contain
        // dots, the flag key prefix in onFeatureFlagChanged compares against whole ids.
        if (!extension.getId().matches("^[a-z][a-z0-9-]*$")) {
            throw new IllegalArgumentException(
                    "Extension id must be lowercase alphanumeric with hyphens: " + extension.getId());
        }
    }
}
