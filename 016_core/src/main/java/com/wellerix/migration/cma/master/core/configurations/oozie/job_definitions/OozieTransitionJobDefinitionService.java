/*
 * Reads, edits, creates and deletes the per-transition copies of Oozie job definitions in the
 * repository. A copy is created from a transition and a source job definition, taking the
 * target-side definition when one exists and the processed XML otherwise. Updates change only the
 * definition text of an existing row found by transition id and path. Writes use saveAndFlush or
 * an explicit flush, so changes reach the database inside the surrounding transaction.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_definitions.OozieTransitionJobDefinitionProvider;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieTargetJobDefinitionService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTransitionJobDefinitionService implements OozieTransitionJobDefinitionProvider {

    private final OozieTransitionJobDefinitionRepository oozieTransitionJobDefinitionRepository;
    private final OozieTargetJobDefinitionService oozieTargetJobDefinitionService;

    public OozieTransitionJobDefinitionService(OozieTransitionJobDefinitionRepository oozieTransitionJobDefinitionRepository,
                                               OozieTargetJobDefinitionService oozieTargetJobDefinitionService) {
        this.oozieTransitionJobDefinitionRepository = oozieTransitionJobDefinitionRepository;
        this.oozieTargetJobDefinitionService = oozieTargetJobDefinitionService;
    }

    @Transactional
    public List<String> getTransitionJobDefinitionPaths(Long transitionId) {
        // Rows are loaded in full and reduced to their paths; distinct keeps the first occurrence
        // of each path in stream order.
        return oozieTransitionJobDefinitionRepository.findAllByTransitionId(transitionId)
                .stream()
                .map(OozieTransitionJobDefinition::getPath)
                .distinct()
                .collect(Collectors.toList());
    }

    @Transactional
    public OozieTransitionJobDefinition getTransitionJobDefinitionByPath(Long transitionId, String path) {
        // Passes through the repository result, so null means no definition for that path.
        return oozieTransitionJobDefinitionRepository.findByTransitionIdAndPath(transitionId, path);
    }

    @Transactional
    public OozieTransitionJobDefinition updateJobDefinition(OozieTransitionJobDefinition definition) {
        // Variant for callers that have only the entity; the lookup uses the entity's own
        // transitionId.
        return updateJobDefinition(definition.getTransitionId(), definition);
    }

    @Transactional
    public OozieTransitionJobDefinition updateJobDefinition(Long transitionId, OozieTransitionJobDefinition definition) {
        // The existing row is the one changed; apart from path and definition text, fields of the
        // passed entity are ignored.
        final OozieTransitionJobDefinition def =
                oozieTransitionJobDefinitionRepository.findByTransitionIdAndPath(transitionId, definition.getPath());
        if (def == null) {
            // There is no upsert: a path with no stored row fails instead of creating one.
            throw new ApiException("No Oozie Job definition with %s path for the transition".formatted(definition.getPath()));
        }

        def.setDefinition(definition.getDefinition());
        return oozieTransitionJobDefinitionRepository.saveAndFlush(def);
    }

    @Override
    @Transactional
    public List<OozieTransitionJobDefinition> getTransitionJobDefinitions(Long transitionId) {
        return oozieTransitionJobDefinitionRepository.findAllByTransitionId(transitionId);
    }

    @Override
    @Transactional
    public OozieTransitionJobDefinition createTransitionJobDefinition(Transition transition,
                                                                       OozieJobDefinition jobDefinition,
                                                                      String processedXml) {
        // Looks for a definition already prepared for this exact source server and cluster, target
        // server and cluster, and job path.
        OozieTargetJobDefinition targetJobDefinition =
            oozieTargetJobDefinitionService.getTargetJobDefinition(transition.getSourceServerId(),
                transition.getSourceClusterId(),
                transition.getTargetServerId(),
                transition.getTargetClusterId(),
                jobDefinition.getPath());

        // Example: if a target definition exists, its text is stored and processedXml is dropped;
        // if the lookup returns null, processedXml is stored as is.
        return oozieTransitionJobDefinitionRepository.saveAndFlush(
            OozieTransitionJobDefinition.builder()
                .path(jobDefinition.getPath())
                .transitionId(transition.getId())
                .definition(targetJobDefinition != null ? targetJobDefinition.getDefinition() : processedXml)
                .build());
    }

    @Transactional
    public void deleteTransitionJobDefinitions(Long transitionId) {
        // The flush pushes the bulk deletion to the database now, so later queries in the same
        // transaction no longer see the removed rows.
        oozieTransitionJobDefinitionRepository.deleteAllByTransitionId(transitionId);
        oozieTransitionJobDefinitionRepository.flush();
    }
}
