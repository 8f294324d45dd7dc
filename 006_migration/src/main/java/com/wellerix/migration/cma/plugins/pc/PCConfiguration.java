package com.wellerix.migration.cma.plugins.pc;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The Spring configuration class scanning the plugin's components.
 */
@Configuration
@ComponentScan("com.wellerix.migration.cma.plugins.pc")
public class PCConfiguration {}
