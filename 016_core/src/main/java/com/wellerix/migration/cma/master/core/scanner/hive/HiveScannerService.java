/*
 * Runs a Hive metadata scan for a managed cluster. scanHive lists and saves the databases on one
 * connection, then schedules one Quartz job per database and waits for all of them. Each job
 * rebuilds its database from job data and calls scanSingleDatabase, which scans and saves that
 * database's tables on its own connection. A static semaphore caps in-flight database jobs at
 * THREADS_COUNT across all scans. A per-scan CountDownLatch reached through the scheduler context
 * reports completion, and a failed job puts its latch into FAILED_SCANS, which scanHive checks
 * after waiting.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseProvider;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseScanResult;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableProvider;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class HiveScannerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(HiveScannerService.class);
    private static final int THREADS_COUNT = 10;
    /**
     * Static, so the limit of ten in-flight jobs is shared by every scan. A permit is taken when a
     * job is scheduled and returned when the job ends.
     */
    private static final Semaphore SCAN_SEMAPHORE =
            new Semaphore(THREADS_COUNT);
    /** Latches of scans in which at least one database job failed. */
    private static final Set<CountDownLatch> FAILED_SCANS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final ClusterProvider clusterProvider;
    private final HiveTableProvider hiveTableProvider;
    private final HiveDatabaseProvider hiveDatabaseProvider;
    private final SourceContextManager sourceContextManager;
    private final Scheduler scheduler;
    private final HiveDbConnectionManager hiveDbConnectionManager;

    HiveScanner createHiveScanner(final Connection conn) {
        return new HiveScanner(conn);
    }

    public void scanHive(final ManagedClusterPK managedClusterId) {
        LOGGER.info("scanHive called");
        long scanStart = System.nanoTime();
        Connection dbConn = null;
        try {
            dbConn = hiveDbConnectionManager.getConnection(managedClusterId);
            HiveScanner dbScanner = createHiveScanner(dbConn);

            Set<HiveDatabase> hiveDatabases = dbScanner.listHiveDatabases();
            LOGGER.info("Saving {} Hive databases", hiveDatabases.size());

            List<HiveDatabase> savedDatabases = hiveDatabaseProvider
                    .saveHiveDatabases(managedClusterId, hiveDatabases.stream().toList());

            // Saved copies are matched back by name to pick up their ids; a database not among
            // them keeps its unsaved form. Duplicate names make toMap throw IllegalStateException.
            Map<String, HiveDatabase> savedDatabaseMap = savedDatabases.stream()
                    .collect(Collectors.toMap(HiveDatabase::getName, db -> db));

            Set<HiveDatabase> databasesWithIds = hiveDatabases.stream()
                    .map(db -> savedDatabaseMap.getOrDefault(db.getName(), db))
                    .collect(Collectors.toSet());

            LOGGER.info("Scheduling {} scanHive jobs", databasesWithIds.size());
            // One count per database; with no databases the count is zero and await returns at
            // once.
            CountDownLatch latch = new CountDownLatch(databasesWithIds.size());
            // scheduleScanJobs registers this latch under a key of this scan's own.
            scheduleScanJobs(managedClusterId, databasesWithIds, latch);

            // Waits with no timeout; failed jobs also count down, since they do so in a finally
            // block.
            latch.await();
            // remove both tests the mark and clears it, so the shared set does not keep latches of
            // finished scans.
            if (FAILED_SCANS.remove(latch)) {
                throw new IllegalStateException("One or more Hive database scans failed");
            }
        } catch (Exception e) {
            // A failed job, an interrupted wait and a scheduling error all end here wrapped. The
            // finally block then releases the connection, passing null if it was never obtained.
            LOGGER.error("Hive scan failed", e);
            throw new RuntimeException("Hive scan failed", e);
        } finally {
            hiveDbConnectionManager.releaseConnection(managedClusterId, dbConn);
        }
        LOGGER.info("scanHive finished in {} ms",
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - scanStart));
    }

    public void scheduleScanJobs(final ManagedClusterPK managedClusterId,
                                 Set<HiveDatabase> hiveDatabases,
                                 CountDownLatch latch) throws SchedulerException {
        // A fresh key per scan keeps concurrent scans' latches apart in the shared scheduler
        // context; only the key string travels in the job data.
        String latchKey = "hiveLatch-" + UUID.randomUUID();
        for (HiveDatabase db : hiveDatabases) {
            boolean jobTriggered = false;
            try {
                // Blocks this loop while THREADS_COUNT jobs are in flight. On success the job
                // returns the permit. If scheduling throws, the finally below returns it, and the
                // exception reaches scanHive before it waits.
                SCAN_SEMAPHORE.acquireUninterruptibly();
                scheduler.getContext().put(latchKey, latch);

                JobDataMap data = new JobDataMap();
                data.put("latchKey", latchKey);
                data.put("managedClusterId", managedClusterId);
                data.put("dbId", db.getId());
                data.put("dbName", db.getName());
                data.put("dbLocationUri", db.getLocationUri());

                JobDetail job = JobBuilder.newJob(HiveDatabaseScanJob.class)
                        .withIdentity("HiveDatabaseScanJob-" + managedClusterId + "-" + db.getName())
                        .setJobData(data)
                        .build();

                Trigger trigger = TriggerBuilder.newTrigger()
                        .forJob(job)
                        .startNow()
                        .build();

                scheduler.scheduleJob(job, trigger);
                jobTriggered = true;
            } finally {
                if (!jobTriggered) {
                    SCAN_SEMAPHORE.release();
                }
            }
        }
    }

    /**
     * Sets the source context first, loads the cluster for its ClusterPK, then lists and describes
     * tables one at a time over a single connection. With no tables it returns before
     * saveHiveTables is called.
     */
    @Transactional
    void scanSingleDatabase(ManagedClusterPK managedClusterId, HiveDatabase db) {
        LOGGER.info("Scanning database {}", db.getName());
        long dbStart = System.nanoTime();
        sourceContextManager.updateSourceContext(managedClusterId);
        Cluster cluster = clusterProvider.getCluster(
                managedClusterId.getServerId(),
                managedClusterId.getClusterId());
        ClusterPK clusterPK = cluster.getClusterPK();
        Connection tblConn = null;
        try {
            tblConn = hiveDbConnectionManager.getConnection(managedClusterId);
            HiveScanner tblScanner = createHiveScanner(tblConn);
            Set<String> tblNames = tblScanner
                    .listTablesForDatabaseUsingExistingConnection(
                            db.getName());
            if (tblNames.isEmpty()) {
                LOGGER.info("No tables in {}", db.getName());
                return;
            }
            List<HiveTable> toSave = tblNames.stream()
                    .map(t -> tblScanner
                            .createHiveTableWithProperties(
                                    db, t, clusterPK))
                    .toList();
            Long databaseId = db.getId();
            if (databaseId != null) {
                toSave.forEach(table -> table.setHiveDatabaseId(databaseId));
            }
            // All tables of the database go into one result flagged deleteOthers.
            hiveTableProvider.saveHiveTables(
                    HiveDatabaseScanResult.builder()
                            .scannedHiveTables(toSave)
                            .deleteOthers(true)
                            .build());

            LOGGER.info("Database {} scan took {} ms",
                    db.getName(),
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - dbStart));
        } catch (Exception ex) {
            // The rethrow carries the database name and lets the calling job mark its scan as
            // failed. The connection is released only if it was obtained.
            LOGGER.error("Scan error for {}", db.getName(), ex);
            throw new RuntimeException("Database scan failed: " + db.getName(), ex);
        } finally {
            if (tblConn != null) {
                hiveDbConnectionManager.releaseConnection(managedClusterId, tblConn);
            }
        }
    }

    /**
     * Quartz job for one database. It rebuilds the HiveDatabase from plain job-data values, with a
     * ClusterPK made from the managed cluster's server and cluster ids.
     */
    @Component
    public static class HiveDatabaseScanJob implements Job {
        @Autowired
        HiveScannerService hiveScannerService;

        @Override
        @SneakyThrows
        public void execute(JobExecutionContext ctx) throws JobExecutionException {
            // The latch is looked up under the scan's key in the scheduler context, because the
            // job data carries only the key.
            String latchKey = (String) ctx.getMergedJobDataMap().get("latchKey");
            CountDownLatch latch =
                    (CountDownLatch) ctx.getScheduler().getContext().get(latchKey);
            try {
                ManagedClusterPK managedClusterId = (ManagedClusterPK)
                        ctx.getMergedJobDataMap().get("managedClusterId");
                HiveDatabase db = HiveDatabase.builder()
                        .id((Long) ctx.getMergedJobDataMap().get("dbId"))
                        .name((String) ctx.getMergedJobDataMap().get("dbName"))
                        .locationUri((String) ctx.getMergedJobDataMap()
                                .get("dbLocationUri"))
                        .clusterId(ClusterPK.builder()
                                .serverId(managedClusterId.getServerId())
                                .clusterId(managedClusterId.getClusterId())
                                .build())
                        .build();
                hiveScannerService.scanSingleDatabase(managedClusterId, db);
            } catch (RuntimeException | Error e) {
                // The latch is marked failed before the finally block counts it down, so when
                // scanHive's await returns the mark is already in FAILED_SCANS.
                FAILED_SCANS.add(latch);
                throw e;
            } finally {
                // Runs on success and failure alike. It returns the permit taken in
                // scheduleScanJobs, counts down, and removes the latch from the context once the
                // count reaches zero.
                SCAN_SEMAPHORE.release();
                latch.countDown();
                if (latch.getCount() == 0) {
                    ctx.getScheduler().getContext().remove(latchKey);
                }
            }
        }
    }
}
