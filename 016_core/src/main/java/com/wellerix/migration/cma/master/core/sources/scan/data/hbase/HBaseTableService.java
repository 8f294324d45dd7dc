/*
 * Answers paged queries for scanned HBase tables and their database names by choosing a repository
 * query according to which filters are present. The external ManagedClusterPK is converted by
 * getSourceCluster into the ClusterPK that the repository queries take. An empty or null label
 * list means no label filter. Page numbers are zero-based, as in PageRequest.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HBaseTableService {

    private final HBaseTableRepository hBaseTableRepository;

    public HBaseTableService(HBaseTableRepository hBaseTableRepository) {
        this.hBaseTableRepository = hBaseTableRepository;
    }

    /**
     * Branches are checked in order, and the first match decides the query.
     */
    @Transactional
    public Page<HBaseTable> getHBaseTables(ManagedClusterPK managedClusterId,
                                          Integer pageNumber,
                                          Integer pageSize,
                                          String keyword,
                                          List<Integer> labels,
                                          Long transitionId) {
        // A transition search ignores managedClusterId entirely, so that key may be null on this
        // path. The keyword is passed through without a blank check.
        if (transitionId != null) {
            return hBaseTableRepository.search(transitionId, keyword, CollectionUtils.isNotEmpty(labels) ? labels : null,
                    PageRequest.of(pageNumber, pageSize));
        } else if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return hBaseTableRepository.findAllByClusterId(
                    getSourceCluster(managedClusterId),
                    PageRequest.of(pageNumber, pageSize));
        } else if (CollectionUtils.isEmpty(labels)) {
            return hBaseTableRepository.searchOnlyKeyword(
                    getSourceCluster(managedClusterId),
                    keyword,
                    PageRequest.of(pageNumber, pageSize));
        } else {
            // Reached only when labels is non-empty, so the ternary always yields labels. A blank
            // keyword is still passed as-is, for example " " with labels [3].
            return hBaseTableRepository.search(
                    getSourceCluster(managedClusterId),
                    keyword,
                    CollectionUtils.isEmpty(labels) ? null : labels,
                    PageRequest.of(pageNumber, pageSize));
        }
    }
    @Transactional(readOnly = true)
    public List<HBaseTable> getHBaseTablesByIdList(List<Long> hbaseTableIds) {
        return hBaseTableRepository.findAllByIdIsIn(hbaseTableIds);
    }
    /**
     * Database names are returned as a page of strings rather than table entities.
     */
    @Transactional(readOnly = true)
    public Page<String> getHBaseDatabases(ManagedClusterPK managedClusterId,
                                         int pageNumber,
                                         List<Integer> labels, int pageSize) {

        // No labels means an unfiltered listing of the cluster's database names.
        if (CollectionUtils.isEmpty(labels)) {

            return hBaseTableRepository.getDatabaseNames(getSourceCluster(managedClusterId),
                    PageRequest.of(pageNumber, pageSize));
        }
        return hBaseTableRepository.getDatabaseNamesWithLabelFilter(getSourceCluster(managedClusterId), labels,
                PageRequest.of(pageNumber, pageSize));
    }


    @Transactional(readOnly = true)
    public Page<HBaseTable> getHBaseTablesByDatabase(ManagedClusterPK managedClusterId,
                                                       int pageNumber,
                                                       int pageSize,
                                                       String databaseName,
                                                       List<Integer> labels) {
        // The database name from the path is matched together with the cluster key in both
        // queries.
        if (CollectionUtils.isEmpty(labels)) {

            return hBaseTableRepository.findAllByClusterIdAndName(getSourceCluster(managedClusterId), databaseName,
                    PageRequest.of(pageNumber, pageSize));
        }
        return hBaseTableRepository.getTablesWithLabelFilter(getSourceCluster(managedClusterId), databaseName, labels,
                PageRequest.of(pageNumber, pageSize));
    }

    /**
     * Copies only the cluster and server ids, so a null managedClusterId fails here with a
     * NullPointerException.
     */
    private ClusterPK getSourceCluster(ManagedClusterPK managedClusterId) {
        return ClusterPK.builder()
                .clusterId(managedClusterId.getClusterId())
                .serverId(managedClusterId.getServerId())
                .build();
    }

}
