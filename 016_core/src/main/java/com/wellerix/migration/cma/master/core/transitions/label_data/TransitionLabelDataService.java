/*
 * Builds and stores one TransitionLabelData record per transition. The record holds the plan
 * labels and, depending on the target services, the HDFS locations, Hive tables, Hive SQL files
 * and HBase tables the transition covers. Items are found by walking the latest version of each
 * label. For RM-managed data, only items referenced by retention policies carrying this transition
 * id are kept. Each create call saves and flushes at once, using the transition id as the primary
 * key.
 */
package com.wellerix.migration.cma.master.core.transitions.label_data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionLabelData;
import com.wellerix.migration.cma.master.commons.transitions.label_data.TransitionLabelDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionLabelDataService implements TransitionLabelDataProvider {
  private final TransitionLabelDataRepository transitionLabelDataRepository;

  public TransitionLabelDataService(
      final TransitionLabelDataRepository transitionLabelDataRepository
  ) {
    this.transitionLabelDataRepository = transitionLabelDataRepository;
  }


  @Override
  @Transactional
  public TransitionLabelData createTransitionLabelData(
      final Long transitionId,
      final Set<PlanLabel> planLabels
  ) {
    final TransitionLabelData data = TransitionLabelData.builder()
        .id(transitionId).planLabels(new ArrayList<>(planLabels)).build();

    return transitionLabelDataRepository.saveAndFlush(data);
  }

  @Override
  @Transactional
  public TransitionLabelData createTransitionLabelData(
      final Long transitionId,
      final List<ClusterService> targetServices,
      final Set<PlanLabel> planLabels,
      boolean isNonRmHbase) {

    final TransitionLabelData data = TransitionLabelData.builder().id(transitionId)
        .planLabels(new ArrayList<>(planLabels)).build();

    // Service types are matched case-sensitively against HDFS, HIVE and HBASE, and any other type
    // adds nothing. A repeated type recomputes and overwrites the same field.
    for (ClusterService clusterService : targetServices) {
      if (clusterService.getServiceType().equals("HDFS")) {
        data.setHdfsLocations(collectHdfsLocationsInTransition(transitionId, planLabels));
      }

      if (clusterService.getServiceType().equals("HIVE")) {
        // SQL files are not tied to RM policies: every file in each label's latest version that is
        // ready for transition is kept, duplicates included.
        data.setHiveSQLFiles(planLabels.stream()
            .map(Label::getLatestVersion)
            .map(LabelVersion::getHiveSQLFiles)
            .flatMap(Collection::stream)
            .filter(HiveSQLFile::isReadyForTransition)
            .toList());

        data.setHiveTables(collectHiveTablesInTransition(transitionId, planLabels));
      }

      if (clusterService.getServiceType().equals("HBASE")) {
        data.setHBaseTables(collectHBaseTablesInTransition(transitionId, planLabels, isNonRmHbase));
      }
    }

    // saveAndFlush sends the write at once, so database errors appear inside this call rather than
    // at commit.
    return transitionLabelDataRepository.saveAndFlush(data);
  }

  /**
   * Keeps the non-null RM policies that carry this transition id, then gathers each policy's root
   * location plus all its locations. A policy shared by two locations appears twice in the list,
   * but the HashSet adds its locations only once. The order of the returned list is not defined.
   */
  private List<HdfsLocation> collectHdfsLocationsInTransition(final Long transitionId, final Set<PlanLabel> planLabels) {
    List<HdfsRMPolicy> policies = planLabels.stream()
        .map(Label::getLatestVersion)
        .map(LabelVersion::getHdfsLocations)
        .flatMap(Collection::stream)
        .map(HdfsLocation::getRmPolicies)
        .flatMap(Collection::stream)
        .filter(hdfsRmPolicy -> hdfsRmPolicy != null && Objects.equals(hdfsRmPolicy.getTransitionId(), transitionId))
        .toList();

    Set<HdfsLocation> locations = new HashSet<>();
    for (HdfsRMPolicy policy : policies) {
      locations.add(policy.getRootLocation());
      locations.addAll(policy.getLocations());
    }

    return new ArrayList<>(locations);
  }

  /**
   * Follows the same walk as the HDFS collector, over Hive tables. The result is the tables each
   * matching policy lists, which can include tables other than the one the policy was reached
   * from.
   */
  private List<HiveTable> collectHiveTablesInTransition(final Long transitionId, final Set<PlanLabel> planLabels) {
    List<HiveRMPolicy> policies = planLabels.stream()
        .map(Label::getLatestVersion)
        .map(LabelVersion::getHiveTables)
        .flatMap(Collection::stream)
        .map(HiveTable::getRmPolicies)
        .flatMap(Collection::stream)
        .filter(hiveRMPolicy -> hiveRMPolicy != null && Objects.equals(hiveRMPolicy.getTransitionId(), transitionId))
        .toList();

    Set<HiveTable> tables = new HashSet<>();

    for (HiveRMPolicy policy : policies) {
      tables.addAll(policy.getHiveTables());
    }

    return new ArrayList<>(tables);
  }

  private List<HBaseTable> collectHBaseTablesInTransition(final Long transitionId,
                                                          final Set<PlanLabel> planLabels,
                                                          final boolean isNonRmHBase) {

    // When isNonRmHBase is set, every HBase table of each latest label version is taken without a
    // policy check. distinct drops repeats and keeps the order in which tables were first seen.
    if (isNonRmHBase) {
      return planLabels.stream()
              .map(Label::getLatestVersion)
              .map(LabelVersion::getHBaseTables)
              .flatMap(Collection::stream)
              .distinct()
              .collect(Collectors.toList());
    } else {
      // Otherwise the policy-based path mirrors the Hive collector.
      List<HBaseRMPolicy> policies = planLabels.stream()
              .map(Label::getLatestVersion)
              .map(LabelVersion::getHBaseTables)
              .flatMap(Collection::stream)
              .map(HBaseTable::getRmPolicies)
              .flatMap(Collection::stream)
              .filter(hBaseRMPolicy -> hBaseRMPolicy != null && Objects.equals(hBaseRMPolicy.getTransitionId(), transitionId))
              .toList();

      Set<HBaseTable> tables = new HashSet<>();

      for (HBaseRMPolicy policy : policies) {
        tables.addAll(policy.getHBaseTables());
      }

      return new ArrayList<>(tables);
    }
  }
}
