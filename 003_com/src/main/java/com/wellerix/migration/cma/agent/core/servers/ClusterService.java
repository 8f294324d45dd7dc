/*
 * Creates and refreshes the stored records of clusters that belong to a managed server, and writes
 * each cluster's client files to disk. Creation builds a record per cluster ID from a
 * `DefaultClusterClientServiceProxy` chosen by cluster type and saves it through
 * `ClusterRepository`. `scanClusterInternal` asks the same kind of proxy for hosts, services,
 * configs, versions and Kerberos data, and matches them by name to the entities already attached
 * to the cluster so those entities are reused. It then writes the HDFS client config, keytab and
 * krb5.conf under paths resolved from `cma.home`. `scanCluster` and `refreshCluster` run the scan
 * inside a transaction, and `refreshCluster` also starts registration and publishes a sync event.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.agent.core.clusters.SyncManagedClusterEvent;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.BaseClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointService;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigType;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterNotFoundException;
import com.wellerix.migration.cma.master.core.clusters.ClusterRepository;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppClusterRegister;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;

import jakarta.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.apache.hadoop.conf.Configuration;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Spring service that is also the `ClusterProvider`; `getCluster` overrides the provider lookup,
 * while the other public methods are called directly by other services.
 */
@Slf4j
@Validated
@Service
@RequiredArgsConstructor
public class ClusterService extends BaseClusterProvider implements ClusterProvider {
  /**
   * Service types whose Kerberos principal names decide which principals a scan keeps for a
   * kerberized cluster.
   */
  private static final List<String> KERBEROS_KEYTAB_SERVICE_TYPE =
      List.of("HDFS", "HIVE_ON_TEZ", "CMA_AGENT");

  /**
   * Config keys read for each service; each is requested as "<serviceName>::<key>", but the reply
   * is matched against the bare key.
   */
  private static final String CONFIG_PROCESS_USERNAME = "process_username";
  private static final String CONFIG_KERBEROS_PRINCIPAL = "kerberos_princ_name";

  /**
   * Only persistence dependency; every create, lookup and delete goes through this repository.
   */
  private final ClusterRepository clusterRepository;
  private final CredentialService credentialService;
  private final ApplicationProperties applicationProperties;
  private final ApplicationEventPublisher applicationEventPublisher;
  private final ClusterEndpointService clusterEndpointService;
  /**
   * Used only by `refreshCluster`, after a scan succeeds.
   */
  private final ReplicationManagerAppClusterRegister clusterServiceRmClusterRegister;

  /**
   * Root directory handed to `PathUtils` so the `${...}` variables in configured data paths
   * resolve per managed cluster.
   */
  @Value("${cma.home}")
  private String cmaHomeDir;

  /**
   * Read-only lookup of every cluster stored for one server ID; returns an empty list when none
   * exist.
   */
  @Transactional(readOnly = true)
  public List<Cluster> getClusters(long clusterManagerId) {
    return clusterRepository.findAllByServerId(clusterManagerId);
  }

  /**
   * Provider entry point; wraps the lookup in a read-only transaction.
   */
  @Transactional(readOnly = true)
  @Override
  public Cluster getCluster(Long serverId, String clusterId) {
    return getClusterInternal(serverId, clusterId);
  }

  /**
   * Looks the cluster up by its composite key of server ID and cluster ID, and throws
   * `ClusterNotFoundException` instead of returning null when no row exists.
   */
  protected Cluster getClusterInternal(final Long serverId, final String clusterId) {
    return clusterRepository.findById(ClusterPK.builder()
            .serverId(serverId)
            .clusterId(clusterId)
            .build())
        .orElseThrow(() -> new ClusterNotFoundException(serverId, clusterId));
  }

  /**
   * Plain save with no transaction annotation of its own, so it runs in the caller's transaction
   * if there is one.
   */
  public Cluster saveCluster(Cluster cluster) {
    return clusterRepository.save(cluster);
  }

