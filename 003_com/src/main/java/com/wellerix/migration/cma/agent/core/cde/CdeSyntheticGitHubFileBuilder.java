/*
 * Flattens a CdeScanResult into GitFile entries by walking services, virtual clusters, DAGs, pools
 * and resources, joining names into slash-separated paths. Directory paths go into an ordered set
 * and file entries into a path-keyed ordered map; the two are concatenated at the end. A null list
 * at any level ends that branch instead of failing.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.agent.core.git.model.GitFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a synthetic file tree of CDE services, virtual clusters, DAG files and pool resources.
 * Directory entries come first, followed by file entries.
 */
public class CdeSyntheticGitHubFileBuilder {

  /**
   * Private constructor because the class is only used through its static method.
   */
  private CdeSyntheticGitHubFileBuilder() {
  }

  /**
   * Returns an empty list when the result or its service list is null.
   */
  public static List<GitFile> build(CdeScanResult result) {
    if (result == null) {
      return List.of();
    }

    // Deduplicates directories reached through several DAGs or pools while keeping first-seen
    // order.
    Set<String> directoryPaths = new LinkedHashSet<>();
    // Keyed by path with putIfAbsent, so a repeated path keeps its first entry, including that
    // entry's size.
    Map<String, GitFile> fileEntriesByPath = new LinkedHashMap<>();

    if (result.getServices() == null) {
      return List.of();
    }

    for (CdeScanResult.CdeServiceResult service : result.getServices()) {
      // Service "svc", cluster "vc1" and DAG file "a.py" give the file /svc/vc1/dags/a.py plus the
      // directories /svc, /svc/vc1 and /svc/vc1/dags.
      String servicePath = "/" + service.getName();
      directoryPaths.add(servicePath);

      if (service.getVirtualClusters() == null) {
        continue;
      }

      for (CdeScanResult.CdeVirtualClusterResult vc : service.getVirtualClusters()) {
        String vcPath = servicePath + "/" + vc.getName();
        directoryPaths.add(vcPath);

        if (vc.getAirflows() == null) {
          continue;
        }

        for (AirflowDag dag : vc.getAirflows()) {
          String dagFile = dag.getDagFile();
          // The dags directory is added only when some DAG has a non-blank file name, and DAGs
          // without one can still contribute pools.
          if (dagFile != null && !dagFile.isBlank()) {
            String dagsDir = vcPath + "/dags";
            directoryPaths.add(dagsDir);
            String dagFilePath = dagsDir + "/" + dagFile;
            fileEntriesByPath.putIfAbsent(dagFilePath, GitFile.builder()
                .path(dagFilePath)
                .directory(false)
                .build());
          }

          if (dag.getResourcePools() == null) {
            continue;
          }

          // Pool "p" with resource "r.jar" yields /svc/vc1/includes/p/r.jar; the includes and pool
          // directories are added even when the pool's resource list is null.
          for (AirflowDag.ResourcePool pool : dag.getResourcePools()) {
            String includesDir = vcPath + "/includes";
            directoryPaths.add(includesDir);
            String poolDir = includesDir + "/" + pool.getPoolName();
            directoryPaths.add(poolDir);

            if (pool.getResources() == null) {
              continue;
            }

            for (AirflowDag.Resource resource : pool.getResources()) {
              String resourcePath = poolDir + "/" + resource.getName();
              fileEntriesByPath.putIfAbsent(resourcePath, GitFile.builder()
                  .path(resourcePath)
                  .directory(false)
                  .fileSize(resource.getSize())
                  .build());
            }
          }
        }
      }
    }

    List<GitFile> allEntries = new ArrayList<>();
    // Directories are emitted first, in insertion order, followed by all file entries.
    for (String dirPath : directoryPaths) {
      allEntries.add(GitFile.builder()
          .path(dirPath)
          .directory(true)
          .build());
    }
    allEntries.addAll(fileEntriesByPath.values());
    return allEntries;
  }
}
