/*
 * Reads HBase table entities for listing and lookup, choosing one of four repository queries from
 * the filters given. A transition id takes precedence and ignores the source id. Otherwise the
 * source id is turned into a source-cluster key, and the query depends on whether a keyword and
 * labels are present.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

import com.wellerix.migration.cma.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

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
     * PageRequest.of rejects a negative page number or a page size below 1 with
     * IllegalArgumentException, and a null page number or size fails when it is unboxed.
     */
    @Transactional
    public Page<HBaseTable> getHBaseTables(SourcePK sourceId,
                                           Integer pageNumber,
                                           Integer pageSize,
                                           String keyword,
                                           List<String> labels,
                                           Long transitionId) {
        // With a transition, an empty label list is sent as null so the native query's coalesce
        // check disables label filtering. The keyword is passed unchanged, so an empty keyword
        // string matches every table.
        if (transitionId != null) {
            return hBaseTableRepository.search(transitionId,
                    keyword,
                    CollectionUtils.isNotEmpty(labels) ? labels :  null,
                    PageRequest.of(pageNumber, pageSize));
        } else {
            // No keyword and no labels gives a plain listing by cluster key. A whitespace-only
            // keyword counts as absent here, so keyword " " with no labels lists all tables.
            if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
                return hBaseTableRepository.findAllBySourceClusterId(SourceClusterPK.builder()
                                .clusterId(sourceId.getSourceClusterId())
                                .sourceServerId(sourceId.getSourceServerId())
                                .build(),
                        PageRequest.of(pageNumber, pageSize));
            } else if (CollectionUtils.isEmpty(labels)) {
                // Keyword only; because labels are empty, the keyword reaching this branch is
                // non-blank.
                return hBaseTableRepository.searchOnlyKeyword(SourceClusterPK.builder()
                                .clusterId(sourceId.getSourceClusterId())
                                .sourceServerId(sourceId.getSourceServerId())
                                .build(),
                        keyword,
                        PageRequest.of(pageNumber, pageSize));
            } else {
                // Labels are present, so the label join must match, and the keyword, which may be
                // null, narrows the result further.
                return hBaseTableRepository.search(
                        SourceClusterPK.builder()
                                .clusterId(sourceId.getSourceClusterId())
                                .sourceServerId(sourceId.getSourceServerId())
                                .build(),
                        keyword,
                        CollectionUtils.isEmpty(labels) ? null : labels,
                        PageRequest.of(pageNumber, pageSize));
            }
        }
    }

    @Transactional(readOnly = true)
    public List<HBaseTable> getHBaseTablesByIdList(List<Long> hbaseTableIds) {
        // Runs in a read-only transaction and delegates to the IN query, so unknown ids are
        // skipped rather than reported.
        return hBaseTableRepository.findAllByIdIsIn(hbaseTableIds);
    }
}
