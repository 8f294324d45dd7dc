/*
 * Builds the built-in variables for a transition by joining three groups: source-cluster
 * variables, an empty target group, and a long list of transition-level variables. Source
 * variables come from a new CDHSourceVarService backed by the CM client. Transition variables are
 * gathered from the control plane client, the target cluster's CM API, replication policy records,
 * and the plan labels selected for the transition. A few shared inputs (policies, selected labels,
 * ready Hive files and the email-action flag) are loaded once up front, and many suppliers read
 * them. Failures are handled per variable: some lookups return null and others raise ApiException.
 */
package com.wellerix.migration.cma.master.core.vars.pc;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.PCCmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.PCCmClientImpl;
import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.PCCpClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.auth.RestServerCreationException;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlFileLocationType;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.master.commons.sources.vars.CDHSourceVarService;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PcClusterEndpointService;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.WaitForRmPolicies;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;
import com.wellerix.migration.cma.master.core.transitions.extensions.PCTransitionAdditionalParamService;
import com.wellerix.migration.cma.master.core.transitions.extensions.PCTransitionExtensionService;
import com.wellerix.migration.cma.master.core.vars.BaseVarPluginService;
import com.wellerix.migration.cma.master.core.vars.BuiltInVars;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieActionType;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieJobDefinitionProcessor;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieJobsExporter;
import com.wellerix.migration.cma.master.core.workloads.oozie.SparkAppExecutionLivyProcessor;
import com.wellerix.migration.cma.master.core.workloads.spark.SparkAppExecutionExporter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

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
 * The constructor hands the plugin details, cluster client service, transition extension service
 * and application properties to BaseVarPluginService; every other dependency is kept in the fields
 * below.
 */
