/*
 * Saves one repository scan for a managed cluster and then links Python files found under dags
 * folders to CDE airflow records. The save runs first through GitHubFileService, and linking walks
 * the list that the save returns, not the incoming one.
 */
package com.wellerix.migration.cma.master.grpc.scanner.github;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeAirflowGitFileLinkService;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeDataService;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class GitHubScanResultHandler {

    private final GitHubFileService gitHubFileService;

    private final CdeDataService cdeDataService;

    private final CdeAirflowGitFileLinkService cdeAirflowGitFileLinkService;

    public void handleScanResults(ManagedClusterPK managedClusterPK, String repoUrl, String branch, List<GitHubFile> files) {
        log.info("Handling GitHub scan results for cluster: {}, repo: {}, branch: {}, files: {}",
                managedClusterPK, repoUrl, branch, files.size());

        List<GitHubFile> savedFiles = gitHubFileService.saveGitHubFiles(managedClusterPK, repoUrl, branch, files);

        // A null or blank repo URL still saves the files but creates no links.
        if (repoUrl != null && !repoUrl.isBlank()) {
            createDagLinks(managedClusterPK, savedFiles);
        }
    }

    private void createDagLinks(ManagedClusterPK managedClusterPK, List<GitHubFile> savedFiles) {
        for (GitHubFile file : savedFiles) {
            // Boolean.TRUE.equals lets a null directory flag count as a file.
            if (Boolean.TRUE.equals(file.getIsDirectory())) {
                continue;
            }
            if (file.getPath() == null || !file.getPath().contains("/dags/") || !file.getPath().endsWith(".py")) {
                continue;
            }

            // For "repo/dags/etl_job.py" the name is "etl_job.py" and, after the suffix is cut,
            // the DAG ID is "etl_job".
            String fileName = file.getPath().substring(file.getPath().lastIndexOf('/') + 1);
            String dagId = fileName.endsWith(".py") ? fileName.substring(0, fileName.length() - 3) : fileName;

            log.debug("Detected DAG file: {}, dagId: {}", file.getPath(), dagId);

            // The ID uses only the file name, so "a/dags/load.py" and "b/dags/load.py" both
            // resolve to the DAG ID "load" for this cluster.
            CdeAirflow airflow = cdeDataService.findOrCreateGitAirflow(managedClusterPK, dagId);
            cdeAirflowGitFileLinkService.upsertDagLink(airflow, file);
        }
    }
}
