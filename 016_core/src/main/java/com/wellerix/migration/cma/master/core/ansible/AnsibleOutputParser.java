package com.wellerix.migration.cma.master.core.ansible;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Parses the output of Ansible, which can be used to infer the current status of the individual run.
 */
public class AnsibleOutputParser {
    private final static Logger LOGGER = LoggerFactory.getLogger(AnsibleOutputParser.class);

    public static final String PLAY_RECAP = "RECAP";

    /**
     * Matches "PLAY [name]" (group 1) or "PLAY RECAP" (group 2). Both are optional, so a bare
     * "PLAY" also matches with no name, and find() accepts the word anywhere in a line.
     */
    private static final Pattern PLAY_PATTERN = Pattern.compile("PLAY\\s*(?:\\[([^]]*)]|(RECAP))?");
    private static final Pattern TASK_PATTERN = Pattern.compile("TASK\\s*\\[([^]]*)]");
    /**
     * Per-host result lines, e.g. "ok: [host1]" gives group 1 = "ok".
     */
    private static final Pattern STATE_PATTERN = Pattern.compile("(changed|ok|failed|fatal|skipping):\\s*\\[[^]]*]");
    private static final List<String> DONE_STATES = Arrays.asList("changed", "ok");
    private static final List<String> FAILED_STATES = Arrays.asList("failed", "fatal");

    public enum AnsibleItemState {
        SKIPPED,
        DONE,
        FAILED,
        NONE
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AnsiblePlayItem {
        private String name;
        @Builder.Default
        private AnsibleItemState state = AnsibleItemState.SKIPPED;
        private List<AnsibleTaskItem> tasks;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AnsibleTaskItem {
        private String name;
        @Builder.Default
        private AnsibleItemState state = AnsibleItemState.NONE;
    }

    /**
     * Returns plays in output order and an empty list for blank input. If any exception is thrown,
     * it returns an empty list and drops anything already parsed.
     */
    public List<AnsiblePlayItem> parse(String ansibleOutput) {
        try (Scanner scanner = new Scanner(ansibleOutput)) {
            List<AnsiblePlayItem> ansiblePlayItems = new ArrayList<>();
            AnsiblePlayItem lastPlayItem = null;
            AnsibleTaskItem lastTaskItem = null;

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (StringUtils.isBlank(line)) {
                    continue;
                }

                // - if there is a new play, create a new AnsiblePlayItem and add it to the list
                Matcher playMatcher = PLAY_PATTERN.matcher(line);
                // Play lines are tested before task and state lines, so a line matching several
                // patterns counts only as a play.
                if (playMatcher.find()) {
                    // Group 1 holds a bracketed play name and group 2 holds "RECAP"; the name is
                    // null for a bare "PLAY".
                    String name = Optional.ofNullable(playMatcher.group(1)).orElseGet(() -> playMatcher.group(2));
                    lastPlayItem = createAnsiblePlayItem(name);

                    addAnsiblePlayItem(ansiblePlayItems, lastPlayItem);

                    continue;
                }

                // - if there is a new task, then update the last play state if necessary, then create a new AnsibleTaskItem and add it to the current play item
                Matcher taskMatcher = TASK_PATTERN.matcher(line);
                if (taskMatcher.find()) {
                    // Output that starts mid-play gets a placeholder play, so its tasks and
                    // results still have a parent.
                    if (lastPlayItem == null) {
                        lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
                    }

                    // A play stays SKIPPED only while it has no tasks, as for the recap; its first
                    // task moves it to NONE until a result arrives.
                    if (lastPlayItem.getState() == AnsibleItemState.SKIPPED) {
                        lastPlayItem.setState(AnsibleItemState.NONE);
                    }

                    lastTaskItem = createAnsibleTaskItem(taskMatcher.group(1));

                    addAnsibleTaskItem(lastPlayItem, lastTaskItem);

                    continue;
                }

                // - check for user task completion state, update the different levels (PLAY and TASK) accordingly
                Matcher stateMatcher = STATE_PATTERN.matcher(line);
                if (stateMatcher.find()) {
                    if (lastPlayItem == null) {
                        lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
                    }

                    // A result line before any task attaches to a placeholder task.
                    if (lastTaskItem == null) {
                        lastTaskItem = addDummyAnsibleTaskItem(lastPlayItem);
                    }

                    String state = stateMatcher.group(1);
                    boolean failed = CollectionUtils.contains(FAILED_STATES.listIterator(), state);
                    boolean skipped = "skipping".equals(state);
                    boolean done = CollectionUtils.contains(DONE_STATES.listIterator(), state);

                    // handling the task item, a failed task stays failed
                    if (lastTaskItem.getState() != AnsibleItemState.FAILED) {
                        if (failed) {
                            lastTaskItem.setState(AnsibleItemState.FAILED);
                        } else if (done) {
                            lastTaskItem.setState(AnsibleItemState.DONE);
                        } else if (skipped) {
                            lastTaskItem.setState(AnsibleItemState.SKIPPED);
                        }
                    }

                    // handling the play of the task item: if at least one host fails then the play is reported as
                    // failed, skipped hosts do not change the play state
                    if (lastPlayItem.getState() != AnsibleItemState.FAILED) {
                        if (failed) {
                            lastPlayItem.setState(AnsibleItemState.FAILED);
                        } else if (done) {
                            lastPlayItem.setState(AnsibleItemState.DONE);
                        }
                    }                    
                }
            }

            return ansiblePlayItems;
        } catch (Exception e) {
            LOGGER.error("An error occurred when parsing the ansible output!", e);
            return Collections.emptyList();
        }
    }

