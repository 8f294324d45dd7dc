package com.wellerix.migration.cma.server.security.ldap;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model class to hold the configuration of a single LDAP provider
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class LdapProvider {

  /**
   * No generated value is declared, so callers must set the id before saving.
   */
  @Id
  private Long id;

  // Basic info
  private String providerName;

  // Connection info

  private String url;

  private String baseDn;

  private String bindDn;

  private String bindPassword;

  @Builder.Default
  private boolean anonymousReadOnly = false;

  // User config

  private String userDn;

  private String userSearchDn;

  private String userFilterDn;

  // Basic authentication

  @Builder.Default
  private String passwordAttribute = "password";

  // Group config

  private String groupSearchDn;

  private String groupFilterDn;

  @Builder.Default
  private boolean groupSearchSubtree = false;
}
