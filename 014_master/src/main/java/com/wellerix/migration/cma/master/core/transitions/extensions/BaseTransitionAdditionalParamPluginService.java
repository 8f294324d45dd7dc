/*
 * Builds the TransitionAdditionalParam that records what a transition carries: HDFS, Hive and
 * HBase data, Hive SQL, Oozie and Spark workloads, snapshot-based replication and pending Ozone
 * storage templates on source and target. Each public create overload derives source and target
 * ClusterPK keys and a label collection in its own way, then delegates to the protected create,
 * which scans the labels' latest versions for the flags. The overloads taking request properties
 * return the interface's default param when the map is empty, and otherwise attach the map to the
 * result. The replication and storage template flags need a plan id, and only a PlanLabel among
 * the labels supplies one; getSelectedLabels rebuilds those plan labels later from the stored
 * properties.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamUtils;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.OzoneLocationChangeEventService;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.hibernate.proxy.HibernateProxy;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseTransitionAdditionalParamPluginService extends BasePluginService implements TransitionAdditionalParamService {

    private final TransitionAdditionalParamUtils transitionAdditionalParamUtils;
    private final StructureMappingService structureMappingService;
    private final OzoneLocationChangeEventService ozoneLocationChangeEventService;

    protected BaseTransitionAdditionalParamPluginService(final PluginDetailsProvider pluginDetailsProvider,
                                                         final TransitionAdditionalParamUtils transitionAdditionalParamUtils,
                                                         final StructureMappingService structureMappingService,
                                                         final OzoneLocationChangeEventService ozoneLocationChangeEventService) {
        super(pluginDetailsProvider);
        this.transitionAdditionalParamUtils = transitionAdditionalParamUtils;
        this.structureMappingService = structureMappingService;
        this.ozoneLocationChangeEventService = ozoneLocationChangeEventService;
    }

    /**
     * With no additional param, or no plan yet (the transition built from the context while a plan
     * is created), the selection is empty. Otherwise the plan labels are rebuilt from the stored
     * request properties rather than from a saved label list.
     */
    @Transactional
    public Set<PlanLabel> getSelectedLabels(final Transition transition) {
        if (transition.getAdditionalParam() == null || transition.getPlanId() == null) {
            return Collections.emptySet();
        } else {
            return transitionAdditionalParamUtils.getPlanLabelsFromCreateRmPolicies(transition.getPlanId(),
                    transition.getAdditionalParam().getAdditionalRequestProperties());
        }
    }

    @Override
    public TransitionAdditionalParam create(final Plan plan, final Map<String, Object> additionalRequestProperties) {
        // A null or empty map yields the interface's default param, so the plan's source and
        // target clusters are never read and no labels are looked up.
        if (MapUtils.isEmpty(additionalRequestProperties)) {
            return TransitionAdditionalParamService.super.createDefaultTransitionAdditionalParam(additionalRequestProperties);
        }

        final ManagedCluster source = plan.getSource();
        final ManagedCluster target = plan.getTarget();

        final ClusterPK sourceClusterPK = ClusterPK.builder()
                .serverId(source.getServerId())
                .clusterId(source.getClusterId())
                .build();
        final ClusterPK targetClusterPK = ClusterPK.builder()
                .serverId(target.getServerId())
                .clusterId(target.getClusterId())
                .build();
        // These labels are plan labels for this plan id, so getPlanId can find a plan id and the
        // snapshot and storage template flags can come out true.
        final Set<PlanLabel> planLabels = transitionAdditionalParamUtils.getPlanLabelsFromCreateRmPolicies(plan.getId(),
                additionalRequestProperties);
        // The properties are copied onto the result through toBuilder, because getSelectedLabels
        // later rebuilds the plan labels from exactly these stored properties.
        return create(sourceClusterPK, targetClusterPK, planLabels)
                .toBuilder()
                .additionalRequestProperties(additionalRequestProperties)
                .build();
    }

    @Override
    public TransitionAdditionalParam create(final Plan plan) {
        // Unlike the other overloads, the keys are parsed from the plan's managed cluster ids by
        // ClusterUtils instead of being built from ManagedCluster fields.
        final ClusterPK sourceClusterPK = ClusterUtils.getClusterId(plan.getSourceManagedClusterId());
        final ClusterPK targetClusterPK = ClusterUtils.getClusterId(plan.getTargetManagedClusterId());

        // Labels come from the label versions of the plan's latest version; collecting into a set
        // drops duplicate labels by equality.
        final Set<Label> labels = plan.getLatestVersion().getPlanLabelVersions().stream()
                .map(LabelVersion::getLabel)
                .collect(Collectors.toSet());

        return create(sourceClusterPK, targetClusterPK, labels);
    }

    @Override
    public TransitionAdditionalParam create(final ManagedCluster source, final ManagedCluster target,
                                            final Map<String, Object> additionalRequestProperties) {
        if (MapUtils.isEmpty(additionalRequestProperties)) {
            return TransitionAdditionalParamService.super.createDefaultTransitionAdditionalParam(additionalRequestProperties);
        }
        final ClusterPK sourceClusterPK = ClusterPK.builder()
                .serverId(source.getServerId())
                .clusterId(source.getClusterId())
                .build();
        final ClusterPK targetClusterPK = ClusterPK.builder()
                .serverId(target.getServerId())
                .clusterId(target.getClusterId())
                .build();
        // Cluster labels are resolved from the source's managed cluster id; the plan-dependent
        // flags are set only if one of them resolves to a PlanLabel with a plan id.
        final List<ClusterLabel> clusterLabels = transitionAdditionalParamUtils.getClusterLabels(source.getManagedClusterId(),
                additionalRequestProperties);
        return create(sourceClusterPK, targetClusterPK, clusterLabels)
                .toBuilder()
                .additionalRequestProperties(additionalRequestProperties)
                .build();
    }

    protected TransitionAdditionalParam create(final ClusterPK sourceClusterPK, final ClusterPK targetClusterPK,
                                               final Collection<? extends Label> labels) {
        try {
            // A null label collection is treated as empty, which leaves every flag false and the
            // plan id null.
            final Collection<? extends Label> transitionLabels = Objects.requireNonNullElse(labels, Collections.emptySet());

            boolean hasHdfsLocation = false;
            boolean hasHiveTable = false;
            boolean hasHBaseTable = false;
            // Each flag is ORed across labels, and the loop stops early once all three are set;
            // for example, label A with only HDFS locations and label B with Hive and HBase tables
            // leave all three true after B.
            for (final Label label : transitionLabels) {
                // Every label must have a latest version with non-null lists; a null here raises
                // an exception that is rethrown as ApiException below.
                final LabelVersion latestVersion = label.getLatestVersion();

                hasHdfsLocation = hasHdfsLocation || CollectionUtils.isNotEmpty(latestVersion.getHdfsLocations());
                hasHiveTable = hasHiveTable || CollectionUtils.isNotEmpty(latestVersion.getHiveTables());
                hasHBaseTable = hasHBaseTable || CollectionUtils.isNotEmpty(latestVersion.getHBaseTables());

                if (hasHdfsLocation && hasHiveTable && hasHBaseTable) {
                    break;
                }
            }

            // Only Hive SQL files ready for transition count as Hive workload, any Oozie job
            // definition counts, and only Spark executions whose properties are non-null count.
            final Optional<HiveSQLFile> hasHiveWorkload = transitionLabels.stream()
                    .flatMap(label -> label.getLatestVersion().getHiveSQLFiles().stream())
                    .filter(HiveSQLFile::isReadyForTransition)
                    .findFirst();

            final Optional<OozieJobDefinition> hasOozieWorkload = transitionLabels.stream()
                    .flatMap(label -> label.getLatestVersion().getOozieJobDefinitions().stream())
                    .findFirst();

            final Optional<SparkAppExecution> hasSparkApp = transitionLabels.stream()
                    .flatMap(label -> label.getLatestVersion().getSparkAppExecutions().stream())
                    .filter(sf -> sf.getSparkAppExecutionProperties() != null)
                    .findFirst();

            final Long planId = getPlanId(transitionLabels);

            return TransitionAdditionalParam.builder()
                    .hdfsDataToMigrate(hasHdfsLocation)
                    .hiveDataToMigrate(hasHiveTable)
                    .hbaseDataToMigrate(hasHBaseTable)
                    .hiveWorkloadToMigrate(hasHiveWorkload.isPresent())
                    .oozieWorkloadToMigrate(hasOozieWorkload.isPresent())
                    .sparkWorkloadToMigrate(hasSparkApp.isPresent())
                    .replicationUsesSnapshot(hasReplicationWithSnapshotUsage(planId))
                    .pendingStorageTemplateOnSource(hasPendingStorageTemplateOnSource(planId))
                    .pendingStorageTemplateOnTarget(hasPendingStorageTemplateOnTarget(planId))
                    .labels(transitionLabels)
                    .build();
        } catch (Exception e) {
            // Any failure, including lookups in the structure mapping and location change
            // services, is reported as an ApiException carrying the original message and cause.
            throw new ApiException("Wrong policy creation properties!%n%s".formatted(e.getMessage()), e);
        }
    }

    /**
     * Returns a plan id from plan labels
     *
     * @param labels used in the transition
     * @return plan id
     */
    @Nullable
    private static Long getPlanId(final Collection<? extends Label> labels) {
        if(CollectionUtils.isEmpty(labels)){
            return null;
        }
        // A Hibernate proxy typed to the base Label class is not an instance of PlanLabel, so it
        // is unwrapped to the real entity first; the first non-null plan id wins and the ids of
        // any other plan labels are ignored.
        final Object planId = labels.stream()
                .map(label -> label instanceof HibernateProxy proxy ? proxy.getHibernateLazyInitializer().getImplementation() : label)
                .filter(PlanLabel.class::isInstance)
                .map(PlanLabel.class::cast)
                .map(PlanLabel::getPlanId)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);

        if(planId == null) {
            return null;
        }

        return (Long) planId;
    }

    /**
     * True only when the plan has at least one structure mapping from an HDFS_DATA source role to
     * an OZONE_DATA target role.
     */
    private boolean hasReplicationWithSnapshotUsage(@Nullable final Long planId) {
        if(planId == null) {
            return false;
        }
        return !structureMappingService.getStructureMappingsBySourceAndTargetRoleTypes(planId,
                StructureMappingRoleType.HDFS_DATA, StructureMappingRoleType.OZONE_DATA)
                .isEmpty();
    }

    private boolean hasPendingStorageTemplateOnTarget(@Nullable final Long planId ) {
        if(planId == null) {
            return false;
        }
        // The keys of the mapping map are taken as Ozone location ids; any pending location change
        // event among them makes the flag true, and the source variant below does the same for
        // source-side mappings.
        final Set<Long> targetLocationIds = structureMappingService
                .getStructureMappingsByTargetRoleType(planId, StructureMappingRoleType.OZONE_DATA)
                .keySet();

        return ozoneLocationChangeEventService.countPendingByLocationIds(targetLocationIds) > 0;
    }

    private boolean hasPendingStorageTemplateOnSource(@Nullable final Long planId ) {
        if(planId == null) {
            return false;
        }
        final Set<Long> sourceLocationIds = structureMappingService
                .getStructureMappingsBySourceRoleType(planId, StructureMappingRoleType.OZONE_DATA)
                .keySet();

        return ozoneLocationChangeEventService.countPendingByLocationIds(sourceLocationIds) > 0;
    }

}
