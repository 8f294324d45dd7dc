/*
 * Assembles one SRE report response for a table in the current transition. loadHiveSreData takes
 * the transition from the shared Context, resolves the definition by code, and fetches the stored
 * description and the column labels. It then picks one of three report repositories by the
 * definition's report name and queries rows by the transition's source cluster, server and table
 * name. It throws ApiException when the definition or its columns are missing.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSre;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDef;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDescription;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreResponse;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSreService {

  private final HiveSreSmallFileRepository hiveSreSmallFileRepository;

  private final HiveSreEmptyDatasetRepository hiveSreEmptyDatasetRepository;

  private final HiveSreVolumeRepository hiveSreVolumeRepository;

  private final HiveSreDescriptionRepository hiveSreDescriptionRepository;

  private final HiveSreDefService hiveSreDefService;

  private final Context context;

  public HiveSreService(
      HiveSreSmallFileRepository hiveSreSmallFileRepository,
      HiveSreEmptyDatasetRepository hiveSreEmptyDatasetRepository,
      HiveSreVolumeRepository hiveSreVolumeRepository,
      HiveSreDescriptionRepository hiveSreDescriptionRepository,
      HiveSreDefService hiveSreDefService,
      Context context) {
    this.hiveSreSmallFileRepository = hiveSreSmallFileRepository;
    this.hiveSreEmptyDatasetRepository = hiveSreEmptyDatasetRepository;
    this.hiveSreVolumeRepository = hiveSreVolumeRepository;
    this.hiveSreDescriptionRepository = hiveSreDescriptionRepository;
    this.hiveSreDefService = hiveSreDefService;
    this.context = context;
  }

  @Transactional
  public HiveSreResponse loadHiveSreData(Long sreCode, String tableName) {
    // The transition comes from the request context, so both the description and the data queries
    // below are scoped to it.
    Transition transition = context.getTransitionContext().getTransition();

    HiveSreDef def = hiveSreDefService.getHiveSreDef(sreCode);
    // An unknown code stops here, before any description or data query runs.
    if (def == null) {
      throw new ApiException(String.format("Could not load Hive SRE with code: %s", sreCode));
    }

    // The description may be null when none was imported for this transition, and the response
    // then carries a null description.
    HiveSreDescription description = hiveSreDescriptionRepository
        .findByTransitionIdAndSreCode(transition.getId(), def.getSreCode());
    Map<String, String> columns = def.getColumnsWithLabel();
    // MapUtils.isEmpty treats null and an empty map alike, so a definition without column labels
    // is rejected.
    if (MapUtils.isEmpty(columns)) {
      throw new ApiException(String.format("Could not load SRE columns with code: %s", sreCode));
    }

    // Stays null for any report name not matched below, so the response then carries null data
    // rather than an empty list.
    List<? extends HiveSre> data = null;
    switch (def.getReportName()) {
      // Each case calls the same derived query on a different HiveSreRepository subtype. For
      // example, report name hive_sre_volume reads from hiveSreVolumeRepository.
      case "hive_sre_empty_datasets":
        data = hiveSreEmptyDatasetRepository
            .findBySourceClusterIdAndSourceServerIdAndTblName(transition.getSourceClusterId(),
                transition.getSourceServerId(), tableName);
        break;
      case "hive_sre_small_file":
        data = hiveSreSmallFileRepository
            .findBySourceClusterIdAndSourceServerIdAndTblName(transition.getSourceClusterId(),
                transition.getSourceServerId(), tableName);
        break;
      case "hive_sre_volume":
        data = hiveSreVolumeRepository
            .findBySourceClusterIdAndSourceServerIdAndTblName(transition.getSourceClusterId(),
                transition.getSourceServerId(), tableName);
        break;
      default:
        break;
    }

    // sreCode echoes the requested code, and columnList carries the definition's label map as
    // returned.
    return HiveSreResponse.builder()
        .data(data)
        .description(description == null ? null : description.getDescription())
        .columnList(columns)
        .sreCode(sreCode)
        .build();
  }
}
