/*
 * Supplies the plugin's built-in variables for a source and target cluster pair. Each value is a
 * descriptor wrapping a lambda that computes it: the cluster scanner path, the source Hive
 * metastore URI, the classic cluster datacenter matched by the source host's IP, and the target
 * datalake's cloud storage base with and without the Hive external warehouse suffix. Source-side
 * values come from PCCmClient and target-side values from PCCpClient. A separate check decides
 * whether a descriptor is enabled by matching its service name against the cluster's services.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.clients.RestServerHelper;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;
import com.wellerix.migration.cma.plugins.pc.sources.PCCmClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PcVarService extends BasePluginService implements VarService, PluginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PcVarService.class);
    /**
     * Appended directly to the datalake's cloud storage base, so base 'B' becomes
     * 'B/warehouse/tablespace/external/hive'. Because of the leading slash, a base ending in '/'
     * yields a double slash.
     */
    private static final String HIVE_EXTERNAL_TABLE_BASE_DIR = "/warehouse/tablespace/external/hive";

    private final PCProperties pcProperties;
    private final PCCmClient pcCmClient;
    private final PCCpClient pcCpClient;

    public PcVarService(PluginDetailsProvider pluginDetailsProvider,
                        PCProperties pcProperties,
                        PCCmClient pcCmClient,
                        PCCpClient pcCpClient) {
        super(pluginDetailsProvider);
        this.pcProperties = pcProperties;
        this.pcCmClient = pcCmClient;
        this.pcCpClient = pcCpClient;
    }

    @Override
    @Transactional
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                               TargetCluster targetCluster,
                                                               StringSubstitutor substitutor,
                                                               Set<String> clusterServices) {
        // A fresh factory per call. The five descriptors come back in a fixed order inside an
        // unmodifiable List.of list.
        BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();

        return List.of(
                factory.create(PCBuiltInVars.CLUSTER_SCAN_DIR, () -> {
                    // The path may contain a runId placeholder, which is replaced with 0
                    StringSubstitutor stringSubstitutor = new StringSubstitutor(Map.of("runId", 0));
                    // Example: a configured path 'scan/${runId}' becomes 'scan/0'. Placeholders
                    // other than runId are left as written.
                    return stringSubstitutor.replace(pcProperties.getClusterScanner().getPath());
                }),
                factory.create(PCBuiltInVars.HIVE_METASTORE_URI, () -> getHiveMetastoreUri(sourceCluster)),
                factory.create(PCBuiltInVars.CLASSIC_CLUSTER_DATACENTER,
                        () -> getClassicClusterDataCenter(sourceCluster, targetCluster)),
                factory.create(PCBuiltInVars.HDFS_TARGET_BUCKET_BASE_PATH,
                        () -> getCloudStorageBase(targetCluster)),
                factory.create(PCBuiltInVars.HIVE_TARGET_BUCKET_BASE_PATH,
                        () -> getHiveTargetBucketBasePath(targetCluster)));
    }

    private String getHiveMetastoreUri(SourceCluster sourceCluster) {
        // The Hive service name is found by type 'HIVE' among the source cluster's services and
        // passed on with the server and cluster id.
        return pcCmClient.getHiveMetastoreUri(
                sourceCluster.getSourceServer(),
                sourceCluster.getClusterId(),
                SourceServiceUtils.findServiceNameByType(sourceCluster, "HIVE")
        );
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // Descriptors without a service name are always enabled. Otherwise the name is upper-cased
        // first, so 'hive' matches only if clusterServices holds 'HIVE'.
        return varDescriptor.getServiceName() == null ||
                clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }

    private String getClassicClusterDataCenter(SourceCluster sourceCluster, TargetCluster targetCluster) {
        try {
            // The source host is resolved to an IP address, and that IP is the key passed to the
            // datacenter lookup on the target's Control Plane.
            String ip = HostUtils.getIpAddress(sourceCluster.getSourceServer().getHost());
            List<String> datacenters = pcCpClient.getClassicClusterDatacenters(
                    RestServerHelper.toRestServer(targetCluster.getTargetServer()), ip);
            // A datacenter is returned only for exactly one match. Zero matches give null, and
            // several matches also give null after a warning that lists them.
            if (CollectionUtils.isEmpty(datacenters)) {
                return null;
            } else if (datacenters.size() == 1) {
                return datacenters.get(0);
            } else {
                if (datacenters.size() > 1) {
                    LOGGER.warn("There are multiple classic cluster registered with the same ip address!" +
                                    " ip: '{}', datacenters: '{}'",
                            ip, String.join(",", datacenters));
                }
                return null;
            }
        } catch (Exception e) {
            // Any failure, including host resolution, is logged and turned into null, so this
            // variable simply has no value instead of failing when it is read.
            LOGGER.error("An error occurred while getting the classic cluster datacenter!", e);
            return null;
        }
    }

    private String getCloudStorageBase(TargetCluster targetCluster) {
        // Only data migration targets have a storage base. Workload migration and every other type
        // yield null, which in turn makes the Hive path null.
        if (targetCluster.getTargetServer().getTransitionTypeId() != TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION) {
            return null;
        }
        return pcCpClient.getCloudStorageBaseLocation(
                RestServerHelper.toRestServer(targetCluster.getTargetServer()),
                CpClient.ClusterType.DATALAKE,
                targetCluster.getClusterId()
        );
    }

    private String getHiveTargetBucketBasePath(TargetCluster targetCluster) {
        String cloudStorageBase = getCloudStorageBase(targetCluster);
        // Covers both the null from non-data transitions and a blank location returned by the
        // client, so the suffix is never appended to nothing.
        if (StringUtils.isBlank(cloudStorageBase)) {
            return null;
        }

        return cloudStorageBase + HIVE_EXTERNAL_TABLE_BASE_DIR;
    }
}
