/*
 * Turns Oozie job properties captured for a transition into target-side property records and reads
 * them back by transition. The save call reads the current transition from the shared Context and
 * keeps only properties tagged with that transition's id. It copies each property's path, key and
 * value onto a record stamped with the transition's source and target ids, then saves and flushes
 * them in one transaction. The two readers take a transition and ask the repository for all of its
 * properties, one of them limited to a single path.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.datasets.workload.oozie.OozieTargetJobPropertyProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTargetJobPropertyService
		implements OozieTargetJobPropertyProvider {

	private final OozieTargetJobPropertyRepository oozieTargetJobPropertyRepository;

	private final Context context;

	public OozieTargetJobPropertyService(final OozieTargetJobPropertyRepository oozieTargetJobPropertyRepository,
	                                     final Context context) {
		this.oozieTargetJobPropertyRepository = oozieTargetJobPropertyRepository;
		this.context = context;
	}

	/**
	 * Returns null for a null or empty list; otherwise it returns the saved list of matching
	 * properties only. Example: properties tagged 5, 5 and 7, with current transition 5, save two
	 * rows.
	 */
	@Override
	@Transactional
	public List<OozieTargetJobProperty> saveTargetJobProperties(final List<OozieTransitionJobProperty> transitionJobProperties) {

		if (CollectionUtils.isNotEmpty(transitionJobProperties)) {
			// The Context must hold a transition here, and each property's transition id must be
			// non-null, since equals is called on it.
			Transition transition = context.getTransitionContext().getTransition();

			List<OozieTargetJobProperty> targetJobProperties =
					transitionJobProperties.stream()
							.filter(d -> d.getTransitionId().equals(transition.getId()))
							.map(property -> OozieTargetJobProperty.builder()
									.targetClusterId(transition.getTargetClusterId())
									.targetServerId(transition.getTargetServerId())
									.sourceClusterId(transition.getSourceClusterId())
									.sourceServerId(transition.getSourceServerId())
									.path(property.getPath())
									.key(property.getKey())
									.value(property.getValue())
									.build()).collect(Collectors.toList());

			return oozieTargetJobPropertyRepository.saveAllAndFlush(targetJobProperties);
		} else {
			return null;
		}
	}

	/**
	 * Uses only the transition's four server and cluster ids, not its own id, so two transitions
	 * with the same ids read the same rows.
	 */
	@Transactional
	public List<OozieTargetJobProperty> getAllOozieTargetJobProperty(final Transition transition) {

		return oozieTargetJobPropertyRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
				transition.getSourceServerId(),
				transition.getSourceClusterId(),
				transition.getTargetServerId(),
				transition.getTargetClusterId()
		);
	}

	/**
	 * Same lookup narrowed by path; an unknown path gives an empty list.
	 */
	@Transactional
	public List<OozieTargetJobProperty> getAllOozieTargetJobProperty(final Transition transition, final String path) {

		return oozieTargetJobPropertyRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(
				transition.getSourceServerId(),
				transition.getSourceClusterId(),
				transition.getTargetServerId(),
				transition.getTargetClusterId(),
				path
		);
	}
}
