/*
 * Stores a transition's sections and hands each section's steps to TransitionStepService, all
 * inside one transaction per call. Creation saves each section on its own so it gets an id, builds
 * its steps against that id, and then saves and flushes the whole list. Update indexes the stored
 * sections by their section enum, renames the ones that match, creates the ones that are missing
 * and refreshes every defined section's steps. It then deletes stored sections that no definition
 * named, and saves the rest.
 */
package com.wellerix.migration.cma.master.core.transitions.sections;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSections;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service encapsulates all methods related to the {@link TransitionSection} model
 */
@Service
public class TransitionSectionService {
    private final TransitionSectionRepository transitionSectionRepository;
    private final TransitionStepService transitionStepService;


    public TransitionSectionService(TransitionSectionRepository transitionSectionRepository,
            TransitionStepService transitionStepService) {
        this.transitionSectionRepository = transitionSectionRepository;
        this.transitionStepService = transitionStepService;
    }

    /**
     * Create and link Transition Sections, and their Transition Steps, with the Transition
     *
     * @param sections   The list of section definitions
     * @param transition The parent Transition
     * @return A list of created Transition Sections
     */
    @Transactional
    public List<TransitionSection> createTransitionSections(List<TransitionSectionDefinition> sections, Transition transition) {
        List<TransitionSection> transitionSections = new ArrayList<>();

        for (TransitionSectionDefinition sectionDefinition : sections) {
            // The section is saved before its steps are built because the steps are linked by the
            // saved section's id. The id text is upper-cased, so "summary" resolves like
            // "SUMMARY". Text that names no constant makes valueOf throw IllegalArgumentException,
            // and a null id makes it throw NullPointerException, rolling back the transaction.
            TransitionSection transitionSection = transitionSectionRepository.save(
                    TransitionSection.builder()
                            .transitionId(transition.getId())
                            .sectionId(TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId())))
                            .name(sectionDefinition.getName())
                            .build()
            );

            transitionSection.setSteps(
                    transitionStepService.createTransitionSteps(
                            sectionDefinition.getSteps(),
                            transitionSection.getId(),
                            transition.getTransitionUserSettings())
            );

            transitionSections.add(transitionSection);
        }

        // The second save writes the step lists now attached to each section, and the flush sends
        // the SQL before the method returns. The saved entities are returned.
        return transitionSectionRepository.saveAllAndFlush(transitionSections);
    }

    /**
     * Update all sections of the transition and their steps; sections missing from the definitions are deleted
     * @param sectionDefinitions Updated section definitions
     * @param transition Transition instance
     */
    @Transactional
    public void updateTransitionSections(List<TransitionSectionDefinition> sectionDefinitions, Transition transition) {
        // Keyed by the section enum. If two stored sections of one transition share a section id,
        // toMap throws IllegalStateException.
        Map<TransitionSections, TransitionSection> existingTransitionSections = transitionSectionRepository.findAllByTransitionId(transition.getId())
                .stream()
                .collect(Collectors.toMap(TransitionSection::getSectionId, item -> item));
        // A separate copy of the keys; each matching definition strikes its id, so whatever is
        // left at the end was dropped from the definitions.
        List<TransitionSections> sectionsToDelete = new ArrayList<>(existingTransitionSections.keySet());

        for (TransitionSectionDefinition sectionDefinition : sectionDefinitions) {

            TransitionSections sectionId = TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId()));
            TransitionSection transitionSection = existingTransitionSections.get(sectionId);
            if (transitionSection != null) {
                // update
                transitionSection.setName(sectionDefinition.getName());
                // If a definition repeats an id, nothing is left to remove the second time, and
                // the later name wins.
                sectionsToDelete.remove(sectionId);
            } else {
                // create new
                transitionSection = transitionSectionRepository.save(
                        TransitionSection.builder()
                                .transitionId(transition.getId())
                                .sectionId(sectionId)
                                .name(sectionDefinition.getName())
                                .build()
                );
                // Adding the new section to the map puts it in the final save and lets a repeated
                // definition find it as existing.
                existingTransitionSections.put(sectionId, transitionSection);
            }

            // update steps
            transitionSection.setSteps(
                    transitionStepService.updateTransitionSteps(
                            sectionDefinition.getSteps(),
                            existingTransitionSections.get(sectionId).getId(),
                            transition.getTransitionUserSettings())
            );

        }

        // Deletion waits until every definition has been matched, and remove takes each deleted
        // section out of the map so the final save does not write it back.
        sectionsToDelete.forEach(section -> transitionSectionRepository.delete(existingTransitionSections.remove(section)));
        // Persists renamed and new sections together with their refreshed step lists.
        transitionSectionRepository.saveAllAndFlush(existingTransitionSections.values());
    }
}
