/*
 * Builds and saves a TransitionLabelData record of what a transition will move, gathered from the
 * given labels. The type of each target service chooses which collections are filled. HDFS
 * locations and Hive tables come from RM policies whose transitionId equals the transition. Hive
 * SQL files come from the labels' files that are ready for transition. HBase tables come either
 * through RM policies or, in non-RM mode, straight from the labels. The record uses the transition
 * id as its own id and is flushed before it is returned.
 */
package com.wellerix.migration.cma.core.transitions.label_data;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionLabelData;
import com.wellerix.migration.cma.commons.transitions.label_data.TransitionLabelDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionLabelDataService implements TransitionLabelDataProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionLabelDataService.class);

    private final TransitionLabelDataRepository transitionLabelDataRepository;

    public TransitionLabelDataService(TransitionLabelDataRepository transitionLabelDataRepository) {
        this.transitionLabelDataRepository = transitionLabelDataRepository;
    }

    /**
     * A service type other than HDFS, HIVE or HBASE adds nothing, and the comparison is
     * case-sensitive. The label list is set regardless of the services. If one type appears twice,
     * its collections are recomputed from the same input and set again.
     */
    @Override
    @Transactional
    public TransitionLabelData createTransitionLabelData(Long transitionId, List<TargetService> targetServices,
                                                         Set<Label> labels, boolean isNonRmHbase) {
        // The label set is copied into a new ArrayList, so later changes to the caller's set do
        // not reach this object.
        TransitionLabelData data =  TransitionLabelData.builder().id(transitionId).labels(new ArrayList<>(labels))
                .build();
        for (TargetService service: targetServices) {
            if (service.getServiceType().equals("HDFS")) {
                data.setHdfsLocations(collectHdfsLocationsInTransition(transitionId, labels));

            }
            if (service.getServiceType().equals("HIVE")) {
                // SQL files are not filtered by RM policy or transition id. Every file of every
                // label that reports ready is kept, and no deduplication is applied.
                data.setHiveSQLFiles(labels.stream()
                        .map(Label::getHiveSQLFiles)
                        .flatMap(Collection::stream)
                        .filter(HiveSQLFile::isReadyForTransition)
                        .collect(Collectors.toList()));
                data.setHiveTables(collectHiveTablesInTransition(transitionId, labels));
            }

            if (service.getServiceType().equals("HBASE")) {
                data.setHBaseTables(collectHBaseTablesInTransition(transitionId, labels, isNonRmHbase));
            }
        }
        return transitionLabelDataRepository.saveAndFlush(data);
    }

    /**
     * Takes the root location plus the listed locations of each policy for this transition, across
     * all labels' locations. The HashSet drops repeats. For example, policy A with root /r and
     * locations /r/a, and policy B with root /r and location /r/b, give three locations: /r, /r/a
     * and /r/b.
     */
    private List<HdfsLocation> collectHdfsLocationsInTransition(Long transitionId, Set<Label> labels) {
        List<HdfsRMPolicy> policies = labels.stream()
                .map(Label::getHdfsLocations)
                .flatMap(Collection::stream)
                .map(HdfsLocation::getRmPolicies)
                .flatMap(Collection::stream)
                .filter(hdfsRmPolicy -> hdfsRmPolicy != null && Objects.equals(hdfsRmPolicy.getTransitionId(),
                        transitionId))
                .collect(Collectors.toList());
        Set<HdfsLocation> locations = new HashSet<>();
        for (HdfsRMPolicy policy: policies) {
            locations.add(policy.getRootLocation());
            locations.addAll(policy.getLocations());
        }
        return new ArrayList<>(locations);
    }

    private List<HiveTable> collectHiveTablesInTransition(Long transitionId, Set<Label> labels) {
        List<HiveRMPolicy> policies = labels.stream()
                .map(Label::getHiveTables)
                .flatMap(Collection::stream)
                .map(HiveTable::getRmPolicies)
                .flatMap(Collection::stream)
                .filter(hiveRMPolicy -> hiveRMPolicy != null && Objects.equals(hiveRMPolicy.getTransitionId(),
                        transitionId))
                .collect(Collectors.toList());
        // Only the tables listed by the matching policies are returned, not the table through
        // which each policy was reached. A table listed by several policies appears once.
        Set<HiveTable> tables = new HashSet<>();
        for (HiveRMPolicy policy: policies) {
            tables.addAll(policy.getHiveTables());
        }
        return new ArrayList<>(tables);
    }

    private List<HBaseTable> collectHBaseTablesInTransition(Long transitionId, Set<Label> labels,
                                                            boolean isNonRmHBase) {
        // Non-RM mode ignores policies and the transition id. It returns each distinct table of
        // all labels in first-seen order.
        if (isNonRmHBase) {
            return labels.stream()
                    .map(Label::getHBaseTables)
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toList());
        }
        List<HBaseRMPolicy> policies = labels.stream()
                .map(Label::getHBaseTables)
                .flatMap(Collection::stream)
                .map(HBaseTable::getRmPolicies)
                .flatMap(Collection::stream)
                .filter(hBaseRMPolicy -> hBaseRMPolicy != null &&
                        Objects.equals(hBaseRMPolicy.getTransitionId(), transitionId))
                .collect(Collectors.toList());
        Set<HBaseTable> tables = new HashSet<>();
        for (HBaseRMPolicy policy: policies) {
            tables.addAll(policy.getHBaseTables());
        }
        return new ArrayList<>(tables);
    }
}
