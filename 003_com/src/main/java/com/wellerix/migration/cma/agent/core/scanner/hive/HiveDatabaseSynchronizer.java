/*
 * Implements the saving side of HiveDatabaseProvider for the agent. The managed cluster key is
 * reduced to a plain cluster key, the databases are forwarded to the master through
 * HiveTableMasterClient, and the name-to-id map it returns is written back onto the same objects.
 * Both read methods throw UnsupportedOperationException, so agent code may only use the save path.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseProvider;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class HiveDatabaseSynchronizer implements HiveDatabaseProvider {

    private final HiveTableMasterClient hiveTableMasterClient;

    @Override
    public List<HiveDatabase> saveHiveDatabases(ManagedClusterPK managedClusterId, List<HiveDatabase> databasesToSave) {
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        // Ids come back keyed by database name, so databases in the list that share a name all
        // receive the same id.
        Map<String, Long> databaseIdMap = hiveTableMasterClient.saveHiveDatabases(clusterId, databasesToSave);

        // Update the IDs in the databases to save
        databasesToSave.forEach(db -> {
            // A database whose name is absent from the map keeps its current id, and the list
            // passed in is changed in place and returned.
            Long id = databaseIdMap.get(db.getName());
            if (id != null) {
                db.setId(id);
            }
        });

        LOGGER.debug("Saved {} Hive databases for cluster: {}", databasesToSave.size(), managedClusterId);
        return databasesToSave;
    }

    @Override
    public List<HiveDatabase> getHiveDatabases(ManagedClusterPK managedClusterId) {
        throw new UnsupportedOperationException("Agent doesn't need this method");
    }

    @Override
    public List<String> getHiveDatabaseNames(ManagedClusterPK managedClusterId) {
        throw new UnsupportedOperationException("Agent doesn't need this method");
    }
}
