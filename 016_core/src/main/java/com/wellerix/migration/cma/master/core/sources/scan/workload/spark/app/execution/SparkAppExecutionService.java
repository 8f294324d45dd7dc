/*
 * Service that chooses which repository query serves a Spark execution listing and fetches
 * executions or their application files by id. The paged lookup normalises its inputs first: a
 * keyword shorter than three characters and an empty label list are both replaced by null, which
 * the queries read as no filter. A transition id takes priority over the cluster and label paths.
 * The id-based lookups copy the given ids into an immutable set before querying.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.spark.SparkAppExecutionProvider;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkAppExecutionService implements SparkAppExecutionProvider {

    private final SparkAppExecutionRepository sparkAppExecutionRepository;
    private final ScanProperties scanProperties;

    public SparkAppExecutionService(SparkAppExecutionRepository sparkAppExecutionRepository,
                                    ScanProperties scanProperties) {
        this.sparkAppExecutionRepository = sparkAppExecutionRepository;
        this.scanProperties = scanProperties;
    }

    @Transactional
    public Page<SparkAppExecution> getSparkAppExecutions(ManagedClusterPK managedClusterId, int requestedPage, int pageSize, List<Integer> labels, String keyword, Long transitionId) {
        // A keyword of one or two characters is dropped, so "ab" lists everything while "abc"
        // filters.
        keyword = keyword != null && keyword.length() > 2 ? keyword : null;

        // When a transition id is given, the managed cluster id is not used and the transition's
        // plan version decides the scope.
        if (transitionId != null) {
            // PageRequest.of throws IllegalArgumentException for a negative page number or a page
            // size below one.
            return sparkAppExecutionRepository.search(
                    CollectionUtils.isNotEmpty(labels) ? labels : null, keyword,
                    transitionId,
                    PageRequest.of(requestedPage, pageSize));
        }

        // Labels go to the label-joined query only when present, because that query's inner joins
        // leave out executions that have no labels.
        if (CollectionUtils.isNotEmpty(labels)) {
            return sparkAppExecutionRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(), labels, keyword, PageRequest.of(requestedPage, pageSize));
        }

        return sparkAppExecutionRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(), keyword, PageRequest.of(requestedPage, pageSize));
    }


    @Transactional(readOnly = true)
    @Override
    public Set<SparkAppExecution> getSparkAppExecutions(Long serverId, String clusterId, Collection<String> executionIds) {
        // Set.copyOf removes duplicate ids and throws NullPointerException if the collection or
        // any id is null.
        return sparkAppExecutionRepository.findAllByServerIdAndClusterIdAndExecutionIdIsIn(serverId, clusterId, Set.copyOf(executionIds));
    }

    @Transactional(readOnly = true)
    public Set<SparkAppFile> getAllSparkAppFiles(Long serverId, String clusterId, Collection<String> executionIds) {
        // if the node location type is enabled, all files will be kept.
        boolean includeNodeLocationType = scanProperties.getSparkMigration().isEnableNodeFileLocationType();
        return sparkAppExecutionRepository.findAllSparkAppFilesBy(serverId, clusterId, Set.copyOf(executionIds), includeNodeLocationType);
    }
}
