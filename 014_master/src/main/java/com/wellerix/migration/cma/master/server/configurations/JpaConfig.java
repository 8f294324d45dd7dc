/*
 * Enables JPA repositories and entity scanning over the whole com.wellerix.migration.cma.master
 * package tree, with ExtendedJpaRepositoryBase as the implementation behind every repository
 * interface.
 */
package com.wellerix.migration.cma.master.server.configurations;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@EnableJpaRepositories(value = "com.wellerix.migration.cma.master", repositoryBaseClass = ExtendedJpaRepositoryBase.class)
@EntityScan("com.wellerix.migration.cma.master")
@Configuration
class JpaConfig {

}
