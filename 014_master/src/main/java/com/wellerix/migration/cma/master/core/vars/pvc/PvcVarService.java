/*
 * Supplies built-in variable descriptors for transitions handled by this plugin. The entry method
 * builds a placeholder transition when none is given, then chains the source, target and
 * transition descriptors. The source and target lists are empty here, so every result comes from
 * the transition descriptors. Their values are lambdas that read the transition's additional
 * parameters, the scan settings and the Spark node paths. A separate check decides whether a
 * descriptor applies to a cluster's services.
 */
package com.wellerix.migration.cma.master.core.vars.pvc;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;
import com.wellerix.migration.cma.master.core.transitions.extensions.PvcTransitionExtensionService;
import com.wellerix.migration.cma.master.core.vars.BaseVarPluginService;
import com.wellerix.migration.cma.master.core.vars.BuiltInVars;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Service;

@PvcPluginService
@Service
public class PvcVarService extends BaseVarPluginService implements VarService, PluginService {

  /**
   * Read only when no transition is passed in, to get the current transition type ID and
   * additional parameter for the placeholder transition.
   */
  private final Context context;
  /**
   * Supplies the Spark script directory and the switch that turns node file paths on or off.
   */
  private final ScanProperties scanProperties;
  /**
   * Searched by transition ID for Spark app properties whose location type is NODE.
   */
  private final SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider;

  public PvcVarService(PluginDetailsProvider pluginDetailsProvider,
                       Context context,
                       ClusterClientService clusterClientService,
                       PvcTransitionExtensionService pvcTransitionExtensionService,
                       ApplicationProperties applicationProperties,
                       ScanProperties scanProperties,
                       SparkAppExecutionPropertyProvider sparkAppExecutionPropertyProvider) {
    // Plugin details, cluster client, extension service and application properties go to the base
    // class; only the context, the scan properties and the Spark property provider are kept here.
    super(pluginDetailsProvider, clusterClientService, pvcTransitionExtensionService, applicationProperties);
    this.context = context;
    this.scanProperties = scanProperties;
    this.sparkAppExecutionPropertyProvider = sparkAppExecutionPropertyProvider;
  }

