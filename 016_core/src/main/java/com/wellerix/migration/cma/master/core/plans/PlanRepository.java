/*
 * Spring Data JPA queries over plans. Two queries build PlanView projections by joining each
 * plan's source and target clusters to the entries its transition plugin supports for that cluster
 * type and runtime version. One loads a plan with its source, target and latest version fetched,
 * one reads just the latest version number, and one lists name suffixes used to pick a default
 * name.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * For findPlanNameSuffixes with prefix "Plan" (length 4), "Plan 12" matches 'Plan %', and
 * SUBSTRING from position 6 gives "12". "Plan" alone and "Planner 3" do not match, because a space
 * must follow the prefix.
 */
public interface PlanRepository extends JpaRepository<Plan, Long>, ExtendedJpaRepository<Plan> {

  /**
   * All joins are inner joins. A plan whose source or target cluster type and runtime version have
   * no matching entry for its transition plugin comes back as an empty Optional, even though the
   * plan exists.
   */
  @Query("""
        select new com.wellerix.migration.cma.master.core.plans.PlanView (
          p.id,
          p.latestVersionNo,
          p.name,
          p.description,
          p.type,
          p.sourceServerId,
          p.sourceClusterId,
          s.viewId,
          s.clusterType.name,
          s.clusterType.svgIcon,
          tpsc.runtimeName,
          tpsc.runtimeVersion,
          p.targetServerId,
          p.targetClusterId,
          t.viewId,
          t.clusterType.name,
          t.clusterType.svgIcon,
          tptc.runtimeName,
          tptc.runtimeVersion)
        from Plan p
        join p.source s
        join p.target t
        join TransitionPluginSourceCluster tpsc on p.transitionPluginId = tpsc.transitionPluginId and s.clusterTypeId = tpsc.type and s.cluster.clouderaRuntimeVersion = tpsc.runtimeVersion
        join TransitionPluginTargetCluster tptc on p.transitionPluginId = tptc.transitionPluginId and t.clusterTypeId = tptc.type and t.cluster.clouderaRuntimeVersion = tptc.runtimeVersion
        where p.id = :id
  """)
  Optional<PlanView> findPlanViewById(@Param("id") Long id);

  /**
   * Uses the same projection and joins with no id filter, so plans lacking a matching plugin
   * cluster entry are left out; ordering comes from the caller's Sort.
   */
  @Query("""
        select new com.wellerix.migration.cma.master.core.plans.PlanView (
          p.id,
          p.latestVersionNo,
          p.name,
          p.description,
          p.type,
          p.sourceServerId,
          p.sourceClusterId,
          s.viewId,
          s.clusterType.name,
          s.clusterType.svgIcon,
          tpsc.runtimeName,
          tpsc.runtimeVersion,
          p.targetServerId,
          p.targetClusterId,
          t.viewId,
          t.clusterType.name,
          t.clusterType.svgIcon,
          tptc.runtimeName,
          tptc.runtimeVersion)
        from Plan p
        join p.source s
        join p.target t
        join TransitionPluginSourceCluster tpsc on p.transitionPluginId = tpsc.transitionPluginId and s.clusterTypeId = tpsc.type and s.cluster.clouderaRuntimeVersion = tpsc.runtimeVersion
        join TransitionPluginTargetCluster tptc on p.transitionPluginId = tptc.transitionPluginId and t.clusterTypeId = tptc.type and t.cluster.clouderaRuntimeVersion = tptc.runtimeVersion
  """)
  List<PlanView> findPlanViews(Sort sort);

  /**
   * Fetch joins load source, target and latest version in the same query; because they are inner
   * joins, a plan with no latest version is not returned.
   */
  @Query("""
        select p from Plan p
        join fetch p.source
        join fetch p.target
        join fetch p.latestVersion
      where p.id = :id
  """)
  Optional<Plan> getFullPlanById(@Param("id") Long id);

  /**
   * Returns null when no plan has the id, since the return type is not Optional.
   */
  @Query("SELECT p.latestVersionNo FROM Plan p WHERE p.id = :id")
  Integer getLatestVersionNoById(@Param("id") Long id);

  /**
   * Performs a prefix search on existing plan names and returns the trimmed suffixes that follow the prefix
   * and a space. This can be used to find the next suffix.
   */
  @Query("""
      SELECT TRIM(SUBSTRING(p.name, LENGTH(:prefix) + 2))
      FROM Plan p
      WHERE p.name LIKE CONCAT(:prefix, ' %')
      """)
  List<String> findPlanNameSuffixes(@Param("prefix") String prefix);
}
