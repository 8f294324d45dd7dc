/*
 * Implements the HiveTableProvider contract on the agent side for saving. It takes the tables held
 * in a database scan result and forwards them to the master client in a single call.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseScanResult;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableProvider;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Importer tasks may call this class to persist the scanned hive tables to the master
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class HiveTableSynchronizer implements HiveTableProvider {

    private final HiveTableMasterClient hiveTableMasterClient;

    @Override
    public void saveHiveTables(final HiveDatabaseScanResult hiveDatabaseScanResult) {
        // Only the scannedHiveTables() part of the scan result is passed on, as returned by the
        // record, in one call to the master client.
        hiveTableMasterClient.saveDatabaseScanResult(hiveDatabaseScanResult.scannedHiveTables());
    }

    @Override
    public List<String> getHiveTableNames(final ManagedClusterPK managedClusterId, final String dbName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteHiveTables(
            final ManagedClusterPK managedClusterId,
            final String dbName,
            final Set<String> hiveTableNames) {
        throw new UnsupportedOperationException();
    }
}
