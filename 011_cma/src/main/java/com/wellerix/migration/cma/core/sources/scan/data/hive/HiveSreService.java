/*
 * Serves the SRE report rows and metadata for one Hive table. It resolves the SRE definition by
 * code and loads the stored description for the source. It takes the column labels from the
 * definition and picks the repository that matches the report name to fetch rows by cluster,
 * server and table name. The entry point without a source reads it from the current transition
 * context and delegates to the source-specific method.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSre;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDescription;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.scan.data.hive.HiveSreProvider;
import com.wellerix.migration.cma.commons.sources.scan.data.hive.HiveSreResponse;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSreService implements HiveSreProvider {

    private final HiveSreSmallFileRepository hiveSreSmallFileRepository;
    private final HiveSreEmptyDatasetRepository hiveSreEmptyDatasetRepository;
    private final HiveSreVolumeRepository hiveSreVolumeRepository;
    private final HiveSreDescriptionRepository hiveSreDescriptionRepository;
    private final HiveSreDefService hiveSreDefService;
    private final Context context;

    public HiveSreService(HiveSreSmallFileRepository hiveSreSmallFileRepository,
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

    @Override
    @Transactional
    public HiveSreResponse loadHiveSreData(Long sreCode, String tableName) {
        // Uses the source of the transition held in the current context, which must already carry
        // a transition.
        Transition transition = context.getTransitionContext().getTransition();
        return loadHiveSreData(transition.getSource().getSourceId(), sreCode, tableName);
    }

    @Transactional
    public HiveSreResponse loadHiveSreData(SourcePK sourceId, Long sreCode, String tableName) {
        // An unknown code fails before any other lookup.
        HiveSreDef def = hiveSreDefService.getHiveSreDef(sreCode);
        if (def == null) {
            throw new ApiException("Could not load Hive SRE with code: %s".formatted(sreCode));
        }

        // A source without an imported description is not an error; the response then carries a
        // null description.
        HiveSreDescription description = hiveSreDescriptionRepository.findBySourceIdAndSreCode(sourceId, def.getSreCode());

        Map<String, String> columns = def.getColumnsWithLabel();
        // MapUtils.isEmpty treats a null map like an empty one, so both cases abort with
        // ApiException.
        if (MapUtils.isEmpty(columns)) {
            throw new ApiException("Could not load SRE columns with code: %s".formatted(sreCode));
        }
        List<? extends HiveSre> data = null;
        // Switching on a null report name throws NullPointerException. A name outside the three
        // cases leaves data null instead of failing.
        switch (def.getReportName()) {
            // Rows are matched on the cluster id and server id from the source key plus the exact
            // table name.
            case "hive_sre_empty_datasets" -> data= hiveSreEmptyDatasetRepository
                    .findBySourceClusterIdAndSourceServerIdAndTblName(
                            sourceId.getSourceClusterId(), sourceId.getSourceServerId(), tableName);
            case "hive_sre_small_file" -> data = hiveSreSmallFileRepository.findBySourceClusterIdAndSourceServerIdAndTblName(sourceId.getSourceClusterId(), sourceId.getSourceServerId(), tableName);
            case "hive_sre_volume" -> data = hiveSreVolumeRepository.findBySourceClusterIdAndSourceServerIdAndTblName(sourceId.getSourceClusterId(), sourceId.getSourceServerId(), tableName);
            default -> {
            }
        }

        // The response echoes the requested code and passes the definition's column map as the
        // column list.
        return HiveSreResponse.builder()
                .data(data)
                .description(description != null ? description.getDescription() : null)
                .columnList(columns)
                .sreCode(sreCode)
                .build();
    }
}
