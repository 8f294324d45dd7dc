/*
 * Spring configuration that registers every bean found by component scanning under this plugin's
 * package.
 */
package com.wellerix.migration.cma.plugins.pvc;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.wellerix.migration.cma.plugins.pvc")
public class PVCConfiguration {
}
