package com.wellerix.migration.cma.master.core.labels;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for labels that have versions.
 *
 * @param <L>
 *          versioned label type handled by the repository
 */
public interface LabelVersionRepository<L extends LabelVersion> extends JpaRepository<L, LabelVersionPK> {

  /**
   * Returns the highest version number stored for the given label.
   *
   * @param labelId
   *          of label
   * @return max version as Optional Integer
   */
  @Query("select max(v.labelVersionNo) from LabelVersion v where v.labelId = ?1")
  Optional<Integer> getMaxVersionByLabelId(Long labelId);
}
