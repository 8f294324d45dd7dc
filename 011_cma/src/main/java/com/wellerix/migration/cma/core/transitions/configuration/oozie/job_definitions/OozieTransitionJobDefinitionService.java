/*
 * Manages the per-transition copies of Oozie job definitions. It creates one per job when asked,
 * lists and reads them, replaces the text of an existing one, and deletes all of a transition's at
 * once. Creation prefers a definition already configured for the same source and target server and
 * cluster pair and job path, falling back to the processed XML passed in. Each public method runs
 * in a Spring transaction, and writes are flushed immediately.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_definitions.OozieTransitionJobDefinitionProvider;
import com.wellerix.migration.cma.core.targets.datasets.workload.oozie.OozieTargetJobDefinitionService;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTransitionJobDefinitionService implements OozieTransitionJobDefinitionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(OozieTransitionJobDefinitionService.class);


    private final OozieTransitionJobDefinitionRepository oozieTransitionJobDefinitionRepository;
    private final OozieTargetJobDefinitionService oozieTargetJobDefinitionService;


    public OozieTransitionJobDefinitionService(OozieTransitionJobDefinitionRepository oozieTransitionJobDefinitionRepository, OozieTargetJobDefinitionService oozieTargetJobDefinitionService) {
        this.oozieTransitionJobDefinitionRepository = oozieTransitionJobDefinitionRepository;
        this.oozieTargetJobDefinitionService = oozieTargetJobDefinitionService;
    }

    @Transactional
    public List<String> getTransitionJobDefinitionPaths(Long transitionId) {
        // Loads whole entities and keeps only their paths; distinct drops repeats in first-seen
        // order, e.g. paths a, b, a give [a, b].
        return oozieTransitionJobDefinitionRepository.findAllByTransitionId(transitionId)
                .stream()
                .map(OozieTransitionJobDefinition::getPath)
                .distinct()
                .collect(Collectors.toList());
    }

    @Transactional
    public OozieTransitionJobDefinition getTransitionJobDefinitionByPath(Long transitionId, String path) {
        // Returns null when the transition has no definition at that path.
        return oozieTransitionJobDefinitionRepository.findByTransitionIdAndPath(transitionId, path);
    }

    @Transactional
    public OozieTransitionJobDefinition updateJobDefinition(OozieTransitionJobDefinition definition) {
        // Only an existing row changes: the stored entity is found by the caller's transitionId
        // and path, and only its definition text is overwritten, so an update never creates a row.
        OozieTransitionJobDefinition def = oozieTransitionJobDefinitionRepository.findByTransitionIdAndPath(definition.getTransitionId(), definition.getPath());
        if (def == null) {
            // The same message is logged and thrown; formatted fills %s with the path.
            LOGGER.error("No Oozie Job definition with %s path for the transition".formatted(definition.getPath()));
            throw new ApiException("No Oozie Job definition with %s path for the transition".formatted(definition.getPath()));
        }
        def.setDefinition(definition.getDefinition());
        // saveAndFlush sends the change to the database now rather than at commit.
        return oozieTransitionJobDefinitionRepository.saveAndFlush(def);
    }

    @Override
    @Transactional
    public List<OozieTransitionJobDefinition> getTransitionJobDefinitions(Long transitionId) {
        return oozieTransitionJobDefinitionRepository.findAllByTransitionId(transitionId);
    }

    @Override
    @Transactional
    public OozieTransitionJobDefinition createTransitionJobDefinition(Transition transition, OozieJobDefinition jobDefinition, String processedXml) {

        // Looks up a target definition for this exact source server, source cluster, target
        // server, target cluster and job path; the result may be null.
        OozieTargetJobDefinition targetJobDefinition = oozieTargetJobDefinitionService.getTargetJobDefinition(transition.getSourceServerId(), transition.getSourceClusterId(), transition.getTargetServerId(), transition.getTargetClusterId(), jobDefinition.getPath());

        return oozieTransitionJobDefinitionRepository.saveAndFlush(OozieTransitionJobDefinition.builder()
                .path(jobDefinition.getPath())
                .transitionId(transition.getId())
                .definition(targetJobDefinition != null ? targetJobDefinition.getDefinition() : processedXml)
                .build());
    }

    @Transactional
    public void deleteTransitionJobDefinitions(Long transitionId) {
        // The derived delete queues removals; the flush that follows sends them to the database
        // within this transaction instead of at commit.
        oozieTransitionJobDefinitionRepository.deleteAllByTransitionId(transitionId);
        oozieTransitionJobDefinitionRepository.flush();
    }
}
