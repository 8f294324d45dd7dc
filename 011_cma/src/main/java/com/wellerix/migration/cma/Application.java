/*
 * Boots the CMA Spring Boot server, keeps the running application context in a static field, and
 * can rebuild that context in place with the original command-line arguments. On a normal
 * (non-test) start, a command-line runner seeds the data the server relies on: it creates the
 * initial instance, loads tooltips, source type classes, source types, targets, commands and
 * transition plugins, then moves stored user settings into credentials. When the Vault profile is
 * active it also moves credentials into the Vault. The class also registers the Jackson Hibernate
 * module and the OpenAPI and Spring Data web settings.
 */
package com.wellerix.migration.cma;

import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.instances.CmaInstanceService;
import com.wellerix.migration.cma.core.plugins.TransitionPluginService;
import com.wellerix.migration.cma.core.sources.types.SourceTypeClassService;
import com.wellerix.migration.cma.core.sources.types.SourceTypeService;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingService;
import com.wellerix.migration.cma.core.tooltip.TooltipDefinitionService;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingService;
import com.fasterxml.jackson.datatype.hibernate6.Hibernate6Module;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.info.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.web.config.EnableSpringDataWebSupport;

@OpenAPIDefinition(info = @Info(title = "CMA Server API", license = @License(name = "Apache 2.0", url = "https://www.apache.org/licenses/LICENSE-2.0")))
@SpringBootApplication
@ConfigurationPropertiesScan("com.wellerix.migration.cma")
@EnableSpringDataWebSupport(pageSerializationMode = EnableSpringDataWebSupport.PageSerializationMode.VIA_DTO)
@SuppressWarnings("PMD.UseUtilityClass")
public class Application {

    // Shared by main, restart and the startup runner.
    private static final Logger LOGGER = LoggerFactory.getLogger(Application.class);

    // Holds the live context so restart can close it and replace it; volatile so the restart
    // thread sees the value assigned by main or by an earlier restart.
    private static volatile ConfigurableApplicationContext context;

    /**
     * Main entry point for the CMA Server.
     */
    public static void main(String[] args) {
        // Built as an instance rather than through the static run so a listener can be added
        // before start.
        final SpringApplication application = new SpringApplication(Application.class);
        // Write the PID file of the running application
        application.addListeners(new ApplicationPidFileWriter());
        // Kept so restart has a context to close and to read the original arguments from.
        context = application.run(args);
    }

    // Returns at once; the close and the new run happen later on the spawned thread, so callers
    // cannot assume the new context exists when this returns.
    public static void restart() {

        // The restart runs on its own non-daemon thread. That thread keeps the JVM alive between
        // close and the next run, and it is not a thread owned by the context being closed.
        // Restarts run one at a time, each against the context left by the previous one.
        final Thread thread = new Thread(() -> {
            // Locking on the class makes two restart threads run back to back, each seeing the
            // context assigned by the one before.
            synchronized (Application.class) {
                // Read before close, because beans cannot be fetched from a closed context.
                final ApplicationArguments applicationArguments = context.getBean(ApplicationArguments.class);
                LOGGER.info("Restarting application...");
                context.close();
                // The cast keeps the argument array as one log parameter instead of letting SLF4J
                // spread it as varargs.
                LOGGER.debug("Restarting application with arguments: {}", (Object) applicationArguments.getSourceArgs());
                // Uses the static run, so the PID file listener added in main is not attached to
                // the new context.
                context = SpringApplication.run(Application.class, applicationArguments.getSourceArgs());
                LOGGER.info("Restarted application successfully.");
            }
        });
        // A non-daemon thread keeps the JVM alive in the gap after close, when no other Spring
        // threads may be left running.
        thread.setDaemon(false);
        thread.start();

    }

    // Spring Boot adds Module beans to its ObjectMapper, so Jackson can serialize Hibernate 6
    // entities and their lazy proxies.
    @Bean
    public Hibernate6Module hibernate5Module() {
        return new Hibernate6Module();
    }

    /**
     * Initial loading of source types, transition plugins, etc.
     */
    @Bean
    @ConditionalOnProperty(name = "test-instance", matchIfMissing = true, havingValue = "false")
    public CommandLineRunner commandLineRunner(TransitionPluginService transitionPluginService, SourceTypeService sourceTypeService,
                                               SourceTypeClassService sourceTypeClassService, ClusterCommandService clusterCommandService,
                                               TargetService targetService, CmaInstanceService cmaInstanceService,
                                               TooltipDefinitionService tooltipDefinitionService, ProfileManager profileManager,
                                               TransitionUserSettingService transitionUserSettingService,
                                               TargetUserSettingService targetUserSettingService, CredentialService credentialService) {
        // Steps run in the order written, and an exception in any of them stops the later steps
        // and fails application startup.
        return args -> {
            // Same cast as in restart, so the array is logged as a single value.
            LOGGER.debug("args: {}", (Object) args);

            cmaInstanceService.createInitialInstance();

            // Load the tooltips
            LOGGER.info("Loading tooltip data file");
            tooltipDefinitionService.loadTooltips();

            // Load source types classes
            LOGGER.info("Loading source type classes");
            sourceTypeClassService.loadSourceTypeClasses();

            // Load source types
            LOGGER.info("Loading source types");
            sourceTypeService.loadSourceTypes();

            // Load targets
            LOGGER.info("Loading targets");
            targetService.loadTargets();

            // Load source commands
            LOGGER.info("Loading source commands");
            clusterCommandService.loadCommands();

            // Load transition plugins
            LOGGER.info("Loading transition plugins");
            transitionPluginService.loadTransitionPlugins();

            // Move existing user settings to credentials
            transitionUserSettingService.moveExistingTransitionUserSettingsToCredentials();
            targetUserSettingService.moveExistingTargetUserSettingsToCredentials();

            // Comes after the settings migration, so the Vault move runs only once any credentials
            // made from user settings have been created.
            if (profileManager.isActiveVault()) {
                LOGGER.info("Move existing credentials into the Vault");
                credentialService.moveExistingCredentialsToVault();
            }
        };

    }

}
