/*
 * Collects the built-in variable descriptors that a migration transition exposes. It concatenates
 * three groups: source variables delegated to a CDH source var service, no target variables, and a
 * fixed set of transition variables. The transition values come from several places: the control
 * plane client, the target cluster's CM client, the RM policy service, the Hive SQL, Oozie and
 * Spark workload providers, and the exporters that own per-transition directories. Each value is
 * handed to the descriptor factory as a lambda rather than computed up front. The RM policies,
 * selected labels and ready Hive SQL files are loaded once per call and shared by several of those
 * lambdas. Failed lookups either log and yield null or throw ApiException, depending on the
 * variable.
 */
package com.wellerix.migration.cma.plugins.pc.vars;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileLocationType;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.commons.sources.vars.CDHSourceVarService;
import com.wellerix.migration.cma.commons.targets.TargetNotFoundException;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.commons.utils.VarUtils;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;
import com.wellerix.migration.cma.plugins.pc.export.oozie.OozieJobsExporter;
import com.wellerix.migration.cma.plugins.pc.export.spark.SparkAppExecutionExporter;
import com.wellerix.migration.cma.plugins.pc.model.WaitForRmPolicies;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyService;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientAuthService;
import com.wellerix.migration.cma.plugins.pc.targets.RestServerCreationException;
import com.wellerix.migration.cma.plugins.pc.targets.endpoints.PcTargetClusterEndpointService;
import com.wellerix.migration.cma.plugins.pc.transitions.PCTransitionAdditionalParamService;
import com.wellerix.migration.cma.plugins.pc.transitions.PCTransitionExtensionService;
import com.wellerix.migration.cma.plugins.pc.transitions.correction.SparkAppExecutionLivyProcessor;

import jakarta.persistence.DiscriminatorValue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that plays both the VarService and PluginService roles; the plugin details
 * provider is handed to the base class.
 */
