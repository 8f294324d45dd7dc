/*
 * Stores the exported job properties of the current transition as target records and reads them
 * back by cluster pair. The save stamps each property with the source and target server and
 * cluster ids of the transition held in the shared context. The two lookups use the same ids taken
 * from a given transition, one of them also filtering by path.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.workloads.oozie.OozieTargetJobPropertyProvider;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTargetJobPropertyService implements OozieTargetJobPropertyProvider {
  private final OozieTargetJobPropertyRepository oozieTargetJobPropertyRepository;
  private final Context context;

  public OozieTargetJobPropertyService(
    OozieTargetJobPropertyRepository oozieTargetJobPropertyRepository,
    Context context
  ) {
    this.oozieTargetJobPropertyRepository = oozieTargetJobPropertyRepository;
    this.context = context;
  }

  //
  // Public API.
  //
  @Override
  @Transactional
  public List<OozieTargetJobProperty> saveTargetJobProperties(List<OozieTransitionJobProperty> transitionJobProperties) {
    // Null or empty input returns an empty list, with no context lookup and no database call.
    if (CollectionUtils.isNotEmpty(transitionJobProperties)) {
      Transition transition = context.getTransitionContext().getTransition();
      List<OozieTargetJobProperty> targetJobProperties = transitionJobProperties.stream()
        .filter(d -> d.getTransitionId().equals(transition.getId()))
        .map(property -> OozieTargetJobProperty.builder()
          .targetClusterId(transition.getTargetClusterId())
          .targetServerId(transition.getTargetServerId())
          .sourceClusterId(transition.getSourceClusterId())
          .sourceServerId(transition.getSourceServerId())
          .path(property.getPath())
          .key(property.getKey())
          .value(property.getValue())
          .build()
        ).collect(Collectors.toList());
      // Flushes at once, so constraint errors appear in this call rather than at commit.
      return oozieTargetJobPropertyRepository.saveAllAndFlush(targetJobProperties);
    } else {
      return Collections.emptyList();
    }
  }

  @Transactional
  public List<OozieTargetJobProperty> getAllOozieTargetJobProperty(Transition transition) {
    return oozieTargetJobPropertyRepository
      .findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
        transition.getSourceServerId(),
        transition.getSourceClusterId(),
        transition.getTargetServerId(),
        transition.getTargetClusterId()
      );
  }

  @Transactional
  public List<OozieTargetJobProperty> getAllOozieTargetJobProperty(Transition transition, String path) {
    return oozieTargetJobPropertyRepository
      .findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(
        transition.getSourceServerId(),
        transition.getSourceClusterId(),
        transition.getTargetServerId(),
        transition.getTargetClusterId(),
        path
      );
  }
}