  /**
   * Creates a single CDE record with a fixed display name and kerberized set to false; no scan
   * runs, so hosts, services and files are left empty.
   */
  @Transactional
  public Cluster createCdeCluster(Server server, String environmentName, String cdeClusterId) {
    // The proxy is fetched before the builder runs because runtime version and status are queried
    // remotely while the record is being built.
    DefaultClusterClientServiceProxy defaultSourceClientService =
        DefaultClusterClientServiceProxy.create(ClusterTypeId.DE_PVC_BASE);

    final Cluster cdeCluster =
        Cluster.builder()
            .serverId(server.getId())
            .clusterId(cdeClusterId)
            .displayName("CDE Virtual Cluster")
            .clusterTypeId(ClusterTypeId.DE_PVC_BASE)
            .server(server)
            .kerberized(false)
            .runtimeVersion(
                defaultSourceClientService.getRuntimeVersion(server, cdeClusterId))
            .clusterStatus(
                defaultSourceClientService.getClusterStatus(server, cdeClusterId))
            .environmentName(environmentName)
            .build();
    return clusterRepository.save(cdeCluster);
  }

  /**
   * Same shape as `createCdeCluster`, but for a Git repository source: fixed display name, not
   * kerberized, and no scan.
   */
  @Transactional
  public Cluster createGitCluster(Server server, String environmentName, String clusterId) {
    DefaultClusterClientServiceProxy defaultSourceClientService =
        DefaultClusterClientServiceProxy.create(ClusterTypeId.GIT_PVC_BASE);

    final Cluster gitCluster =
        Cluster.builder()
            .serverId(server.getId())
            .clusterId(clusterId)
            .displayName("Git Repository")
            .clusterTypeId(ClusterTypeId.GIT_PVC_BASE)
            .server(server)
            .kerberized(false)
            .runtimeVersion(defaultSourceClientService.getRuntimeVersion(server, clusterId))
            .clusterStatus(defaultSourceClientService.getClusterStatus(server, clusterId))
            .environmentName(environmentName)
            .build();
    return clusterRepository.save(gitCluster);
  }

  /**
   * Bulk creation from cluster names, for example {"a","b","c"}: a name whose type can't be
   * resolved, or whose runtime version lookup throws `ApiException`, is dropped, and the remaining
   * records are saved in a single `saveAll`.
   */
  @Transactional
  public List<Cluster> createClusters(final Server server, final Set<String> clusterNames) {

    // Each name is paired with its resolved type so that the type lookup happens once per name; a
    // null type is filtered out before any proxy is created.
    final List<Cluster> clusters = clusterRepository.saveAll(clusterNames.stream()
        .map(clusterName -> new AbstractMap.SimpleEntry<>(clusterName, getClusterTypeId(server, clusterName)))
        .filter(entry -> entry.getValue() != null)
        .<Cluster>map(entry -> {
          // Only `ApiException` is caught here; any other exception from the proxy propagates and
          // rolls back the whole batch.
          try {
            final DefaultClusterClientServiceProxy defaultSourceClientService =
                DefaultClusterClientServiceProxy.create(entry.getValue());

            return Cluster.builder()
                .clusterTypeId(entry.getValue())
                .serverId(server.getId())
                .clusterId(entry.getKey())
                .displayName(entry.getKey())
                .server(server)
                .runtimeVersion(defaultSourceClientService.getRuntimeVersion(server, entry.getKey()))
                .build();
          } catch (ApiException e) {
            log.warn("Error retrieving runtime version for cluster '{}': {}", entry.getKey(), e);
            // Null marks a skipped cluster and is removed by the `nonNull` filter below.
            return null;
          }
        }).filter(Objects::nonNull)
        .toList()
    );

    // Raised after `saveAll`, which was then given an empty list, so nothing was stored; inside
    // the transaction the caller sees only the exception.
    if (clusters.isEmpty()) {
      throw new ApiException("No clusters with valid runtime");
    }

    return clusters;
  }

