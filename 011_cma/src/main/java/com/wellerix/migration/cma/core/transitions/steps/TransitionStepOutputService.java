/*
 * Turns the raw Ansible output log of a transition step into a two-level tree of item views:
 * plays, with their tasks as children, each carrying a display state. AnsibleOutputParser parses
 * the log, skipped plays and plays holding only argument-spec validation tasks are dropped, and
 * parser states are translated through a static lookup map. When the log has no RECAP play yet,
 * the last kept play and its last task are relabelled as still running or, if the step failed, as
 * stopped.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.ansible.AnsibleOutputParser;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TransitionStepOutputService {

    /**
     * Any parser state without an entry here becomes UNKNOWN through the getOrDefault calls below.
     */
    public static EnumMap<AnsibleOutputParser.AnsibleItemState, TransitionStepOutputItemState> stateEnumMap = new EnumMap<>(AnsibleOutputParser.AnsibleItemState.class);

    static {
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.DONE, TransitionStepOutputItemState.DONE);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.FAILED, TransitionStepOutputItemState.FAILED);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.NONE, TransitionStepOutputItemState.NONE);
        stateEnumMap.put(AnsibleOutputParser.AnsibleItemState.SKIPPED, TransitionStepOutputItemState.SKIPPED);
    }

    /**
     * The step state matters only when the log lacks a RECAP play. Example: plays Setup (only the
     * validation task) and Deploy (tasks copy, restart), no RECAP, step FAILED: Setup is dropped,
     * and Deploy and restart both become STOPPED.
     */
    public static List<TransitionStepOutputItemView> getTransitionStepOutputItemViews(String outputLog, TransitionStepState transitionStepState) {
        var ansibleOutputParser = new AnsibleOutputParser();
        var playItems = ansibleOutputParser.parse(outputLog);
        var outputItemViews = playItems
                .stream()
                .filter(ansiblePlayItem -> ansiblePlayItem.getState() != AnsibleOutputParser.AnsibleItemState.SKIPPED)
                // keep only plays with at least one task besides the argument spec validation
                .filter(ansiblePlayItem -> Optional
                        .ofNullable(ansiblePlayItem.getTasks())
                        .orElse(Collections.emptyList())
                        .stream()
                        .anyMatch(taskItem -> !StringUtils.contains(taskItem.getName(), "Validating arguments against arg spec")))
                .map(ansiblePlayItem -> TransitionStepOutputItemView.builder()
                        .name(ansiblePlayItem.getName())
                        .state(
                               stateEnumMap.getOrDefault(ansiblePlayItem.getState(), TransitionStepOutputItemState.UNKNOWN)
                        )
                        .children(ansiblePlayItem.getTasks()
                                .stream()
                                .map(ansibleTaskItem -> TransitionStepOutputItemView.builder()
                                        .name(ansibleTaskItem.getName())
                                        .state(stateEnumMap.getOrDefault(ansibleTaskItem.getState(), TransitionStepOutputItemState.UNKNOWN))
                                        .build())
                                .collect(Collectors.toList()))
                        .build()
                )
                .collect(Collectors.toList());

        // With no kept plays the recap check is skipped and an empty list is returned.
        if (!outputItemViews.isEmpty()) {
            // Searched in the unfiltered plays, so a RECAP play removed by the filters above still
            // counts.
            var playRecap = playItems
                    .stream()
                    .filter(playItem -> "RECAP".equals(playItem.getName()))
                    .findFirst();

            // no recap yet: the last play and task are still running, or were stopped by a failure
            if(playRecap.isEmpty()) {
                // Any step state other than FAILED, null included, gives IN_PROGRESS.
                var state = transitionStepState == TransitionStepState.FAILED ?
                        TransitionStepOutputItemState.STOPPED : TransitionStepOutputItemState.IN_PROGRESS;

                // Overwrites the state mapped above; for example, a last play mapped to FAILED
                // shows STOPPED when the step failed.
                var lastParentOutputItemView = outputItemViews.get(outputItemViews.size() - 1);
                lastParentOutputItemView.setState(state);

                if (!lastParentOutputItemView.getChildren().isEmpty()) {
                    var lastChildOutputItem = lastParentOutputItemView.getChildren().get(lastParentOutputItemView.getChildren().size() - 1);
                    lastChildOutputItem.setState(state);
                }
            }
        }

        return outputItemViews;
    }
}
