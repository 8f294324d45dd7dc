package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;

import jakarta.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for the single-row CRUD of {@link LdapProvider}. The bind password is never stored inline
 * on the row: on write it is pushed to the {@link VaultProvider} at a fixed path and only a {@code <path>:<key>}
 * reference is kept; on read the real password is fetched back for the LDAP client.
 */
@Service
public class LdapProviderService {

  private static final Logger LOGGER = LoggerFactory.getLogger(LdapProviderService.class);

  /**
   * Every provider gets this fixed name. Update never changes it.
   */
  static final String LDAP_PROVIDER_NAME = "Cma Ldap Provider";
  static final String BIND_PASSWORD_VAULT_PATH = "ldap-provider/bind-password";
  static final String BIND_PASSWORD_KEY = "bindPassword";

  private final LdapProviderRepository ldapProviderRepository;
  private final VaultProvider vaultProvider;

  private static final String CREDENTIAL_STORE_REF_PREFIX = "secret/";

  public LdapProviderService(LdapProviderRepository ldapProviderRepository,
                             VaultProvider vaultProvider) {
    this.ldapProviderRepository = ldapProviderRepository;
    this.vaultProvider = vaultProvider;
  }

  /**
   * Returns the single Ldap Provider configuration or null if there is no provider configured.
   *
   * @return the Ldap Provider entity with whatever is stored inline in the bind password reference
   */
  @Nullable
  public LdapProvider getLdapProvider() {
    List<LdapProvider> ldapProviders = ldapProviderRepository.findAll();
    // Only the first row is used. Create refuses to add a second row, so normally there is at most
    // one. The bind password here is still the stored reference, not the real secret.
    return ldapProviders.isEmpty() ? null : ldapProviders.get(0);
  }

  /**
   * Same as {@link #getLdapProvider()} but resolves the bind password reference against the
   * {@link VaultProvider}, returning the *real* password so the LDAP client can bind.
   *
   * @return the Ldap Provider entity with the real bind password retrieved from the credential store
   */
  @Nullable
  public LdapProvider getLdapProviderWithRealBindPassword() {
    LdapProvider ldapProvider = getLdapProvider();
    if (ldapProvider == null) {
      return null;
    }
    return withResolvedBindPassword(ldapProvider);
  }

  @Transactional
  public LdapProvider createLdapProvider(UpsertLdapProviderRequest request) {
    // Create is refused once any row exists, and the service answers with HTTP 400. Use update to
    // change the existing provider.
    if (!ldapProviderRepository.findAll().isEmpty()) {
      throw new SingleLdapProviderAllowedException();
    }
    LdapProvider ldapProvider = LdapProvider.builder()
        .providerName(LDAP_PROVIDER_NAME)
        .url(request.url())
        .baseDn(request.baseDn())
        .bindDn(request.bindDn())
        .anonymousReadOnly(request.anonymousReadOnly())
        .userDn(request.userDn())
        .userSearchDn(request.userSearchDn())
        .userFilterDn(request.userFilterDn())
        .groupSearchDn(request.groupSearchDn())
        .groupFilterDn(request.groupFilterDn())
        .groupSearchSubtree(request.groupSearchSubtree())
        .enabled(request.enabled())
        .build();
    // The secret goes to the vault before the row is saved. The row only ever keeps the path:key
    // reference.
    storeBindPassword(ldapProvider, request.bindPassword());
    return ldapProviderRepository.save(ldapProvider);
  }