  /**
   * Resolves the cluster's type from the server's configured class ID; any exception is logged and
   * turned into null so that `createClusters` can skip the name.
   */
  @Nullable
  private ClusterTypeId getClusterTypeId(final Server server, final String clusterId) {
    try {
      return DefaultClusterClientServiceProxy.getClusterTypeIdByClassId(
          server, clusterId, server.getClusterTypeClassId()
      );
    } catch (Exception e) {
      log.warn("Error retrieving type for cluster '{}': {}", clusterId, e);
      return null;
    }
  }

  /**
   * <p>
   * Refresh information about services and hosts. Analyze the hosts and services of the cluster
   * and complete the information in the database of hosts and services
   *
   * @param cluster the cluster
   * @return cluster result
   */
  @Transactional
  public Cluster scanCluster(final Cluster cluster) {
    // Transactional wrapper so that the entity changes made by the scan are flushed when it
    // commits.
    return scanClusterInternal(cluster);
  }

  /**
   * Mutates the given cluster in place and returns the same instance. Steps run in order: hosts,
   * services with their user and principal values, version and status fields, service configs,
   * runtime version, the HDFS client config files, fs.defaultFS, then Kerberos principals and
   * files, then endpoints.
   */
  private Cluster scanClusterInternal(final Cluster cluster) {
    final Server server = cluster.getServer();
    final String clusterId = cluster.getClusterId();
    final ClusterTypeId clusterTypeId = cluster.getClusterTypeId();
    final ClusterClientService clusterClientService =
        DefaultClusterClientServiceProxy.create(clusterTypeId);

    // Gather hosts from DB and Cloud provider
    // DB
    final Map<String, ClusterHost> existingHosts =
        Optional.ofNullable(cluster.getHosts()).orElse(Collections.emptySet()).stream()
            .collect(Collectors.toMap(ClusterHost::getHostName, Function.identity()));
    // Renew or create new ClusterHost instances
    final Set<ClusterHost> newHosts = clusterClientService.getClusterHostNames(server, clusterId)
        .stream()
        .map(hostName -> {
          // A host already stored is reused, so its identity and any other fields are kept; only
          // hosts the provider no longer reports are dropped.
          if (existingHosts.containsKey(hostName)) {
            final ClusterHost sourceClusterHost = existingHosts.get(hostName);
            sourceClusterHost.setHostName(hostName);
            return sourceClusterHost;
          } else {
            return ClusterHost.builder()
                .serverId(server.getId())
                .clusterId(clusterId)
                .hostName(hostName)
                .cluster(cluster)
                .build();
          }
        }).collect(Collectors.toSet());
    // The set already attached to the cluster is cleared and refilled rather than replaced, so the
    // cluster keeps the same collection instance.
    if (cluster.getHosts() == null) {
      cluster.setHosts(newHosts);
    } else {
      // The clear is skipped when nothing was stored, because the attached set is then already
      // empty.
      if (!existingHosts.isEmpty()) {
        cluster.getHosts().clear();
      }
      cluster.getHosts().addAll(newHosts);
    }

    // The domain `ClusterService` entity shares this class's simple name, so it is written out
    // fully qualified throughout.
    final Map<String, com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService> existingServices =
        Optional.ofNullable(cluster.getServices()).orElse(Collections.emptyList()).stream()
            .collect(Collectors.toMap(
                com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService::getServiceName,
                Function.identity()));

    // Renew or create new ClusterService instances from list of services from Cloud provider
    final List<com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService> newServices =
        clusterClientService.getClusterServices(server, clusterId).stream()
            .map(service -> {
              // Matching is by service name; a reused service keeps its stored type and gets only
              // a fresh name and link.
              if (existingServices.containsKey(service.getName())) {
                final com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService
                    clusterService = existingServices.get(service.getName());
                clusterService.setServiceName(service.getName());
                clusterService.setServiceLink(service.getLink());
                return clusterService;
              } else {
                return com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService
                    .builder()
                    .serverId(server.getId())
                    .clusterId(clusterId)
                    .serviceName(service.getName())
                    .serviceType(service.getType())
                    .serviceLink(service.getLink())
                    .cluster(cluster)
                    .build();
              }
            }).toList();

    // Add process username info service
    newServices.forEach(service ->
        clusterClientService.getConfigValues(
                server,
                clusterId,
                List.of(
                    service.getServiceName() + "::" + CONFIG_PROCESS_USERNAME,
                    service.getServiceName() + "::" + CONFIG_KERBEROS_PRINCIPAL
                )
            )
            .forEach((configName, configValue) ->
                {
                  // The switch matches the bare key names, so any other key in the returned map
                  // throws `IllegalStateException` and stops the scan.
                  switch (configName) {
                    case CONFIG_PROCESS_USERNAME -> {
                      service.setProcessUserName(String.valueOf(configValue));
                    }
                    case CONFIG_KERBEROS_PRINCIPAL -> {
                      service.setKerberosPrincipalName(String.valueOf(configValue));
                    }
                    default -> throw new IllegalStateException(
                        "Not request config value " + configName);
                  }
                })
    );

    // Same in-place refill as for hosts; `newServices` comes from `toList()` and is set directly
    // only when the cluster had no list.
    if (cluster.getServices() == null) {
      cluster.setServices(newServices);
    } else {
      if (!existingServices.isEmpty()) {
        cluster.getServices().clear();
      }
      cluster.getServices().addAll(newServices);
    }

    // Add other cloud provider information
    cluster.setCurrentVersion(clusterClientService.getCurrentVersion(server, clusterId));
    cluster.setSourceVersion(clusterClientService.getSourceVersion(server, clusterId));
    // A null answer from the provider is stored as false, so the Kerberos branch below runs only
    // on an explicit true.
    cluster.setKerberized(
        Optional.ofNullable(clusterClientService.isClusterKerberized(server, clusterId)).orElse(false)
    );
    cluster.setClusterPlatform(clusterClientService.getClusterPlatform(server, clusterId));
    cluster.setClusterStatus(clusterClientService.getClusterStatus(server, clusterId));
    cluster.setHiveWarehouseDir(clusterClientService.getHiveWarehouseDir(server, clusterId));
    // A null result from the helper is stored as an empty string.
    cluster.setHiveMetastoreDatabasePassword(
        Optional.ofNullable(getHiveMetastoreDatabasePassword(clusterClientService, cluster))
            .orElse("")
    );
    cluster.setHbaseRootDir(clusterClientService.getHBaseRootDir(server, clusterId));
    cluster.setClusterManagerLink(clusterClientService.getClusterManagerLink(server, clusterId));
    cluster.setClusterCreationDateTime(
        clusterClientService.getClusterCreationDateTime(server, clusterId));

    // Keys are upper-cased so that the `upsertClusterServiceConfig` lookup ignores case; two
    // stored configs whose names differ only in case make `toMap` throw.
    final Map<String, ClusterServiceConfig> existingConfigsByName =
        Optional.ofNullable(cluster.getClusterServiceConfigs()).orElseGet(Collections::emptyList)
            .stream()
            .collect(Collectors.toMap(c -> c.getName().toUpperCase(), Function.identity()));

    // Each Spark max-age config is upserted only when a service of the matching type exists;
    // configs for a type that has since gone are not removed.
    if (cluster.getServices().stream().anyMatch(
        service -> "SPARK_ON_YARN".equals(service.getServiceType()))) {
      upsertClusterServiceConfig(
          existingConfigsByName, ClusterServiceConfigType.SPARK2_MAX_AGE.name(),
          clusterClientService.getSparkHistoryMaxAge(
              server, clusterId, "SPARK_ON_YARN", "SPARK_YARN_HISTORY_SERVER"
          ), server.getId(), clusterId
      );
    }
    if (cluster.getServices().stream().anyMatch(
        service -> "SPARK3_ON_YARN".equals(service.getServiceType()))) {
      upsertClusterServiceConfig(
          existingConfigsByName, ClusterServiceConfigType.SPARK3_MAX_AGE.name(),
          clusterClientService.getSparkHistoryMaxAge(
              server, clusterId, "SPARK3_ON_YARN",
              "SPARK3_YARN_HISTORY_SERVER"
          ), server.getId(), clusterId
      );
    }
    // Every config in the map is written back, including stored ones that no upsert touched.
    if (cluster.getClusterServiceConfigs() == null) {
      cluster.setClusterServiceConfigs(new ArrayList<>(existingConfigsByName.values()));
    } else {
      cluster.getClusterServiceConfigs().clear();
      cluster.getClusterServiceConfigs().addAll(existingConfigsByName.values());
    }

    // Retrieve and store the full runtime version
    String clouderaRuntimeVersion =
        clusterClientService.getRuntimeVersion(server, clusterId);
    cluster.setClouderaRuntimeFullVersion(clouderaRuntimeVersion);
    // Parse and store short runtime version
    cluster.setClouderaRuntimeVersion(
        ParcelUtils.getRuntimeVersion(clouderaRuntimeVersion)
    );

    // The server ID and cluster ID form the key whose values fill the path variables, so every
    // managed cluster gets its own file locations.
    final ManagedClusterPK managedClusterId =
        new ManagedClusterPK(server.getId(), clusterId);
    final StringSubstitutor pathVariableSubstitutor =
        PathUtils.getPathVariableSubstitutor(cmaHomeDir, managedClusterId);

    // Retrieve and store the HDFS ClientConfig
    saveServiceClientConfig(
        clusterClientService, server, clusterId,
        newServices.stream()
            .filter(clusterService -> clusterService.getServiceType().equals("HDFS"))
            .map(com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService::getServiceName)
            .toList(),
        pathVariableSubstitutor
    );

    final ApplicationProperties.DataSourceProperties dataProps =
        applicationProperties.getCluster().getData();
    // Same folder that `saveServiceClientConfig` checks against, resolved again here so
    // core-site.xml can be read from it.
    final String confFolderPath =
        pathVariableSubstitutor.replace(Path.of(dataProps.getPath(),
            dataProps.getServiceClientConfFolderName()));

    // Store hdfs name node url
    cluster.setHdfsNamespace(readFsDefaultFS(confFolderPath));

    // Create or recycle existing CluserKerberosPrincipals
    if (Boolean.TRUE.equals(cluster.getKerberized())) {
      // Existing principals are keyed by full principal string so they can be reused; two stored
      // principals with the same string make `toMap` throw.
      final Map<String, ClusterKerberosPrincipal> existingKerberosPrincipals =
          Optional.ofNullable(cluster.getKerberosPrincipals())
              .orElse(Collections.emptySet()).stream()
              .collect(Collectors.toMap(ClusterKerberosPrincipal::getPrincipal,
                  Function.identity()));

      // Built from the scanned services' `kerberos_princ_name` values, so it depends on the config
      // step above having run.
      final Set<String> actualKerberosPrincipalPrefixes =
          cluster.getServices().stream()
              .filter(
                  service -> KERBEROS_KEYTAB_SERVICE_TYPE.contains(service.getServiceType()))
              .map(com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService::getKerberosPrincipalName)
              .collect(Collectors.toSet());

      // A principal is kept when the text before its first "/" equals one of those names; for
      // example, "hdfs/node1@REALM" is kept only if some HDFS, HIVE_ON_TEZ or CMA_AGENT service
      // reported "hdfs".
      final Set<ClusterKerberosPrincipal> newKerberosPrincipals =
          clusterClientService.getKerberosPrincipals(server)
              .stream()
              .filter(principal ->
                  // Discard principal belongs to a not registered service
                  actualKerberosPrincipalPrefixes.contains(principal.split("/", 2)[0])
              ).map(p ->
                  existingKerberosPrincipals.containsKey(p)
                      ? existingKerberosPrincipals.get(p)
                      : ClusterKerberosPrincipal.builder()
                          .principal(p)
                          .build()
              ).collect(Collectors.toSet());

      // Same in-place refill as for hosts and services.
      if (cluster.getKerberosPrincipals() == null) {
        cluster.setKerberosPrincipals(newKerberosPrincipals);
      } else {
        if (!existingKerberosPrincipals.isEmpty()) {
          cluster.getKerberosPrincipals().clear();
        }
        cluster.getKerberosPrincipals().addAll(newKerberosPrincipals);
      }

      // The keytab is requested for the principals now attached to the cluster, which are the
      // filtered set built just above.
      saveKeytab(
          clusterClientService,
          server,
          cluster.getKerberosPrincipals().stream()
              .map(ClusterKerberosPrincipal::getPrincipal)
              .toList(),
          pathVariableSubstitutor
      );
      saveKrb5Conf(
          clusterClientService, server, pathVariableSubstitutor
      );
    }

    // Add endpoints to cluster
    clusterEndpointService.populateEndpoints(cluster);
    return cluster;
  }

