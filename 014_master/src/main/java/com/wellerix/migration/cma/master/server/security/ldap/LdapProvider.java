/*
 * JPA entity holding the settings for one LDAP directory: server URL, base and bind DNs, bind
 * credentials, and the DNs and filters used to look up users and groups. Lombok generates its
 * accessors, constructors and builder.
 */
package com.wellerix.migration.cma.master.server.security.ldap;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Data
@Builder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class LdapProvider {

  @Id
  private Long id;

  private String providerName;

  private String url;

  private String baseDn;

  private String bindDn;

  /**
   * Left out of the Lombok-generated toString, so it does not appear in log output.
   */
  @ToString.Exclude
  private String bindPassword;

  @Builder.Default
  private boolean anonymousReadOnly = false;

  private String userDn;

  private String userSearchDn;

  private String userFilterDn;

  @Builder.Default
  private String passwordAttribute = "password";

  private String groupSearchDn;

  private String groupFilterDn;

  @Builder.Default
  private boolean groupSearchSubtree = false;
}
