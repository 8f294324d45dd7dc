/*
 * Builds the web security setup. The active profile picks basic auth or OpenID/JWT, and it also
 * supplies a password encoder, an LDAP context source when am2cm.ldap.enabled is true, an
 * authority mapper and a role hierarchy. A startup bean creates the data directory and limits its
 * permissions. The LDAP source depends on a stored provider and degrades to an unconfigured bean
 * when none exists.
 */
package com.wellerix.migration.cma.server.configurations;

import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.server.security.BasicAuthConfiguration;
import com.wellerix.migration.cma.server.security.GrantedAuthoritiesMapperImpl;
import com.wellerix.migration.cma.server.security.JWTSecurityConfig;
import com.wellerix.migration.cma.server.security.ldap.LdapProvider;
import com.wellerix.migration.cma.server.security.ldap.LdapProviderNotFoundException;
import com.wellerix.migration.cma.server.security.ldap.LdapProviderService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.Set;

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
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

@EnableWebSecurity
@Configuration
public class SecurityConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityConfiguration.class);

    /**
     * The profile expression matches whenever the openid profile is not active, so exactly one of
     * the basic-auth and JWT beans is created.
     */
    public static final String NOT_OPENID = "!openid";

    /**
     * When the property is absent this stays false and the embedded provider is never created.
     */
    @Value("${am2cm.ldap.embedded.enabled:false}")
    private boolean embeddedLdapEnabled;

    @Bean
    @Profile(NOT_OPENID)
    BasicAuthConfiguration basicAuthConfiguration(final ProfileManager profileManager) {
        return new BasicAuthConfiguration(profileManager);
    }

    @Bean
    @Profile("openid")
    JWTSecurityConfig jwtSecurityConfig(final ClientRegistrationRepository clientRegistrationRepository,
                                        final GrantedAuthoritiesMapper userAuthoritiesMapper) {
        return new JWTSecurityConfig(clientRegistrationRepository, userAuthoritiesMapper);
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // The delegating encoder prefixes each hash with its algorithm id and uses that prefix to
        // choose the matcher.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    @Bean
    @ConditionalOnProperty(prefix = "am2cm.ldap", name = "enabled", havingValue = "true")
    public LdapContextSource contextSource(final LdapProviderService ldapProviderService,
                                           final ProfileManager profileManager) {
        final LdapContextSource contextSource = new LdapContextSource();
        try {
            if (embeddedLdapEnabled) {
                // This runs before the lookup so that getLdapProvider can find the embedded
                // provider it may have just created.
                ldapProviderService.createEmbeddedLdapProviderIfMissing();
            }
            final LdapProvider ldapProvider = ldapProviderService.getLdapProvider();
            contextSource.setUrl(ldapProvider.getUrl());
            contextSource.setBase(ldapProvider.getBaseDn());
            contextSource.setUserDn(ldapProvider.getBindDn());
            contextSource.setPassword(ldapProvider.getBindPassword());
            contextSource.setAnonymousReadOnly(ldapProvider.isAnonymousReadOnly());
        } catch (LdapProviderNotFoundException e) {
            LOGGER.info("Ldap context source is not created due to a missing ldap provider!");
            // The bean still exists so dependants can be wired, and the empty afterPropertiesSet
            // skips the base checks that need a URL.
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
    public GrantedAuthoritiesMapper userAuthoritiesMapper() {
        return new GrantedAuthoritiesMapperImpl();
    }

    /**
     * Configure hierarchical roles: ROLE_CMA_ADMIN > ROLE_CMA_OPERATOR > ROLE_CMA_MIGRATOR
     *
     * @return role hierarchy
     */
    @Bean
    public RoleHierarchy roleHierarchy() {
        // The format yields "ROLE_CMA_ADMIN > ROLE_CMA_OPERATOR > ROLE_CMA_MIGRATOR", so an admin
        // also holds the operator and migrator authorities, and an operator also holds the
        // migrator authority.
        return RoleHierarchyImpl.fromHierarchy("%1$s > %2$s > %3$s"
                .formatted("ROLE_CMA_ADMIN", "ROLE_CMA_OPERATOR", "ROLE_CMA_MIGRATOR"));
    }

    /**
     * Creates the data folder if missing and restricts its permissions
     * to owner and group access.
     *
     * @param cmaDataDir The data folder
     */
    @Bean
    public boolean setDataFolderPermission(@Value("${am2cm.data.dir}") String cmaDataDir) {
        var path = Path.of(cmaDataDir);
        try {
            if (!Files.exists(path)) {
                // createDirectories also creates any missing parent folders.
                Files.createDirectories(path);
            }
            // These sets give rwxr-x---: the owner has full access, the group can read and enter,
            // and others get nothing.
            final Set<PosixFilePermission> perms = EnumSet.of(
                    PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_READ,
                    PosixFilePermission.GROUP_EXECUTE
            );
            // On a file system without POSIX attributes this throws; like an IOException, it is
            // caught below.
            Files.setPosixFilePermissions(path, perms);
            LOGGER.debug("{} permission set to {}", cmaDataDir, PosixFilePermissions.toString(perms));
            return true;
        } catch (Exception e) {
            // Wrapping the failure stops bean creation, so the application fails to start rather
            // than run with an unrestricted folder.
            throw new RuntimeException("Failed to restrict data folder privilege", e);
        }
    }
}