  /**
   * Upserts into the map keyed by upper-cased name: a missing entry gets a new config that keeps
   * the name as given, and an existing one has only its value overwritten. The map is changed in
   * place, and the caller writes it back onto the cluster.
   */
  private void upsertClusterServiceConfig(
      Map<String, ClusterServiceConfig> existing,
      String name,
      String newValue,
      Long serverId,
      String clusterId) {
    final String key = name.toUpperCase();
    ClusterServiceConfig clusterServiceConfig = existing.get(key);
    if (clusterServiceConfig == null) {
      clusterServiceConfig =
          ClusterServiceConfig.builder()
              .serverId(serverId)
              .clusterId(clusterId)
              .name(name)
              .configValue(newValue)
              .build();

      existing.put(key, clusterServiceConfig);

    } else {
      clusterServiceConfig.setConfigValue(newValue);
    }
  }

  /**
   * Fetches the metastore password and hands it to `CredentialService`; when a credential comes
   * back, the value returned is "cma::credentials::" followed by that credential's name. A null
   * from the provider is returned as null.
   */
  private String getHiveMetastoreDatabasePassword(
      final ClusterClientService clusterClientService, final Cluster cluster) {

    String hiveMetastoreDatabasePassword =
        clusterClientService.getHiveMetastoreDatabasePassword(
            cluster.getServer(), cluster.getClusterId()
        );
    if (hiveMetastoreDatabasePassword != null) {
      final Credential credential =
          credentialService.saveHiveMetastoreDatabasePassword(
              cluster, hiveMetastoreDatabasePassword
          );
      if (credential != null) {
        hiveMetastoreDatabasePassword = "cma::credentials::" + credential.getName();
      }
    }
    return hiveMetastoreDatabasePassword;
  }

