/*
 * Gives the agent's HdfsSnapshotProvider by delegating each snapshot operation to
 * HdfsLocationMasterClient. Null checks, partitioning and waiting for the master all happen there.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class HdfsSnapshotSynchronizer implements HdfsSnapshotProvider {

    private final HdfsLocationMasterClient hdfsLocationMasterClient;

    @Override
    public boolean saveSnapshots(Long locationId, List<HdfsSnapshot> snapshots) {
        // The result is true once the master's response stream has ended.
        return hdfsLocationMasterClient.saveSnapshots(locationId, snapshots);
    }

    @Override
    public boolean updateSnapshots(List<HdfsSnapshot> snapshots) {
        return hdfsLocationMasterClient.updateSnapshots(snapshots);
    }

    @Override
    public void deleteSnapshot(Long snapshotId) {
        // A null id throws IllegalArgumentException from the client.
        hdfsLocationMasterClient.deleteSnapshot(snapshotId);
    }
}
