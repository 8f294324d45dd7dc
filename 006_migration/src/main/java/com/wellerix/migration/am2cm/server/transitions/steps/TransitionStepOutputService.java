/*
 * Turns a step's raw Ansible output log into a two-level list of views for display, one view per
 * play with its tasks as children. AnsibleOutputParser parses the log, and a shared static map
 * translates parser states into view states. Plays that are skipped, or that hold only
 * argument-validation tasks, are left out. When the log has no RECAP play yet, the last kept play
 * and its last task are re-marked as stopped or still running, depending on the step's overall
 * state.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.ansible.AnsibleOutputParser;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TransitionStepOutputService {
    
    /**
     * Translates parser states into view states. Any parser state without an entry here is shown
     * as UNKNOWN through getOrDefault. In this class, IN_PROGRESS and STOPPED are set only by the
     * recap check below.
     */
    public static EnumMap<AnsibleOutputParser.AnsibleItemState, TransitionStepOutputItemState> stateEnumMap = new EnumMap<>(AnsibleOutputParser.AnsibleItemState.class);
    static {
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.DONE, TransitionStepOutputItemState.DONE);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.FAILED, TransitionStepOutputItemState.FAILED);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.NONE, TransitionStepOutputItemState.NONE);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.SKIPPED, TransitionStepOutputItemState.SKIPPED);
    }

    public static List<TransitionStepOutputItemView> getTransitionStepOutputItemViews(String outputLog, TransitionStepState transitionStepState) {
        AnsibleOutputParser ansibleOutputParser = new AnsibleOutputParser();
        List<AnsibleOutputParser.AnsiblePlayItem> playItems = ansibleOutputParser.parse(outputLog);

        // A play with null tasks fails the second filter, because its empty list has nothing to
        // match, so the getTasks call in the mapping never sees null. A task with a null name
        // counts as a real task, because StringUtils.contains returns false for null.
        List<TransitionStepOutputItemView> outputItemViews = playItems
                .stream()
                .filter(ansiblePlayItem -> ansiblePlayItem.getState() != AnsibleOutputParser.AnsibleItemState.SKIPPED)
                // keep only plays that have at least one task other than argument spec validation
                .filter(ansiblePlayItem -> Optional.ofNullable(ansiblePlayItem.getTasks()).orElse(Collections.emptyList()).stream()
                        .anyMatch(taskItem -> !StringUtils.contains(taskItem.getName(), "Validating arguments against arg spec"))

                )
                .map(ansiblePlayItem -> TransitionStepOutputItemView.builder()
                    .name(ansiblePlayItem.getName())
                    .state(
                            stateEnumMap.getOrDefault(ansiblePlayItem.getState(), TransitionStepOutputItemState.UNKNOWN)
                    )
                    .children(
                            ansiblePlayItem.getTasks().stream()
                            .map(ansibleTaskItem -> TransitionStepOutputItemView.builder()
                                    .name(ansibleTaskItem.getName())
                                    .state(
                                            stateEnumMap.getOrDefault(ansibleTaskItem.getState(), TransitionStepOutputItemState.UNKNOWN)
                                    )
                                    .build()
                            ).collect(Collectors.toList())
                    )
                    .build()
                )
                .collect(Collectors.toList());

        if (!outputItemViews.isEmpty()) {
            Optional<AnsibleOutputParser.AnsiblePlayItem> playRecap = playItems.stream().filter(playItem -> "RECAP".equals(playItem.getName())).findFirst();
            if (!playRecap.isPresent()) {
                // No RECAP play means the run has not finished or was cut off. For example, if the
                // step is FAILED and plays A and B were parsed, B and its last task t2 become
                // STOPPED; for any other step state they become IN_PROGRESS. Only the last kept
                // play and its last task change.
                final TransitionStepOutputItemState state = ((transitionStepState == TransitionStepState.FAILED) ? TransitionStepOutputItemState.STOPPED : TransitionStepOutputItemState.IN_PROGRESS);
                TransitionStepOutputItemView lastParentOutputItemView = outputItemViews.get(outputItemViews.size()-1);
                lastParentOutputItemView.setState(state);
                if (!lastParentOutputItemView.getChildren().isEmpty()) {
                    TransitionStepOutputItemView lastChildOutputItem = lastParentOutputItemView.getChildren().get(lastParentOutputItemView.getChildren().size()-1);
                    lastChildOutputItem.setState(state);
                }
            }
        }

        return outputItemViews;
    }

}
