/*
 * Boots the Spring Boot authorization server and keeps its running context in a static field so
 * that restart() can later replace it. restart() reads the original command-line arguments from
 * the current context. It then closes that context on a new non-daemon thread and runs a fresh one
 * with the same arguments. Both restart() and the restart thread lock on the class, so a second
 * restart waits until the first has swapped the context.
 */
package com.wellerix.migration.cma.authorization.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.ConfigurableApplicationContext;

@ConfigurationPropertiesScan("com.wellerix.migration.cma.authorization.server")
@SpringBootApplication
public class AuthorizationServerApplication {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationServerApplication.class);

    /**
     * Set by main and replaced by each restart, so main must have run before restart() is called.
     */
    private static ConfigurableApplicationContext context;

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(AuthorizationServerApplication.class);
        // Writes the process id to a file once the application has started; restarted contexts are
        // built by SpringApplication.run without this listener.
        application.addListeners(new ApplicationPidFileWriter());
        context = application.run(args);
    }

    public static synchronized void restart() {
        // The arguments are fetched before the thread closes the context, because beans cannot be
        // read from a closed context.
        ApplicationArguments applicationArguments = context.getBean(ApplicationArguments.class);

        Thread thread = new Thread(() -> {
            synchronized (AuthorizationServerApplication.class) {
                LOGGER.info("Restarting application...");
                context.close();
                LOGGER.debug("Restarting application with arguments: {}", applicationArguments.getSourceArgs());
                context = SpringApplication.run(AuthorizationServerApplication.class,
                        applicationArguments.getSourceArgs());
                LOGGER.info("Restarted application successfully.");
            }
        });
        // Non-daemon, so the JVM keeps running between closing the old context and starting the
        // new one.
        thread.setDaemon(false);
        thread.start();
    }
}
