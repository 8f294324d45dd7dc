/*
 * Spring Data JPA repository for labels keyed by a Long id. Its queries are derived from method
 * names. Most lookups are scoped by the source cluster key, so label names are resolved per source
 * cluster.
 */
package com.wellerix.migration.cma.plugins.pc.label;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface MasterTableLabelRepository extends JpaRepository<MasterTableLabel, Long> {

  /**
   * Page numbering and size come from the Pageable passed in.
   */
  Page<MasterTableLabel> findAllBySourceClusterId(SourceClusterPK sourceClusterId,
                                                  Pageable pageable);

  /**
   * Missing ids are simply absent from the result, with no error.
   */
  List<MasterTableLabel> findAllByIdIsIn(List<Long> ids);

  @Override
  Optional<MasterTableLabel> findById(Long id);

  Optional<MasterTableLabel> findBySourceClusterIdAndName(SourceClusterPK sourceClusterId,
                                                          String name);

  /**
   * Used before creating or renaming a label to reject a name already taken in the same source
   * cluster.
   */
  boolean existsBySourceClusterIdAndName(SourceClusterPK sourceClusterId,
                                                          String name);

  /**
   * Returns only the names that exist. Names not found are silently skipped.
   */
  List<MasterTableLabel> findAllBySourceClusterIdAndNameIsIn(SourceClusterPK sourceClusterId, List<String> labelNames);
}
