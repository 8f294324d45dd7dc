/*
 * Reads Spark app executions from the repository and picks one of three paged searches from the
 * filters a caller gives. It also exposes a plain ID lookup, plus the transition-label query
 * required by SparkAppExecutionProvider.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.scan.workload.spark.SparkAppExecutionProvider;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkAppExecutionService implements SparkAppExecutionProvider {

    private final SparkAppExecutionRepository sparkAppExecutionRepository;

    public SparkAppExecutionService(SparkAppExecutionRepository sparkAppExecutionRepository) {
        this.sparkAppExecutionRepository = sparkAppExecutionRepository;
    }

    /**
     * For example, keyword "ab" becomes null and matches everything, while "abc" filters.
     */
    @Transactional
    public Page<SparkAppExecution> getSparkAppExecutions(SourcePK sourceId,
                                                         int requestedPage, int pageSize,
                                                         List<String> labels, String keyword, Long transitionId) {
        // Keywords shorter than three characters are ignored
        keyword = keyword != null && keyword.length() > 2 ? keyword : null;

        // A transitionId takes precedence: sourceId is then ignored, and an empty label list
        // becomes null so the query skips the label filter.
        if (transitionId != null) {
            return sparkAppExecutionRepository.search(CollectionUtils.isNotEmpty(labels) ? labels : null,
                    keyword, transitionId, PageRequest.of(requestedPage, pageSize));
        } else {
            // A non-empty label list selects the join-based query, which never returns unlabelled
            // executions. Without labels, the plain query runs and unlabelled executions are
            // included.
            return CollectionUtils.isNotEmpty(labels) ?
                    sparkAppExecutionRepository.search(sourceId.getSourceServerId(), sourceId.getSourceClusterId(),
                            labels, keyword, PageRequest.of(requestedPage, pageSize)) :
                    sparkAppExecutionRepository.search(sourceId.getSourceServerId(), sourceId.getSourceClusterId(),
                            keyword, PageRequest.of(requestedPage, pageSize));
        }
    }

    /**
     * Read-only transaction around a single query; an empty executionIds list gives whatever an
     * empty IN clause yields.
     */
    @Transactional(readOnly = true)
    public List<SparkAppExecution> getSparkAppExecutions(Long sourceServerId, String sourceClusterId, List<String> executionIds) {
        return sparkAppExecutionRepository.findAllBySourceServerIdAndSourceClusterIdAndExecutionIdIsIn(sourceServerId,
                sourceClusterId, executionIds);
    }

    @Override
    public List<SparkAppExecution> searchLabeledForTransition(Long transitionId) {
        return sparkAppExecutionRepository.searchLabeledForTransition(transitionId);
    }
}
