/*
 * Starts the agent as a Spring Boot application whose annotations turn on DTO-based page
 * serialization, bind configuration-properties classes found in the agent and master commons
 * package trees, and publish OpenAPI metadata. main creates the application, attaches a process-id
 * file writer and a context initializer, then runs it with the command-line arguments.
 */
package com.wellerix.migration.cma.agent;

import com.wellerix.migration.cma.agent.extension.AgentExtensionClassLoaderInitializer;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.info.License;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.data.web.config.EnableSpringDataWebSupport;

@EnableSpringDataWebSupport(pageSerializationMode = EnableSpringDataWebSupport.PageSerializationMode.VIA_DTO)
@ConfigurationPropertiesScan(basePackages = {
        "com.wellerix.migration.cma.agent",
        "com.wellerix.migration.cma.master.commons"
})
@SpringBootApplication
@OpenAPIDefinition(
        info = @Info(
                title = "CMA Agent API",
                license = @License(name = "Apache 2.0", url = "https://www.apache.org/licenses/LICENSE-2.0")
        )
)
public class AgentApplication {

    public static void main(String[] args) {
        var application = new SpringApplication(AgentApplication.class);
        application.addListeners(new ApplicationPidFileWriter());
        // Listeners and initializers must be registered before run, because run creates and
        // refreshes the context; an initializer added after that point would never see it.
        application.addInitializers(new AgentExtensionClassLoaderInitializer());
        application.run(args);
    }
}
