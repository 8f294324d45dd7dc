package com.wellerix.migration.cma.master.core.mapping.node;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationMapPK;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository interface for storing {@link NodeLocationMap} instances
 */
public interface NodeLocationMapRepository extends JpaRepository<NodeLocationMap, NodeLocationMapPK> {

    /**
     * Deletes all node location mappings for a given planId and planVersionNo.
     *
     * @param planId the ID of the plan whose node location mappings are to be deleted
     * @param planVersionNo the version number of the plan whose node location mappings are to be deleted
     * @return the number of records deleted
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from NodeLocationMap nlm where nlm.planId = ?1 and nlm.planVersionNo = ?2")
    int deleteByPlanVersion(Long planId, Integer planVersionNo);

    /**
     * Deletes all node location mappings for a given planId, planVersionNo and mappedParentId.
     *
     * @param planId the ID of the plan whose node location mappings are to be deleted
     * @param planVersionNo the version number of the plan whose node location mappings are to be deleted
     * @param mappedParentId the ID of the mapped parent whose node location mappings are to be deleted
     * @return the number of records deleted
     */
    @Modifying
    @Query("delete from NodeLocationMap nlm where nlm.planId = ?1 and nlm.planVersionNo = ?2 and nlm.mappedParentId = ?3")
    int deleteByPlanVersionAndMappedParentId(Long planId, Integer planVersionNo, Long mappedParentId);

    /**
     * Only rows of each plan's latest version are returned, because the join matches planVersionNo
     * against Plan.latestVersionNo; mappings kept for older plan versions are never returned. The
     * direction decides which side the given IDs play: MAPPED_TO finds them as sources,
     * MAPPED_FROM as targets. A location mapped in several plans can yield several rows.
     */
    @Query("select lm from NodeLocationMap lm " +
           "join Plan p on lm.planId = p.id and lm.planVersionNo = p.latestVersionNo " +
           "where lm.nodeLocationId in (?1) and lm.mappingDirection = ?2")
    List<NodeLocationMap> searchByLatestVersionAndMappingDirection(Collection<Long> nodeLocationIds,
                                                                   MappingDirection mappingDirection);

}