  /**
   * Writes the keytab for the given principals at the configured data path plus the keytab file
   * name, after path variables are resolved; the bytes come from a supplier passed to
   * `FileUtils.createFile`.
   */
  private void saveKeytab(
      final ClusterClientService clusterClientService,
      final Server server, final List<String> principals, StringSubstitutor pathVariableSubstitutor) {
    final String keytabFullPath = pathVariableSubstitutor.replace(Path.of(
        applicationProperties.getCluster().getData().getPath(),
        applicationProperties.getCluster().getData().getKeytabFileName())
    );

    FileUtils.createFile(() -> clusterClientService.getKeytab(server, principals), keytabFullPath);
  }

  /**
   * Writes krb5.conf from the provider, then rewrites it in place to set its encryption settings.
   */
  public void saveKrb5Conf(
      final ClusterClientService clusterClientService,
      final Server server, StringSubstitutor pathVariableSubstitutor) {
    String krb5ConfFullPath = pathVariableSubstitutor.replace(Path.of(
        applicationProperties.getCluster().getData().getPath(),
        applicationProperties.getCluster().getData().getKrb5ConfFileName())
    );

    // The path returned by `createFile` replaces the computed one, and that returned path is the
    // file rewritten next.
    krb5ConfFullPath = FileUtils.createFile(() -> clusterClientService.getKrb5Conf(server),
        krb5ConfFullPath);

    addHmacToKerb5Conf(krb5ConfFullPath);
  }

