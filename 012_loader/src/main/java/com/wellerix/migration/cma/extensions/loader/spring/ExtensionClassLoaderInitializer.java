package com.wellerix.migration.cma.extensions.loader.spring;

import com.wellerix.migration.cma.extensions.loader.ExtensionJarScanner;
import com.wellerix.migration.cma.extensions.spi.CmaExtension;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigRegistry;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Base class for Spring context initializers that load extension JARs into a
 * separate {@link URLClassLoader} and set it as the Thread Context ClassLoader.
 * <p>
 * Subclasses define which extensions directory to scan via
 * {@link #getExtensionsDir(ConfigurableEnvironment)}.
 * <p>
 * After initialization, the TCCL is restored to its original value when the
 * context is closed, and the extension classloader is closed.
 */
@Slf4j
public abstract class ExtensionClassLoaderInitializer
        implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private final ExtensionJarScanner jarScanner = new ExtensionJarScanner();

    /**
     * Returns the directory path from which extension JARs should be loaded.
     *
     * @param environment the Spring environment
     * @return the directory path, or null/empty to skip loading from this source
     */
    protected abstract String getExtensionsDir(ConfigurableEnvironment environment);

    /**
     * Returns the extension SPI type passed to {@link ExtensionJarScanner} as a
     * filter when scanning for extension JARs.
     * Returns null by default (no filtering).
     */
    protected Class<?> getSpiFilterClass() {
        return null;
    }

    /**
     * Returns the SPI type used to load extension Spring configurations.
     * After the extension classloader is created, the initializer loads all
     * implementations of this type via {@link java.util.ServiceLoader} and
     * registers their Spring configurations.
     *
     * <p>By default, delegates to {@link #getSpiFilterClass()} — override only
     * when the SPI used for configuration loading differs from the SPI used
     * for filtering.</p>
     *
     * @return the extension SPI type, or null to skip configuration registration
     */
    protected Class<?> getExtensionConfigurationSpiClass() {
        return getSpiFilterClass();
    }

    /**
     * Whether {@link ExtensionJarScanner} should also scan subdirectories of
     * the extensions directory. Default is false.
     */
    protected boolean scanSubDirectories() {
        return false;
    }

    /**
     * Final so subclasses vary only the directory, filter, SPI and subdirectory hooks.
     */
    @Override
    public final void initialize(ConfigurableApplicationContext applicationContext) {
        ConfigurableEnvironment env = applicationContext.getEnvironment();

        String extensionsDir = getExtensionsDir(env);
        // A blank value counts as unset, the same as null.
        if (extensionsDir == null || extensionsDir.isBlank()) {
            log.debug("Extensions directory not configured, skipping classloader setup");
            return;
        }

        List<URL> jarUrls = jarScanner.scan(Path.of(extensionsDir), scanSubDirectories(), getSpiFilterClass());
        // With no JARs, no loader is created, the TCCL stays unchanged and no close listener is
        // added.
        if (jarUrls.isEmpty()) {
            log.info("No extension JARs found in {}", extensionsDir);
            return;
        }

        log.info("Loading {} extension JAR(s) from {}", jarUrls.size(), extensionsDir);

        // Captured before the swap so the close listener can restore it; the extension loader also
        // delegates to it as its parent.
        ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();
        URLClassLoader extensionClassLoader = new URLClassLoader(
                jarUrls.toArray(URL[]::new),
                parentClassLoader
        );

        // Set the extension classloader as the Thread Context ClassLoader
        Thread.currentThread().setContextClassLoader(extensionClassLoader);
        log.info("Extension classloader set as TCCL");

        // Register Spring configurations from extensions
        registerExtensionConfigurations(applicationContext, extensionClassLoader);

        // When context is closed, restore the original TCCL and close extension classloader
        applicationContext.addApplicationListener(event -> {
            if (event instanceof ContextClosedEvent) {
                try {
                    // Restored before closing so the thread never keeps a closed loader as its
                    // context loader. This acts on whichever thread delivers the close event.
                    Thread.currentThread().setContextClassLoader(parentClassLoader);
                    // A failed close is only logged; the TCCL has already been restored by then.
                    extensionClassLoader.close();
                    log.info("Extension classloader closed and TCCL restored");
                } catch (IOException e) {
                    // Swallowed so the rest of context shutdown proceeds.
                    log.warn("Failed to close extension classloader", e);
                }
            }
        });
    }

    /**
     * Discovers all implementations of the configuration SPI class from the
     * extension classloader and registers their Spring configurations into
     * the application context.
     */
    private void registerExtensionConfigurations(ConfigurableApplicationContext applicationContext,
                                                  URLClassLoader extensionClassLoader) {
        Class<?> spiClass = getExtensionConfigurationSpiClass();
        // An SPI type that is not a CmaExtension subtype skips registration without a log, even
        // though it may still have filtered the scan.
        if (spiClass == null || !CmaExtension.class.isAssignableFrom(spiClass)) {
            return;
        }

        if (!(applicationContext instanceof AnnotationConfigRegistry)) {
            log.warn("ApplicationContext does not implement AnnotationConfigRegistry; "
                    + "skipping config registration");
            return;
        }
        AnnotationConfigRegistry registry = (AnnotationConfigRegistry) applicationContext;

        // The isAssignableFrom check above makes this cast hold.
        @SuppressWarnings("unchecked")
        Class<? extends CmaExtension> typedSpi = (Class<? extends CmaExtension>) spiClass;
        doRegisterConfigurations(registry, extensionClassLoader, typedSpi);
    }

    private <E extends CmaExtension> void doRegisterConfigurations(
            AnnotationConfigRegistry registry,
            URLClassLoader extensionClassLoader,
            Class<E> spiClass) {

        // Providers are looked up through the extension loader, so implementations in the
        // extension JARs are found as well as those visible to the parent.
        ServiceLoader<E> loader = ServiceLoader.load(spiClass, extensionClassLoader);
        // Each provider is instantiated lazily as the loop advances.
        for (E ext : loader) {
            for (Class<?> configClass : ext.getSpringConfiguration()) {
                registry.register(configClass);
                log.debug("Registered Spring configuration {} from extension", configClass.getName());
            }
        }
    }
}