@Service
public class PcVarService extends BasePluginService implements VarService, PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PcVarService.class);

    private static final String HIVE_EXTERNAL_TABLE_BASE_DIR = "/warehouse/tablespace/external/hive";

    /**
     * Prefixed with "HDFS::" in getSourceHdfsSystemUser to form the config key
     * "HDFS::process_username" read from the source cluster.
     */
    private static final String SYSTEM_USER = "process_username";

    private final Context context;
    private final ScanProperties scanProperties;
    private final PCCmClient pcCmClient;
    private final PCCpClient pcCpClient;
    private final RMPolicyService rmPolicyService;
    private final PcTargetClusterEndpointService pcTargetClusterEndpointService;
    private final PCTargetClientAuthService pcTargetClientAuthService;
    private final PCTransitionExtensionService pcTransitionExtensionService;
    private final PCTransitionAdditionalParamService pcTransitionAdditionalParamService;
    private final OozieJobsExporter oozieJobsExporter;
    private final OozieJobDefinitionProvider oozieJobDefinitionProvider;
    private final HiveSQLFileProvider hiveSQLFileProvider;
    private final SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider;
    private final SparkAppExecutionLivyProcessor sparkAppExecutionLivyProcessor;
    private final SparkAppExecutionExporter sparkAppExecutionExporter;
    private final SourceClientService sourceClientService;
    private final CredentialProvider credentialProvider;

    /**
     * Filled by Spring field injection after the constructor runs, so it is only usable from
     * methods. It is passed to every CDHSourceVarService created in
     * getSourceBuiltInVarDescriptors.
     */
    @Value("${AM2CM_ROOT}")
    private String cmaRootDir;

    /**
     * Only stores collaborators; no remote calls or lookups happen during construction.
     */
    public PcVarService(PluginDetailsProvider pluginDetailsProvider,
                        Context context,
                        ScanProperties scanProperties, PCCmClient pcCmClient, PCCpClient pcCpClient, RMPolicyService rmPolicyService,
                        PcTargetClusterEndpointService pcTargetClusterEndpointService,
                        PCTargetClientAuthService pcTargetClientAuthService,
                        PCTransitionExtensionService pcTransitionExtensionService,
                        PCTransitionAdditionalParamService pcTransitionAdditionalParamService,
                        OozieJobsExporter oozieJobsExporter,
                        OozieJobDefinitionProvider oozieJobDefinitionProvider,
                        HiveSQLFileProvider hiveSQLFileProvider,
                        SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider,
                        SparkAppExecutionLivyProcessor sparkAppExecutionLivyProcessor,
                        SparkAppExecutionExporter sparkAppExecutionExporter,
                        SourceClientService sourceClientService,
                        CredentialProvider credentialProvider) {
        super(pluginDetailsProvider);
        this.context = context;
        this.scanProperties = scanProperties;
        this.pcCmClient = pcCmClient;
        this.pcCpClient = pcCpClient;
        this.rmPolicyService = rmPolicyService;
        this.pcTargetClientAuthService = pcTargetClientAuthService;
        this.pcTargetClusterEndpointService = pcTargetClusterEndpointService;
        this.pcTransitionExtensionService = pcTransitionExtensionService;
        this.pcTransitionAdditionalParamService = pcTransitionAdditionalParamService;
        this.oozieJobsExporter = oozieJobsExporter;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
        this.hiveSQLFileProvider = hiveSQLFileProvider;
        this.sparkAppExecutionPropertyProvider = sparkAppExecutionPropertyProvider;
        this.sparkAppExecutionLivyProcessor = sparkAppExecutionLivyProcessor;
        this.sparkAppExecutionExporter = sparkAppExecutionExporter;
        this.sourceClientService = sourceClientService;
        this.credentialProvider = credentialProvider;

    }

    /**
     * Runs in one Spring transaction. The three group getters are invoked on this instance, not
     * through the Spring proxy, so they do not get transaction handling of their own. The result
     * order is source, then target, then transition descriptors, with no de-duplication of names.
     */
    @Override
    @Transactional
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                               TargetCluster targetCluster,
                                                               Transition transition,
                                                               StringSubstitutor stringSubstitutor,
                                                               Set<String> clusterServices) {
        if (transition == null) {
            transition = VarUtils.createFakeTransition(context.getTransitionContext().getTransitionTypeId(),
                    sourceCluster, targetCluster, context.getTransitionContext().getTransitionAdditionalParam());
        }
        return Stream.concat(Stream.concat(getSourceBuiltInVarDescriptors(sourceCluster, stringSubstitutor, clusterServices).stream(),
                        getTargetBuiltInVarDescriptors(targetCluster, stringSubstitutor).stream()),
                getTransitionBuiltInVarDescriptors(transition, stringSubstitutor).stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster,
                                                                     StringSubstitutor stringSubstitutor,
                                                                     Set<String> clusterServices) {
        // A fresh CDHSourceVarService is built on each call from the shared CM client, credential
        // provider, scan properties and root directory, so no source state survives between calls.
        var cdhSourceVarService = new CDHSourceVarService(pcCmClient, credentialProvider, scanProperties, cmaRootDir);
        return cdhSourceVarService.getSourceBuiltInVarDescriptors(sourceCluster, stringSubstitutor, clusterServices);
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster, StringSubstitutor stringSubstitutor) {
        // This target type contributes no built-in variables; all target-side values are produced
        // from the transition instead.
        return Collections.emptyList();
    }

    /**
     * Reads the transition's RM policies and selected labels once, before building the list. The
     * lambdas below close over these, so every variable sees the same snapshot. The result comes
     * from List.of and is therefore unmodifiable.
     */
    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor stringSubstitutor) {
        BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();

        // Shared by the three wait-for-replication-policy variables; the Hive SQL and Oozie
        // variants narrow it further.
        var rmPolicies = rmPolicyService.getRmPolicies(transition.getId());

        // Reused by the Spark node-file flag; isHadoopCredentialStoreRequired fetches the labels
        // again on its own.
        var labels = pcTransitionAdditionalParamService.getSelectedLabels(transition);

        // Keeps only files marked ready for transition across all selected labels. The
        // local/remote script flags use this list, whereas waitForReplicationPoliciesHiveSql reads
        // every Hive SQL file of the transition from the provider.
        var hiveSQLFiles = labels.stream()
                .map(Label::getHiveSQLFiles)
                .flatMap(Collection::stream)
                .filter(HiveSQLFile::isReadyForTransition)
                .collect(Collectors.toList());

        // The five migrate flags read the transition's additional param directly. The other
        // entries call the private helpers below, some of which make remote calls each time they
        // run.
        return List.of(
                factory.create("classicClusterDatacenter", () -> getClassicClusterDataCenter(transition)),
                factory.create("hdfsTargetBucketBasePath", () -> getCloudStorageBase(transition)),
                factory.create("hiveTargetBucketBasePath", () -> getHiveTargetBucketBasePath(transition)),
                factory.create("codCloudStorageLocation", () -> getCodCloudStorageLocation(transition)),
                factory.create("hasHiveWorkloadToMigrate", () -> transition.getAdditionalParam().isHiveWorkloadToMigrate()),
                factory.create("hasOozieWorkloadToMigrate", () -> transition.getAdditionalParam().isOozieWorkloadToMigrate()),
                factory.create("hasHBaseDataToMigrate", () -> transition.getAdditionalParam().isHbaseDataToMigrate()),
                factory.create("hasHdfsDataToMigrate", () -> transition.getAdditionalParam().isHdfsDataToMigrate()),
                factory.create("hasHiveDataToMigrate", () -> transition.getAdditionalParam().isHiveDataToMigrate()),
                factory.create("waitForReplicationPolicies", () -> getWaitForRmPolicies(rmPolicies)),
                factory.create("waitForReplicationPoliciesHiveSql", () -> getWaitForRmPoliciesHiveSql(rmPolicies, transition)),
                factory.create("waitForReplicationPoliciesOozie", () -> getWaitForRmPoliciesOozie(rmPolicies, transition)),
                factory.create("isHadoopCredentialStoreRequired", () -> isHadoopCredentialStoreRequired(transition)),
                factory.create("pcCmHost", () -> getPcCmHostname(transition)),
                factory.create("hqlDirPath", () -> getHqlFile(transition)),
                factory.create("oozieDirPath", () -> getOozieDir(transition)),
                factory.create("sparkScriptExportPath", () -> getSparkExportDir(transition)),
                factory.create("hasHiveLocalScriptsToMigrate", () -> hasHiveLocalScriptsToMigrate(hiveSQLFiles)),
                factory.create("hasHiveRemoteScriptsToMigrate", () -> hasHiveRemoteScriptsToMigrate(hiveSQLFiles)),
                factory.create("hasSparkNodeFileToMigrate", () -> hasSparkNodeFileToMigrate(labels)),
                factory.create("hasSparkWorkloadToMigrate", () -> transition.getAdditionalParam().isSparkWorkloadToMigrate()),
                factory.create("sparkDependentPathsOnNode", () -> getSparkDependentPathsOnNode(transition)),
                factory.create("workloadUser", () -> getWorkloadUser(transition)),
                factory.create("hdfsSystemUser", () -> getSourceHdfsSystemUser(transition)),
                factory.create("spark_livy_executions", () -> getSparkLivyExecutions(transition))
        );
    }

    /**
     * A descriptor with no service name is always enabled. Otherwise its name is upper-cased
     * before lookup, so clusterServices must hold upper-case names: "hive" matches "HIVE" but
     * would not match "Hive".
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        return varDescriptor.getServiceName() == null || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }

    /**
     * Resolves the source host to an IP and asks the control plane for classic clusters registered
     * with it. Only an unambiguous answer is returned: ["dc1"] gives "dc1", while an empty or null
     * list gives null. Two or more datacenters, say ["dc1","dc2"], log a warning and give null.
     */
    private String getClassicClusterDataCenter(Transition transition) {
        try {
            String ip = HostUtils.getIpAddress(transition.getSourceServer().getHost());
            List<String> datacenters = pcCpClient.getClassicClusterDatacenters(BasicAuthRestServerFactory.create(transition.getTargetServer()), ip);
            if (CollectionUtils.isEmpty(datacenters)) {
                return null;
            } else if (datacenters.size() == 1) {
                return datacenters.get(0);
            } else if (datacenters.size() > 1) {
                LOGGER.warn("There are multiple classic cluster registered with the same ip address! ip: '{}', datacenters: '{}'", ip, String.join(",", datacenters));
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the classic cluster datacenter!", e);
            return null;
        }
    }

    /**
     * Returns null unless the transition is a public cloud data migration. Otherwise it asks the
     * control plane for the storage base of the target cluster as a DATAHUB cluster. Only
     * CdpClientException is rewrapped as ApiException; other exceptions propagate unchanged. This
     * is invoked twice per list build, here and via getHiveTargetBucketBasePath, each making its
     * own remote call.
     */
    private String getCloudStorageBase(Transition transition) {
        if (transition.getType() != TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION) {
            return null;
        }

        try {
            return pcCpClient.getCloudStorageBaseLocation(BasicAuthRestServerFactory.create(transition.getTargetServer()),
                    CpClient.ClusterType.DATAHUB,
                    transition.getTargetClusterId());
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    private String getHiveTargetBucketBasePath(Transition transition) {
        String cloudStorageBase = getCloudStorageBase(transition);
        // A null or blank base, including the non-public-cloud case, yields null rather than a
        // bare Hive suffix.
        if (StringUtils.isBlank(cloudStorageBase)) {
            return null;
        }
        return cloudStorageBase + HIVE_EXTERNAL_TABLE_BASE_DIR;
    }

    /**
     * Same transition-type gate and error translation as getCloudStorageBase. No cluster type is
     * passed here, only the target cluster id.
     */
    private String getCodCloudStorageLocation(Transition transition) {
        if (transition.getType() != TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION) {
            return null;
        }

        try {
            return pcCpClient.getCodCloudStorageLocation(BasicAuthRestServerFactory.create(transition.getTargetServer()),
                    transition.getTargetClusterId());
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Builds one entry per policy, keeping the input order. HBase policies are expected to reach
     * RUNNING and every other policy SUCCEEDED; an HDFS policy therefore gets "SUCCEEDED". A
     * single policy whose class lacks a discriminator makes getRmPolicyClass throw, which fails
     * the whole list.
     */
    private List<WaitForRmPolicies> getWaitForRmPolicies(List<RMPolicy> rmPolicies) {
        return rmPolicies.stream().map(rmPolicy -> {
            String expectedState = "SUCCEEDED";
            if (rmPolicy instanceof HBaseRMPolicy) {
                expectedState = "RUNNING";
            }
            return WaitForRmPolicies.builder()
                    .name(rmPolicy.getName())
                    .expectedState(expectedState)
                    .rmPolicySubmitType(rmPolicy.getRmPolicySubmitType())
                    .rmPolicyClass(getRmPolicyClass(rmPolicy))
                    .serviceName(rmPolicy.getServiceName())
                    .frequencyInSec(rmPolicy.getFrequencyInSec())
                    .build();
        }).collect(Collectors.toList());
    }

    private String getRmPolicyClass(RMPolicy rmPolicy) {
        // The discriminator is read from the policy's runtime class, so the value matches the
        // subtype actually loaded.
        DiscriminatorValue discriminatorValue = rmPolicy.getClass().getAnnotation(DiscriminatorValue.class);
        if (discriminatorValue != null) {
            return discriminatorValue.value();
        }

        throw new ApiException("Could not find RMPolicy class: %s".formatted(rmPolicy.getClass().getName()));
    }

    /**
     * Keeps the policies referenced by rmPolicyId from at least one Hive SQL file of the
     * transition, whether or not the file is ready. Example: policies with ids 5 and 7 and files
     * with ids 7 and null leave only policy 7. The entries carry just the name and SUCCEEDED, none
     * of the other fields.
     */
    private List<WaitForRmPolicies> getWaitForRmPoliciesHiveSql(List<RMPolicy> rmPolicies, Transition transition) {
        List<HiveSQLFile> transitionHiveSQLFiles = hiveSQLFileProvider.getAllByTransitionId(transition.getId());
        return rmPolicies.stream()
                .filter(rmPolicy -> transitionHiveSQLFiles.stream()
                        .filter(hiveSQLFile -> Objects.nonNull(hiveSQLFile.getRmPolicyId()))
                        .anyMatch(hiveSQLFile -> hiveSQLFile.getRmPolicyId().equals(rmPolicy.getId())))
                .map(rmPolicy -> WaitForRmPolicies.builder()
                        .name(rmPolicy.getName())
                        .expectedState("SUCCEEDED")
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Same matching as the Hive SQL variant, but against the transition's Oozie job definitions: a
     * policy survives only if some definition's non-null rmPolicyId equals its id.
     */
    private List<WaitForRmPolicies> getWaitForRmPoliciesOozie(List<RMPolicy> rmPolicies, Transition transition) {
        List<OozieJobDefinition> transitionJobDefinitions = oozieJobDefinitionProvider.getAllByTransitionId(transition.getId());
        return rmPolicies.stream()
                .filter(rmPolicy -> transitionJobDefinitions.stream()
                        .filter(oozieJobDefinition -> Objects.nonNull(oozieJobDefinition.getRmPolicyId()))
                        .anyMatch(oozieJobDefinition -> oozieJobDefinition.getRmPolicyId().equals(rmPolicy.getId())))
                .map(rmPolicy -> WaitForRmPolicies.builder()
                        .name(rmPolicy.getName())
                        .expectedState("SUCCEEDED")
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Looks up the transition's target cluster by id among the target server's clusters. A missing
     * cluster throws TargetNotFoundException instead of yielding false. Only the exact platform
     * string "AWS" can lead to true.
     */
    private boolean isHadoopCredentialStoreRequired(Transition transition) {
        TargetCluster targetCluster = transition.getTargetServer().getClusters().stream()
                .filter(tc -> tc.getClusterId().equals(transition.getTargetClusterId()))
                .findAny()
                .orElse(null);
        if (targetCluster == null) {
            throw new TargetNotFoundException(transition.getTargetClusterId(), transition.getTargetServerId());
        }
        if (!targetCluster.getClusterPlatform().equals("AWS")) {
            return false;
        }
        Set<Label> labels = pcTransitionAdditionalParamService.getSelectedLabels(transition);
        // True as soon as any Oozie job definition on any selected label requires the Hadoop
        // credential store; an empty label set gives false.
        return labels.stream()
                .flatMap(label -> label.getOozieJobDefinitions().stream())
                .anyMatch(OozieJobDefinition::requiresHadoopCredentialStore);
    }

    /**
     * Resolves the CM API URL for the target cluster, builds an authenticated REST server and
     * returns the hostname of the first alive CM instance. Only a REST server creation failure is
     * logged and mapped to null. Having no live instance throws ApiException, because that
     * exception is not caught here.
     */
    private String getPcCmHostname(Transition transition) {
        TargetCluster targetCluster = transition.getTarget().getTargetCluster();
        try {
            String cmApiUrl = pcTargetClusterEndpointService.getCmApiUrl(targetCluster);
            var restServer = pcTargetClientAuthService.getRestServer(cmApiUrl);
            return pcCmClient.getCmInstances(restServer)
                    .stream()
                    .filter(CmInstance::isAlive)
                    .map(CmInstance::getHostname)
                    .findFirst()
                    .orElseThrow(() -> new ApiException("No live CM instance"));

        } catch (RestServerCreationException e) {
            LOGGER.warn("Could not get the hostname of the CM in the {} cluster", targetCluster.getClusterId());
            return null;
        }
    }

    /**
     * Directory where the extension service keeps this transition's HQL files, looked up by
     * transition id.
     */
    private String getHqlFile(Transition transition) {
        return pcTransitionExtensionService.getHqlsDir(transition.getId());
    }

    /**
     * Export directory of this transition's Oozie jobs, as defined by the Oozie exporter.
     */
    private String getOozieDir(Transition transition) {
        return oozieJobsExporter.getOozieExportPath(transition.getId());
    }

    /**
     * Export directory of this transition's Spark app executions, as defined by the Spark
     * exporter.
     */
    private String getSparkExportDir(Transition transition) {
        return sparkAppExecutionExporter.getSparkExportDirPath(transition.getId());
    }

    /**
     * Checks only the ready files collected in getTransitionBuiltInVarDescriptors. A mix of local
     * and remote files makes both this flag and the remote flag true.
     */
    private boolean hasHiveLocalScriptsToMigrate(List<HiveSQLFile> hiveSQLFiles) {
        return hiveSQLFiles.stream().anyMatch(hiveSQLFile -> hiveSQLFile.getHiveSqlFileLocationType().equals(HiveSqlFileLocationType.LOCAL));
    }

    /**
     * Counterpart of the local check over the same ready files; an empty list gives false for
     * both.
     */
    private boolean hasHiveRemoteScriptsToMigrate(List<HiveSQLFile> hiveSQLFiles) {
        return hiveSQLFiles.stream().anyMatch(hiveSQLFile -> hiveSQLFile.getHiveSqlFileLocationType().equals(HiveSqlFileLocationType.REMOTE));
    }

    /**
     * Walks Spark executions of the selected labels, skipping executions whose property list is
     * null. It returns true if any property has NODE location. getSparkDependentPathsOnNode gets
     * its paths from the provider by transition id instead of from labels.
     */
    private boolean hasSparkNodeFileToMigrate(Set<Label> labels) {
        List<SparkAppExecutionProperty> sparkAppExecutionProperties = labels.stream()
                .flatMap(mtl -> mtl.getSparkAppExecutions().stream())
                .filter(sp -> sp.getSparkAppExecutionProperties() != null)
                .flatMap(sp -> sp.getSparkAppExecutionProperties().stream())
                .filter(sdf -> SparkAppLocationType.NODE.equals(sdf.getLocationType()))
                .toList();
        return !sparkAppExecutionProperties.isEmpty();
    }

    private Set<String> getSparkDependentPathsOnNode(Transition transition) {

        // Each NODE property value is parsed as a file location and reduced to its path with no
        // prefix. Collecting into a set collapses repeats, so two properties naming the same path
        // yield one entry.
        return this.sparkAppExecutionPropertyProvider.search(transition.getId(), SparkAppLocationType.NODE)
                .stream()
                .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
                .collect(Collectors.toSet());
    }

    private String getWorkloadUser(Transition transition) {
        // Asked from the control plane of the target server on every evaluation; client failures
        // are not caught here.
        return pcCpClient.getWorkloadUser(BasicAuthRestServerFactory.create(transition.getTargetServer()));
    }

    private String getSourceHdfsSystemUser(Transition transition) {
        final String hdfsSystemUserPathKey = "HDFS::" + SYSTEM_USER;
        // Reads the source cluster's config value under "HDFS::process_username"; a missing value
        // stays null, and anything else is converted with toString.
        var systemUserObject = sourceClientService.getConfigValue(transition.getSourceServer(),
                transition.getSourceClusterId(),
                hdfsSystemUserPathKey);

        return systemUserObject == null ? null : systemUserObject.toString();
    }

    private Map<String, String> getSparkLivyExecutions(Transition transition) {
        // Delegates entirely to the Livy processor; the map is returned as that processor builds
        // it.
        return sparkAppExecutionLivyProcessor.getExecutionLivyInstruction(transition);
    }
}