  /**
   * Unzips the client config of each named service into the resolved data path, then compares the
   * folder the last unzip reported with the configured client-config folder.
   */
  public void saveServiceClientConfig(
      final ClusterClientService clusterClientService,
      final Server server,
      final String clusterId,
      final List<String> serviceNames,
      StringSubstitutor pathVariableSubstitutor) {
    final ApplicationProperties.DataSourceProperties data =
        applicationProperties.getCluster().getData();
    final String dataSourceFullPath = pathVariableSubstitutor.replace(Path.of(
        data.getPath())
    );

    // An `AtomicReference` lets the lambda below record a result; it starts as the data path, so
    // with no service names it keeps that value.
    AtomicReference<String> confFolder = new AtomicReference<>(dataSourceFullPath);

    // Each unzip returns the extracted folder; the last one is kept for the check below
    serviceNames.forEach(serviceName -> confFolder.set(
        FileUtils.unzip(
            () -> clusterClientService.getServiceClientConfig(server, clusterId, serviceName),
            dataSourceFullPath)
    ));

    final String serviceFolderFullPath = pathVariableSubstitutor.replace(Path.of(
        dataSourceFullPath, data.getServiceClientConfFolderName()
    ));

    // A mismatch is only logged; later reads such as `readFsDefaultFS` look in the configured
    // folder, not the reported one.
    if (!serviceFolderFullPath.equals(confFolder.get())) {
      log.warn("'serviceClientConfFolderName' applicationProperty problem. '{}' folders doesn't match with '{}'",
          confFolder.get(), serviceFolderFullPath);
    }
  }

