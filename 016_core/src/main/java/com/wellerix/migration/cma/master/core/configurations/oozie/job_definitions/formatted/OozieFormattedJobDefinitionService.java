/*
 * Stores and looks up processed Oozie workflow XML for a source server, cluster and path. A read
 * first resolves the transition from the shared Context and goes on only when that transition's id
 * equals the requested one. It then queries by that transition's source server and cluster. A
 * write copies server, cluster and path from a scanned job definition and attaches the processed
 * XML as the definition.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_definitions.formatted.OozieFormattedJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieFormattedJobDefinitionService implements OozieFormattedJobDefinitionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieFormattedJobDefinitionService.class);

    private final OozieFormattedJobDefinitionRepository oozieFormattedJobDefinitionRepository;
    private final Context context;

    public OozieFormattedJobDefinitionService(OozieFormattedJobDefinitionRepository oozieTransitionJobDefinitionRepository,
                                              Context context) {
        this.oozieFormattedJobDefinitionRepository = oozieTransitionJobDefinitionRepository;
        this.context = context;
    }

    @Transactional
    public OozieFormattedJobDefinition getJobDefinition(Long transitionId, String path) {
        Transition transition = getTransitionFromContext(transitionId);
        return oozieFormattedJobDefinitionRepository.findByServerIdAndClusterIdAndPath(transition.getSourceServerId(),
                transition.getSourceClusterId(), path);
    }

    @Transactional
    @Override
    public OozieFormattedJobDefinition createFormattedJobDefinition(OozieJobDefinition jobDefinition, String processedXml) {
        // saveAndFlush pushes the write to the database right away rather than at commit, so a
        // database error shows up in this call.
        return oozieFormattedJobDefinitionRepository.saveAndFlush(
                OozieFormattedJobDefinition.builder().serverId(jobDefinition.getServerId())
                        .clusterId(jobDefinition.getClusterId())
                        .path(jobDefinition.getPath())
                        .definition(processedXml).build());
    }

    /**
     * The context must already hold the transition for the current request; this service never
     * loads one by id.
     */
    private Transition getTransitionFromContext(Long transitionId) {
        Transition transition = context.getTransitionContext().getTransition();
        // A missing transition and an id mismatch end in the same logged ApiException. For
        // example, a context holding transition 7 while 8 is requested fails here.
        if (transition == null || !transition.getId().equals(transitionId)) {
            LOGGER.error("Error during the Oozie Job Definition loading: could not find the transition");
            throw new ApiException("Error during the Oozie Job Definition loading: could not find the transition");
        }else{
            return transition;
        }
    }
}
