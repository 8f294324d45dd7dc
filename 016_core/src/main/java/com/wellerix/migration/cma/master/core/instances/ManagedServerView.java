package com.wellerix.migration.cma.master.core.instances;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Connection data for one managed server, including its SSH access settings.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ManagedServerView {
  private String serverUrl;

  private String username;

  private String password;

  private String sshUser;

  private String sshKey;

  /**
   * This is a primitive int, so an unset port is 0, not null, including through the builder.
   */
  private int sshPort;

  private boolean autoConfigureSsh;
}
