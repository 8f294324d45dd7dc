/*
 * Reads stored Hive table rows for the UI, scoped either to a migration transition or to a source
 * cluster made of a cluster ID and a source server ID. Methods taking a transition ID first insist
 * that it matches the transition in the current context and otherwise throw an ApiException. The
 * paged lookup picks one of four repository queries from the transition ID, the keyword and the
 * label filter. The ID-list and database-plus-table lookups query the repository directly without
 * the context check.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveTableService {

  private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableService.class);

  private final HiveTableRepository hiveTableRepository;

  private final Context context;

  public HiveTableService(PluginDetailsProvider pluginDetailsProvider,
                          HiveTableRepository hiveTableRepository,
                          Context context) {
    this.hiveTableRepository = hiveTableRepository;
    this.context = context;
  }

  @Transactional
  public List<HiveTable> getHiveTables(Long transitionId) {
    // The transition supplies the cluster and server IDs, and the lookup returns every table of
    // that cluster without paging.
    Transition transition = getTransitionFromContext(transitionId);
    return hiveTableRepository.findAllBySourceClusterId(SourceClusterPK.builder()
        .clusterId(transition.getSourceClusterId())
        .sourceServerId(transition.getSourceServerId())
        .build());
  }

  @Transactional
  public Page<HiveTable> getHiveTables(
      Long transitionId, int pageNumber, int pageSize, final String keyword,
      final List<String> labels) {
    Transition transition = getTransitionFromContext(transitionId);
    // Because getTransitionFromContext only returns when the IDs match, transitionId is non-null
    // here and the overload always takes its transition branch.
    return getHiveTables(transition.getSource().getSourceId(), pageNumber, pageSize, keyword, labels,
        transitionId);
  }

  /**
   * The branches are checked in order: a transition ID wins, then no filters at all, then keyword
   * only, then labels with or without a keyword.
   */
  @Transactional
  public Page<HiveTable> getHiveTables(
      SourcePK sourceId, int pageNumber, int pageSize, final String keyword,
      final List<String> labels, final Long transitionId) {
  if (transitionId != null){
      // An empty label list is passed as null so the query can treat it as no label filter, while
      // the keyword is passed even if blank.
      return hiveTableRepository.search(
          transitionId,
          keyword,
          CollectionUtils.isNotEmpty(labels) ? labels : null,
          PageRequest.of(pageNumber, pageSize));
    }
  else if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
      // With a blank keyword and no labels the whole source cluster is listed one page at a time.
      return hiveTableRepository.findAllBySourceClusterId(SourceClusterPK.builder()
          .clusterId(sourceId.getSourceClusterId())
          .sourceServerId(sourceId.getSourceServerId())
          .build(), PageRequest.of(pageNumber, pageSize));
    }
  else if (CollectionUtils.isEmpty(labels)) {
      // Reached when labels are empty but the keyword is not blank.
      return hiveTableRepository.searchOnlyKeyword(SourceClusterPK.builder()
              .clusterId(sourceId.getSourceClusterId())
              .sourceServerId(sourceId.getSourceServerId())
              .build(),
          keyword,
          PageRequest.of(pageNumber, pageSize));
    }
  else {
      // Here labels are never empty, so the ternary always passes the list itself; the keyword may
      // be blank.
      return hiveTableRepository.search(
          SourceClusterPK.builder()
              .clusterId(sourceId.getSourceClusterId())
              .sourceServerId(sourceId.getSourceServerId())
              .build(),
          keyword,
          CollectionUtils.isEmpty(labels) ? null : labels,
          PageRequest.of(pageNumber, pageSize));
    }
  }

  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByIdList(List<Long> hiveTableIds) {
    return hiveTableRepository.findAllByIdIsIn(hiveTableIds);
  }
  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByDatabaseAndTable(SourcePK sourceId,
                                                         String databaseName,
                                                         String tableName) {
    return hiveTableRepository.findAllBySourceClusterIdAndNameAndTblName(SourceClusterPK.builder()
        .clusterId(sourceId.getSourceClusterId())
        .sourceServerId(sourceId.getSourceServerId())
        .build(), databaseName, tableName);
  }

  /**
   * Only the transition held by the current context can be served, and its ID is compared by
   * value; a null transition or a different ID fails.
   */
  private Transition getTransitionFromContext(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();
    if (transition != null && transition.getId().equals(transitionId)) {
      return transition;
    }
    LOGGER.error("Error during the Hive table loading: could not find the transition");
    throw new ApiException("Error during the Hive table loading: could not find " +
        "the transition");
  }
}
