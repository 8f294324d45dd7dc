/*
 * Contract for git hosting backends: scan a repository branch, collect Airflow DAGs from it, and
 * write a map of file changes to a target branch with a commit message and PR title.
 */
package com.wellerix.migration.cma.agent.core.git.provider;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeResult;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface GitProvider {

    GitScanResult discoverRepository(String repoUrl, String branch, String token);

    /**
     * Only this operation declares the checked IOException.
     */
    List<AirflowDag> discoverAirflows(String repoUrl, String branch, String token) throws IOException;

    GitChangeResult applyChanges(String repoUrl, String branch, String token,
                                 String targetBranch, String commitMessage, String prTitle,
                                 Map<String, String> fileChanges);
}
