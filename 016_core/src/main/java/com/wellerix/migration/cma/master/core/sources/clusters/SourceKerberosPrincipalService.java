package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceKerberosPrincipalService {
  private final SourceKerberosPrincipalRepository sourceKerberosPrincipalRepository;

  public SourceKerberosPrincipalService(SourceKerberosPrincipalRepository sourceKerberosPrincipalRepository) {
    this.sourceKerberosPrincipalRepository = sourceKerberosPrincipalRepository;
  }

  @Transactional
  public ClusterKerberosPrincipal getOrCreateSourceKerberosPrincipal(String hadoopPrincipalName) {
    // A null or blank name yields null and nothing is stored.
    if (StringUtils.isNotBlank(hadoopPrincipalName)) {
      ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalRepository.findByPrincipal(hadoopPrincipalName);
      if (clusterKerberosPrincipal == null) {
        // Flushes at once so the insert reaches the database within this transaction.
        clusterKerberosPrincipal = sourceKerberosPrincipalRepository.saveAndFlush(ClusterKerberosPrincipal.builder()
                .principal(hadoopPrincipalName)
                .build());
      }
      return clusterKerberosPrincipal;
    }
    return null;
  }

  @Transactional
  public List<ClusterKerberosPrincipal> save(List<String> principals) {
    Map<String, ClusterKerberosPrincipal> sourceKerberosPrincipals =
            sourceKerberosPrincipalRepository.findByPrincipalIn(principals)
                    .stream()
                    .collect(Collectors.toMap(ClusterKerberosPrincipal::getPrincipal, principal -> principal));

    for (String scannedPrincipal : principals) {
      // Existing rows are kept, so only unseen names get new entities, and repeated input names
      // collapse to one.
      sourceKerberosPrincipals.putIfAbsent(scannedPrincipal, ClusterKerberosPrincipal.builder()
              .principal(scannedPrincipal)
              .build());

    }
    // Saves stored and new principals together; the result follows map order, not input order.
    return sourceKerberosPrincipalRepository.saveAll(sourceKerberosPrincipals.values());
  }
}
