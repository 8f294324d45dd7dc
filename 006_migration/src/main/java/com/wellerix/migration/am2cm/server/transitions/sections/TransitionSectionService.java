/*
 * Persists the sections of a transition in one of two ways. The first saves one section per
 * definition and then has the step service create that section's steps. The second copies the
 * sections of an existing transition onto a new transition id. Each public method runs in a Spring
 * transaction, so a runtime failure part way, such as an unknown section id, rolls back the rows
 * already saved in that call.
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionSectionService {

	private final TransitionSectionRepository transitionSectionRepository;

	private final TransitionStepService transitionStepService;

	private final TransitionPluginRepository transitionPluginRepository;

	public TransitionSectionService(TransitionSectionRepository transitionSectionRepository, TransitionStepService transitionStepService, TransitionPluginRepository transitionPluginRepository) {
		this.transitionSectionRepository = transitionSectionRepository;
		this.transitionStepService = transitionStepService;
		this.transitionPluginRepository = transitionPluginRepository;
	}

	@Transactional
	public List<TransitionSection> createTransitionSections(List<TransitionSectionDefinition> sections, Transition transition, List<TargetUserSetting> userSettings) {
		List<TransitionSection> transitionSections = new ArrayList<>();

		for (TransitionSectionDefinition sectionDefinition : sections) {
			// The definition's section id is upper-cased before Enum.valueOf, so a lower-case id
			// in a definition still matches its constant; a null or unknown id throws and aborts
			// the whole call.
			TransitionSection transitionSection = transitionSectionRepository.save(TransitionSection.builder()
					.transitionId(transition.getId())
					.sectionId(TransitionSections.valueOf(StringUtils.upperCase(sectionDefinition.getSectionId())))
					.name(sectionDefinition.getName())
					.build());

			transitionSections.add(transitionSection);

			// Steps are created only after the section is saved, because they are linked by the
			// section's generated id.
			transitionStepService.createTransitionSteps(sectionDefinition.getSteps(), transitionSection.getId(), userSettings);
		}

		return transitionSections;
	}

	@Transactional
	public List<TransitionSection> cloneTransitionSections(Long oldTransitionId, Long newTransitionId) {
		// Only transitionId, sectionId and name are copied into fresh builder objects without an
		// id, so saveAll stores new rows instead of updating the old ones; this method does not
		// copy the steps of the sections.
		return transitionSectionRepository.saveAll(transitionSectionRepository.findAllByTransitionId(oldTransitionId).stream()
				.map(transitionSection -> TransitionSection.builder()
						.transitionId(newTransitionId)
						.sectionId(transitionSection.getSectionId())
						.name(transitionSection.getName())
						.build())
				.collect(Collectors.toList()));
	}

}
