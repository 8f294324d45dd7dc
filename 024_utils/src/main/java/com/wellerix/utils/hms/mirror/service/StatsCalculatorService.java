package com.wellerix.utils.hms.mirror.service;

import java.util.List;

import com.wellerix.utils.hms.util.TableUtils;

/**
 * Table statistics in a definition describe the source data. A table created from that definition
 * does not hold the data the statistics count, and Hive answers queries such as count(*) from
 * statistics it believes accurate, so they are dropped from the target definition.
 */
public class StatsCalculatorService {

    static final List<String> STATS_PROPERTIES = List.of("numFiles", "numFilesErasureCoded", "numRows",
            "rawDataSize", "totalSize", "COLUMN_STATS_ACCURATE", "transient_lastDdlTime");

    /**
     * The context is not needed for dropping statistics; the constructor keeps the wiring of the
     * configuration.
     */
    public StatsCalculatorService(ExecutionContextService executionContextService) {
    }

    /**
     * Removes the statistics properties; returns whether any was present.
     */
    public boolean removeStats(List<String> definition) {
        return TableUtils.removeTblProperties(definition, STATS_PROPERTIES);
    }
}
