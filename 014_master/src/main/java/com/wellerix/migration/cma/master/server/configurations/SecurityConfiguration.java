/*
 * Builds the master's security beans: authentication, password hashing, role ordering, and an LDAP
 * connection whose settings come from the stored LDAP provider rather than from properties. Bean
 * creation also prepares the data directory at startup and restricts its POSIX permissions, and
 * startup fails if that is not possible.
 */
package com.wellerix.migration.cma.master.server.configurations;

import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.server.security.BasicAuthConfiguration;
import com.wellerix.migration.cma.master.server.security.GrantedAuthoritiesMapperImpl;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProvider;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProviderNotFoundException;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProviderService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.access.hierarchicalroles.RoleHierarchy;
import org.springframework.security.access.hierarchicalroles.RoleHierarchyImpl;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

@EnableWebSecurity
@Configuration
public class SecurityConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityConfiguration.class);
    /**
     * Profile expression that is active whenever the openid profile is not.
     */
    public static final String NOT_OPENID = "!openid";

    /**
     * When true, contextSource creates the embedded LDAP provider before reading the provider.
     */
    @Value("${cma.ldap.embedded.enabled:false}")
    private boolean embeddedLdapEnabled;

    @Bean
    @Profile(NOT_OPENID)
    BasicAuthConfiguration basicAuthConfiguration(ProfileManager profileManager) {
        return new BasicAuthConfiguration(profileManager);
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Hashes with the factory's default algorithm and prefixes each hash with its algorithm
        // id, so stored hashes from other supported algorithms still match.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    @ConditionalOnProperty(prefix = "cma.ldap", name = "enabled", havingValue = "true")
    @Bean
    public LdapContextSource contextSource(LdapProviderService ldapProviderService, ProfileManager profileManager) {
        var contextSource = new LdapContextSource();
        try {
            // Runs before the lookup so that, with embedded LDAP on, getLdapProvider can find a
            // provider.
            if (embeddedLdapEnabled) {
                ldapProviderService.createEmbeddedLdapProviderIfMissing();
            }
            LdapProvider ldapProvider = ldapProviderService.getLdapProvider();
            contextSource.setUrl(ldapProvider.getUrl());
            contextSource.setBase(ldapProvider.getBaseDn());
            contextSource.setUserDn(ldapProvider.getBindDn());
            contextSource.setPassword(ldapProvider.getBindPassword());
            contextSource.setAnonymousReadOnly(ldapProvider.isAnonymousReadOnly());
        } catch (LdapProviderNotFoundException exception) {
            LOGGER.info("Ldap context source is not created due to a missing ldap provider!");
            // Overriding afterPropertiesSet skips the base class's setup checks, so the bean is
            // created unconfigured and startup continues.
            return new LdapContextSource() {
                @Override
                public void afterPropertiesSet() {
                    // No provider is stored yet, so the source stays unconfigured without a URL.
                }
            };
        }
        return contextSource;
    }

    @Bean
    public GrantedAuthoritiesMapper userAuthoritiesMapper(ObjectMapper objectMapper) {
        return new GrantedAuthoritiesMapperImpl(objectMapper);
    }

    @Bean
    public RoleHierarchy roleHierarchy() {
        // Formats to ROLE_CMA_ADMIN > ROLE_CMA_OPERATOR > ROLE_CMA_MIGRATOR: an admin also holds
        // the operator and migrator roles, and an operator also holds the migrator role.
        String hierarchy = "%1$s > %2$s > %3$s".formatted("ROLE_CMA_ADMIN", "ROLE_CMA_OPERATOR", "ROLE_CMA_MIGRATOR");
        return RoleHierarchyImpl.fromHierarchy(hierarchy);
    }

    @Bean
    public boolean setDataFolderPermission(@Value("${cma.data.dir}") String cmaDataDir) {
        var path = Path.of(cmaDataDir);
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path);
            }
            // Equals rwxr-x---: the owner has full access, the group can read and list, and others
            // get nothing.
            var perms = EnumSet.of(
                    PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_READ,
                    PosixFilePermission.GROUP_EXECUTE);
            // Throws UnsupportedOperationException on file systems without POSIX attributes, which
            // the catch turns into a startup failure.
            Files.setPosixFilePermissions(path, perms);
            LOGGER.debug("{} permission set to {}", cmaDataDir, PosixFilePermissions.toString(perms));
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Failed to restrict data folder privilege", e);
        }
    }
}
