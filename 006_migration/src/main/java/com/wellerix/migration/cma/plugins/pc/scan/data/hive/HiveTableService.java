/*
 * Loads Hive tables for a transition's source cluster and server, either all at once or as a
 * filtered page, and also by id list with or without an RM policy. Each transition-scoped call
 * first checks that the given id matches the transition in the shared Context. It then builds a
 * SourceClusterPK from that transition's source cluster and server ids for the repository query.
 * The paged method picks one of three repository queries depending on whether a keyword or labels
 * are present.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A service for managing Hive Tables.
 */
@Service
public class HiveTableService extends BasePluginService implements PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableService.class);

  private final HiveTableRepository hiveTableRepository;

  private final Context context;

  public HiveTableService(PluginDetailsProvider pluginDetailsProvider,
                          HiveTableRepository hiveTableRepository,
      Context context) {
    super(pluginDetailsProvider);
    this.hiveTableRepository = hiveTableRepository;
    this.context = context;
  }

  @Transactional
  public List<HiveTable> getHiveTables(Long transitionId) {
    // Throws ApiException unless transitionId matches the context's transition.
    Transition transition = getTransitionFromContext(transitionId);
    return hiveTableRepository.findAllBySourceClusterId(
        SourceClusterPK.builder()
            .clusterId(transition.getSourceClusterId())
            .sourceServerId(transition.getSourceServerId())
            .build());
  }

  @Transactional
  public Page<HiveTable> getHiveTables(Long transitionId, int pageNumber, int pageSize,
      String keyword, List<String> labels) {
    // The check runs before any query, so a mismatched id never reaches the repository.
    Transition transition = getTransitionFromContext(transitionId);

    // With no non-blank keyword and no labels, the result is a plain paged listing of every table
    // in the cluster. A keyword of only spaces also lands here.
    if(StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels))
      return hiveTableRepository.findAllBySourceClusterId(
        SourceClusterPK.builder()
            .clusterId(transition.getSourceClusterId())
            .sourceServerId(transition.getSourceServerId())
            .build(),
        PageRequest.of(pageNumber, pageSize));

    // A keyword but no labels uses the keyword-only search, which also returns tables without
    // labels.
    if(CollectionUtils.isEmpty(labels))
      return hiveTableRepository.searchOnlyKeyword(
              SourceClusterPK.builder()
                      .clusterId(transition.getSourceClusterId())
                      .sourceServerId(transition.getSourceServerId())
                      .build(),
              keyword,
              PageRequest.of(pageNumber, pageSize));

    // When labels are given, the label search runs, and a null keyword disables the keyword
    // filter. For example, keyword null with labels [pii] pages every table labelled pii.
    return hiveTableRepository.search(
            SourceClusterPK.builder()
                    .clusterId(transition.getSourceClusterId())
                    .sourceServerId(transition.getSourceServerId())
                    .build(),
            keyword,
            CollectionUtils.isEmpty(labels) ? null : labels,
            PageRequest.of(pageNumber, pageSize));
  }

  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByIdList(List<Long> hiveTableIds) {
    return hiveTableRepository.findAllByIdIsIn(hiveTableIds);
  }

  @Transactional(readOnly = true)
  public List<HiveTable> getHiveTablesByIdListWithoutRMPolicy(List<Long> hiveTableIds) {
    return hiveTableRepository.findAllByRmPolicyIdIsNullAndIdIsIn(hiveTableIds);
  }

  private Transition getTransitionFromContext(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();

    // Both a missing context transition and a different id fail. For example, context id 7 with
    // transitionId 8 throws, and a null transitionId also fails because Long.equals(null) returns
    // false.
    if (transition != null && transition.getId().equals(transitionId)) {
      return transition;
    }

    // The message is logged and then thrown as an ApiException.
    String errorMessage = "Error during the Hive table loading: could not find the transition";
    LOGGER.error(errorMessage);
    throw new ApiException(errorMessage);
  }

}
