/*
 * Spring Data JPA repository for HiveTableLabels rows keyed by HiveTableLabelsPK, adding one JPQL
 * finder to the inherited methods.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableLabelsPK;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HiveTableLabelsRepository extends JpaRepository<HiveTableLabels, HiveTableLabelsPK> {

    /**
     * Returns links whose hiveTableId is in locationIds and whose labelId is in labelIds. The
     * label version number is not part of this filter.
     */
    @Query("SELECT htl FROM HiveTableLabels htl WHERE htl.hiveTableId IN :locationIds AND htl.labelId IN :labelIds")
    Collection<HiveTableLabels> findLabeledHiveTableIds(@Param("locationIds") Set<Long> locationIds, @Param("labelIds") Set<Long> labelIds);

}
