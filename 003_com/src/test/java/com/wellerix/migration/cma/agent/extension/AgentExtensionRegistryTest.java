/*
 * Tests how AgentExtensionRegistry finds CmaAgentExtension implementations through service files
 * visible to the thread's context class loader. The first test uses SampleAgentExtension as listed
 * on the test classpath. It checks command-type lookup and the order of lifecycle calls, including
 * which feature flag keys reach the extension. The second test lists one more class through
 * withExtensionsListed, to cover a duplicated id and an invalid id. The third test writes a real
 * jar into a subfolder of the extensions folder and lets AgentExtensionClassLoaderInitializer add
 * it before discovery. Tests that swap the context class loader restore it in finally, and the
 * static SampleAgentExtension.CALLS is cleared before each test.
 */
package com.wellerix.migration.cma.agent.extension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;
import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;

class AgentExtensionRegistryTest {

    @TempDir
    Path extensionJarDir;

    @BeforeEach
    void clearCalls() {
        // CALLS is static, so without clearing it one test's calls would leak into the next.
        SampleAgentExtension.CALLS.clear();
    }

    @Test
    void extensionCommandTypesAreRecognisedAndTheExtensionFollowsTheAgentsLifecycle() {
        AgentExtensionRegistry registry = new AgentExtensionRegistry();
        // Discovery runs first, because command-type lookup works on what it found.
        registry.discoverExtensions();

        assertThat(registry.isExtensionCommandType("SAMPLE_IMPORT")).isTrue();
        assertThat(registry.isExtensionCommandType("HDFS_SCAN")).isFalse();

        registry.initializeExtensions();
        // Of these three changes, only the sample-ext.* and cma.* keys reach the extension, as the
        // expected CALLS below show. other-ext.mode is dropped.
        registry.onFeatureFlagChanged(new FeatureFlagChangedEvent("sample-ext.mode", "fast", null));
        registry.onFeatureFlagChanged(new FeatureFlagChangedEvent("cma.debug", "true", null));
        registry.onFeatureFlagChanged(new FeatureFlagChangedEvent("other-ext.mode", "slow", null));
        registry.shutdownExtensions();

        // Exact order: startup, the two delivered flag changes, then shutdown.
        assertThat(SampleAgentExtension.CALLS)
                .containsExactly("startup", "sample-ext.mode=fast", "cma.debug=true", "shutdown");
    }

    @Test
    void forADuplicatedIdTheLowestOrderWinsAndAnInvalidIdFailsDiscovery() throws IOException {
        // The original loader stays the parent, so the classpath's SampleAgentExtension is listed
        // too. Both share the id "sample-ext", and Replacement's order of -1 wins, leaving only
        // REPLACED_IMPORT.
        withExtensionsListed(SampleAgentExtension.Replacement.class.getName(), () -> {
            AgentExtensionRegistry registry = new AgentExtensionRegistry();
            registry.discoverExtensions();
            assertThat(registry.isExtensionCommandType("REPLACED_IMPORT")).isTrue();
            assertThat(registry.isExtensionCommandType("SAMPLE_IMPORT")).isFalse();
        });

        // The id "Sample_Ext" is rejected during discovery, and the message names it.
        withExtensionsListed(SampleAgentExtension.InvalidId.class.getName(), () ->
                assertThatThrownBy(() -> new AgentExtensionRegistry().discoverExtensions())
                        .isInstanceOf(IllegalArgumentException.class)
                        .hasMessageContaining("Sample_Ext"));
    }

    @Test
    void anExtensionJarInASubfolderOfTheExtensionsFolderIsLoadedAtStart() throws IOException {
        // Places the jar one folder below the extensions directory, so it is found only if
        // subfolders are searched.
        Path jar = Files.createDirectories(extensionJarDir.resolve("extensions/replacement")).resolve("replacement-ext.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The jar holds only the services file. The listed class itself loads from the test
            // classpath through the parent loader.
            out.putNextEntry(new JarEntry("META-INF/services/" + CmaAgentExtension.class.getName()));
            out.write((SampleAgentExtension.Replacement.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The initializer replaces the context class loader, so the original one is put back in
        // finally.
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            // addFirst gives this property precedence over any other source in the environment.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                    Map.of("cma.extensions-dir", extensionJarDir.resolve("extensions").toString())));

            new AgentExtensionClassLoaderInitializer().initialize(context);
            AgentExtensionRegistry registry = new AgentExtensionRegistry();
            registry.discoverExtensions();

            assertThat(registry.isExtensionCommandType("REPLACED_IMPORT")).isTrue();
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }

    /**
     * Runs the check with a context class loader that adds a services file listing the class,
     * as an extension JAR loaded by AgentExtensionClassLoaderInitializer would.
     */
    private void withExtensionsListed(String className, Runnable check) throws IOException {
        // Each class gets its own root folder named after it. services.getParent().getParent() is
        // that root, which the loader uses as a directory URL.
        Path services = extensionJarDir.resolve(className).resolve("META-INF/services");
        Files.createDirectories(services);
        Files.writeString(services.resolve(CmaAgentExtension.class.getName()), className + "\n");

        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // The loader's parent is the original loader, so the test classpath's classes and services
        // stay visible.
        try (URLClassLoader loader = new URLClassLoader(
                new URL[] {services.getParent().getParent().toUri().toURL()}, original)) {
            Thread.currentThread().setContextClassLoader(loader);
            check.run();
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }
}
