/*
 * Spring configuration for the plugin. The scan registers the annotated beans of the plugin
 * package, and this class adds a DefaultCmClient as the CmClient bean.
 */
package com.wellerix.migration.cma.plugins.am2cm;

import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value = "com.wellerix.migration.cma.plugins.am2cm")
public class AM2CMConfiguration {

    @Bean
    CmClient cmClient() {
        return new DefaultCmClient();
    }

}
