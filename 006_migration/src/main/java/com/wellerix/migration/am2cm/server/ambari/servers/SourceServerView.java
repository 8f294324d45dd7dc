/*
 * Carries the client's source server fields into create and update, with Lombok generating
 * accessors, a builder and constructors. The service replaces serverUrl with its normalized value.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceServerView {
  private Long id;
  private String serverUrl;
  private String username;
  private String password;
  private String sourceTypeId;
  private boolean configureSsh;
  private String sshKey;
  private String sshUser;
  private int sshPort;
  private boolean autoConfigureSsh;
}