  /**
   * The nested Stream.concat keeps the order source, then target, then transition, and toList
   * returns an unmodifiable list.
   */
  @Override
  public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {

    // A null transition is replaced by one built from the shared context, so the context must
    // already hold a transition context whose type ID and additional parameter can be read.
    if (transition == null) {
      // The transition is not provided, so a fake one is created.
      transition = VarUtils.createFakeTransition(context.getTransitionContext().getTransitionTypeId(),
      sourceCluster, targetCluster, context.getTransitionContext().getTransitionAdditionalParam());
    }

    // collects the source/target cluster and the transition var descriptors.
    return Stream.concat(
        Stream.concat(getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices, kerberosConfigProvider).stream(),
                getTargetBuiltInVarDescriptors(targetCluster, substitutor).stream()),
            getTransitionBuiltInVarDescriptors(transition, substitutor).stream()      ).toList();
  }

  /**
   * Ignores its arguments and returns an empty list, so the source cluster adds nothing to the
   * combined list.
   */
  @Override
  public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor,
                                                                   Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
    return Collections.emptyList();
  }

  /**
   * Ignores its arguments and returns an empty list, so the target cluster adds nothing to the
   * combined list.
   */
  @Override
  public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor) {
    return Collections.emptyList();
  }

  /**
   * Each value is passed as a lambda over the transition, the scan settings or inherited helpers,
   * not as a computed value. The three base paths are fixed strings, with / for Ozone and HDFS,
   * and hqlDirPath is named by a literal rather than a constant.
   */
  @Override
  public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
    BuiltInVarDescriptorFactory factory = new BuiltInVarDescriptorFactory();
    // The same-cluster flag is true only when both the server IDs and the cluster IDs match under
    // Objects.equals, where two nulls count as equal. Servers 1 and 1 with clusters 5 and 5 give
    // true; clusters 5 and 6 give false.
    return List.of(
            factory.create(PvcBuiltInVars.OZONE_TARGET_BASE_PATH.varName, ()-> "/"),
            factory.create(PvcBuiltInVars.HDFS_TARGET_BASE_PATH.varName, ()-> "/"),
            factory.create(PvcBuiltInVars.HIVE_TARGET_BASE_PATH.varName, ()->"/warehouse/tablespace/external/hive"),
            factory.create(BuiltInVars.HAS_HDFS_DATA_TO_MIGRATE.varName, ()-> transition.getAdditionalParam().isHdfsDataToMigrate()),
            factory.create(BuiltInVars.HAS_HIVE_DATA_TO_MIGRATE.varName, ()-> transition.getAdditionalParam().isHiveDataToMigrate()),
            factory.create(BuiltInVars.IS_SOURCE_AND_TARGET_SAME_CLUSTER.varName, ()-> Objects.equals(transition.getSourceServerId(), transition.getTargetServerId())
                    && Objects.equals(transition.getSourceClusterId(), transition.getTargetClusterId())),
            factory.create(BuiltInVars.HAS_HBASE_DATA_TO_MIGRATE.varName, ()->transition.getAdditionalParam().isHbaseDataToMigrate()),
            factory.create(BuiltInVars.HAS_HIVE_WORKLOAD_TO_MIGRATE.varName, ()->transition.getAdditionalParam().isHiveWorkloadToMigrate()),
            factory.create(BuiltInVars.HAS_REPLICATION_SNAPSHOT_USAGE.varName, ()-> transition.getAdditionalParam().isReplicationUsesSnapshot()),
            factory.create(BuiltInVars.HAS_PENDING_STORAGE_TEMPLATE_ON_SOURCE.varName,
                    ()-> transition.getAdditionalParam().isPendingStorageTemplateOnSource()),
            factory.create(BuiltInVars.HAS_PENDING_STORAGE_TEMPLATE_ON_TARGET.varName,
                    ()-> transition.getAdditionalParam().isPendingStorageTemplateOnTarget()),
            factory.create(BuiltInVars.HAS_SPARK_WORKLOAD_TO_MIGRATE.varName,
                    ()-> transition.getAdditionalParam().isSparkWorkloadToMigrate()),
            factory.create(BuiltInVars.SPARK_APP_PATHS_ON_NODE.varName,
                    ()-> getSparkDependentPathsOnNode(transition)),

            factory.create(BuiltInVars.SPARK_APP_SCRIPTS_PATH.varName,
                ()-> scanProperties.getSparkMigration().getSparkScriptFilesDir()),
            factory.create(BuiltInVars.OZONE_SYSTEM_USER.varName,
                    ()-> getSourceSystemUser(transition, "OZONE")),
            factory.create(BuiltInVars.HDFS_SYSTEM_USER.varName,
                    ()-> getSourceSystemUser(transition, "HDFS")),
            factory.create("hqlDirPath",
                ()-> getHqlFile(transition)),

            factory.create(BuiltInVars.HDFS_FS_PATH_PREFIX.varName, ()-> getHdfsFsPathPrefix()),
            factory.create(BuiltInVars.OZONE_FS_PATH_PREFIX.varName, ()-> getOzoneFsPathPrefix())
    );
  }

  /**
   * A descriptor with no service name always applies. Otherwise its name is uppercased and must
   * appear in clusterServices, so hdfs matches an HDFS entry but not an hdfs one.
   */
  @Override
  public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
    return varDescriptor.getServiceName() == null || clusterServices.contains(varDescriptor.getServiceName().toUpperCase());
  }

  /**
   * Returns an empty set when node file locations are off in the Spark migration settings.
   * Otherwise it keeps the unprefixed path of each NODE-located Spark app property of the
   * transition.
   */
  private Set<String> getSparkDependentPathsOnNode(Transition transition) {
      if (!scanProperties.getSparkMigration().isEnableNodeFileLocationType()) {
          return Set.of();
      }

      // Collecting into a set drops duplicates, so two properties that name the same path give a
      // single entry.
      return sparkAppExecutionPropertyProvider.search(transition.getId(),
              SparkAppLocationType.NODE).stream()
              .map(p -> SparkAppExecutionUtil.getPropertyValueAsFileLocation(p).getPathNoPrefix())
              .collect(Collectors.toSet());
  }

}
