/*
 * Finds or stores Kerberos principal records by name. The single-name path looks a principal up
 * and, when it is absent, inserts it through the Spring proxy in a separate transaction. It
 * tolerates a concurrent insert of the same name and then reads the row again. The list path
 * resolves names in bulk, reusing existing rows and building new ones only for names not yet
 * stored.
 */
package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceKerberosPrincipalService {
  private final SourceKerberosPrincipalRepository sourceKerberosPrincipalRepository;
  private final ApplicationContext applicationContext;

  public SourceKerberosPrincipalService(SourceKerberosPrincipalRepository sourceKerberosPrincipalRepository,
                                        ApplicationContext applicationContext) {
    this.sourceKerberosPrincipalRepository = sourceKerberosPrincipalRepository;
    this.applicationContext = applicationContext;
  }

  @Transactional
  public ClusterKerberosPrincipal getOrCreateSourceKerberosPrincipal(String hadoopPrincipalName) {
    // A blank or null name returns null without querying the repository.
    if (StringUtils.isNotBlank(hadoopPrincipalName)) {
      ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalRepository.findByPrincipal(hadoopPrincipalName);
      if (clusterKerberosPrincipal == null) {
        try {
          // Through the bean, so the insert commits in its own transaction.
          applicationContext.getBean(SourceKerberosPrincipalService.class).createSourceKerberosPrincipal(hadoopPrincipalName);
        } catch (DataIntegrityViolationException e) {
          // A parallel scan (another bucket stream) stored the same principal first.
        }
        // The row is read again after either the insert or its conflict, so the caller gets the
        // committed row in both cases.
        clusterKerberosPrincipal = sourceKerberosPrincipalRepository.findByPrincipal(hadoopPrincipalName);
      }
      return clusterKerberosPrincipal;
    }
    return null;
  }

  /**
   * This transaction commits or rolls back on its own, so a failed insert leaves the caller's
   * transaction usable.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void createSourceKerberosPrincipal(String hadoopPrincipalName) {
    sourceKerberosPrincipalRepository.saveAndFlush(ClusterKerberosPrincipal.builder()
            .principal(hadoopPrincipalName)
            .build());
  }

  @Transactional
  public List<ClusterKerberosPrincipal> save(List<String> principals) {
    // The map is keyed by principal; Collectors.toMap throws if the repository returns two rows
    // with the same principal.
    Map<String, ClusterKerberosPrincipal> sourceKerberosPrincipals =
            sourceKerberosPrincipalRepository.findByPrincipalIn(principals)
                    .stream()
                    .collect(Collectors.toMap(ClusterKerberosPrincipal::getPrincipal, principal -> principal));

    for (String scannedPrincipal : principals) {
      // putIfAbsent keeps loaded rows and adds one new entity per missing name, so duplicates in
      // the input collapse to one; for example, [a, a, b] with a already stored yields two
      // entities.
      sourceKerberosPrincipals.putIfAbsent(scannedPrincipal, ClusterKerberosPrincipal.builder()
              .principal(scannedPrincipal)
              .build());

    }
    return sourceKerberosPrincipalRepository.saveAll(sourceKerberosPrincipals.values());
  }
}
