package com.wellerix.migration.cma.vault.master;

import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.wellerix.migration.cma.master.commons.credentials.CredentialChangedEvent;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.instances.AgentConnectedEvent;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;

/**
 * Listens for {@link CredentialChangedEvent} and {@link AgentConnectedEvent} and mirrors the Vault secret for the Replication
 * Manager credential into the Vault namespace of online agents.
 *
 * <p>
 * <b>CredentialChangedEvent path:</b> when a credential changes, this service reads the secret from the master Vault path and writes (or patches) it into each
 * online agent's path.
 *
 * <p>
 * <b>AgentConnectedEvent path:</b> when an agent connects, this service syncs the current RM credential (if VAULT-backed) into the agent's Vault namespace.
 */
class VaultCredentialSyncService {

  private static final Logger LOGGER = LoggerFactory.getLogger(VaultCredentialSyncService.class);

  /** Namespace prefix used by agent instances. */
  private static final String VAULT_AGENT_NAMESPACE_PREFIX = "cma/";

  private final VaultProvider vaultProvider;
  private final CredentialProvider credentialProvider;
  private final CmaInstanceProvider cmaInstanceProvider;
  private final String masterVaultNamespace;

  VaultCredentialSyncService(VaultProvider vaultProvider, CredentialProvider credentialProvider,
      CmaInstanceProvider cmaInstanceProvider, String masterVaultNamespace) {
    this.vaultProvider = vaultProvider;
    this.credentialProvider = credentialProvider;
    this.cmaInstanceProvider = cmaInstanceProvider;
    this.masterVaultNamespace = masterVaultNamespace;
  }

  @EventListener
  void onCredentialChanged(CredentialChangedEvent event) {
    Credential credential = event.getCredential();

    // Every store type other than PLAINTEXT is mirrored, including a null store type.
    if (credential == null || CredentialStoreType.PLAINTEXT.equals(credential.getStoreType())) {
      return;
    }

    // Only agents online at this moment are updated. Agents that connect later get the credential
    // through onAgentConnected.
    List<CmaAgentInstance> agents = cmaInstanceProvider.getOnlineAgentInstances();
    if (agents.isEmpty()) {
      LOGGER.debug("No ONLINE agents found; skipping credential sync");
      return;
    }

    LOGGER.info("Syncing updated RM credential to {} ONLINE agent(s)", agents.size());

    // Agents are synced one after another. A Vault failure for one agent is logged and the sync
    // continues with the remaining agents.
    for (CmaAgentInstance agent : agents) {
      try {
        syncCredentialToAgent(credential, agent.getId());
      } catch (RuntimeException e) {
        LOGGER.error("Failed to sync RM credential to agent {}", agent.getId(), e);
      }
    }
  }

  @EventListener
  void onAgentConnected(AgentConnectedEvent event) {
    String agentId = event.getAgentInstance().getId();

    if (StringUtils.isBlank(agentId)) {
      LOGGER.warn("AgentConnectedEvent received with blank instance id; skipping credential sync");
      return;
    }

    Credential credential = credentialProvider.getReplicationManagerCredential();
    if (credential == null) {
      LOGGER.debug("No RM credential configured; skipping sync for agent {}", agentId);
      return;
    }

    if (CredentialStoreType.PLAINTEXT.equals(credential.getStoreType())) {
      LOGGER.debug("RM credential is not VAULT-backed; skipping sync for agent {}", agentId);
      return;
    }

    LOGGER.info("New agent {} connected; syncing RM credential to its Vault namespace", agentId);
    syncCredentialToAgent(credential, agentId);
  }

  private void syncCredentialToAgent(Credential credential, String agentId) {
    String rawSecretKey = credential.getSecretKey();
    if (StringUtils.isBlank(rawSecretKey)) {
      LOGGER.warn("RM credential has blank secretKey; skipping sync for agent {}", agentId);
      return;
    }

    // Strip the ":fieldName" suffix from the stored secretKey
    int separatorIndex = rawSecretKey.lastIndexOf(":");
    if (separatorIndex <= 0) {
      LOGGER.warn("RM credential secretKey has unexpected format '{}'; skipping sync for agent {}", rawSecretKey, agentId);
      return;
    }
    String masterPath = rawSecretKey.substring(0, separatorIndex);

    String agentPath = toAgentPath(masterPath, agentId);
    if (agentPath == null) {
      return;
    }

    // Read the current secret from master Vault
    Map<String, Object> secret = vaultProvider.readSecret(masterPath);
    // A missing secret and an empty secret both read as an empty map. Nothing is written to the
    // agent in either case.
    if (secret.isEmpty()) {
      LOGGER.warn("Could not read RM credential from master Vault path '{}'; skipping sync for agent {}", masterPath, agentId);
      return;
    }

    LOGGER.debug("Mirroring RM credential from '{}' to agent '{}' at '{}'", masterPath, agentId, agentPath);

    // Patch is used only when the agent copy already exists; a new copy is written in full. The
    // exists check costs an extra read of the agent path.
    if (vaultProvider.exists(agentPath)) {
      vaultProvider.patchSecret(agentPath, secret);
    } else {
      vaultProvider.writeSecret(agentPath, secret);
    }
  }

  /**
   * Rewrites a master Vault path to the agent-specific equivalent, or returns null if the path is outside the master namespace.
   *
   * <p>
   * Example:
   *
   * <pre>
   *   master  : secret/{masterVaultNamespace}/{rest}
   *   agent   : secret/cma/{agentId}/{rest}
   * </pre>
   */
  private String toAgentPath(String masterPath, String agentId) {
    // With namespace "cma/master" and agent "a1", "secret/cma/master/rm/cred" becomes
    // "secret/cma/a1/rm/cred".
    String masterPrefix = "secret/" + masterVaultNamespace + "/";
    String agentPrefix = "secret/" + VAULT_AGENT_NAMESPACE_PREFIX + agentId + "/";

    if (!masterPath.startsWith(masterPrefix)) {
      LOGGER.warn("Master path '{}' does not start with expected prefix '{}'; skipping sync for agent {}", masterPath, masterPrefix, agentId);
      // Null tells the caller to skip this agent. The warning is logged here, so the caller
      // returns silently.
      return null;
    }

    return agentPrefix + masterPath.substring(masterPrefix.length());
  }
}