    private AnsiblePlayItem createAnsiblePlayItem(String name) {
        return AnsiblePlayItem.builder().name(name).build();
    }

    private void addAnsiblePlayItem(List<AnsiblePlayItem> ansiblePlayItems, AnsiblePlayItem lastPlayItem) {
        if (ansiblePlayItems == null) {
            throw new IllegalArgumentException("ansiblePlayItems must be specified!");
        }
        ansiblePlayItems.add(lastPlayItem);
    }

    private AnsiblePlayItem addDummyAnsiblePlayItem(List<AnsiblePlayItem> ansiblePlayItems) {
        LOGGER.warn("Creating a dummy AnsiblePlay item because no AnsiblePlay has been processed yet!");
        AnsiblePlayItem dummyPlayItem = createAnsiblePlayItem("Dummy Play");
        addAnsiblePlayItem(ansiblePlayItems, dummyPlayItem);

        return dummyPlayItem;
    }

    private AnsibleTaskItem createAnsibleTaskItem(String taskName) {
        return AnsibleTaskItem.builder().name(taskName).build();
    }

    /**
     * The task list is created lazily, so a play with no tasks keeps null tasks.
     */
    private void addAnsibleTaskItem(AnsiblePlayItem lastPlayItem, AnsibleTaskItem ansibleTaskItem) {
        if (lastPlayItem == null) {
            throw new IllegalArgumentException("lastPlayItem must be specified!");
        }

        List<AnsibleTaskItem> tasks = lastPlayItem.getTasks();
        if (tasks == null) {
            tasks = new ArrayList<>();
            lastPlayItem.setTasks(tasks);
        }

        tasks.add(ansibleTaskItem);
    }

    private AnsibleTaskItem addDummyAnsibleTaskItem(AnsiblePlayItem ansiblePlayItem) {
        if (ansiblePlayItem == null) {
            throw new IllegalArgumentException("ansiblePlayItem must be specified!");
        }

        AnsibleTaskItem dummyTaskItem = createAnsibleTaskItem("Dummy Task");
        addAnsibleTaskItem(ansiblePlayItem, dummyTaskItem);

        return dummyTaskItem;
    }

}
