/*
 * Scans one CDP environment for CDE services, their virtual clusters and the Airflow DAGs behind
 * each cluster, and gathers them into a CdeScanResult. discoverCdeEntities builds one ScanContext
 * of credentials and paths from configuration and lists the environment's services through
 * CpClient. It keeps only services whose status is ClusterCreationCompleted, lists each kept
 * service's virtual clusters, and asks AirflowClient for the DAGs behind each cluster's API URL. A
 * failing service or virtual cluster is logged, noted as SKIPPED in that service's text log and
 * left out of the result, so the rest of the scan goes on. Each service's text log is passed to
 * the caller's Consumer once that service is finished.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.cdp.de.model.ServiceSummary;
import com.wellerix.cdp.de.model.VcDescription;
import com.wellerix.cdp.de.model.VcSummary;
import com.wellerix.migration.cma.agent.core.cde.CdeScanResult.CdeServiceResult;
import com.wellerix.migration.cma.agent.core.cde.CdeScanResult.CdeVirtualClusterResult;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class CdeDiscoveryService {

    /**
     * filterServices keeps a service only on an exact, case-sensitive match with this value, so
     * any other status, including null, drops the service.
     */
    public static final String CLUSTER_CREATION_COMPLETED_STATUS = "ClusterCreationCompleted";

    private final CpClient cpClient;
    private final ClusterProperties clusterProperties;
    private final AirflowClient airflowClient;
    private final ScanProperties scanProperties;

    /**
     * Discovers all CDE entities for the given environment.
     *
     * @param environmentName the CDP environment name to scan
     * @return scan result containing services, virtual clusters, and airflows
     */
    public CdeScanResult discoverCdeEntities(String environmentName, String resourcesBasePath,
                                             Consumer<String> outputLog) {
        log.info("Starting CDE discovery for environment: {}", environmentName);

        // Built once per call and shared by every service and virtual cluster request, so all of
        // them use the same endpoint, keys, TLS flag and resource directory.
        ScanContext ctx = buildScanContext(resourcesBasePath);

        // Unlike the per-service and per-cluster steps, nothing here catches a failure, so an
        // error listing the services ends the whole scan and no result is returned.
        List<ServiceSummary> allServices = cpClient.getCdeServicesByEnvironment(
                ctx.cdpEndpoint(), ctx.accessKey(), ctx.privateKey(),
                environmentName, ctx.ignoreTls());

        List<ServiceSummary> services = filterServices(allServices);
        // The skipped count is the difference of the two list sizes, so 5 listed services with 3
        // ready gives "Found 3 CDE service(s) (2 skipped ...)".
        log.info("Found {} CDE service(s) ({} skipped due to non-ready status)",
                services.size(), allServices.size() - services.size());

        List<CdeServiceResult> serviceResults = new ArrayList<>();
        // The index is 1-based because it is incremented before use. The summary header goes only
        // into the first service's log, so it is emitted once. With 3 services, the first log
        // starts "Found 3 CDE service(s) in environment: X" and then "\nScanning service [1/3]:
        // name".
        int serviceIndex = 0;
        for (ServiceSummary service : services) {
            serviceIndex++;
            StringBuilder serviceLog = new StringBuilder();
            if (serviceIndex == 1) {
                serviceLog.append("Found ").append(services.size()).append(" CDE service(s) in environment: ").append(environmentName);
            }
            serviceLog.append("\nScanning service [").append(serviceIndex).append("/")
                    .append(services.size()).append("]: ").append(service.getName());

            // scanService catches its own errors, so a service whose cluster listing fails is
            // still added below, with an empty virtual cluster list.
            List<CdeVirtualClusterResult> vcResults = scanService(service, ctx, serviceLog);

            // Called once per ready service and only after its scan is complete, so the consumer
            // receives each service's whole text in a single string. It is never called when no
            // service is ready.
            outputLog.accept(serviceLog.toString());

            serviceResults.add(CdeServiceResult.builder()
                    .serviceId(service.getClusterId())
                    .name(service.getName())
                    .status(service.getStatus())
                    .environmentName(service.getEnvironmentName())
                    .virtualClusters(vcResults)
                    .build());
        }

        log.info("CDE discovery completed. Found {} services", serviceResults.size());
        return CdeScanResult.builder()
                .services(serviceResults)
                .build();
    }

    /**
     * The StringBuilder parameter is named log and hides the Lombok logger field. Inside this
     * method, this.log is the SLF4J logger and log is the per-service text.
     */
    private List<CdeVirtualClusterResult> scanService(ServiceSummary service, ScanContext ctx, StringBuilder log) {
        try {
            List<VcSummary> virtualClusters = cpClient.getCdeVirtualClusters(
                    ctx.cdpEndpoint(), ctx.accessKey(), ctx.privateKey(),
                    service.getClusterId(), ctx.ignoreTls());
            this.log.info("Found {} virtual clusters for service {}", virtualClusters.size(), service.getName());
            log.append("\n  Found ").append(virtualClusters.size()).append(" virtual cluster(s)");

            List<CdeVirtualClusterResult> vcResults = new ArrayList<>();
            for (VcSummary vc : virtualClusters) {
                // Skipped clusters return an empty Optional and are dropped. The result can
                // therefore hold fewer clusters than the "Found N virtual cluster(s)" line counts.
                scanVirtualCluster(vc, service, ctx, log).ifPresent(vcResults::add);
            }
            return vcResults;
        } catch (Exception e) {
            this.log.warn("Skipping service {} (id: {}) due to error: {}",
                    service.getName(), service.getClusterId(), e.getMessage(), e);
            log.append("\n  Service SKIPPED (").append(e.getMessage()).append(")");
            return List.of();
        }
    }

    private Optional<CdeVirtualClusterResult> scanVirtualCluster(VcSummary vc, ServiceSummary service,
            ScanContext ctx, StringBuilder log) {
        try {
            VcDescription vcDescription = cpClient.getCdeVirtualClusterApiUrl(
                    ctx.cdpEndpoint(), ctx.accessKey(), ctx.privateKey(),
                    service.getClusterId(), vc.getVcId(), ctx.ignoreTls());

            String vcApiUrl = vcDescription.getVcApiUrl();

            // isEmpty is true for null or "" only, so a URL made only of whitespace is not skipped
            // here.
            if (StringUtils.isEmpty(vcApiUrl)) {
                this.log.warn("Skipping virtual cluster {} (id: {}) in service {} due to empty API URL",
                        vc.getVcName(), vc.getVcId(), service.getName());
                log.append("\n  VC: ").append(vc.getVcName()).append(" - SKIPPED (empty API URL)");
                return Optional.empty();
            }

            // Every virtual cluster in the scan gets the same resourcesDir from the shared
            // context.
            List<AirflowDag> airflowDags = airflowClient.getAirflows(
                    ctx.cmUser(), ctx.cmPassword(), vcApiUrl,
                    ctx.resourcesDir());

            // Produces, for example, "\n  VC: etl - OK (4 DAG(s))".
            log.append("\n  VC: ").append(vc.getVcName())
                    .append(" - OK (").append(airflowDags.size()).append(" DAG(s))");

            return Optional.of(CdeVirtualClusterResult.builder()
                    .vcId(vc.getVcId())
                    .name(vc.getVcName())
                    .status(vc.getStatus())
                    .vcApiUrl(vcApiUrl)
                    .airflows(airflowDags)
                    .build());
        } catch (Exception e) {
            // Catches failures from both the API URL lookup and the Airflow call, and skips only
            // this cluster.
            this.log.warn("Skipping virtual cluster {} (id: {}) in service {} due to error: {}",
                    vc.getVcName(), vc.getVcId(), service.getName(), e.getMessage(), e);
            log.append("\n  VC: ").append(vc.getVcName())
                    .append(" - SKIPPED (").append(e.getMessage()).append(")");
            return Optional.empty();
        }
    }

    /**
     * Holds the configuration values read once in buildScanContext, so the scan methods need no
     * further access to the properties objects.
     */
    private record ScanContext(
            String cdpEndpoint, String accessKey, String privateKey,
            String cmUser, String cmPassword, String resourcesDir, boolean ignoreTls) {
    }

    private ScanContext buildScanContext(String resourcesBasePath) {
        ClusterProperties.CloudProperties cloud = clusterProperties.cloud();
        ClusterProperties.ControlProperties control = cloud.control();
        // Joins the caller's base path with the configured CDE subdirectory; for example,
        // "/data/scan" and "cde" give "/data/scan/cde".
        String resourcesDir = Path.of(resourcesBasePath, scanProperties.getCde().getResourceFilesDir()).toString();
        log.info("CDE resource files will be stored at: {}", resourcesDir);
        // True only when the provider string equals "NONE" exactly; a null provider gives false.
        // The flag is passed to every CpClient call.
        boolean ignoreTls = "NONE".equals(cloud.provider());
        return new ScanContext(
                control.datacenter(), control.accessKeyId(), control.privateKey(),
                control.username(), control.password(), resourcesDir, ignoreTls);
    }

    /**
     * Keeps the original order and logs each dropped service. Stream.toList returns an
     * unmodifiable list.
     */
    private List<ServiceSummary> filterServices(List<ServiceSummary> allServices) {
        return allServices.stream()
                .filter(s -> {
                    if (!CLUSTER_CREATION_COMPLETED_STATUS.equals(s.getStatus())) {
                        log.info("Skipping CDE service '{}' (id: {}) with status: {}",
                                s.getName(), s.getClusterId(), s.getStatus());
                        return false;
                    }
                    return true;
                })
                .toList();
    }
}
