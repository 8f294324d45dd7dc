/*
 * Builds the single SpringLiquibase bean that either runs the configured core changelog directly
 * or runs a generated composite that also includes extension changelogs. Extensions are found
 * through ServiceLoader on the context class loader, and their changelog paths are collected in
 * order of getOrder, then getId, so the composite's inclusion order is deterministic. Both
 * branches receive the same data source, drop-first flag and version/upgrade_from parameters. Only
 * the composite branch uses ExtensionAwareSpringLiquibase.
 */
package com.wellerix.migration.cma.master.extension;

import com.wellerix.migration.cma.extensions.loader.CompositeChangelogGenerator;
import com.wellerix.migration.cma.extensions.loader.ExtensionChangelogCollector;
import com.wellerix.migration.cma.extensions.loader.liquibase.ExtensionAwareSpringLiquibase;
import com.wellerix.migration.cma.extensions.spi.CmaExtension;
import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the {@link SpringLiquibase} bean that runs the Liquibase changelog.
 * <p>
 * When no extension contributes a changelog, the core changelog is run directly.
 * Otherwise a composite changelog (core + extensions) is generated into a
 * temporary file and run instead.
 */
@Configuration
public class ExtensionLiquibaseConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionLiquibaseConfiguration.class);

    @Bean
    SpringLiquibase liquibase(
            DataSource dataSource,
            @Value("${spring.liquibase.change-log}") String coreChangelog,
            @Value("${spring.liquibase.parameters.version:}") String version,
            @Value("${spring.liquibase.parameters.upgrade_from:}") String upgradeFrom,
            @Value("${spring.liquibase.drop-first:false}") boolean dropFirst) throws IOException {
        // Use the context class loader so that extension classes loaded at runtime are visible.
        ClassLoader extensionClassLoader = Thread.currentThread().getContextClassLoader();
        // Extensions sharing an order value are ordered by id. Example: orders 10 "b" and 10 "a"
        // with 5 "c" give c, a, b.
        List<String> extensionChangelogs = ExtensionChangelogCollector.collect(
                loadExtensions(extensionClassLoader),
                CmaExtension::getChangelogPath,
                Comparator.<CmaMasterExtension>comparingInt(CmaExtension::getOrder).thenComparing(CmaExtension::getId));

        // Both parameters default to empty strings when their properties are absent, so changelogs
        // that reference them always receive a value.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("version", version);
        parameters.put("upgrade_from", upgradeFrom);

        if (extensionChangelogs.isEmpty()) {
            SpringLiquibase sl = new SpringLiquibase();
            sl.setDataSource(dataSource);
            sl.setDropFirst(dropFirst);
            sl.setChangeLogParameters(parameters);
            sl.setChangeLog(coreChangelog);
            return sl;
        }

        String yaml = CompositeChangelogGenerator.generateYaml(coreChangelog, extensionChangelogs);
        // The reference returned for the written temporary file, not the YAML text, is what
        // Liquibase is pointed at.
        String changelogRef = CompositeChangelogGenerator.writeTempFile(yaml, "cma-liquibase-composite");
        LOGGER.info("Generated composite Liquibase changelog: {}", changelogRef);

        SpringLiquibase sl = new ExtensionAwareSpringLiquibase();
        sl.setDataSource(dataSource);
        sl.setDropFirst(dropFirst);
        sl.setChangeLogParameters(parameters);
        sl.setChangeLog(changelogRef);
        return sl;
    }

    /**
     * ServiceLoader instantiates providers afresh on each call, so these instances are separate
     * from the ones ExtensionRegistry discovers.
     */
    private List<CmaMasterExtension> loadExtensions(ClassLoader classLoader) {
        List<CmaMasterExtension> extensions = new ArrayList<>();
        ServiceLoader.load(CmaMasterExtension.class, classLoader).forEach(extensions::add);
        return extensions;
    }
}
