/*
 * Registers the configured source cluster in CMA: a server record, plus up to three managed
 * clusters (main, CDE and Git), all within one transaction. `register` validates the first CM
 * server URL and calls `getOrCreateServer`. That method reuses a server with the exact URL,
 * updates one found on the same host with a different URL, or creates a new one whose type comes
 * from the CDH version. The main, CDE and Git steps then run in that order on the returned server.
 * Each step first checks for an existing managed cluster, so a repeated run skips what is already
 * registered. The CDE and Git steps also require the migration feature flag.
 */
package com.wellerix.migration.cma.agent.core.servers;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNoneBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.wellerix.migration.cma.agent.core.cde.CdeConstants;
import com.wellerix.migration.cma.agent.core.cde.CdePvcEnvironmentResolver;
import com.wellerix.migration.cma.agent.core.clusters.CreateManagedCluster;
import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterService;
import com.wellerix.migration.cma.agent.core.featureflags.FeatureFlagContext;
import com.wellerix.migration.cma.agent.core.git.GitConstants;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties.CloudProperties;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties.CmProperties;
import com.wellerix.migration.common.utils.UrlUtils;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;
import com.wellerix.migration.cma.master.core.sources.servers.ServerNotFoundException;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registers the cluster pointed to by the provided cluster properties into CMA. This component
 * ensures that both the server and cluster entries are created in the CMA database.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class ClusterRegistrator {
  /**
   * Anchored at the start of the string, this captures the first number of an x.y.z version after
   * "CDH" and optional whitespace. For example, "CDH 7.1.9" gives majorVersion "7", while a bare
   * "7.1.9" does not match.
   */
  private static final Pattern CDH_VERSION_PATTERN =
      Pattern.compile("^CDH\\s*((?<majorVersion>\\d+)\\.\\d+\\.\\d+)");

  /**
   * Every step reads the cluster name from here, and that name must equal a cluster id reported by
   * the server, or registering the main cluster fails.
   */
  private final ClusterProperties clusterProperties;
  private final ClusterServerService clusterServerService;
  private final ManagedClusterService managedClusterService;
  private final ClusterService clusterService;
  private final FeatureFlagContext featureFlagContext;
  private final CdePvcEnvironmentResolver cdePvcEnvironmentResolver;

  /**
   * Registers the cluster pointed to by the provided cluster properties. If a server with the same
   * URL already exists, it is reused; a server on the same host with a different URL is updated;
   * otherwise, a new server is created. The main, CDE and Git clusters are then registered as
   * managed clusters. Missing servers or managed clusters do not roll back the transaction.
   */
  @Transactional(
      noRollbackFor = {ServerNotFoundException.class, ManagedClusterNotFoundException.class})
  public void register() {
    log.info("Starting cluster registration with properties: {}", clusterProperties);

    // An absent cm block becomes an empty builder-made instance, so execution reaches the servers
    // check below instead of dereferencing null.
    var cmProperties =
        Optional.ofNullable(clusterProperties.cm()).orElse(CmProperties.builder().build());
    if (cmProperties.servers() == null || cmProperties.servers().isEmpty()) {
      throw new ClusterRegistrationException("No server URLs configured for cluster registration");
    }

    // Only the first configured server URL is registered.
    var serverUrl =
        cmProperties.servers().stream()
            .findFirst()
            .orElseThrow(
                () ->
                    new ClusterRegistrationException(
                        "No server URL configured for cluster registration"));

    // The URL is validated before any lookup, so a malformed value never reaches the server
    // service.
    if (!UrlUtils.isValidUrl(serverUrl)) {
      throw new ClusterRegistrationException("Invalid server URL: " + serverUrl);
    }

    // The order is required: every cluster step needs the server's id, so the server must be
    // resolved first.
    try {
      var server = getOrCreateServer(serverUrl, cmProperties);
      registerMainCluster(server);
      registerCdeCluster(server);
      registerGitCluster(server);
      log.info(
          "Cluster registration completed successfully for cluster: {}", clusterProperties.name());
    } catch (ClusterRegistrationException e) {
      // Exceptions raised by this class are rethrown unchanged, which keeps their specific message
      // for the caller.
      log.error("Cluster registration failed: {}", e.getMessage(), e);
      throw e;
    } catch (Exception e) {
      // Any other failure is wrapped, with the cause attached, so callers only ever see
      // ClusterRegistrationException.
      log.error("Failed to register cluster: {}", e.getMessage(), e);
      throw new ClusterRegistrationException("Failed to register the cluster!", e);
    }
  }

  private void registerMainCluster(Server server) {
    if (isManagedClusterRegistered(server.getId(), clusterProperties.name())) {
      log.info("Cluster {} is already registered, skipping.", clusterProperties.name());
      return;
    }

    // The match is discarded. This only asserts that the server reports a cluster whose id equals
    // the configured name, and throws otherwise.
    server.getClusters().stream()
        .filter(cluster -> Objects.equals(cluster.getClusterId(), clusterProperties.name()))
        .findFirst()
        .orElseThrow(
            () ->
                new ClusterRegistrationException(
                    "Cluster %s not found on server %s"
                        .formatted(clusterProperties.name(), server.getServerUrl())));

    // SSH auto-configuration is switched off for every managed cluster this class creates.
    managedClusterService.createManagedCluster(
        CreateManagedCluster.builder()
            .serverId(server.getId())
            .clusterId(clusterProperties.name())
            .sshSettings(SshSettings.builder().autoConfigureSsh(false).build())
            .build());
    log.info("Main cluster registered successfully: {}", clusterProperties.name());
  }

  private void registerCdeCluster(Server server) {
    // An empty result means the cloud properties do not describe a CDE-eligible environment. The
    // step then returns silently, before the feature flag is read.
    var environmentName = resolveCdeEnvironmentName();
    if (environmentName.isEmpty()) {
      return;
    }

    if (!isCdeGitMigrationEnabled()) {
      log.info(
          "CDE Airflow to Git migration feature is disabled, skipping CDE cluster registration.");
      return;
    }

    // The CDE cluster gets its own id derived from the main name, so it is stored as a separate
    // managed cluster on the same server.
    var cdeClusterId = CdeConstants.getCdpClusterId(clusterProperties.name());

    if (isManagedClusterRegistered(server.getId(), cdeClusterId)) {
      log.info("CDE cluster {} is already registered, skipping.", cdeClusterId);
      return;
    }

    log.info(
        "CDE-eligible environment detected (environment={}), registering CDE cluster",
        environmentName.get());
    // The cluster entry is created before the managed cluster that refers to its id.
    clusterService.createCdeCluster(server, environmentName.get(), cdeClusterId);

    managedClusterService.createManagedCluster(
        CreateManagedCluster.builder()
            .serverId(server.getId())
            .clusterId(cdeClusterId)
            .sshSettings(SshSettings.builder().autoConfigureSsh(false).build())
            .build());
    log.info("CDE cluster registered successfully");
  }

  private void registerGitCluster(Server server) {
    // Without a repo URL the step returns before the flag and token checks, so a missing token
    // only matters once Git is configured.
    if (!isGitConfigured()) {
      return;
    }

    if (!isCdeGitMigrationEnabled()) {
      log.info(
          "CDE Airflow to Git migration feature is disabled, skipping Git cluster registration.");
      return;
    }

    // This runs before the already-registered check, so a repo URL without a token aborts
    // `register` even when the Git cluster exists.
    validateGitProperties();

    var gitClusterId = GitConstants.getGitClusterId(clusterProperties.name());
    if (isManagedClusterRegistered(server.getId(), gitClusterId)) {
      log.info("Git cluster {} is already registered, skipping.", gitClusterId);
      return;
    }

    log.info("Git configuration detected, registering Git cluster");
    // Unlike the CDE step, the cluster is created from the main cluster name rather than from a
    // resolved environment name.
    clusterService.createGitCluster(server, clusterProperties.name(), gitClusterId);

    managedClusterService.createManagedCluster(
        CreateManagedCluster.builder()
            .serverId(server.getId())
            .clusterId(gitClusterId)
            .sshSettings(SshSettings.builder().autoConfigureSsh(false).build())
            .build());
    log.info("Git cluster registered successfully: {}", gitClusterId);
  }

  private Server getOrCreateServer(String serverUrl, CmProperties cmProperties) {
    try {
      // On an exact URL match, the existing server is returned unchanged and no type resolution
      // happens.
      return clusterServerService.getServer(serverUrl);
    } catch (ServerNotFoundException e) {
      log.info(
          "Server not found by URL, checking for same host with different protocol/port: {}",
          serverUrl);
      // The parsed parts are used only to log the host.
      var urlParts = UrlUtils.getUrlParts(serverUrl);

      // Check if a server with the same host exists but different URL (e.g., protocol change)
      var serverWithProtocolChange = clusterServerService.findServerWithProtocolChange(serverUrl);
      // A match here returns the result of updating that server's URL, instead of creating a
      // second server for the same host.
      if (serverWithProtocolChange.isPresent()) {
        var existingServer = serverWithProtocolChange.get();
        log.info(
            "Found existing server {} for host {}, updating protocol from {} to {}",
            existingServer.getId(),
            urlParts.getHost(),
            existingServer.getServerUrl(),
            serverUrl);
        return clusterServerService.updateServerProtocol(existingServer, serverUrl);
      }

      // No existing server for this host, create new one
      log.info(
          "No existing server for host {}, proceeding with registration for URL: {}",
          urlParts.getHost(),
          serverUrl);
    }

    // This point is reached only when neither the exact URL nor the same host matched.
    var clusterTypeClassId = resolveClusterTypeClassId();

    log.info(
        "Registering cluster with name: {}, type: {}, serverUrl: {}",
        clusterProperties.name(),
        clusterTypeClassId,
        serverUrl);
    // If either credential is missing from the properties, it falls back to the literal "admin".
    var username = Optional.ofNullable(cmProperties.username()).orElse("admin");
    var password = Optional.ofNullable(cmProperties.password()).orElse("admin");
    var server =
        clusterServerService.createServer(
            CreateServer.builder()
                .serverUrl(serverUrl)
                .username(username)
                .password(password)
                .sourceTypeClassId(clusterTypeClassId.name())
                .build());
    log.info("Created server: {}", server);
    return server;
  }

  private ClusterTypeClassId resolveClusterTypeClassId() {
    var clusterTypeClassId = ClusterTypeClassId.CDH;
    var cdhProperties = clusterProperties.cdh();
    // A missing cdh block or a blank version keeps the CDH default. With a single argument,
    // isNoneBlank behaves like isNotBlank.
    if (cdhProperties == null || !isNoneBlank(cdhProperties.version())) {
      log.info("No CDH version specified, using default cluster type: {}", clusterTypeClassId);
      return clusterTypeClassId;
    }

    log.info("CDH version detected: {}", clusterProperties.cdh().version());
    var matcher = CDH_VERSION_PATTERN.matcher(clusterProperties.cdh().version());
    // Because of the ^ anchor, the version must begin with CDH. Text after x.y.z, such as a build
    // suffix, is still accepted.
    if (!matcher.find()) {
      throw new ClusterRegistrationException(
          "CDH version format is not recognized: " + clusterProperties.cdh().version());
    }

    var majorVersion = matcher.group("majorVersion");
    if (majorVersion != null) {
      log.info("CDH major version detected: {}", majorVersion);
      // Majors 5 and 6 map to CDH and 7 maps to CDP_PVC_BASE. For example, "CDH 8.0.0" yields "8"
      // and throws.
      clusterTypeClassId =
          switch (majorVersion) {
            case "5", "6" -> ClusterTypeClassId.CDH;
            case "7" -> ClusterTypeClassId.CDP_PVC_BASE;
            default ->
                throw new ClusterRegistrationException("Invalid CDH version: " + majorVersion);
          };
    }
    return clusterTypeClassId;
  }

  /** Checks if a managed cluster already exists for the given server ID and cluster ID. */
  private boolean isManagedClusterRegistered(Long serverId, String clusterId) {
    try {
      // Both a null result and ManagedClusterNotFoundException mean "not registered". `register`
      // is declared not to roll back for that exception.
      var managedCluster = managedClusterService.getManagedClusterInternal(serverId, clusterId);
      return managedCluster != null;
    } catch (ManagedClusterNotFoundException e) {
      return false;
    }
  }

  /**
   * Resolves the CDE environment name from the cloud properties. Returns the cluster name for
   * DataLake clusters, the environment resolved by the PVC resolver for PVC clusters, or empty if
   * not applicable or the control properties are incomplete.
   */
  Optional<String> resolveCdeEnvironmentName() {
    var cloud = clusterProperties.cloud();
    if (cloud == null) {
      return Optional.empty();
    }

    var provider = cloud.provider();
    var crn = cloud.resource() != null ? cloud.resource().crn() : null;
    // A datalake needs a non-blank provider other than "NONE" and a CRN containing "datalake". PVC
    // needs provider exactly "NONE" and a blank or missing CRN. A blank provider with no CRN
    // matches neither, so the result is empty.
    var isDatalake =
        isNotBlank(provider) && !provider.equals("NONE") && crn != null && crn.contains("datalake");
    var isCdpPvc = "NONE".equals(provider) && isBlank(crn);

    if (!isDatalake && !isCdpPvc) {
      return Optional.empty();
    }

    // Both kinds need the control values, and they are checked before the PVC resolver is called.
    if (!hasControlProperties(cloud)) {
      log.warn(
          "CDE cluster registration skipped: datacenter, accessKeyId, and privateKey"
              + " are required but not fully configured");
      return Optional.empty();
    }

    if (isCdpPvc) {
      // The resolver's Optional is returned as-is, so PVC registration can still end up skipped if
      // it is empty.
      return cdePvcEnvironmentResolver.resolve(clusterProperties);
    }

    // For a datalake, the configured cluster name itself serves as the environment name.
    return Optional.of(clusterProperties.name());
  }

  private boolean hasControlProperties(CloudProperties cloud) {
    var control = cloud.control();
    // All three values must be non-blank. A missing control block counts as incomplete.
    return control != null
        && isNotBlank(control.datacenter())
        && isNotBlank(control.accessKeyId())
        && isNotBlank(control.privateKey());
  }

  /** Checks if Git is configured in the cluster properties. */
  boolean isGitConfigured() {
    return clusterProperties.git() != null && isNotBlank(clusterProperties.git().repoUrl());
  }

  /**
   * Validates that git token is present when git is configured. Throws ClusterRegistrationException
   * if token is missing.
   */
  private void validateGitProperties() {
    var gitProps = clusterProperties.git();
    // On its only call path, isGitConfigured has already ensured a non-blank repoUrl, so in
    // practice this check reduces to the token test.
    if (isNotBlank(gitProps.repoUrl()) && isBlank(gitProps.token())) {
      throw new ClusterRegistrationException("Git token is required when repoUrl is configured");
    }
  }

  private boolean isCdeGitMigrationEnabled() {
    // The flag is read on every call and defaults to false when unset. It gates both the CDE and
    // the Git steps.
    return featureFlagContext.getBoolean("cma.cde-git-migration-enabled", false);
  }
}
