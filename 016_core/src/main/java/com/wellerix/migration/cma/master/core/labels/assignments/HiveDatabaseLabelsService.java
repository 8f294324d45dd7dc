package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseLabelsPK;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages database-level label associations for Hive tables.
 * <p>
 * When a Hive table is labeled, its parent database is automatically associated with the same label.
 * This service handles:
 * - Creating database label associations when tables are labeled
 * - Removing database label associations only when no tables in the database still have the label
 */
@Service
@RequiredArgsConstructor
class HiveDatabaseLabelsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveDatabaseLabelsService.class);

    private final HiveDatabaseLabelsRepository repository;

    /**
     * Associate database IDs with a label, skipping existing associations.
     *
     * @param databaseIds the database IDs to associate with the label
     * @param labelVersion the label version
     */
    @Transactional
    void saveLabelsForDatabases(Set<Long> databaseIds, LabelVersion labelVersion) {
        // Finds which databases already have a link for exactly this label version, so only the
        // missing links are inserted.
        Set<Long> existingDatabaseIds = repository.findAllById(
                        databaseIds.stream()
                                .map(dbId -> new HiveDatabaseLabelsPK(
                                        labelVersion.getLabelId(),
                                        labelVersion.getLabelVersionNo(),
                                        dbId))
                                .toList()
                ).stream()
                .map(HiveDatabaseLabels::getHiveDatabaseId)
                .collect(Collectors.toSet());

        repository.saveAll(
                databaseIds.stream()
                        .filter(dbId -> !existingDatabaseIds.contains(dbId))
                        .map(dbId -> new HiveDatabaseLabels(
                                labelVersion.getLabelId(),
                                labelVersion.getLabelVersionNo(),
                                dbId,
                                labelVersion.getLabel()))
                        .toList()
        );

        // The count logged is of requested databases, including those that were already linked.
        LOGGER.debug("Saved database label associations for {} database(s), label {}/{}",
                databaseIds.size(), labelVersion.getLabelId(), labelVersion.getLabelVersionNo());
    }

    /**
     * Remove database label associations for databases that have no remaining labeled tables.
     *
     * @param databaseIds the database IDs to potentially remove labels from
     * @param labelVersion the label version
     */
    @Transactional
    void removeLabelsForDatabases(Set<Long> databaseIds, LabelVersion labelVersion) {
        // Only tables still linked to this exact label version keep their database linked. Callers
        // must delete the table links first, or those tables would still count.
        Set<Long> databasesWithRemainingTables = repository.findDatabaseIdsWithLabeledTables(
                labelVersion.getLabelId(),
                labelVersion.getLabelVersionNo(),
                databaseIds
        );

        // For example, with databaseIds {10,11} where database 10 still has a labeled table, only
        // the link (label, version, 11) is removed.
        Set<HiveDatabaseLabelsPK> toRemove = databaseIds.stream()
                .filter(dbId -> !databasesWithRemainingTables.contains(dbId))
                .map(dbId -> new HiveDatabaseLabelsPK(
                        labelVersion.getLabelId(),
                        labelVersion.getLabelVersionNo(),
                        dbId))
                .collect(Collectors.toSet());

        // With nothing to remove, no delete is issued and nothing is logged.
        if (!toRemove.isEmpty()) {
            repository.deleteAllByIdInBatch(toRemove);
            LOGGER.debug("Removed database label associations for {} database(s), label {}/{}",
                    toRemove.size(), labelVersion.getLabelId(), labelVersion.getLabelVersionNo());
        }
    }
}
