/*
 * Component-scans the com.wellerix.migration.cma.master.server package and its subpackages for
 * beans.
 */
package com.wellerix.migration.cma.master.server;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.wellerix.migration.cma.master.server")
public class ServerConfiguration {

}
