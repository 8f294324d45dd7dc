/*
 * Points Spring Data JPA at four package roots for both repositories and entities, so agent,
 * master core, master commons and extension types are all registered in one context. Every
 * repository found uses ExtendedJpaRepositoryBase as its implementation base class.
 */
package com.wellerix.migration.cma.agent.server.config;

import com.wellerix.migration.cma.master.server.configurations.ExtendedJpaRepositoryBase;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@EnableJpaRepositories(value = {"com.wellerix.migration.cma.agent",
        "com.wellerix.migration.cma.master.core",
        "com.wellerix.migration.cma.master.commons",
        "com.wellerix.migration.cma.extensions"},
        repositoryBaseClass = ExtendedJpaRepositoryBase.class)
@EntityScan({"com.wellerix.migration.cma.agent",
        "com.wellerix.migration.cma.master.commons",
        "com.wellerix.migration.cma.master.core",
        "com.wellerix.migration.cma.extensions"})
@Configuration
public class JpaConfig {

}
