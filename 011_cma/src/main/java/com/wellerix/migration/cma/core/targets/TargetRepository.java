package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Spring Data repository for targets; the key is the composite TargetPK of target server id and
 * cluster id.
 */
public interface TargetRepository extends JpaRepository<Target, TargetPK>, ExtendedJpaRepository<Target> {

    /**
     * Retrieves all targets associated with the given targetTypeId
     *
     * @param targetTypeId targetTypeId the target type id.
     * @return the list of targets.
     */
    List<Target> findAllByTargetTypeId(TargetTypeId targetTypeId);

    /**
     * Retrieves target by its viewId.
     *
     * @param viewId the view id of the target
     * @return the target
     */
    Optional<Target> findByViewId(String viewId);

    /**
     * Delete target by primary key.
     *
     * @param targetServerId, unique ID for a target server
     * @param targetClusterId, unique ID for a target cluster
     */
    @Modifying(clearAutomatically = true)
    void deleteByTargetServerIdAndTargetClusterId(Long targetServerId, String targetClusterId);

    /**
     * A null keyword matches every target. Otherwise the match is a case-insensitive substring of
     * the name, so "prod" matches "Prod-East". '%' and '_' in the keyword act as LIKE wildcards.
     */
    @Query(value = "SELECT t FROM Target t WHERE :keyword is null OR lower(t.name) like lower(concat('%', :keyword,'%')) ")
    List<Target> findByKeyword(@Param("keyword") String keyword);

    /**
     * Retrieves all targets associated with the given targetServerId
     *
     * @param targetServerId the target server id.
     * @return the list of targets.
     */
    List<Target> findAllByTargetServerId(Long targetServerId);

}
