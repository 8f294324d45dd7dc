/*
 * Keeps the LDAP provider record that this service reads and writes under a fixed id.
 * getLdapProvider loads that row and fails with LdapProviderNotFoundException when it is absent.
 * createEmbeddedLdapProviderIfMissing saves the row only when it is absent, pointing at localhost
 * on the embedded directory's port and copying DNs and options from the application's embedded
 * LDAP properties. The port comes from the running InMemoryDirectoryServer bean when that bean can
 * be obtained, otherwise from the spring.ldap.embedded.port setting.
 */
package com.wellerix.migration.cma.master.server.security.ldap;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The service to deal with {@link LdapProviderRepository}
 */
@Service
public class LdapProviderService {

  private static final Logger LOGGER = LoggerFactory.getLogger(LdapProviderService.class);
  /**
   * Every lookup and save in this service uses this one id.
   */
  private static final Long DEFAULT_PROVIDER_ID = 1L;
  private static final LdapProvider EMPTY_LDAP_PROVIDER = new LdapProvider();
  private final LdapProviderRepository ldapProviderRepository;
  /**
   * Defaults to 8389 when unset, and may be overwritten at runtime with the embedded server's
   * actual listen port.
   */
  @Value("${spring.ldap.embedded.port:8389}")
  private int embeddedLdapPort;
  @Value("${spring.ldap.embedded.base-dn:}")
  private String embeddedLdapBaseDn;
  private ApplicationProperties.LdapProperties ldapProperties;

  private ApplicationContext applicationContext;

  public LdapProviderService(LdapProviderRepository ldapProviderRepository,
      ApplicationProperties applicationProperties,
      ApplicationContext applicationContext) {
    this.ldapProviderRepository = ldapProviderRepository;
    this.ldapProperties = applicationProperties.getLdap();
    this.applicationContext = applicationContext;
  }

  /**
   * noRollbackFor stops a missing provider from marking an enclosing transaction rollback-only
   * when the exception passes through this method.
   */
  @Transactional(readOnly = true, noRollbackFor = LdapProviderNotFoundException.class)
  public LdapProvider getLdapProvider() {
    return ldapProviderRepository.findById(DEFAULT_PROVIDER_ID)
        .orElseThrow(() ->
            new LdapProviderNotFoundException("The ldap service provider is not set yet!")
        );
  }

  @Transactional
  public void createEmbeddedLdapProviderIfMissing() {
    Optional<LdapProvider> ldapProvider = ldapProviderRepository.findById(DEFAULT_PROVIDER_ID);
    if (ldapProvider.isEmpty()) {
      int listenPort = getEmbeddedLdapServerListenPort();
      if (listenPort > 0 && embeddedLdapPort != listenPort) {
        embeddedLdapPort = listenPort;
        LOGGER.debug("Embedded ldap is listening on port {}", embeddedLdapPort);
      }
      ApplicationProperties.LdapProperties.EmbeddedLdapAdditionalProperties embeddedLdapAdditionalProperties = ldapProperties.getEmbedded();
      // providerName, bindDn, bindPassword, userSearchDn and userFilterDn are not set here, so
      // they stay null on the saved row.
      ldapProviderRepository.save(LdapProvider.builder()
          .id(DEFAULT_PROVIDER_ID)
          .url("ldap://localhost:%d".formatted(embeddedLdapPort))
          .baseDn(embeddedLdapBaseDn)
          .userDn(embeddedLdapAdditionalProperties.getUserDn())
          .groupSearchDn(embeddedLdapAdditionalProperties.getGroupSearchDn())
          .groupFilterDn(embeddedLdapAdditionalProperties.getGroupFilterDn())
          .anonymousReadOnly(embeddedLdapAdditionalProperties.isAnonymousReadOnly())
          .passwordAttribute(embeddedLdapAdditionalProperties.getPasswordAttribute())
          .build());
    }
  }

  /**
   * Returns the embedded server's bound port, or -1 when getBean throws because no single
   * InMemoryDirectoryServer bean can be obtained.
   */
  private int getEmbeddedLdapServerListenPort() {
    try {
      InMemoryDirectoryServer inMemoryDirectoryServer = applicationContext.getBean(InMemoryDirectoryServer.class);
      return inMemoryDirectoryServer.getListenPort();
    } catch (BeansException e) {
      LOGGER.error("InMemoryDirectoryServer bean must exist!");
      return -1;
    }
  }
}