  @Transactional
  public LdapProvider updateLdapProvider(UpsertLdapProviderRequest request) {
    LdapProvider existingLdapProvider = getLdapProvider();
    if (existingLdapProvider == null) {
      throw new LdapProviderNotFoundException();
    }
    existingLdapProvider.setUrl(request.url());
    existingLdapProvider.setBaseDn(request.baseDn());
    existingLdapProvider.setBindDn(request.bindDn());
    existingLdapProvider.setAnonymousReadOnly(request.anonymousReadOnly());
    existingLdapProvider.setUserDn(request.userDn());
    existingLdapProvider.setUserSearchDn(request.userSearchDn());
    existingLdapProvider.setUserFilterDn(request.userFilterDn());
    existingLdapProvider.setGroupSearchDn(request.groupSearchDn());
    existingLdapProvider.setGroupFilterDn(request.groupFilterDn());
    existingLdapProvider.setGroupSearchSubtree(request.groupSearchSubtree());
    existingLdapProvider.setEnabled(request.enabled());
    // An update with a blank or absent password clears the stored reference. The vault secret
    // itself is not deleted here.
    storeBindPassword(existingLdapProvider, request.bindPassword());
    return ldapProviderRepository.save(existingLdapProvider);
  }

  /**
   * If the request carries a (new) bind password it is pushed to the credential store at the fixed
   * {@value #BIND_PASSWORD_VAULT_PATH} path (updating it in place when a secret already exists) and
   * the {@code <writtenPath>:<key>} reference is stored. An absent/blank password clears the reference.
   */
  private void storeBindPassword(LdapProvider ldapProvider, String bindPassword) {
    if (StringUtils.isBlank(bindPassword)) {
      ldapProvider.setBindPassword(null);
      return;
    }
    String secretPath;
    // An existing secret is patched in place, and a new one is written otherwise. Both cases use
    // the same fixed path and key.
    if (vaultProvider.exists(BIND_PASSWORD_VAULT_PATH)) {
      secretPath = vaultProvider.patchSecret(BIND_PASSWORD_VAULT_PATH, Map.of(BIND_PASSWORD_KEY, bindPassword));
    } else {
      secretPath = vaultProvider.writeSecret(BIND_PASSWORD_VAULT_PATH, Map.of(BIND_PASSWORD_KEY, bindPassword));
    }
    // Resolution splits on the last colon, so a path containing colons still round-trips. For
    // example, a returned path P is stored as "P:bindPassword".
    ldapProvider.setBindPassword(secretPath + ":" + BIND_PASSWORD_KEY);
  }

  private LdapProvider withResolvedBindPassword(LdapProvider ldapProvider) {
    String secretKey = ldapProvider.getBindPassword();
    // Only references starting with "secret/" are resolved. Null, blank or any other value is
    // returned unchanged.
    if (!StringUtils.startsWith(secretKey, CREDENTIAL_STORE_REF_PREFIX)) {
      return ldapProvider;
    }
    // Here -1 means there is no colon. Index 0 cannot happen after the prefix check.
    // "secret/a/b:bindPassword" splits into the path "secret/a/b" and the key "bindPassword".
    int sep = secretKey.lastIndexOf(":");
    if (sep <= 0) {
      LOGGER.warn("LDAP bind password has unexpected format in credential store reference; skipping resolution");
      return ldapProvider;
    }
    String path = secretKey.substring(0, sep);
    String key = secretKey.substring(sep + 1);

    // A missing secret or a missing key gives a null password instead of an exception. The stored
    // value must be a String, or the cast fails.
    String realPassword = (String) Optional.ofNullable(vaultProvider.readSecret(path))
        .orElse(Collections.emptyMap())
        .getOrDefault(key, null);

    // A fresh copy is returned, so the repository entity keeps the reference and never holds the
    // plaintext.
    return cloneWithBindPassword(ldapProvider, realPassword);
  }

  private static LdapProvider cloneWithBindPassword(LdapProvider source, String bindPassword) {
    return LdapProvider.builder()
        .providerName(source.getProviderName())
        .url(source.getUrl())
        .baseDn(source.getBaseDn())
        .bindDn(source.getBindDn())
        .bindPassword(bindPassword)
        .anonymousReadOnly(source.isAnonymousReadOnly())
        .userDn(source.getUserDn())
        .userSearchDn(source.getUserSearchDn())
        .userFilterDn(source.getUserFilterDn())
        .groupSearchDn(source.getGroupSearchDn())
        .groupFilterDn(source.getGroupFilterDn())
        .groupSearchSubtree(source.isGroupSearchSubtree())
        .enabled(source.isEnabled())
        .version(source.getVersion())
        .build();
  }

}
