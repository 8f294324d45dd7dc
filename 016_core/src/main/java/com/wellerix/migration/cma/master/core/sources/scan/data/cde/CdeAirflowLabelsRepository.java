/*
 * Reads the join rows that link CDE airflows to labels, keyed by the composite CdeAirflowLabelsPK.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowLabelsPK;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CdeAirflowLabelsRepository extends JpaRepository<CdeAirflowLabels, CdeAirflowLabelsPK> {

    /**
     * Returns only the rows whose airflow id and label id are both in the given sets. With
     * airflows {1, 2} and labels {5}, only the rows (1, 5) and (2, 5) come back.
     */
    @Query("SELECT cal FROM CdeAirflowLabels cal WHERE cal.cdeAirflowId IN :airflowIds AND cal.labelId IN :labelIds")
    Collection<CdeAirflowLabels> findLabeledAirflowIds(@Param("airflowIds") Set<Long> airflowIds,
            @Param("labelIds") Set<Long> labelIds);

    /**
     * Derived query that returns the same rows as searchLatestByAirflowIds.
     */
    List<CdeAirflowLabels> findByCdeAirflowIdIn(List<Long> cdeAirflowIds);

    // Returns every label row of the given airflows; picking the latest version is left to the caller
    @Query("SELECT cal FROM CdeAirflowLabels cal WHERE cal.cdeAirflowId IN :airflowIds")
    List<CdeAirflowLabels> searchLatestByAirflowIds(@Param("airflowIds") List<Long> airflowIds);
}
