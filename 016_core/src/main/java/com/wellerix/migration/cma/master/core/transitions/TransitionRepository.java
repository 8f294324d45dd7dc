/*
 * Spring Data JPA repository for transitions, with the ExtendedJpaRepository features added, plus
 * two JPQL queries that build ExecutionView projections. The projections join each transition to
 * its plan, the plan's source and target clusters, and the matching plugin cluster entries for
 * each side.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TransitionRepository extends JpaRepository<Transition, Long>, ExtendedJpaRepository<Transition> {


    /**
     * Spring Data derives this query from the method name: true if any transition links this
     * source server to this target server.
     */
    boolean existsBySourceServerIdAndTargetServerId(Long sourceServerId, Long targetServerId);

    /**
     * The server and cluster ids here come from the plan, not from the transition. Every join is
     * an inner join, so the Optional is empty both when the id is unknown and when either cluster
     * has no plugin entry matching its plugin id, cluster type and runtime version.
     */
    @Query("select new com.wellerix.migration.cma.master.core.transitions.ExecutionView (\n" +
            "          t,\n" +
            "          p.type,\n" +
            "          p.id,\n" +
            "          t.planVersionNo,\n" +
            "          p.name,\n" +
            "          p.description,\n" +
            "          p.sourceServerId,\n" +
            "          p.sourceClusterId,\n" +
            "          sc.viewId,\n" +
            "          sc.clusterType.name,\n" +
            "          sc.clusterType.svgIcon,\n" +
            "          tpsc.runtimeName,\n" +
            "          tpsc.runtimeVersion,\n" +
            "          p.targetServerId,\n" +
            "          p.targetClusterId,\n" +
            "          tc.viewId,\n" +
            "          tc.clusterType.name,\n" +
            "          tc.clusterType.svgIcon,\n" +
            "          tptc.runtimeName,\n" +
            "          tptc.runtimeVersion)\n" +
            "        from Transition t\n" +
            "        join t.plan p\n" +
            "        join p.source sc\n" +
            "        join p.target tc\n" +
            "        join TransitionPluginSourceCluster tpsc on p.transitionPluginId = tpsc.transitionPluginId and sc.clusterTypeId = tpsc.type and sc.cluster.clouderaRuntimeVersion = tpsc.runtimeVersion\n" +
            "        join TransitionPluginTargetCluster tptc on p.transitionPluginId = tptc.transitionPluginId and tc.clusterTypeId = tptc.type and tc.cluster.clouderaRuntimeVersion = tptc.runtimeVersion\n" +
            "        where t.id = :id\n")
    Optional<ExecutionView> findTransitionViewById(@Param("id") Long id);


    /**
     * Same projection for all transitions, except that the server and cluster ids come from the
     * transition itself rather than the plan. Transitions whose clusters have no matching plugin
     * entry are left out. Ordering comes entirely from the Sort passed by the caller.
     */
    @Query("select new com.wellerix.migration.cma.master.core.transitions.ExecutionView (\n" +
            "          t,\n" +
            "          p.type,\n" +
            "          p.id,\n" +
            "          t.planVersionNo,\n" +
            "          p.name,\n" +
            "          p.description,\n" +
            "          t.sourceServerId,\n" +
            "          t.sourceClusterId,\n" +
            "          sc.viewId,\n" +
            "          sc.clusterType.name,\n" +
            "          sc.clusterType.svgIcon,\n" +
            "          tpsc.runtimeName,\n" +
            "          tpsc.runtimeVersion,\n" +
            "          t.targetServerId,\n" +
            "          t.targetClusterId,\n" +
            "          tc.viewId,\n" +
            "          tc.clusterType.name,\n" +
            "          tc.clusterType.svgIcon,\n" +
            "          tptc.runtimeName,\n" +
            "          tptc.runtimeVersion)\n" +
            "        from Transition t\n" +
            "        join t.plan p\n" +
            "        join p.source sc\n" +
            "        join p.target tc\n" +
            "        join TransitionPluginSourceCluster tpsc on p.transitionPluginId = tpsc.transitionPluginId and sc.clusterTypeId = tpsc.type and sc.cluster.clouderaRuntimeVersion = tpsc.runtimeVersion\n" +
            "        join TransitionPluginTargetCluster tptc on p.transitionPluginId = tptc.transitionPluginId and tc.clusterTypeId = tptc.type and tc.cluster.clouderaRuntimeVersion = tptc.runtimeVersion\n")
    List<ExecutionView> findTransitionViews(Sort sort);

}
