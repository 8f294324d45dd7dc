/*
 * Reads and stores formatted Oozie job definitions, meaning processed XML kept per source server,
 * source cluster and path. A read is scoped to a transition: the requested id must match the
 * transition held in the shared Context, and that transition's source server and cluster then
 * select the row. Creation needs no transition; it copies the location fields from the raw
 * definition and stores the processed XML with them.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions.formatted.OozieFormattedJobDefinitionProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieFormattedJobDefinitionService implements OozieFormattedJobDefinitionProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(OozieFormattedJobDefinitionService.class);

  private final OozieFormattedJobDefinitionRepository oozieFormattedJobDefinitionRepository;
  private final Context context;

  public OozieFormattedJobDefinitionService(
    OozieFormattedJobDefinitionRepository oozieTransitionJobDefinitionRepository, Context context) {
    this.oozieFormattedJobDefinitionRepository = oozieTransitionJobDefinitionRepository;
    this.context = context;
  }

  @Transactional
  public OozieFormattedJobDefinition getJobDefinition(Long transitionId, String path) {
    // Throws ApiException unless the Context's current transition has this id, so only the active
    // transition's source location is ever used for the lookup.
    Transition transition = getTransitionFromContext(transitionId);
    // Spring Data returns null here when no definition exists for this path.
    return oozieFormattedJobDefinitionRepository.findBySourceServerIdAndSourceClusterIdAndPath(transition.getSourceServerId(), transition.getSourceClusterId(), path);
  }

  @Override
  @Transactional
  public OozieFormattedJobDefinition createFormattedJobDefinition(OozieJobDefinition jobDefinition, String processedXml) {
    // saveAndFlush writes at once, so a constraint error surfaces inside this call rather than at
    // commit.
    return oozieFormattedJobDefinitionRepository.saveAndFlush(
      OozieFormattedJobDefinition.builder()
      .sourceServerId(jobDefinition.getSourceServerId())
      .sourceClusterId(jobDefinition.getSourceClusterId())
      .path(jobDefinition.getPath())
      .definition(processedXml)
      .build());
  }


  /**
   * Both a null context transition and an id mismatch end in a logged error followed by an
   * ApiException.
   */
  private Transition getTransitionFromContext(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();

    if (transition != null && transition.getId().equals(transitionId)) {
      return transition;
    }

    LOGGER.error(
      "Error during the Oozie Job Definition loading: could not find the transition"
    );

    throw new ApiException("Error during the Oozie Job Definition loading: "
                           + "could not find the transition");
  }
}
