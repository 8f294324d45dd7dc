package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabelsPK;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OzoneLocationLabelsRepository extends JpaRepository<OzoneLocationLabels, OzoneLocationLabelsPK> {
  /**
   * Matches rows of every version of the given labels. Callers must filter by version number
   * themselves.
   */
  @Query(
      "SELECT oll FROM OzoneLocationLabels oll " +
          "WHERE oll.ozoneLocationId IN :ozoneLocationIds " +
          "AND oll.labelId IN :labelIds"
  )
  Set<OzoneLocationLabels> findLabeledOzoneLocationIds(
      @Param("ozoneLocationIds") Iterable<Long> ozoneLocationIds,
      @Param("labelIds") Iterable<Long> labelIds);

  /**
   * Only rows tied to each label's latest version are returned; rows of older versions are
   * excluded.
   */
  @Query(
    value = """
        SELECT hll FROM OzoneLocationLabels hll
        JOIN Label l ON hll.labelId = l.id AND hll.labelVersionNo = l.latestVersionNo
        WHERE hll.ozoneLocationId IN (:ozoneLocationIds)
        """
  )
  Set<OzoneLocationLabels> searchLatestByOzoneLocationIds(@Param("ozoneLocationIds") List<Long> ozoneLocationIds);

  /**
   * Returns a list of OzoneLocationLabels filtered by the provided list of OzoneLocation IDs.
   *
   * @param ozoneLocationIds the list of OzoneLocation IDs used for filtering
   * @return a list of OzoneLocationLabels matching the provided OzoneLocation IDs
   */
  List<OzoneLocationLabels> findByOzoneLocationIdIn(List<Long> ozoneLocationIds);
}
