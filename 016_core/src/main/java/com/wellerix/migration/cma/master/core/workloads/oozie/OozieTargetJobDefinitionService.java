/*
 * Turns the exported job definitions of the current transition into target records and reads them
 * back. The save maps each definition onto the source and target server and cluster ids of the
 * transition in the shared context, then writes all of them to the repository in one flush. The
 * lookup finds one record by those four ids and its path.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.workloads.oozie.OozieTargetJobDefinitionProvider;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTargetJobDefinitionService implements OozieTargetJobDefinitionProvider {
  private final OozieTargetJobDefinitionRepository oozieTargetJobDefinitionRepository;
  private final Context context;

  public OozieTargetJobDefinitionService(
    OozieTargetJobDefinitionRepository oozieTargetJobDefinitionRepository,
    Context context
  ) {
    this.oozieTargetJobDefinitionRepository = oozieTargetJobDefinitionRepository;
    this.context = context;
  }

  //
  // Public API.
  //
  @Override
  @Transactional
  public List<OozieTargetJobDefinition> saveTargetJobDefinitions(List<OozieTransitionJobDefinition> transitionDefinitions) {
    // Null or empty input returns an empty list without touching the context or the database.
    if (CollectionUtils.isNotEmpty(transitionDefinitions)) {
      Transition transition = context.getTransitionContext().getTransition();
      List<OozieTargetJobDefinition> targetJobDefinitions = transitionDefinitions.stream()
        .filter(d -> d.getTransitionId().equals(transition.getId()))
        .map(t -> OozieTargetJobDefinition.builder()
          .targetClusterId(transition.getTargetClusterId())
          .targetServerId(transition.getTargetServerId())
          .sourceClusterId(transition.getSourceClusterId())
          .sourceServerId(transition.getSourceServerId())
          .definition(t.getDefinition())
          .path(t.getPath())
          .build()
        ).collect(Collectors.toList());
      // Flushing runs the inserts now, so database errors show up inside this call and the
      // export's transaction rather than at commit.
      return oozieTargetJobDefinitionRepository.saveAllAndFlush(targetJobDefinitions);
    } else {
      return Collections.emptyList();
    }
  }

  @Transactional
  public OozieTargetJobDefinition getTargetJobDefinition(
    Long sourceServerId,
    String sourceClusterId,
    Long targetServerId,
    String targetClusterId,
    String path
  ) {
    // Returns null when nothing matches all five values.
    return oozieTargetJobDefinitionRepository
      .findBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(
        sourceServerId,
        sourceClusterId,
        targetServerId,
        targetClusterId,
        path
      );
  }
}
