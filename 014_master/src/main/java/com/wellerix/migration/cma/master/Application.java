/*
 * Starts the Spring Boot master server with a PID file writer and the extension class loader
 * initializer, and keeps the running context in a static field so restart() can close it and start
 * a fresh one with the same command-line arguments. Once a context is up, the command-line runner
 * bean loads startup data in a fixed sequence: the initial instance, tooltips, templates, cluster
 * type classes and types, commands, plugins and then credentials. The runner is skipped when the
 * test-instance property is set to anything other than false.
 */
package com.wellerix.migration.cma.master;

import com.wellerix.migration.cma.commons.security.credentials.InternalKeystoreVaultProvider;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeClassService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.instances.CmaInstanceService;
import com.wellerix.migration.cma.master.core.plugins.TransitionPluginService;
import com.wellerix.migration.cma.master.core.storage.template.StorageLayoutTemplateService;
import com.wellerix.migration.cma.master.core.tooltip.TooltipDefinitionService;
import com.wellerix.migration.cma.master.extension.MasterExtensionClassLoaderInitializer;
import com.fasterxml.jackson.datatype.hibernate6.Hibernate6Module;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.info.License;

import net.devh.boot.grpc.server.autoconfigure.GrpcServerMetricAutoConfiguration;
import net.devh.boot.grpc.server.autoconfigure.GrpcServerSecurityAutoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.web.config.EnableSpringDataWebSupport;

/**
 * Boot entry point. Component scanning covers only the master package, but configuration
 * properties are scanned across all of com.wellerix.migration.cma. The gRPC metric and security
 * auto-configurations are excluded.
 */
@OpenAPIDefinition(
    info = @Info(
        title = "CMA Server API",
        license = @License(name = "Apache 2.0", url = "https://www.apache.org/licenses/LICENSE-2.0")
    )
)
@SpringBootApplication(scanBasePackages = "com.wellerix.migration.cma.master",
    exclude = {
      GrpcServerMetricAutoConfiguration.class,
      GrpcServerSecurityAutoConfiguration.class
    })
@ConfigurationPropertiesScan("com.wellerix.migration.cma")
@EnableSpringDataWebSupport(pageSerializationMode = EnableSpringDataWebSupport.PageSerializationMode.VIA_DTO)
public class Application {
  private static final Logger LOGGER = LoggerFactory.getLogger(Application.class);

  // Written by main() and by each restart thread; volatile so a restart thread reads the context
  // assigned on the main thread, and a later restart reads the one the previous restart left.
  private static volatile ConfigurableApplicationContext context;

  /**
   * Run the application using Spring Boot.
   */
  public static void main(String[] args) {
    SpringApplication application = new SpringApplication(new Class[]{Application.class});

    // Writes a PID file for the running application
    application.addListeners(new ApplicationListener[]{(ApplicationListener) new ApplicationPidFileWriter()});

    // Sets up the class loader for master extensions
    application.addInitializers(new ApplicationContextInitializer[]{new MasterExtensionClassLoaderInitializer()});

    // Kept so restart() can read the original arguments from this context and then close it.
    context = application.run(args);
  }

  // Returns as soon as the worker thread starts; the close and rebuild happen on that thread, not
  // on the caller's.
  public static void restart() {
    // Restarts run one at a time, each against the context left by the previous one.
    Thread thread = new Thread(() -> {
      synchronized (Application.class) {
        // Arguments are fetched before close(), since beans can no longer be read from a closed
        // context; each restarted context is built from these same source args, so every restart
        // reuses the first command line.
        ApplicationArguments args = context.getBean(ApplicationArguments.class);
        LOGGER.info("Restarting application...");
        context.close();

        LOGGER.debug("Restarting application with arguments: {}", (Object) args.getSourceArgs());
        // The extension class loader initializer is added again, as main() does, so the restarted
        // context loads the extension jars too; the PID file written at start stays valid.
        SpringApplication application = new SpringApplication(Application.class);
        application.addInitializers(new MasterExtensionClassLoaderInitializer());
        context = application.run(args.getSourceArgs());

        LOGGER.info("Restarted application successfully.");
      }
    });

    // Non-daemon so the JVM keeps running in the gap after close() has stopped the context's own
    // threads and before run() starts new ones.
    thread.setDaemon(false);
    thread.start();
  }

  // Spring Boot's Jackson auto-configuration adds Module beans to the shared ObjectMapper, so this
  // one lets Hibernate entities and their lazy proxies be serialized.
  @Bean
  public Hibernate6Module hibernate5Module() {
    return new Hibernate6Module();
  }

  @Bean
  @ConditionalOnProperty(name = "test-instance", matchIfMissing = true, havingValue = "false")
  public CommandLineRunner commandLineRunner(TransitionPluginService transitionPluginService,
      ClusterTypeService clusterTypeService,
      ClusterTypeClassService clusterTypeClassService,
      ClusterCommandService clusterCommandService,
      CmaInstanceService cmaInstanceService,
      TooltipDefinitionService tooltipDefinitionService,
      CredentialService credentialService,
      StorageLayoutTemplateService storageLayoutTemplateService,
      VaultProvider vaultProvider) {
    // Runs once after the context starts, and again after each restart, because restart() builds a
    // new context from this same class.
    return args -> {
      LOGGER.debug("args: {}", (Object) args);

      // Steps run one after another on the startup thread; an exception from any step stops the
      // later ones and makes the application start fail.
      cmaInstanceService.createInitialInstance();

      LOGGER.info("Loading tooltip data file");
      tooltipDefinitionService.loadTooltips();

      LOGGER.info("Loading storage layout templates");
      storageLayoutTemplateService.loadStorageLayoutTemplates();

      // Load cluster type classes
      LOGGER.info("Loading cluster type classes");
      clusterTypeClassService.loadClusterTypeClasses();

      // Load cluster types
      LOGGER.info("Loading cluster types");
      clusterTypeService.loadClusterTypes();

      LOGGER.info("Loading source commands");
      clusterCommandService.loadCommands();

      LOGGER.info("Loading transition plugins");
      transitionPluginService.loadTransitionPlugins();

      LOGGER.info("Loading default credentials");
      credentialService.loadDefaultCredentials();

      LOGGER.info("Move existing credentials into the secure store");
      credentialService.moveExistingCredentialsToVault();

      // Migration runs only when the configured provider is not an InternalKeystoreVaultProvider;
      // subclasses of it also count as the internal keystore and skip this step.
      if (!(vaultProvider instanceof InternalKeystoreVaultProvider)) {
        credentialService.migrateInternalKeystoreToVaultIfPresent();
      }
    };
  }

}