  /**
   * Rewrites krb5.conf line by line, in memory: every line up to and including the first
   * "[libdefaults]" is copied unchanged, and `processLibDefaults` handles the rest. If the file
   * has no such header, the two setting lines are appended at the end. An `IOException` is only
   * logged, so the file may stay as `createFile` wrote it.
   */
  private void addHmacToKerb5Conf(final String filePath) {
    List<String> lines = new ArrayList<>();
    boolean isFixAdded = false;

    try (BufferedReader reader = new BufferedReader(
            new FileReader(filePath, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Only the first match matters, because `processLibDefaults` reads to end of file and this
        // loop then ends.
        if (line.trim().equals("[libdefaults]")) {
          lines.add(line);
          isFixAdded = processLibDefaults(reader, isFixAdded, lines);
        } else {
          lines.add(line);
        }
      }

      if (!isFixAdded) {
        addKrb5ConfFix(lines);
      }

      FileUtils.writeToFile(filePath, lines);

    } catch (IOException e) {
      log.error("Failed to add allow_weak_crypto and permitted_enctypes to krb5.conf");
    }
  }

  /**
   * Reads every remaining line to end of file, not just the section. Lines starting with
   * allow_weak_crypto or permitted_enctypes are dropped wherever they appear, and the fix lines go
   * before the first following "[" header. For example, "[libdefaults]", "default_realm = X",
   * "allow_weak_crypto = true", "[realms]" becomes "[libdefaults]", "default_realm = X", the two
   * fix lines, then "[realms]".
   */
  private boolean processLibDefaults(final BufferedReader reader, boolean isFixAdded,
                                     final List<String> lines) throws IOException {
    String libdefaultsLine;

    while ((libdefaultsLine = reader.readLine()) != null) {
      if (!(libdefaultsLine.trim().startsWith("allow_weak_crypto")
              || libdefaultsLine.trim().startsWith("permitted_enctypes"))) {
        if (!isFixAdded && libdefaultsLine.trim().startsWith("[")) {
          addKrb5ConfFix(lines);
          isFixAdded = true;
        }
        lines.add(libdefaultsLine);
      }
    }
    // Returns false when no later header was found, and `addHmacToKerb5Conf` then appends the fix
    // at the end.
    return isFixAdded;
  }

  /**
   * The two lines are written without indentation.
   */
  private void addKrb5ConfFix(List<String> lines) {
    lines.add("allow_weak_crypto = false");
    lines.add("permitted_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 camellia256-cts-cmac camellia128-cts-cmac");
  }

  /**
   * Reads `fs.defaultFS` from core-site.xml within the given client configuration directory.
   * Returns null if not found or if the file is unavailable.
   */
  private String readFsDefaultFS(String confFolderPath) {
    try {
      // Passing false skips Hadoop's default resources, so only the core-site.xml in the given
      // folder is consulted; an unset key yields null.
      Configuration conf = new Configuration(false);
      conf.addResource(new org.apache.hadoop.fs.Path(confFolderPath, "core-site.xml"));
      return conf.get("fs.defaultFS");
    } catch (Exception e) {
      log.warn("Unable to read fs.defaultFS from core-site.xml", e);
      return null;
    }
  }

  /**
   * Publishes an SSE event carrying the cluster's source view; failures are logged and swallowed
   * so the caller continues.
   */
  protected void publishComponentVersionUpdateState(final Cluster cluster) {
    try {
      applicationEventPublisher.publishEvent(
              SseEvent.builder()
                      .source(this)
                      .eventType(EventType.CLUSTER_SERVICE_VERSION_UPDATED)
                      .payload(SourceMapper.toSourceClusterView(cluster))
                      .build());
    } catch (Exception e) {
      log.error("An error occurred while publishing the source components version update!", e);
    }
  }

  /**
   * Rescans a stored cluster and then starts its registration. Any exception is logged and
   * rethrown, with checked ones wrapped in `IllegalStateException`. The finally block publishes a
   * `SyncManagedClusterEvent` with the given IDs whether or not the refresh succeeded.
   */
  @Transactional
  public Cluster refreshCluster(final Long serverId, final String clusterName) {
    try {
      // A missing cluster is not checked for here; the scan then fails, the failure is rethrown
      // through the catch, and the sync event is still published.
      final Cluster cluster = clusterRepository.findByServerIdAndClusterId(serverId, clusterName);
      scanClusterInternal(cluster);
      // Runs only after a scan that completed without throwing.
      clusterServiceRmClusterRegister.startRmClusterRegistration(
              ManagedClusterPK.builder()
                      .serverId(cluster.getServerId())
                      .clusterId(cluster.getClusterId())
                      .build(),
              cluster.getClusterTypeId()
      );
      return cluster;
    } catch (Exception e) {
      log.error("An error occurred while refreshing the cluster", e);
      throw e instanceof RuntimeException runtimeException
          ? runtimeException
          : new IllegalStateException(e);
    } finally {
      applicationEventPublisher.publishEvent(
              new SyncManagedClusterEvent(
                      ManagedClusterPK.builder().serverId(serverId).clusterId(clusterName).build())
      );
    }
  }

  /**
   * Deletes every stored cluster of the given server.
   */
  public void deleteClusters(final Long serverId) {
    clusterRepository.deleteByServerId(serverId);
  }

  /**
   * Deletes by composite key of server ID and cluster ID.
   */
  public void deleteCluster(final Long serverId, final String clusterId) {
    clusterRepository.deleteById(ClusterPK.builder().serverId(serverId).clusterId(clusterId).build());
  }
}
