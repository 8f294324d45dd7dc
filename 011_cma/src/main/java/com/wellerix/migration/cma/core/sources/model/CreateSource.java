/*
 * Lombok builder and data holder with the inputs for creating a source: a source server id, a
 * source cluster id and SSH settings.
 */
package com.wellerix.migration.cma.core.sources.model;

import com.wellerix.migration.cma.core.ssh_settings.SshSettings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CreateSource {
  private Long sourceServerId;
  private String sourceClusterId;
  private SshSettings sshSettings;
}
