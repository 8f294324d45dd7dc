/*
 * Declares the Vault agent extension with a fixed id and version and no command types. It hands
 * the host two Spring configuration classes: VaultConfiguration, which supplies the VaultService,
 * and VaultAgentConfiguration, which supplies the credential reader.
 */
package com.wellerix.migration.cma.vault.agent;

import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;
import com.wellerix.migration.cma.vault.core.VaultConfiguration;

import java.util.Set;

public class VaultAgentExtension implements CmaAgentExtension {
  @Override
  public String getId() {
    return "vault-ext";
  }

  @Override
  public String getVersion() {
    return "1.0.0";
  }

  @Override
  public Set<String> getCommandTypes() {
    return Set.of();
  }

  @Override
  public Class<?>[] getSpringConfiguration() {
    return new Class<?>[] {VaultConfiguration.class, VaultAgentConfiguration.class};
  }
}
