package com.wellerix.migration.am2cm.server.ansible;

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
 * Turns raw ansible console output into plays, each holding its tasks and a summarized state. Each
 * non-blank line is tried as a play header, then a task header, then a host state line, and the
 * first match wins.
 */
public class AnsibleOutputParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleOutputParser.class);

    public static final String PLAY_RECAP = "RECAP";

    /**
     * The bracket part is optional, so a bare "PLAY" line still starts a play but with a null
     * name, while "PLAY RECAP" yields the name "RECAP".
     */
    private static final Pattern PLAY_PATTERN = Pattern.compile("PLAY\\s*(?:\\[([^]]*)]|(" + PLAY_RECAP + "))?");
    private static final Pattern TASK_PATTERN = Pattern.compile("TASK\\s*\\[([^]]*)]");
    /**
     * Matches host result lines such as "ok: [host1]" or "fatal: [host1]" anywhere in the line.
     */
    private static final Pattern STATE_PATTERN = Pattern.compile("(changed|ok|failed|fatal|skipping):\\s*\\[[^]]*]");

    private static final List<String> DONE_STATES = Arrays.asList("changed", "ok");
    private static final List<String> FAILED_STATES = Arrays.asList("failed", "fatal");


    /**
     * Plays start SKIPPED and move to NONE once a task is seen; tasks stay NONE until a state line
     * reaches them.
     */
    public enum AnsibleItemState {
        SKIPPED,
        DONE,
        FAILED,
        NONE
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AnsiblePlayItem {
        private String name;
        @Builder.Default
        private AnsibleItemState state = AnsibleItemState.SKIPPED;
        private List<AnsibleTaskItem> tasks;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AnsibleTaskItem {
        private String name;
        @Builder.Default
        private AnsibleItemState state = AnsibleItemState.NONE;
    }

    /**
     * Empty or blank-only output gives an empty list. Any exception, including one from a null
     * output, is logged and also yields an empty list, dropping whatever was parsed before it.
     */
    public List<AnsiblePlayItem> parse(String output) {
        try (Scanner scanner = new Scanner(output)) {
            List<AnsiblePlayItem> ansiblePlayItems = new ArrayList<>();
            AnsiblePlayItem lastPlayItem = null;
            AnsibleTaskItem lastTaskItem = null;
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (StringUtils.isBlank(line)) {
                    continue;
                }

                // The line may be the beginning of an ansible play
                Matcher playMatcher = PLAY_PATTERN.matcher(line);
                if (playMatcher.find()) {
                    // If the play is empty (e.g. the recap) the text in the second group is returned instead
                    String name = Optional.ofNullable(playMatcher.group(1)).orElseGet(() -> playMatcher.group(2));
                    lastPlayItem = createAnsiblePlayItem(name);
                    addAnsiblePlayItem(ansiblePlayItems, lastPlayItem);
                    continue;
                }

                // The line may be the beginning of an ansible task
                Matcher taskMatcher = TASK_PATTERN.matcher(line);
                if (taskMatcher.find()) {
                    // We may get a task even if there is no play data. In such case we create a dummy one
                    if (lastPlayItem == null) {
                        lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
                    }

                    // A play that has tasks is no longer considered skipped
                    if (lastPlayItem.getState() == AnsibleItemState.SKIPPED) {
                        lastPlayItem.setState(AnsibleItemState.NONE);
                    }

                    lastTaskItem = createAnsibleTaskItem(taskMatcher.group(1));
                    addAnsibleTaskItem(lastPlayItem, lastTaskItem);
                    continue;
                }

                // The line may contain information about the state of the task
                Matcher stateMatcher = STATE_PATTERN.matcher(line);
                if (stateMatcher.find()) {
                    // We may get a state even if there is no play/task data. In such case we create a dummy one
                    if (lastPlayItem == null) {
                        lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
                    }
                    if (lastTaskItem == null) {
                        lastTaskItem = addDummyAnsibleTaskItem(lastPlayItem);
                    }

                    // Only the first state keyword found on the line is used.
                    String state = stateMatcher.group(1);
                    boolean failed = CollectionUtils.contains(FAILED_STATES.listIterator(), state);
                    boolean skipped = "skipping".equals(state);
                    boolean done = CollectionUtils.contains(DONE_STATES.listIterator(), state);

                    // Update the state of the last task item
                    if (lastTaskItem.getState() != AnsibleItemState.FAILED) {
                        if (failed) {
                            lastTaskItem.setState(AnsibleItemState.FAILED);
                        }
                        else if (done) {
                            lastTaskItem.setState(AnsibleItemState.DONE);
                        }
                        else if (skipped) {
                            lastTaskItem.setState(AnsibleItemState.SKIPPED);
                        }
                    }

                    // Update the state of the play item if we are not in failed state
                    if (lastPlayItem.getState() == AnsibleItemState.FAILED) {
                        continue;
                    }
                    // A play never leaves FAILED. Skipping lines never change the play, so a play
                    // with only skipped tasks stays NONE, or SKIPPED if it is a dummy created
                    // here.
                    if (failed) {
                        lastPlayItem.setState(AnsibleItemState.FAILED);
                    }
                    else if (done) {
                        lastPlayItem.setState(AnsibleItemState.DONE);
                    }
                }
            }

            return ansiblePlayItems;
        }
        catch (Exception e) {
            LOGGER.error("An error occurred when parsing the ansible output!", e);
            return Collections.emptyList();
        }
    }

    private AnsiblePlayItem createAnsiblePlayItem(String name) {
        return AnsiblePlayItem.builder()
                .name(name)
                .build();
    }

    private void addAnsiblePlayItem(List<AnsiblePlayItem> ansiblePlayItems, AnsiblePlayItem ansiblePlayItem) {
        if (ansiblePlayItems == null) {
            throw new IllegalArgumentException("ansiblePlayItems must be specified!");
        }
        ansiblePlayItems.add(ansiblePlayItem);
    }

    private AnsiblePlayItem addDummyAnsiblePlayItem(List<AnsiblePlayItem> ansiblePlayItems) {
        LOGGER.warn("Creating a dummy AnsiblePlay item because no AnsiblePlay has been processed yet!");
        AnsiblePlayItem dummyPlayItem = createAnsiblePlayItem("Dummy Play");
        addAnsiblePlayItem(ansiblePlayItems, dummyPlayItem);
        return dummyPlayItem;
    }

    private AnsibleTaskItem createAnsibleTaskItem(String name) {
        return AnsibleTaskItem.builder()
                .name(name)
                .build();
    }

    /**
     * The task list is created on first use, so a play that never gets a task keeps a null list.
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
