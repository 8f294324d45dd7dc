package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseLabelsPK;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Links Hive databases to label versions. findDatabaseIdsWithLabeledTables counts only table links
 * with exactly the given label id and version number.
 */
public interface HiveDatabaseLabelsRepository extends JpaRepository<HiveDatabaseLabels, HiveDatabaseLabelsPK> {

    /**
     * Derived query matching any version of the given labels.
     */
    Collection<HiveDatabaseLabels> findByHiveDatabaseIdInAndLabelIdIn(Set<Long> hiveDatabaseIds, Set<Long> labelIds);

    /**
     * Finds IDs of databases that have at least one Hive table with the specified label assignment.
     *
     * @param labelId        the label ID
     * @param labelVersionNo the label version number
     * @param databaseIds    the database IDs to check
     * @return set of database IDs that still have labeled tables
     */
    @Query("""
            SELECT DISTINCT t.hiveDatabaseId FROM HiveTableLabels htl
            JOIN HiveTable t ON htl.hiveTableId = t.id
            WHERE htl.labelId = :labelId
              AND htl.labelVersionNo = :labelVersionNo
              AND t.hiveDatabaseId IN :databaseIds
            """)
    Set<Long> findDatabaseIdsWithLabeledTables(
            @Param("labelId") Long labelId,
            @Param("labelVersionNo") Integer labelVersionNo,
            @Param("databaseIds") Set<Long> databaseIds
    );
}
