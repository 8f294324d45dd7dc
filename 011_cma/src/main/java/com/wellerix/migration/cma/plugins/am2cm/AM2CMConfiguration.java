/*
 * Spring configuration that component-scans the am2cm plugin package, so its annotated classes
 * become beans.
 */
package com.wellerix.migration.cma.plugins.am2cm;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.wellerix.migration.cma.plugins.am2cm")
public class AM2CMConfiguration {
}
