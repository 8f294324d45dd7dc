/*
 * Turns Oozie job definitions captured for a transition into target-side records and reads them
 * back. The save call reads the current transition from the shared Context and keeps only
 * definitions tagged with that transition's id. It copies each one's definition text and path onto
 * a record stamped with the transition's source and target server and cluster ids, then saves and
 * flushes the batch in one transaction. The lookup fetches a single record by those four ids plus
 * a path.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.datasets.workload.oozie.OozieTargetJobDefinitionProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * service class to manage the oozie target job definitions
 */
@Service
public class OozieTargetJobDefinitionService
		implements OozieTargetJobDefinitionProvider {

	private final OozieTargetJobDefinitionRepository oozieTargetJobDefinitionRepository;

	private final Context context;

	public OozieTargetJobDefinitionService(final OozieTargetJobDefinitionRepository oozieTargetJobDefinitionRepository,
	                                       final Context context) {
		this.oozieTargetJobDefinitionRepository = oozieTargetJobDefinitionRepository;
		this.context = context;
	}

	/**
	 * Returns null, not an empty list, when the input is null or empty; otherwise it returns the
	 * saved entities, which can be fewer than the inputs. Example: three definitions, one tagged
	 * with another transition id, give two saved rows.
	 */
	@Override
	@Transactional
	public List<OozieTargetJobDefinition> saveTargetJobDefinitions(final List<OozieTransitionJobDefinition> transitionDefinitions) {

		if (CollectionUtils.isNotEmpty(transitionDefinitions)) {
			// Read once so every record built below gets the same four ids; the Context must
			// already hold a transition, because its id is compared for each definition.
			Transition transition = context.getTransitionContext().getTransition();

			// Each definition's transition id must be non-null, since equals is called on it.
			List<OozieTargetJobDefinition> targetJobDefinitions =
					transitionDefinitions.stream()
							.filter(d -> d.getTransitionId().equals(transition.getId()))
							.map(t -> OozieTargetJobDefinition.builder()
									.targetClusterId(transition.getTargetClusterId())
									.targetServerId(transition.getTargetServerId())
									.sourceClusterId(transition.getSourceClusterId())
									.sourceServerId(transition.getSourceServerId())
									.definition(t.getDefinition())
									.path(t.getPath())
									.build()).collect(Collectors.toList());

			// Flushing inside the transaction makes database errors surface during this call
			// rather than at commit.
			return oozieTargetJobDefinitionRepository.saveAllAndFlush(targetJobDefinitions);
		} else {
			return null;
		}
	}

	/**
	 * Passes the five keys straight to the repository's derived query and returns null when
	 * nothing matches.
	 */
	@Transactional
	public OozieTargetJobDefinition getTargetJobDefinition(final Long sourceServerId,
	                                                       final String sourceClusterId,
	                                                       final Long targetServerId,
	                                                       final String targetClusterId,
	                                                       final String path) {
		return oozieTargetJobDefinitionRepository
				.findBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(sourceServerId, sourceClusterId, targetServerId, targetClusterId, path);
	}
}
