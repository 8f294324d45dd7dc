/*
 * Spring configuration that scans the core package for components and registers two factory beans,
 * each given the application context. The command factory bean is named CommandFactory, with a
 * capital C, after its method.
 */
package com.wellerix.migration.cma.master.core;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandFactory;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.wellerix.migration.cma.master.core")
public class CoreConfiguration {

    @Bean
    ServerActionFactory serverActionFactory(ApplicationContext applicationContext) {
        return new ServerActionFactory(applicationContext);
    }

    @Bean
    CommandFactory CommandFactory(ApplicationContext applicationContext) {
        return new CommandFactory(applicationContext);
    }

}
