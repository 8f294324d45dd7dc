/*
 * Writes, copies and reconciles the sections of a transition, handing each section's steps to
 * TransitionStepService together with the transition's user settings. A definition's section id is
 * upper-cased and resolved to a TransitionSections constant. A new section is saved before its
 * steps are built, because the steps need its id. All three methods are transactional, so a
 * runtime exception part way through rolls back the section rows already written.
 */
package com.wellerix.migration.cma.core.transitions.sections;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSection;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionSections;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionSectionService {

  private final TransitionSectionRepository transitionSectionRepository;
  private final TransitionStepService transitionStepService;

  public TransitionSectionService(TransitionSectionRepository transitionSectionRepository,
                                  TransitionStepService transitionStepService) {
    this.transitionSectionRepository = transitionSectionRepository;
    this.transitionStepService = transitionStepService;
  }

  @Transactional
  public List<TransitionSection> createTransitionSections(List<TransitionSectionDefinition> sections,
                                                          Transition transition) {
    List<TransitionSection> transitionSections = new ArrayList<>();

    for (TransitionSectionDefinition sectionDefinition : sections) {
      // Saved at once so getId is set when the steps are built; a section id that matches no
      // constant makes valueOf throw IllegalArgumentException.
      TransitionSection transitionSection = transitionSectionRepository.save(TransitionSection.builder()
          .transitionId(transition.getId())
          .sectionId(TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId())))
          .name(sectionDefinition.getName())
          .build());

      transitionSection.setSteps(transitionStepService.createTransitionSteps(sectionDefinition.getSteps(), transitionSection.getId(),
          transition.getTransitionUserSettings()));

      transitionSections.add(transitionSection);
    }

    // Saves again with the steps now attached and flushes inside the same transaction.
    return transitionSectionRepository.saveAllAndFlush(transitionSections);
  }

  @Transactional
  public List<TransitionSection> cloneTransitionSections(Long oldTransitionId, Long newTransitionId) {
    // Copies only transitionId, sectionId and name, setting no id and no steps; if the old
    // transition has no sections, the result is an empty list.
    return transitionSectionRepository.saveAll(transitionSectionRepository.findAllByTransitionId(oldTransitionId)
        .stream().map(transitionSection -> TransitionSection.builder()
            .transitionId(newTransitionId)
            .sectionId(transitionSection.getSectionId())
            .name(transitionSection.getName())
            .build())
        .collect(Collectors.toList()));
  }

  @Transactional
  public void updateTransitionSections(List<TransitionSectionDefinition> sectionDefinitions, Transition transition) {
    // toMap throws IllegalStateException if two stored sections of the transition share a section
    // id.
    Map<TransitionSections, TransitionSection> existingTransitionSections =
        transitionSectionRepository.findAllByTransitionId(transition.getId()).stream()
        .collect(Collectors.toMap(TransitionSection::getSectionId, item -> item));

    // Starts with every stored section and shrinks as definitions claim them; whatever remains is
    // deleted. Example: stored {A, B} and definitions [B, C] leave B renamed, C created and A
    // deleted.
    List<TransitionSections> sectionsToDelete = new ArrayList<>(existingTransitionSections.keySet());
    for (TransitionSectionDefinition sectionDefinition : sectionDefinitions) {
      TransitionSections sectionId = TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId()));
      TransitionSection transitionSection = existingTransitionSections.get(sectionId);
      if (transitionSection != null) {
        transitionSection.setName(sectionDefinition.getName());
        sectionsToDelete.remove(sectionId);
      } else {
        transitionSection = transitionSectionRepository.save(TransitionSection.builder()
            .transitionId(transition.getId())
            .sectionId(sectionId)
            .name(sectionDefinition.getName())
            .build());
        // The new section is never in sectionsToDelete, so it survives the deletion pass, and a
        // repeated definition with the same id later in this call updates it.
        existingTransitionSections.put(sectionId, transitionSection);
      }
      transitionSection.setSteps(transitionStepService.updateTransitionSteps(sectionDefinition.getSteps(),
          existingTransitionSections.get(sectionId).getId(), transition.getTransitionUserSettings()));
    }

    // delete sections that no longer exist in the definitions
    sectionsToDelete.forEach(section -> transitionSectionRepository.delete(existingTransitionSections.remove(section)));

    // Deleted sections were removed from the map above, so only kept and new sections are saved
    // here.
    transitionSectionRepository.saveAllAndFlush(existingTransitionSections.values());
  }

}
