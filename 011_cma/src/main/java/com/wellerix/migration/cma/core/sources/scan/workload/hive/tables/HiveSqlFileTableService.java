package com.wellerix.migration.cma.core.sources.scan.workload.hive.tables;

import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSqlFileTable;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSqlFileTableService {

    private final HiveSqlFileTableRepository hiveSqlFileTableRepository;

    public HiveSqlFileTableService(HiveSqlFileTableRepository hiveSqlFileTableRepository) {
        this.hiveSqlFileTableRepository = hiveSqlFileTableRepository;
    }

    /**
     * Gets table dependencies of a Hive SQL file.
     * @param sourceId source id.
     * @param path file path.
     * @return hive sql file table.
     */
    @Transactional
    public List<HiveSqlFileTable> getHiveSqlFileTables(SourcePK sourceId, String path) {
        // sourceId must not be null. The server and cluster ids come from it and are matched with
        // the path. If nothing matches, an empty list comes back, not null.
        return hiveSqlFileTableRepository.findAllBySourceServerIdAndSourceClusterIdAndPath(sourceId.getSourceServerId(),
                sourceId.getSourceClusterId(), path);
    }
}
