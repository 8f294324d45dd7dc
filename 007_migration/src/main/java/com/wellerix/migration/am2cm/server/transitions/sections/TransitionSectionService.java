/*
 * Persists the sections of a transition from their definitions and has TransitionStepService
 * create the steps of each section, all inside one transaction. Sections are saved one by one in
 * list order, each before its steps, because the steps are linked by the generated section id. The
 * saved sections are returned in the same order.
 */
package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.plugins.TransitionPluginRepository;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.commons.domain.targets.TargetUserSetting;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSections;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionSectionService {

    private final TransitionSectionRepository transitionSectionRepository;
    private final TransitionStepService transitionStepService;
    private final TransitionPluginRepository transitionPluginRepository;

    public TransitionSectionService(TransitionSectionRepository transitionSectionRepository,
                                    TransitionStepService transitionStepService,
                                    TransitionPluginRepository transitionPluginRepository) {
        this.transitionSectionRepository = transitionSectionRepository;
        this.transitionStepService = transitionStepService;
        this.transitionPluginRepository = transitionPluginRepository;
    }

    public @Transactional List<TransitionSection> createTransitionSections(
            List<TransitionSectionDefinition> sections,
            Transition transition,
            List<TargetUserSetting> userSettings) {

        List<TransitionSection> transitionSections = new ArrayList<>();

        for (TransitionSectionDefinition sectionDefinition: sections) {
            // save is used rather than a batch, so each section's id exists before its steps are
            // created in the same loop pass.
            TransitionSection transitionSection = transitionSectionRepository.save(TransitionSection.builder()
                    .transitionId(transition.getId())
                    .sectionId(TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId())))
                    .name(sectionDefinition.getName())
                    .build());
            transitionSections.add(transitionSection);

            // Uses the id of the entity returned by save, so the steps attach to the row just
            // stored; the user settings are handed on unchanged.
            transitionStepService.createTransitionSteps(sectionDefinition.getSteps(), transitionSection.getId(), userSettings);
        }

        return transitionSections;
    }

}
