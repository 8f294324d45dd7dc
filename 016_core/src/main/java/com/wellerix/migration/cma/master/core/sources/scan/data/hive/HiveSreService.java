/*
 * Loads one Hive SRE report for a single table and returns its rows with the report's column
 * labels and its per-cluster description. Both public entry points hand off to one private method:
 * one takes the cluster from the source side of the current transition in the context, and the
 * other takes the cluster key directly. The private method resolves the report definition from the
 * code and then picks one of three repositories by the definition's report name. Each public entry
 * point runs in a transaction.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSre;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDescription;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hive.HiveSreProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hive.HiveSreResponse;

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

    public HiveSreService(HiveSreSmallFileRepository hiveSreSmallFileRepository, HiveSreEmptyDatasetRepository hiveSreEmptyDatasetRepository, HiveSreVolumeRepository hiveSreVolumeRepository,
                          HiveSreDescriptionRepository hiveSreDescriptionRepository, HiveSreDefService hiveSreDefService, Context context) {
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
        // A transition must already be set in the context, because its source is used here without
        // a null check.
        Transition transition = context.getTransitionContext().getTransition();
        return loadHiveSreDataInternal(transition.getSource().getManagedClusterId(), sreCode, tableName);
    }

    @Transactional
    public HiveSreResponse loadHiveSreData(ManagedClusterPK managedClusterId, Long sreCode, String tableName) {
        return loadHiveSreDataInternal(managedClusterId, sreCode, tableName);
    }

    private HiveSreResponse loadHiveSreDataInternal(ManagedClusterPK managedClusterId, Long sreCode, String tableName) {
        // An unknown code stops the load with an ApiException that carries the requested code.
        HiveSreDef def = hiveSreDefService.getHiveSreDef(sreCode);
        if (def == null) {
            throw new ApiException("Could not load Hive SRE with code: %s".formatted(sreCode));
        }
        // The description is looked up with the definition's own code, and a missing one is
        // allowed; it becomes a null description in the response.
        HiveSreDescription description = hiveSreDescriptionRepository.findByManagedClusterIdAndSreCode(managedClusterId, def.getSreCode());
        Map<String, String> columns = def.getColumnsWithLabel();

        // MapUtils.isEmpty treats a null map the same as an empty one, so either case fails the
        // load.
        if (MapUtils.isEmpty(columns)) {
            throw new ApiException("Could not load SRE columns with code: %s".formatted(sreCode));
        }
        // Data stays null for any report name the switch does not list, so the response then
        // carries null data, not an empty list.
        List<? extends HiveSre> data = null;

        // A switch on a String throws NullPointerException when the value is null, so the
        // definition must have a report name.
        switch (def.getReportName()) {
            case "hive_sre_empty_datasets":
                // Each repository filters by the cluster and server parts of the managed cluster
                // key and by the exact table name.
                data = hiveSreEmptyDatasetRepository.findByClusterIdAndServerIdAndTblName(managedClusterId.getClusterId(), managedClusterId.getServerId(), tableName);
                break;
            case "hive_sre_small_file":
                data = hiveSreSmallFileRepository.findByClusterIdAndServerIdAndTblName(managedClusterId.getClusterId(), managedClusterId.getServerId(), tableName);
                break;
            case "hive_sre_volume":
                data = hiveSreVolumeRepository.findByClusterIdAndServerIdAndTblName(managedClusterId.getClusterId(), managedClusterId.getServerId(), tableName);
                break;
            default:
                break;
        }

        // Column labels come from the definition, and the code echoed back is the caller's
        // argument.
        return HiveSreResponse.builder()
                .data(data)
                .description(description != null ? description.getDescription() : null)
                .columnList(columns)
                .sreCode(sreCode)
                .build();
    }
}
