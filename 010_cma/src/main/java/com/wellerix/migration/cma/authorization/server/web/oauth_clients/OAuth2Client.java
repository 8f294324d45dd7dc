/*
 * Persistent record of one OAuth2 client registration, mapped by Spring Data Relational to the
 * oauth2_client table, with every setting held as a String. Lombok generates the builder, both
 * constructors, accessors, equality over all fields and toString.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Version;
import org.springframework.data.relational.core.mapping.Table;

@Builder
@Table("oauth2_client")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class OAuth2Client implements Serializable {

  /**
   * The registration id is the row key, and the controller's update and delete routes look a
   * client up by it.
   */
  @Id
  private String registrationId;

  private String clientId;

  private String clientSecret;

  private String clientAuthenticationMethod;

  private String authorizationGrantType;

  private String clientName;

  private String redirectUri;

  private String scopes;

  private String authorizationUri;

  private String tokenUri;

  private String jwkSetUri;

  private String issuerUri;

  private String userInfoUri;

  private String userInfoAuthenticationMethod;

  private String userNameAttributeName;

  private String configurationMetadata;

  /**
   * Spring Data treats a null version as a new row to insert and otherwise increments it on each
   * save, refusing a write whose version no longer matches the stored one.
   */
  @Version
  private Integer version;
}
