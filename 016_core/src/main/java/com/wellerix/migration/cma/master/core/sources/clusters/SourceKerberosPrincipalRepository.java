/*
 * Spring Data JPA repository that loads stored Kerberos principals by their principal string,
 * either one at a time or in bulk.
 */
package com.wellerix.migration.cma.master.core.sources.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.sources.SourceKerberosPrincipalPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceKerberosPrincipalRepository extends JpaRepository<ClusterKerberosPrincipal, SourceKerberosPrincipalPK> {

  ClusterKerberosPrincipal findByPrincipal(String principal);

  /**
   * Derived IN query that returns only the principals already stored.
   */
  List<ClusterKerberosPrincipal> findByPrincipalIn(List<String> principal);

}
