/*
 * JAX-RS resource that starts and cancels cluster scans and triggers the import of a scan's
 * result, handing every action to ClusterScanExecutionService. The fixed-type start and cancel
 * endpoints forward to the generic ones with a ClusterScanType constant. The generic endpoints
 * also take the scan type as the request body. Cancelling uses the transition id stored by
 * setTransitionId, so that setter has to run before a cancel call.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.core.RestResource;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@RestResource
public class ClusterScanResource {

    /**
     * Held per resource instance and read only when cancelling; starting a scan and importing
     * results do not use it.
     */
    private Long transitionId;

    private final ClusterScanExecutionService clusterScanExecutionService;

    public ClusterScanResource(ClusterScanExecutionService clusterScanExecutionService) {
        this.clusterScanExecutionService = clusterScanExecutionService;
    }

    @POST
    @Path("/hdfs-data-scan/start")
    public Response startHdfsDataScan() {
        return startClusterScan(ClusterScanType.HDFS_DATA_SCAN);
    }

    @POST
    @Path("/hive-data-scan/start")
    public Response startHiveDataScan() {
        return startClusterScan(ClusterScanType.HIVE_DATA_SCAN);
    }

    @POST
    @Path("/hive-workload-scan/start")
    public Response startHiveWorkloadScan() {
        return startClusterScan(ClusterScanType.HIVE_WORKLOAD_SCAN);
    }

    @POST
    @Path("/start")
    public Response startClusterScan(String scanType) {
        // Answers 202 Accepted with a view of the execution the service returns for the started
        // scan.
        return Response
                .status(Response.Status.ACCEPTED)
                .entity(ClusterScanMapper.toClusterScanView(clusterScanExecutionService.startClusterScan(scanType)))
                .build();
    }

    @POST
    @Path("/hdfs-data-scan/cancel")
    public Response cancelHdfsDataScan() {
        return cancelClusterScan(ClusterScanType.HDFS_DATA_SCAN);
    }

    @POST
    @Path("/hive-data-scan/cancel")
    public Response cancelHiveDataScan() {
        return cancelClusterScan(ClusterScanType.HIVE_DATA_SCAN);
    }

    @POST
    @Path("/hive-workload-scan/cancel")
    public Response cancelHiveWorkloadScan() {
        return cancelClusterScan(ClusterScanType.HIVE_WORKLOAD_SCAN);
    }

    @POST
    @Path("/cancel")
    public Response cancelClusterScan(String scanType) {
        clusterScanExecutionService.cancelClusterScan(transitionId, scanType);
        return Response.ok().build();
    }

    @POST
    @Path("/{clusterScanExecutionId}/import-result")
    public Response importClusterScanResult(@PathParam("clusterScanExecutionId") Long clusterScanExecutionId) {
        // Answers 200 with no body once the service call returns; exceptions from the import pass
        // through unchanged.
        clusterScanExecutionService.performClusterScanResultImport(clusterScanExecutionId);
        return Response.ok().build();
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

}
