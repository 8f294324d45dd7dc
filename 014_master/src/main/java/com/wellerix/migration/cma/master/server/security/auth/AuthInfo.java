/*
 * Mutable bean with a builder that carries an authentication type name and an idle timeout in
 * seconds, which may be null.
 */
package com.wellerix.migration.cma.master.server.security.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AuthInfo {

  private String authType;
  private Long idleTimeoutSeconds;
}