@PcPluginService
@Service
public class PcVarService extends BaseVarPluginService implements VarService, PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PcVarService.class);

    /**
     * This protocol is always made to appear in the oozie.email.smtp.ssl.protocols value that
     * getSourceOozieEmailProperties returns.
     */
    private static final String OOZIE_EMAIL_DEFAULT_PROTOCOL = "TLSv1.2";

    /**
     * Used only to turn the Oozie email configuration map into the JSON string carried by the
     * oozieEmailConfigs variable.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private final Context context;

    private final ScanProperties scanProperties;

    /**
     * Declared as DefaultCmClient but filled with the PCCmClientImpl instance from the
     * constructor. It serves the source-cluster variables and the Oozie email configuration
     * lookup.
     */
    private final DefaultCmClient defaultCmClient;

    /**
     * A separate CM client that is only called against the target cluster's CM API endpoint, to
     * find a live CM host.
     */
    private final PCCmClient pcCmClient;

    /**
     * Control plane client; each call made through it here builds a basic-auth RestServer from the
     * transition's target server.
     */
    private final PCCpClient pcCpClient;

    private final RMPolicyProvider rmPolicyService;

    private final PcClusterEndpointService pcTargetClusterEndpointService;

    private final PCTransitionAdditionalParamService pcTransitionAdditionalParamService;

    private final OozieJobsExporter oozieJobsExporter;

    private final OozieJobDefinitionProvider oozieJobDefinitionProvider;

    private final OozieJobDefinitionProcessor oozieJobDefinitionProcessor;

    private final HiveSQLFileProvider hiveSQLFileProvider;

    private final SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider;

    private final SparkAppExecutionLivyProcessor sparkAppExecutionLivyProcessor;

    private final SparkAppExecutionExporter sparkAppExecutionExporter;

    private final CredentialProvider credentialProvider;

    /**
     * Spring injects this field after construction, so it is set when request methods run but not
     * inside the constructor. It is passed on to CDHSourceVarService.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    public PcVarService(PluginDetailsProvider pluginDetailsProvider,
                        Context context,
                        ScanProperties scanProperties,
                        PCCmClientImpl defaultCmClient,
                        PCCmClient pcCmClient,
                        PCCpClient pcCpClient,
                        RMPolicyProvider rmPolicyService,
                        PcClusterEndpointService pcTargetClusterEndpointService,
                        PCTransitionExtensionService pcTransitionExtensionService,
                        PCTransitionAdditionalParamService pcTransitionAdditionalParamService,
                        OozieJobsExporter oozieJobsExporter,
                        OozieJobDefinitionProvider oozieJobDefinitionProvider, OozieJobDefinitionProcessor oozieJobDefinitionProcessor,
                        HiveSQLFileProvider hiveSQLFileProvider,
                        SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider,
                        SparkAppExecutionLivyProcessor sparkAppExecutionLivyProcessor,
                        SparkAppExecutionExporter sparkAppExecutionExporter,
                        ClusterClientService clusterClientService,
                        CredentialProvider credentialProvider,
                        ApplicationProperties applicationProperties) {
        // pcTransitionExtensionService goes only to the base class and is not kept in a field
        // here.
        super(pluginDetailsProvider, clusterClientService, pcTransitionExtensionService, applicationProperties);
        this.context = context;
        this.scanProperties = scanProperties;
        this.pcCmClient = pcCmClient;
        this.defaultCmClient = defaultCmClient;
        this.pcCpClient = pcCpClient;
        this.rmPolicyService = rmPolicyService;
        this.pcTargetClusterEndpointService = pcTargetClusterEndpointService;
        this.pcTransitionAdditionalParamService = pcTransitionAdditionalParamService;
        this.oozieJobsExporter = oozieJobsExporter;
        this.oozieJobDefinitionProvider = oozieJobDefinitionProvider;
        this.oozieJobDefinitionProcessor = oozieJobDefinitionProcessor;
        this.hiveSQLFileProvider = hiveSQLFileProvider;
        this.sparkAppExecutionPropertyProvider = sparkAppExecutionPropertyProvider;
        this.sparkAppExecutionLivyProcessor = sparkAppExecutionLivyProcessor;
        this.sparkAppExecutionExporter = sparkAppExecutionExporter;
        this.credentialProvider = credentialProvider;
    }

    /**
     * The whole assembly runs in one transaction. The result keeps source descriptors first, then
     * target descriptors, then transition descriptors.
     */
    @Override
    @Transactional
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        if (transition == null) {
            // With no persisted transition, one is built from the current transition context's
            // type id and additional parameters. This matters because
            // getTransitionBuiltInVarDescriptors dereferences the transition at once.
            transition = VarUtils.createFakeTransition(
                    context.getTransitionContext().getTransitionTypeId(),
                    sourceCluster,
                    targetCluster,
                    context.getTransitionContext().getTransitionAdditionalParam()
            );
        }

        // Entries from the three groups are concatenated without any merging, so a name that
        // appears in two groups would appear twice.
        return Stream.concat(
                Stream.concat(
                        getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices, kerberosConfigProvider).stream(),
                        getTargetBuiltInVarDescriptors(targetCluster, substitutor).stream()
                ),
                getTransitionBuiltInVarDescriptors(transition, substitutor).stream()
        ).collect(Collectors.toList());
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster sourceCluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        // A new CDHSourceVarService is created on every call from the CM client, credential
        // provider, scan properties and the cma.home directory; nothing is cached between calls.
        CDHSourceVarService cdhSourceVarService = new CDHSourceVarService(defaultCmClient,
                credentialProvider,
                scanProperties,
                cmaRootDir);
        return cdhSourceVarService.getSourceBuiltInVarDescriptors(
                sourceCluster,
                substitutor,
                clusterServices,
                kerberosConfigProvider
        );
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster targetCluster, StringSubstitutor substitutor) {
        // Returns nothing. Target-side values such as bucket paths, the CM host and the workload
        // user are provided as transition descriptors instead.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();

        // These four inputs are evaluated as soon as the method runs, unlike the lambdas below. As
        // a result, the policies, labels and ready files are each fetched once and shared by
        // several descriptors. hasOozieEmailActions also throws here at once if the target has no
        // managed cluster.
        List<RMPolicy> rmPolicies = rmPolicyService.getRmPolicies(transition.getId());
        Set<PlanLabel> planLabels = pcTransitionAdditionalParamService.getSelectedLabels(transition);
        // Only files in each selected label's latest version that report isReadyForTransition are
        // kept. For example, two labels with three and two files, four of them ready, give four
        // entries, and both Hive script flags use this list.
        List<HiveSQLFile> hiveSQLFiles = planLabels.stream()
                .map(Label::getLatestVersion)
                .map(LabelVersion::getHiveSQLFiles)
                .flatMap(Collection::stream)
                .filter(HiveSQLFile::isReadyForTransition)
                .toList();
        boolean hasOozieEmailActions = hasOozieEmailActions(transition);

        // Each value is passed as a lambda, so its lookup runs only when that supplier is invoked,
        // not while this list is built. List.of also makes the returned list unmodifiable.
        // oozieEmailConfigs is null unless the email flag computed above is true.
        return List.of(
                factory.create("classicClusterDatacenter", () -> getClassicClusterDataCenter(transition)),
                factory.create("hdfsTargetBucketBasePath", () -> getCloudStorageBase(transition)),
                factory.create("hiveTargetBucketBasePath", () -> getHiveTargetBucketBasePath(transition)),
                factory.create("codCloudStorageLocation", () -> getCodCloudStorageLocation(transition)),
                factory.create(BuiltInVars.HAS_HIVE_WORKLOAD_TO_MIGRATE.varName, () -> transition.getAdditionalParam().isHiveWorkloadToMigrate()),
                factory.create("hasOozieWorkloadToMigrate", () -> transition.getAdditionalParam().isOozieWorkloadToMigrate()),
                factory.create(BuiltInVars.HAS_HBASE_DATA_TO_MIGRATE.varName, () -> transition.getAdditionalParam().isHbaseDataToMigrate()),
                factory.create(BuiltInVars.HAS_HDFS_DATA_TO_MIGRATE.varName, () -> transition.getAdditionalParam().isHdfsDataToMigrate()),
                factory.create(BuiltInVars.HAS_HIVE_DATA_TO_MIGRATE.varName, () -> transition.getAdditionalParam().isHiveDataToMigrate()),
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
                factory.create("hasSparkNodeFileToMigrate", () -> hasSparkNodeFileToMigrate(planLabels)),
                factory.create("hasSparkWorkloadToMigrate", () -> transition.getAdditionalParam().isSparkWorkloadToMigrate()),
                factory.create("sparkDependentPathsOnNode", () -> getSparkDependentPathsOnNode(transition)),
                factory.create("workloadUser", () -> getWorkloadUser(transition)),
                factory.create(BuiltInVars.OZONE_SYSTEM_USER.varName, () -> getSourceSystemUser(transition, "OZONE")),
                factory.create(BuiltInVars.HDFS_SYSTEM_USER.varName, () -> getSourceSystemUser(transition, "HDFS")),
                factory.create("spark_livy_executions", () -> getSparkLivyExecutions(transition)),
                factory.create("oozieEmailConfigs", () -> hasOozieEmailActions ? getSourceOozieEmailProperties(transition) : null),
                factory.create("hasOozieEmailActions", () -> hasOozieEmailActions),
                factory.create(BuiltInVars.HDFS_FS_PATH_PREFIX.varName, () -> getHdfsFsPathPrefix()),
                factory.create(BuiltInVars.OZONE_FS_PATH_PREFIX.varName, () -> getOzoneFsPathPrefix())
        );
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // A descriptor with no service name is always enabled. Otherwise its name is upper-cased
        // before the lookup, so "hive" matches only when clusterServices contains "HIVE".
        return varDescriptor.getServiceName() == null || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
    }

    private String getClassicClusterDataCenter(Transition transition) {
        // Any exception here is logged and turned into null, including a failed IP resolution of
        // the source host, so this variable never stops descriptor evaluation.
        try {
            String ip = HostUtils.getIpAddress(transition.getSourceServer().getHost());
            // The source server host is resolved to an IP address. The control plane is then asked
            // which classic cluster datacenters are registered under that IP.
            List<String> datacenters = pcCpClient.getClassicClusterDatacenters(BasicAuthRestServerFactory.create(transition.getTargetServer()), ip);
            // A null or empty answer means no classic cluster matched, and the variable is null.
            if (CollectionUtils.isEmpty(datacenters)) {
                return null;
            }
            // Only exactly one match is accepted. With two or more, for example "dc1" and "dc2", a
            // warning lists them and null is returned, because the datacenter cannot be told
            // apart.
            if (datacenters.size() != 1) {
                if (datacenters.size() > 1 && LOGGER.isWarnEnabled()) {
                    LOGGER.warn("There are multiple classic cluster registered with the same ip address! ip: '{}', datacenters: '{}'",
                            ip,
                            String.join(",", datacenters)
                    );
                }
                // We have to assume that there is no classic cluster
                return null;
            }
            return datacenters.get(0);
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the classic cluster datacenter!", e);
            return null;
        }
    }

    private String getCloudStorageBase(Transition transition) {
        // Only public-cloud data-migration transitions have a cloud storage base. Other types get
        // null without contacting the control plane.
        if (transition.getType() != TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION) {
            return null;
        }

        try {
            // Asks the control plane for the base location of the target cluster, treated as a
            // DATAHUB cluster.
            return this.pcCpClient.getCloudStorageBaseLocation(
                    BasicAuthRestServerFactory.create(transition.getTargetServer()),
                    CpClient.ClusterType.DATAHUB,
                    transition.getTargetClusterId()
            );
        } catch (CdpClientException e) {
            // Control plane errors are not swallowed; they surface as ApiException carrying the
            // client's message, which stops this variable's evaluation.
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    private String getHiveTargetBucketBasePath(Transition transition) {
        // Calls getCloudStorageBase again, so this variable makes its own control plane request
        // and can throw the same ApiException.
        String cloudStorageBase = getCloudStorageBase(transition);
        if (StringUtils.isBlank(cloudStorageBase)) {
            return null;
        }
        // For a base "B", the result is "B/warehouse/tablespace/external/hive". A blank base gives
        // null rather than a bare suffix.
        return cloudStorageBase + "/warehouse/tablespace/external/hive";
    }

    private String getCodCloudStorageLocation(Transition transition) {
        // Uses the same transition-type gate as the cloud storage base; other types return null.
        if (transition.getType() != TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION) {
            return null;
        }

        try {
            // Asks for the COD storage location of the target cluster id, using the target
            // server's credentials.
            return this.pcCpClient.getCodCloudStorageLocation(
                    BasicAuthRestServerFactory.create(transition.getTargetServer()),
                    transition.getTargetClusterId());
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    private List<WaitForRmPolicies> getWaitForRmPolicies(List<RMPolicy> rmPolicies) {
        // Produces one entry per policy, in the order of rmPolicies; an empty policy list gives an
        // empty list.
        return rmPolicies.stream()
                .map(rmPolicy -> {
                    String expectedState = "SUCCEEDED";
                    // HBase policies are awaited until RUNNING rather than SUCCEEDED; every other
                    // policy type is awaited until SUCCEEDED.
                    if (rmPolicy instanceof HBaseRMPolicy) {
                        expectedState = "RUNNING";
                    }
                    // These entries carry the submit type, class tag, source service and
                    // frequency. The Hive SQL and Oozie lists below set only the name and state.
                    return WaitForRmPolicies.builder()
                            .name(rmPolicy.getName())
                            .expectedState(expectedState)
                            .rmPolicySubmitType(rmPolicy.getRmPolicySubmitType())
                            .rmPolicyClass(getRmPolicyClass(rmPolicy))
                            .sourceServiceName(rmPolicy.getSourceServiceName())
                            .frequencyInSec(rmPolicy.getFrequencyInSec())
                            .build();
                })
                .toList();
    }

    private String getRmPolicyClass(RMPolicy rmPolicy) {
        // The class tag is read from the JPA @DiscriminatorValue annotation on the policy's
        // runtime class. If that annotation is absent, this throws ApiException, which fails the
        // whole waitForReplicationPolicies value.
        DiscriminatorValue discriminatorValue = rmPolicy.getClass().getAnnotation(DiscriminatorValue.class);
        if (discriminatorValue != null) {
            return discriminatorValue.value();
        }
        throw new ApiException("Could not find RMPolicy class: %s".formatted(rmPolicy.getClass().getName()));
    }

    private List<WaitForRmPolicies> getWaitForRmPoliciesHiveSql(List<RMPolicy> rmPolicies, Transition transition) {
        // Loads every Hive SQL file recorded for the transition id, not only the ready files from
        // the selected labels.
        List<HiveSQLFile> transitionHiveSQLFiles = hiveSQLFileProvider.getAllByTransitionId(transition.getId());
        // Keeps each policy that at least one of those files points to through rmPolicyId; files
        // without a policy id are skipped. The scan is nested, so its cost grows with policies
        // times files.
        return rmPolicies.stream()
                .filter(
                        rmPolicy -> transitionHiveSQLFiles.stream()
                                .filter(hiveSQLFile -> Objects.nonNull(hiveSQLFile.getRmPolicyId()))
                                .anyMatch(hiveSQLFile -> hiveSQLFile.getRmPolicyId().equals(rmPolicy.getId()))
                )
                .map(rmPolicy -> WaitForRmPolicies.builder()
                        .name(rmPolicy.getName())
                        .expectedState("SUCCEEDED")
                        .build()
                )
                .toList();
    }

    private List<WaitForRmPolicies> getWaitForRmPoliciesOozie(List<RMPolicy> rmPolicies, Transition transition) {
        // The same matching as for Hive SQL files, applied to the transition's Oozie job
        // definitions and their rmPolicyId.
        List<OozieJobDefinition> transitionJobDefinitions = oozieJobDefinitionProvider.getAllByTransitionId(transition.getId());
        return rmPolicies.stream()
                .filter(
                        rmPolicy -> transitionJobDefinitions.stream()
                                .filter(oozieJobDefinition -> Objects.nonNull(oozieJobDefinition.getRmPolicyId()))
                                .anyMatch(oozieJobDefinition -> oozieJobDefinition.getRmPolicyId().equals(rmPolicy.getId()))
                )
                .map(rmPolicy -> WaitForRmPolicies.builder()
                        .name(rmPolicy.getName())
                        .expectedState("SUCCEEDED")
                        .build()
                )
                .toList();
    }

    private boolean isHadoopCredentialStoreRequired(Transition transition) {
        // The target must resolve to a managed cluster; otherwise ManagedClusterNotFoundException
        // is thrown with the target server and cluster ids.
        Cluster targetCluster = transition.getTarget().getCluster();
        if (targetCluster == null) {
            throw new ManagedClusterNotFoundException(transition.getTargetServerId(), transition.getTargetClusterId());
        }
        String clusterPlatform = targetCluster.getClusterPlatform();

        // The comparison is case-sensitive. Only a platform of exactly "AWS" can need the
        // credential store; any other platform returns false without reading any labels.
        if (!clusterPlatform.equals("AWS")) {
            return false;
        }

        // Becomes true as soon as any Oozie job definition in the latest version of any selected
        // label has a MAPREDUCE action.
        Set<PlanLabel> clusterLabels = pcTransitionAdditionalParamService.getSelectedLabels(transition);
        return clusterLabels.stream()
                .flatMap(label -> label.getLatestVersion().getOozieJobDefinitions().stream())
                .map(oozieJobDefinitionProcessor::getActionNames)
                .anyMatch(oozieActionTypes -> oozieActionTypes.contains(OozieActionType.MAPREDUCE));
    }

    private boolean hasOozieEmailActions(Transition transition) {
        // The same managed-cluster guard as above. Because this runs eagerly, a missing cluster
        // fails the whole transition descriptor list, not just one variable.
        Cluster targetCluster = transition.getTarget().getCluster();
        if (targetCluster == null) {
            throw new ManagedClusterNotFoundException(transition.getTargetServerId(), transition.getTargetClusterId());
        }
        // Becomes true if any Oozie job definition in a selected label's latest version has an
        // EMAIL action; with no labels, it is false.
        Set<PlanLabel> planLabels = pcTransitionAdditionalParamService.getSelectedLabels(transition);
        return planLabels.stream()
                .flatMap(masterTableLabel -> masterTableLabel.getLatestVersion().getOozieJobDefinitions().stream())
                .map(oozieJobDefinitionProcessor::getActionNames)
                .anyMatch(oozieActionTypes -> oozieActionTypes.contains(OozieActionType.EMAIL));
    }

    private String getPcCmHostname(Transition transition) {
        Cluster targetCluster = transition.getTarget().getCluster();
        try {
            // Builds a RestServer for the target cluster's CM API, then lists the CM instances it
            // reports.
            RestServer restServer = pcTargetClusterEndpointService.getCmApiRestServer(targetCluster);
            // Returns the hostname of the first instance that reports alive, in the order the
            // client returns them. If none is alive, ApiException("No live CM instance")
            // propagates to the caller.
            return pcCmClient.getCmInstances(restServer).stream()
                    .filter(CmInstance::isAlive)
                    .map(CmInstance::getHostname)
                    .findFirst()
                    .orElseThrow(() -> new ApiException("No live CM instance"));
        } catch (RestServerCreationException e) {
            // Only a failure to create the RestServer is downgraded to a warning and null; other
            // errors are not caught here.
            LOGGER.warn("Could not get the hostname of the CM in the {} cluster", targetCluster.getClusterId());
            return null;
        }
    }

    private String getOozieDir(Transition transition) {
        // The export directory is derived from the transition id by the Oozie exporter; the Spark
        // directory below is derived the same way by its exporter.
        return oozieJobsExporter.getOozieExportPath(transition.getId());
    }

    private String getSparkExportDir(Transition transition) {
        return sparkAppExecutionExporter.getSparkExportDirPath(transition.getId());
    }

    private boolean hasHiveLocalScriptsToMigrate(List<HiveSQLFile> hiveSQLFiles) {
        // Checks the ready files prepared earlier for a LOCAL location type. An empty list makes
        // this false, as it does for the REMOTE check below.
        return hiveSQLFiles.stream()
                .anyMatch(hiveSQLFile -> hiveSQLFile.getHiveSqlFileLocationType().equals(HiveSqlFileLocationType.LOCAL));
    }

    private boolean hasHiveRemoteScriptsToMigrate(List<HiveSQLFile> hiveSQLFiles) {
        // Mirrors the local check for REMOTE files; one list can make both flags true when it
        // mixes location types.
        return hiveSQLFiles.stream()
                .anyMatch(hiveSQLFile -> hiveSQLFile.getHiveSqlFileLocationType().equals(HiveSqlFileLocationType.REMOTE));
    }

    private boolean hasSparkNodeFileToMigrate(Set<PlanLabel> planLabels) {
        // Walks every Spark execution in each selected label's latest version and skips executions
        // whose property list is null. It keeps properties located on a NODE; calling equals on
        // the enum constant tolerates a null location type.
        List<SparkAppExecutionProperty> sparkAppExecutionProperties =
                planLabels.stream()
                        .flatMap(planLabel -> planLabel.getLatestVersion().getSparkAppExecutions().stream())
                        .filter(sparkAppExecution -> sparkAppExecution.getSparkAppExecutionProperties() != null)
                        .flatMap(sparkAppExecution -> sparkAppExecution.getSparkAppExecutionProperties().stream())
                        .filter(property -> SparkAppLocationType.NODE.equals(property.getLocationType()))
                        .toList();
        return !sparkAppExecutionProperties.isEmpty();
    }

    private Set<String> getSparkDependentPathsOnNode(Transition transition) {
        // Controlled by the scan properties. When node file locations are disabled, the result is
        // an empty set even if NODE properties exist.
        if (!scanProperties.getSparkMigration().isEnableNodeFileLocationType()) {
            return Set.of();
        }

        // Searches the transition's NODE properties, converts each value to a file location and
        // keeps the path without its prefix. Collecting into a Set drops duplicate paths.
        return sparkAppExecutionPropertyProvider.search(transition.getId(), SparkAppLocationType.NODE)
                .stream()
                .map(property -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(property).getPathNoPrefix())
                .collect(Collectors.toSet());
    }

    private String getWorkloadUser(Transition transition) {
        // Asks the control plane for the workload user using the target server credentials; errors
        // are not handled here.
        return pcCpClient.getWorkloadUser(BasicAuthRestServerFactory.create(transition.getTargetServer()));
    }

    private Map<String, String> getSparkLivyExecutions(Transition transition) {
        // Delegates entirely to the Livy processor, which builds the map from the transition.
        return sparkAppExecutionLivyProcessor.getExecutionLivyInstruction(transition);
    }

    private String getSourceOozieEmailProperties(Transition transition) {
        // Works against the source cluster: it finds the Oozie service by type "OOZIE" and reads
        // that service's email configuration from the source CM.
        Cluster sourceCluster = transition.getSource().getCluster();
        String oozieServiceName = SourceServiceUtils.findServiceNameByType(sourceCluster, "OOZIE");
        // The returned map is modified below, so the client has to return a mutable map.
        Map<String, String> oozieEmailConfigs = defaultCmClient.getOozieEmailConfigs(
            BasicAuthRestServerFactory.create(sourceCluster.getServer()),
            sourceCluster.getClusterId(),
            oozieServiceName);

        // If the protocol key is missing, it is set to "TLSv1.2" alone.
        if (!oozieEmailConfigs.containsKey("oozie.email.smtp.ssl.protocols")) {
            oozieEmailConfigs.put("oozie.email.smtp.ssl.protocols", OOZIE_EMAIL_DEFAULT_PROTOCOL);
        }
        // If a value exists without TLSv1.2, the protocol is appended; for example, "TLSv1.3"
        // becomes "TLSv1.3,TLSv1.2". The check is a substring test, so a value already containing
        // TLSv1.2 stays unchanged.
        if (!oozieEmailConfigs.get("oozie.email.smtp.ssl.protocols").contains(OOZIE_EMAIL_DEFAULT_PROTOCOL)) {
            oozieEmailConfigs.put("oozie.email.smtp.ssl.protocols", oozieEmailConfigs.get("oozie.email.smtp.ssl.protocols") + "," + OOZIE_EMAIL_DEFAULT_PROTOCOL);
        }

        try {
            // The map is returned as a JSON string. A serialization failure is logged and yields
            // null, the same value the variable has when there are no email actions.
            return objectMapper.writeValueAsString(oozieEmailConfigs);
        } catch (JsonProcessingException e) {
            LOGGER.error("An error occurred during converting oozie email properties to json", e);
            return null;
        }
    }
}
