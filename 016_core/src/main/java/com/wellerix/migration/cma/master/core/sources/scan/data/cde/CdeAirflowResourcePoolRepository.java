/*
 * Manages the rows that link CDE airflows to resource pools, with lookups and deletes by either
 * side and a projection that returns the pools of one airflow.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.cde;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflowResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CdeAirflowResourcePoolRepository extends JpaRepository<CdeAirflowResourcePool, Long> {

    List<CdeAirflowResourcePool> findByAirflowId(Long airflowId);

    List<CdeAirflowResourcePool> findByResourcePoolId(Long resourcePoolId);

    /**
     * Derived delete: Spring Data loads the matching rows and removes them one by one, which needs
     * a transaction from the caller.
     */
    void deleteByAirflowId(Long airflowId);

    /**
     * A single bulk JPQL delete that then clears the persistence context, detaching every entity
     * loaded earlier in the transaction, so pending changes must be flushed first.
     */
    @Modifying(clearAutomatically = true)
    @Query("DELETE FROM CdeAirflowResourcePool a WHERE a.airflow.id IN :ids")
    void deleteByAirflowIdIn(@Param("ids") Collection<Long> ids);

    void deleteByResourcePoolId(Long resourcePoolId);

    @Query("SELECT arp.resourcePool FROM CdeAirflowResourcePool arp WHERE arp.airflow.id = :airflowId")
    List<CdeResourcePool> findResourcePoolsByAirflowId(@Param("airflowId") Long airflowId);
}
