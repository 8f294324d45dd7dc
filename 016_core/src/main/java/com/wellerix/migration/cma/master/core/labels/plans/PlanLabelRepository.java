/*
 * Spring Data repository for plan labels that adds ExtendedJpaRepository operations to the
 * standard JPA ones. Derived finders are scoped by plan id. Their entity graphs fetch the plan or
 * the latest version in the same query, so mappers that read latestVersion avoid a separate lazy
 * load per label.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PlanLabelRepository extends JpaRepository<PlanLabel, Long>, ExtendedJpaRepository<PlanLabel> {

    @EntityGraph(attributePaths = {"plan"})
    Optional<PlanLabel> findByIdAndPlanId(Long id, Long planId);

    Optional<PlanLabel> findByPlanIdAndName(Long planId, String name);

    @EntityGraph(attributePaths = {"latestVersion"})
    Page<PlanLabel> findAllByPlanId(Long planId, Pageable pageable);

    @EntityGraph(attributePaths = {"latestVersion"})
    List<PlanLabel> findAllByPlanIdAndIdIsIn(Long planId, List<Long> ids);

    @EntityGraph(attributePaths = {"latestVersion"})
    List<PlanLabel> findAllByPlanIdAndNameIsIn(Long planId, List<String> names);

    /**
     * With a null nameFilter every label of the plan is counted. Otherwise the match is a
     * case-insensitive substring test, so "ab" matches "Label AB".
     */
    @Query(value = """
            SELECT COUNT(pl) FROM PlanLabel pl WHERE pl.plan.id = :planId
                AND (:nameFilter IS NULL OR LOWER(pl.name) LIKE LOWER(CONCAT('%', :nameFilter, '%')))
            """)
    int countByPlanId(@Param("planId") Long planId, @Param("nameFilter") String nameFilter);

    /**
     * A bulk JPQL delete skips entity lifecycle handling. clearAutomatically empties the
     * persistence context afterwards so removed labels are not served from it. The return value is
     * the number of rows deleted.
     */
    @Modifying(clearAutomatically = true)
    @Query("delete from PlanLabel pl where pl.planId = ?1" )
    int deleteByPlanVersion(Long planId);
}
