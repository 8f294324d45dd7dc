/*
 * Discovers the clusters on a source server and records their details. createSourceClusters
 * resolves each requested name to a cluster type, keeps only clusters whose runtime version can be
 * read, then scans and saves them; refreshCluster rescans one stored cluster. A scan pulls hosts,
 * services, versions, status and paths through the cluster client, and stores the Hive metastore
 * password as a credential reference. It also unpacks the HDFS client configs and, for kerberized
 * clusters, writes a keytab and a krb5.conf under per-cluster paths. Each per-cluster step first
 * publishes the cluster's type id as a context event, and the written krb5.conf is rewritten to
 * pin allow_weak_crypto and permitted_enctypes in its libdefaults section.
 */
package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointService;
import com.wellerix.migration.cma.master.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.RuntimeNotFoundException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.ParcelUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.clusters.ClusterRepository;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import jakarta.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The service for a source cluster.
 */
@Primary
@Service
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "standalone")
public class SourceClusterService extends ClusterProviderService implements ClusterProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceClusterService.class);

    /**
     * Service types whose Kerberos principals go into the keytab; compared with each service's
     * type when the principal prefixes are collected during a kerberized scan.
     */
    private static final List<String> KERBEROS_KEYTAB_SERVICE_TYPE = List.of("HDFS", "HIVE_ON_TEZ", "CMA_AGENT");

    /**
     * Config name asked for per service as "<serviceName>::process_username"; the returned map is
     * matched on the bare name in the switch in scanSourceCluster.
     */
    private static final String CONFIG_PROCESS_USERNAME = "process_username";

    /**
     * Config name asked for per service as "<serviceName>::kerberos_princ_name"; its value becomes
     * the principal prefix used to pick keytab principals.
     */
    private static final String CONFIG_KERBEROS_PRINCIPAL = "kerberos_princ_name";

    private final ClusterClientService clusterClientService;

    private final CredentialService credentialService;

    private final ApplicationProperties applicationProperties;

    private final ClusterEndpointService clusterEndpointService;

    /**
     * Passed with the cluster key into the path variable substitutor that resolves the keytab,
     * krb5.conf and client config locations.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    public SourceClusterService(ClusterRepository clusterRepository,
                                ClusterClientService clusterClientService,
                                ApplicationEventPublisher applicationEventPublisher,
                                CredentialService credentialService,
                                ApplicationProperties applicationProperties,
                                ClusterEndpointService clusterEndpointService) {
        super(clusterRepository, applicationEventPublisher);
        this.clusterClientService = clusterClientService;
        this.credentialService = credentialService;
        this.applicationProperties = applicationProperties;
        this.clusterEndpointService = clusterEndpointService;
    }

    /**
     * A name whose type lookup fails maps to null and is dropped; the rest are built as clusters,
     * narrowed to those with a readable runtime version, attached to the server, then scanned and
     * saved. Example: for names {a, b, c}, where b's type lookup throws and c has no runtime, only
     * a is scanned and returned.
     */
    @Transactional
    public List<Cluster> createSourceClusters(Server sourceServer, Set<String> clusterNames) {
        List<Cluster> clusters = clusterNames.stream()
                .map(clusterName -> new AbstractMap.SimpleEntry<String, ClusterTypeId>(clusterName, getClusterTypeId(sourceServer, clusterName)))
                .filter(entry -> entry.getValue() != null)
                .<Cluster>map(entry -> Cluster.builder()
                        .clusterTypeId(entry.getValue())
                        .serverId(sourceServer.getId())
                        .clusterId(entry.getKey())
                        .server(sourceServer)
                        .build())
                .filter(cluster -> cluster.getClusterTypeId() != null)
                .toList();
        // The filter saves each kept cluster on its own and throws ApiException when none is left,
        // so an empty result never reaches the scan.
        sourceServer.setClusters(filterClustersWithValidRuntime(sourceServer, clusters));

        return scanSourceClusters(sourceServer.getClusters());
    }

    /**
     * Any exception from the lookup is logged and turned into null, which the caller reads as
     * "skip this cluster" instead of failing the whole batch.
     */
    @Nullable
    private ClusterTypeId getClusterTypeId(Server sourceServer, String clusterId) {
        try {
            return DefaultClusterClientServiceProxy.getClusterTypeIdByClassId(sourceServer, clusterId, sourceServer.getClusterTypeClassId());
        } catch (Exception e) {
            LOGGER.warn("Error retrieving type for cluster '{}': {}", clusterId, e.getMessage());
            return null;
        }
    }

    /**
     * Scans every cluster first, then persists all of them in one saveAll and returns what the
     * repository gives back.
     */
    private List<Cluster> scanSourceClusters(List<Cluster> sourceClusters) {
        return clusterRepository.saveAll(sourceClusters.stream().map(this::scanSourceCluster).toList());
    }

    /**
     * Fills the given cluster in place and returns that same object; it does not save, so callers
     * must persist it afterwards.
     */
    private Cluster scanSourceCluster(Cluster sourceCluster) {
        Server sourceServer = sourceCluster.getServer();
        String clusterId = sourceCluster.getClusterId();
        updateSourceTypeIdInContext(sourceCluster.getClusterTypeId());

        Set<ClusterHost> newHosts = clusterClientService.getClusterHostNames(sourceServer, clusterId)
                .stream()
                .map(hostName -> ClusterHost.builder()
                        .serverId(sourceServer.getId())
                        .clusterId(clusterId)
                        .hostName(hostName)
                        .cluster(sourceCluster)
                        .build())
                .collect(Collectors.toSet());
        // An existing host set is emptied and refilled rather than replaced, so the cluster keeps
        // the same set object it already holds.
        Set<ClusterHost> oldHosts = sourceCluster.getHosts();
        if (oldHosts != null) {
            oldHosts.clear();
            sourceCluster.getHosts().addAll(newHosts);
        } else {
            sourceCluster.setHosts(newHosts);
        }

        List<ClusterService> newServices = clusterClientService.getClusterServices(sourceServer, clusterId)
                .stream()
                .map(service -> ClusterService.builder()
                        .serverId(sourceServer.getId())
                        .clusterId(clusterId)
                        .serviceName(service.getName())
                        .serviceType(service.getType())
                        .serviceLink(service.getLink())
                        .cluster(sourceCluster)
                        .build())
                .collect(Collectors.toList());
        // Both config values for a service are fetched in one call. Any returned key other than
        // the two bare names throws IllegalStateException and aborts the scan. String.valueOf
        // turns a null value into the text "null".
        newServices.forEach(service -> {
            List<String> configKeys = List.of(
                    service.getServiceName() + "::" + CONFIG_PROCESS_USERNAME,
                    service.getServiceName() + "::" + CONFIG_KERBEROS_PRINCIPAL);
            clusterClientService.getConfigValues(sourceServer, clusterId, configKeys).forEach((s, o) -> {
                switch (s) {
                    case CONFIG_PROCESS_USERNAME:
                        service.setProcessUserName(String.valueOf(o));
                        break;
                    case CONFIG_KERBEROS_PRINCIPAL:
                        service.setKerberosPrincipalName(String.valueOf(o));
                        break;
                    default:
                        throw new IllegalStateException("Not request config value " + s);
                }
            });
        });
        // Same in-place replacement as for hosts: an existing list is cleared and refilled, and
        // only a missing list is assigned.
        List<ClusterService> oldServices = sourceCluster.getServices();
        if (oldServices != null) {
            sourceCluster.getServices().clear();
            sourceCluster.getServices().addAll(newServices);
        } else {
            sourceCluster.setServices(newServices);
        }

        sourceCluster.setSourceVersion(clusterClientService.getSourceVersion(sourceServer, clusterId));
        sourceCluster.setCurrentVersion(clusterClientService.getCurrentVersion(sourceServer, clusterId));
        // A null answer from the client is stored as not kerberized.
        sourceCluster.setKerberized(Optional.ofNullable(clusterClientService.isClusterKerberized(sourceServer, clusterId)).orElse(false));
        sourceCluster.setClusterPlatform(clusterClientService.getClusterPlatform(sourceServer, clusterId));
        sourceCluster.setClusterStatus(clusterClientService.getClusterStatus(sourceServer, clusterId));
        sourceCluster.setHiveWarehouseDir(clusterClientService.getHiveWarehouseDir(sourceServer, clusterId));
        // The stored value is a credential reference when the credential is saved, the raw
        // password when the credential service returns null, and null when the client has none.
        String hiveMetastoreDatabasePassword = getHiveMetastoreDatabasePassword(sourceCluster);
        sourceCluster.setHiveMetastoreDatabasePassword(hiveMetastoreDatabasePassword);
        sourceCluster.setHbaseRootDir(clusterClientService.getHBaseRootDir(sourceServer, clusterId));
        sourceCluster.setClusterManagerLink(clusterClientService.getClusterManagerLink(sourceServer, clusterId));
        String runtimeVersion = clusterClientService.getRuntimeVersion(sourceServer, sourceCluster.getClusterId());
        sourceCluster.setRuntimeVersion(runtimeVersion);
        // The full version is kept as returned; the short form from ParcelUtils is used only when
        // it is not blank, otherwise the full version is stored there too.
        sourceCluster.setClouderaRuntimeFullVersion(runtimeVersion);
        String clouderaRuntimeVersion = ParcelUtils.getRuntimeVersion(runtimeVersion);
        sourceCluster.setClouderaRuntimeVersion(StringUtils.isNotBlank(clouderaRuntimeVersion) ? clouderaRuntimeVersion : runtimeVersion);

        var managedClusterId = new ManagedClusterPK(sourceServer.getId(), clusterId);

        // Built once per scan from the home directory and the server/cluster key, and shared by
        // the client config, keytab and krb5.conf writers.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, managedClusterId);

        // Fetch the client configs of the HDFS services
        saveServiceClientConfig(sourceServer, clusterId,
                newServices.stream().map(ClusterService::getServiceName).filter(name -> name.startsWith("HDFS")).toList(),
                pathVariableSubstitutor);

        // The principal set is reset on every scan. Prefixes come from the kerberos_princ_name of
        // the services whose type is in the keytab list. The server's principals that match are
        // stored and exported into one keytab, and krb5.conf is written last.
        if (Boolean.TRUE.equals(sourceCluster.getKerberized())) {
            if (sourceCluster.getKerberosPrincipals() == null) {
                sourceCluster.setKerberosPrincipals(new HashSet<>());
            } else {
                sourceCluster.getKerberosPrincipals().clear();
            }
            Set<String> actualKerberosPrincipalPrefixes = sourceCluster.getServices()
                    .stream()
                    .filter(service -> KERBEROS_KEYTAB_SERVICE_TYPE.contains(service.getServiceType()))
                    .map(ClusterService::getKerberosPrincipalName)
                    .collect(Collectors.toSet());
            sourceCluster.getKerberosPrincipals().addAll(getKerberosPrincipals(
                    sourceServer,
                    actualKerberosPrincipalPrefixes));
            saveKeytab(sourceServer,
                    sourceCluster.getKerberosPrincipals().stream().map(ClusterKerberosPrincipal::getPrincipal).toList(),
                    pathVariableSubstitutor);
            saveKrb5Conf(sourceServer, pathVariableSubstitutor);
        }

        // Endpoints are filled only after every other field of the cluster has been set by this
        // scan.
        clusterEndpointService.populateEndpoints(sourceCluster);
        return sourceCluster;
    }

    /**
     * Stores a non-null password through the credential service and returns
     * "cma::credentials::<credential name>" in its place, so the cluster row holds a reference to
     * the credential.
     */
    private String getHiveMetastoreDatabasePassword(Cluster sourceCluster) {
        // Retrieve Hive metastore database password and save it to credential
        String hiveMetastoreDatabasePassword = clusterClientService.getHiveMetastoreDatabasePassword(sourceCluster.getServer(), sourceCluster.getClusterId());
        if (hiveMetastoreDatabasePassword != null) {
            Credential credential = credentialService.saveHiveMetastoreDatabasePassword(sourceCluster, hiveMetastoreDatabasePassword);
            if (credential != null) {
                hiveMetastoreDatabasePassword = "cma::credentials::" + credential.getName();
            }
        }
        return hiveMetastoreDatabasePassword;
    }

    /**
     * Only RuntimeNotFoundException marks a cluster as invalid and is logged; any other exception
     * from the client or the repository propagates and stops the whole call.
     */
    private List<Cluster> filterClustersWithValidRuntime(Server sourceServer, List<Cluster> sourceClusters) {
        List<Cluster> clustersWithValidRuntime = new ArrayList<>();
        for (Cluster cluster : sourceClusters) {
            try {
                updateSourceTypeIdInContext(cluster.getClusterTypeId());
                String runtimeVersion = clusterClientService.getRuntimeVersion(sourceServer, cluster.getClusterId());
                cluster.setRuntimeVersion(runtimeVersion);
                clusterRepository.save(cluster);
                clustersWithValidRuntime.add(cluster);
            } catch (RuntimeNotFoundException e) {
                LOGGER.warn("Error retrieving runtime version for cluster '{}': {}", cluster.getClusterId(), e.getMessage());
            }
        }

        if (clustersWithValidRuntime.isEmpty()) {
            throw new ApiException("No clusters with valid runtime");
        }

        return clustersWithValidRuntime;
    }

    /**
     * Loads the stored cluster, rescans it with its type id published, saves it, then runs the
     * parent's component version scan for the same server and cluster key.
     */
    @Override
    @Transactional
    public Cluster refreshCluster(Long serverId, String clusterName) {
        Cluster sourceCluster = getClusterInternal(serverId, clusterName);
        updateSourceTypeIdInContext(sourceCluster.getClusterTypeId());

        scanSourceCluster(sourceCluster);
        clusterRepository.save(sourceCluster);

        scanComponentVersion(ManagedClusterPK.builder().serverId(serverId).clusterId(sourceCluster.getClusterId()).build());

        return sourceCluster;
    }

    /**
     * Publishes the type id as a SetSourceTypeIdContextEvent; each per-cluster step calls this
     * before it uses the cluster client.
     */
    private void updateSourceTypeIdInContext(ClusterTypeId clusterTypeId) {
        applicationEventPublisher.publishEvent(SetSourceTypeIdContextEvent.builder()
                .clusterTypeId(clusterTypeId)
                .build());
    }

    /**
     * @param actualKerberosPrincipalPrefixes the kerberos principal prefixes of the services that need a keytab
     */
    private Set<ClusterKerberosPrincipal> getKerberosPrincipals(Server sourceServer, Set<String> actualKerberosPrincipalPrefixes) {
        // Keeps a principal when the text before its first "/" is one of the prefixes; for
        // example, "hdfs/node1@REALM" is checked as "hdfs", while a principal with no "/" is
        // checked as a whole.
        return clusterClientService.getKerberosPrincipals(sourceServer).stream()
                .filter(principal -> actualKerberosPrincipalPrefixes.contains(principal.split("/", 2)[0]))
                .map(p -> ClusterKerberosPrincipal.builder().principal(p).build())
                .collect(Collectors.toSet());
    }

    /**
     * Joins the configured data path and keytab file name, replaces the path variables, and passes
     * FileUtils.createFile a supplier that fetches the keytab for the given principals.
     */
    public void saveKeytab(Server sourceServer, List<String> principals, StringSubstitutor pathVariableSubstitutor) {
        String keytabFullPath = pathVariableSubstitutor.replace(Path.of(
                applicationProperties.getCluster().getData().getPath(),
                applicationProperties.getCluster().getData().getKeytabFileName()));
        FileUtils.createFile(
                () -> clusterClientService.getKeytab(sourceServer, principals),
                keytabFullPath);
    }

    /**
     * The path returned by FileUtils.createFile, not the computed one, is what gets rewritten; a
     * null return is left untouched by addHmacToKerb5Conf.
     */
    public void saveKrb5Conf(Server sourceServer, StringSubstitutor pathVariableSubstitutor) {
        String krb5ConfFullPath = pathVariableSubstitutor.replace(Path.of(
                applicationProperties.getCluster().getData().getPath(),
                applicationProperties.getCluster().getData().getKrb5ConfFileName()));
        krb5ConfFullPath = FileUtils.createFile(
                () -> clusterClientService.getKrb5Conf(sourceServer),
                krb5ConfFullPath);
        addHmacToKerb5Conf(krb5ConfFullPath);
    }

    /**
     * Casts the raw config value to String, so a value of another type throws ClassCastException,
     * while null is returned as null.
     */
    public String getKerberosPrincipalPrefix(Server sourceServer, String clusterId, String prefixDescriptor) {
        return (String) clusterClientService.getConfigValue(sourceServer, clusterId, prefixDescriptor);
    }

    /**
     * Each service's client config archive is unzipped into the data path, and the reference keeps
     * the folder returned by the last unzip. With no services it keeps the data path itself. The
     * result is only compared with the configured client config folder.
     */
    public void saveServiceClientConfig(Server sourceServer, String clusterId, List<String> serviceNames, StringSubstitutor pathVariableSubstitutor) {
        String dataSourceFullPath = pathVariableSubstitutor.replace(Path.of(
                applicationProperties.getCluster().getData().getPath()));
        AtomicReference<String> confFolder = new AtomicReference<>(dataSourceFullPath);
        serviceNames.forEach(serviceName -> confFolder.set(
                FileUtils.unzip(
                        () -> clusterClientService.getServiceClientConfig(sourceServer, clusterId, serviceName),
                        dataSourceFullPath)));
        String serviceFolderFullPath = pathVariableSubstitutor.replace(Path.of(
                applicationProperties.getCluster().getData().getPath(),
                applicationProperties.getCluster().getData().getServiceClientConfFolderName()));
        // A mismatch only logs a warning; nothing is moved or retried.
        if (!serviceFolderFullPath.equals(confFolder.get())) {
            LOGGER.warn("'serviceClientConfFolderName' applicationProperty problem. '{}' folders doesn't match with '{}'",
                    confFolder.get(),
                    serviceFolderFullPath);
        }
    }

    /**
     * Rebuilds krb5.conf in memory and writes it back. When a [libdefaults] line is met, the rest
     * of the file is handed to processLibDefaults. If the fix lines were not placed before a later
     * section, they are appended at the end, which also happens when no [libdefaults] section
     * exists. Any failure is logged and rethrown as IllegalStateException.
     */
    private void addHmacToKerb5Conf(String filePath) {
        List<String> lines = new ArrayList<>();
        boolean isFixAdded = false;
        if (filePath != null) {
            try (BufferedReader reader = new BufferedReader(new FileReader(filePath, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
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
            } catch (Exception e) {
                LOGGER.error("Failed to add allow_weak_crypto and permitted_enctypes to krb5.conf", e);
                throw new IllegalStateException("Failed to add allow_weak_crypto and permitted_enctypes to krb5.conf", e);
            }
        }
    }

    /**
     * Reads to the end of the file, dropping every allow_weak_crypto and permitted_enctypes line,
     * including ones in later sections. The two fix lines go just before the first section header
     * that follows. Example: "[libdefaults]", "default_realm = R", "allow_weak_crypto = true",
     * "[realms]" becomes "[libdefaults]", "default_realm = R", the two fix lines, "[realms]".
     */
    private boolean processLibDefaults(BufferedReader reader, boolean isFixAdded, List<String> lines) throws IOException {
        String libdefaultsLine;
        while ((libdefaultsLine = reader.readLine()) != null) {
            if (
                    !libdefaultsLine.trim().startsWith("allow_weak_crypto")
                    && !libdefaultsLine.trim().startsWith("permitted_enctypes")
            ) {
                if (!isFixAdded && libdefaultsLine.trim().startsWith("[")) {
                    addKrb5ConfFix(lines);
                    isFixAdded = true;
                }
                lines.add(libdefaultsLine);
            }
        }
        return isFixAdded;
    }

    /**
     * Appends the two settings that turn off weak crypto and limit permitted encryption types to
     * the listed AES and Camellia types.
     */
    private void addKrb5ConfFix(List<String> lines) {
        lines.add("allow_weak_crypto = false");
        lines.add("permitted_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 camellia256-cts-cmac camellia128-cts-cmac");
    }
}
