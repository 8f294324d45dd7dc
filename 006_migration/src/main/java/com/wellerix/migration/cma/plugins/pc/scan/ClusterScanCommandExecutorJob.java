/*
 * Quartz job that runs one cluster scan through the injected executor, using the four values set
 * through its setters; the service fills its JobDataMap under keys named exactly like these
 * setters (transitionId, am2cmRootDir, clusterScanExecutionId, scanType).
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This job is to start a cluster scan as a Quartz job
 */
public class ClusterScanCommandExecutorJob implements InterruptableJob {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterScanCommandExecutorJob.class);

    private String am2cmRootDir;
    private Long transitionId;
    private Long clusterScanExecutionId;
    private String scanType;

    /**
     * Prototype scope on the executor means each injected job gets its own executor and its own
     * per-run state.
     */
    @Autowired
    ClusterScanCommandExecutor clusterScanCommandExecutor;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Any failure, including the ApiException for a non-zero exit code, reaches Quartz as a
        // JobExecutionException.
        try {
            clusterScanCommandExecutor.performClusterScanCommand(am2cmRootDir, transitionId,
                    clusterScanExecutionId, scanType);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }

    @Override
    public void interrupt() throws UnableToInterruptJobException {

    }

    public void setAm2cmRootDir(String am2cmRootDir) {
        this.am2cmRootDir = am2cmRootDir;
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

    public void setClusterScanExecutionId(Long clusterScanExecutionId) {
        this.clusterScanExecutionId = clusterScanExecutionId;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }
}
