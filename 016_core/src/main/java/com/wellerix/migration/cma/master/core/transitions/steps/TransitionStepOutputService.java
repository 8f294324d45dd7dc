/*
 * Turns a raw Ansible output log into a two-level list of views for a transition step: one view
 * per play, with that play's tasks as its children. The log is parsed, some plays are filtered
 * out, and each play and task state is translated through the shared STATE_ENUM_MAP. If the parse
 * holds no RECAP play, the run is treated as unfinished. The last play and its last task are then
 * overwritten with IN_PROGRESS, or with STOPPED when the step itself has failed.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.ansible.AnsibleOutputParser;
import com.wellerix.migration.cma.master.core.ansible.AnsibleOutputParser.AnsibleItemState;
import com.wellerix.migration.cma.master.core.ansible.AnsibleOutputParser.AnsiblePlayItem;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TransitionStepOutputService {

    /**
     * Maps parser states to view states; any parser state missing from this map is shown as
     * UNKNOWN through getOrDefault.
     */
    protected static final Map<AnsibleItemState, TransitionStepOutputItemState> STATE_ENUM_MAP =
            new EnumMap<>(AnsibleItemState.class);

    static {
        STATE_ENUM_MAP.put(AnsibleItemState.DONE, TransitionStepOutputItemState.DONE);
        STATE_ENUM_MAP.put(AnsibleItemState.FAILED, TransitionStepOutputItemState.FAILED);
        STATE_ENUM_MAP.put(AnsibleItemState.NONE, TransitionStepOutputItemState.NONE);
        STATE_ENUM_MAP.put(AnsibleItemState.SKIPPED, TransitionStepOutputItemState.SKIPPED);
    }

    /**
     * No instances are created; the static method is the only entry point.
     */
    private TransitionStepOutputService() {

    }

    public static List<ExecutionStepOutputItemView> getTransitionStepOutputItemViews(String outputLog,  TransitionStepState transitionStepState) {
        final AnsibleOutputParser ansibleOutputParser = new AnsibleOutputParser();
        final List<AnsiblePlayItem> playItems = ansibleOutputParser.parse(outputLog);
        // Skipped plays are dropped, and so are plays whose task list is null, empty or made up
        // only of argument-spec validation tasks, because anyMatch is false on an empty stream.
        // That second filter is what lets the mapping call getTasks().stream() without a null
        // check.
        final List<ExecutionStepOutputItemView> outputItemViews = playItems.stream()
                .filter(ansiblePlayItem -> ansiblePlayItem.getState() != AnsibleItemState.SKIPPED)
                .filter(ansiblePlayItem -> Optional.ofNullable(ansiblePlayItem.getTasks()).orElse(Collections.emptyList())
                        .stream().anyMatch(taskItem -> !StringUtils.contains(taskItem.getName(), "Validating arguments against arg spec")))
                .map(ansiblePlayItem -> ExecutionStepOutputItemView.builder()
                        .name(ansiblePlayItem.getName())
                        .state(STATE_ENUM_MAP.getOrDefault(ansiblePlayItem.getState(), TransitionStepOutputItemState.UNKNOWN))
                        .children(
                                ansiblePlayItem.getTasks()
                                        .stream()
                                        .map(ansibleTaskItem -> ExecutionStepOutputItemView.builder()
                                                .name(ansibleTaskItem.getName())
                                                .state(STATE_ENUM_MAP.getOrDefault(ansibleTaskItem.getState(), TransitionStepOutputItemState.UNKNOWN))
                                                .build())
                                        .collect(Collectors.toList()))
                        .build())
                .collect(Collectors.toList());

        // Guards the get(size - 1) calls below, which would throw on an empty list.
        if(!outputItemViews.isEmpty()) {
            // Searches the unfiltered plays, so a RECAP play counts even when the filters above
            // removed it from the views.
            Optional<AnsiblePlayItem> playRecap = playItems.stream()
                    .filter(playItem -> "RECAP".equals(playItem.getName()))
                    .findFirst();

            if (playRecap.isEmpty()) {
                // For example, with no RECAP and a FAILED step, the last play and its last task
                // become STOPPED; with any other step state they become IN_PROGRESS.
                final TransitionStepOutputItemState state = transitionStepState == TransitionStepState.FAILED ? TransitionStepOutputItemState.STOPPED :  TransitionStepOutputItemState.IN_PROGRESS;
                // The view is changed in place inside the list that is returned, so the last play
                // shows the overridden state instead of its parsed one.
                ExecutionStepOutputItemView lastParentOutputItemView = outputItemViews.get(outputItemViews.size() - 1);
                lastParentOutputItemView.setState(state);
                if (!lastParentOutputItemView.getChildren().isEmpty()) {
                    ExecutionStepOutputItemView lastChildOutputItem = lastParentOutputItemView.getChildren().get(lastParentOutputItemView.getChildren().size() - 1);
                    lastChildOutputItem.setState(state);
                }
            }
        }

        return outputItemViews;
    }
}
