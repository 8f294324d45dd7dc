package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.agent.core.cde.CdeScanResult.CdeServiceResult;
import com.wellerix.migration.cma.agent.core.cde.CdeScanResult.CdeVirtualClusterResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a {@link CdeScanResult} into a list of {@link AirflowGitFileLink} records, each mapping
 * an Airflow DAG to its corresponding git file path (the script) and the git file paths
 * of its resources, computed using the CDE path convention.
 */
public final class CdeGitFileLinkBuilder {

    /**
     * Static utility; not meant to be instantiated.
     */
    private CdeGitFileLinkBuilder() {}

    /**
     * Mapping between an Airflow DAG and its corresponding git file paths inside the archived repo,
     * plus the git file paths of all its resources.
     */
    public record AirflowGitFileLink(
            String dagId,
            String dagGitPath,
            List<ResourceLink> resourceLinks,
            String vcId,
            String serviceId
    ) {
        public record ResourceLink(
                String poolName,
                String resourceName,
                String gitPath
        ) {}
    }

    /**
     * Builds git file links for all DAGs found in the scan result.
     *
     * <p>DAG git path convention: {@code /{serviceName}/{vcName}/dags/{dagFile}}
     * <p>Resource git path convention: {@code /{serviceName}/{vcName}/includes/{poolName}/{resourceName}}
     *
     * <p>Names are used exactly as returned by the API — no normalization is applied.
     *
     * @param scanResult the CDE scan result containing service → virtual cluster → DAG hierarchy
     * @return list of git file link records, one per DAG with a non-blank DAG file
     */
    public static List<AirflowGitFileLink> build(CdeScanResult scanResult) {
        List<AirflowGitFileLink> links = new ArrayList<>();

        for (CdeServiceResult service : scanResult.getServices()) {
            for (CdeVirtualClusterResult vc : service.getVirtualClusters()) {
                // For service "svc1" and virtual cluster "vc-a" the base is "/svc1/vc-a". Names
                // are not escaped, so a slash inside a name adds path segments.
                String vcBase = "/" + service.getName() + "/" + vc.getName();

                for (AirflowDag dag : vc.getAirflows()) {
                    // A DAG with a null or blank file gets no link at all, so its resources get no
                    // links either.
                    if (dag.getDagFile() == null || dag.getDagFile().isBlank()) {
                        continue;
                    }
                    String dagGitPath = vcBase + "/dags/" + dag.getDagFile();
                    List<AirflowGitFileLink.ResourceLink> resourceLinks = new ArrayList<>();

                    // Null pool or resource lists count as empty. The DAG still gets a link,
                    // possibly with no resource links.
                    if (dag.getResourcePools() != null) {
                        for (AirflowDag.ResourcePool pool : dag.getResourcePools()) {
                            if (pool.getResources() == null) {
                                continue;
                            }
                            for (AirflowDag.Resource resource : pool.getResources()) {
                                // Example: "/svc1/vc-a/includes/pool1/data.csv". A null pool or
                                // resource name becomes the text "null" through string
                                // concatenation.
                                String gitPath = vcBase + "/includes/" + pool.getPoolName() + "/" + resource.getName();
                                resourceLinks.add(new AirflowGitFileLink.ResourceLink(
                                        pool.getPoolName(), resource.getName(), gitPath));
                            }
                        }
                    }

                    // Links come out in service, then virtual cluster, then DAG order.
                    links.add(new AirflowGitFileLink(dag.getId(), dagGitPath, resourceLinks, vc.getVcId(), service.getServiceId()));
                }
            }
        }

        return links;
    }
}
