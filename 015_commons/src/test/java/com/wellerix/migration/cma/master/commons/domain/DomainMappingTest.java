/*
 * Runs two tests, each on its own in-memory H2 database from entityManagerFactory. One boots the
 * whole mapping and counts its entities. The other persists a HiveSQLFile, changes its path across
 * flushes and checks that the hashed path still holds the hash of the first path. Each test closes
 * its factory, and with create-drop the schema is dropped then.
 */
package com.wellerix.migration.cma.master.commons.domain;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Every job of the master reads and writes these entities, so the whole domain model must map:
 * Hibernate builds it with the naming strategies Spring Boot uses and creates its schema on H2.
 */
class DomainMappingTest {

    @Test
    void domainModelMapsAndCreatesItsSchema() {
        EntityManagerFactory entityManagerFactory = entityManagerFactory("domain");

        // More than 100 entities shows the package scan found the model, not only that boot
        // succeeded.
        assertThat(entityManagerFactory.getMetamodel().getEntities()).hasSizeGreaterThan(100);
        entityManagerFactory.close();
    }

    @Test
    void storedHiveSqlFileKeepsItsKeyWhenItsPathChanges() {
        EntityManagerFactory entityManagerFactory = entityManagerFactory("hivesqlfile");
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        entityManager.getTransaction().begin();
        // Server 1, cluster c1 and path a.sql; the expected hash below is taken from this first
        // path.
        HiveSQLFile file = HiveSQLFile.builder().serverId(1L).clusterId("c1").path("hdfs://ns1/sql/a.sql").build();
        entityManager.persist(file);
        entityManager.flush();
        // The path changes after the row is written, so the flushes that follow act as updates of
        // the stored row.
        file.setPath("hdfs://ns1/sql/b.sql");
        entityManager.flush();
        // any later query of the same unit of work flushes again
        entityManager.flush();
        entityManager.getTransaction().commit();

        // Compares with the hash of a.sql, not b.sql: a path change after storing must leave the
        // key as it was.
        assertThat(file.getHashedPath()).isEqualTo(PathUtils.hashPath("hdfs://ns1/sql/a.sql"));
        entityManagerFactory.close();
    }

    private static EntityManagerFactory entityManagerFactory(String database) {
        // DB_CLOSE_DELAY=-1 keeps the named database alive between connections; a name per test
        // keeps the two schemas apart.
        DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", "sa", "");
        dataSource.setDriverClassName("org.h2.Driver");
        Properties jpaProperties = new Properties();
        jpaProperties.put("hibernate.hbm2ddl.auto", "create-drop");
        // Makes any failing DDL statement fail the boot instead of only being logged.
        jpaProperties.put("hibernate.hbm2ddl.halt_on_error", "true");
        jpaProperties.put("hibernate.physical_naming_strategy",
                "org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy");
        jpaProperties.put("hibernate.implicit_naming_strategy",
                "org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy");
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        // Scans the whole commons package, so every entity in it joins the model.
        factory.setPackagesToScan("com.wellerix.migration.cma.master.commons");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        factory.setJpaProperties(jpaProperties);

        // Outside a Spring context this must be called by hand; it builds the factory that
        // getObject returns.
        factory.afterPropertiesSet();
        return factory.getObject();
    }
}
