package com.wellerix.migration.cma.core.ansible;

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
 *  PLAY [modules.spark] *****************************************************
 *
 *  TASK [modules.spark : Stop CDH roles] *********************************************************
 *  ok: [host1]
 *  skipping: [host2]
 *
 *  TASK [modules.spark : Upgrade parcels] *****************************************************
 *  changed: [host1]
 *  skipping: [host2]
 *
 *  PLAY RECAP *********************************************************************
 *  host1    : ok=2    changed=2    unreachable=0    failed=0   skipped=0    rescued=0    ignored=0
 *  host2    : ok=0    changed=0    unreachable=0    failed=0   skipped=2    rescued=0    ignored=0
 */
public class AnsibleOutputParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleOutputParser.class);

  public static final String PLAY_RECAP = "RECAP";

  /**
   * Group 1 holds the bracketed play name and group 2 holds "RECAP". A bare "PLAY" line matches
   * with both groups null, so the play's name is null.
   */
  private static final Pattern PLAY_PATTERN = Pattern.compile("PLAY\\s*(?:\\[([^]]*)]|(RECAP))?");
  private static final Pattern TASK_PATTERN = Pattern.compile("TASK\\s*\\[([^]]*)]");
  /**
   * State lines look like "ok: [host1]". Recap lines such as "ok=2" lack the colon and never
   * match.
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

  /**
   * A play starts SKIPPED, becomes NONE at its first task, and DONE or FAILED from state lines. A
   * play without tasks, like the recap, stays SKIPPED.
   */
  @Builder
  @Data
  @NoArgsConstructor
  @AllArgsConstructor
  public static class AnsiblePlayItem {
    private String name;
    @Builder.Default
    private AnsibleItemState state = AnsibleItemState.SKIPPED;
    private List<AnsibleTaskItem> tasks;
  }

  @Builder
  @Data
  @NoArgsConstructor
  @AllArgsConstructor
  public static class AnsibleTaskItem {
    private String name;
    @Builder.Default
    private AnsibleItemState state = AnsibleItemState.NONE;
  }

  /**
   * Public method to parse the ansible output.
   * In case of an unexpected error this method will never throw an exception.
   *
   * @param ansibleOutput output of ansible
   * @return list of ansible output items parsed from the output
   */
  public List<AnsiblePlayItem> parse(String ansibleOutput) {
    // A null or malformed input ends in the catch block, so callers get an empty list, never an
    // exception.
    try (Scanner scanner = new Scanner(ansibleOutput)) {
      List<AnsiblePlayItem> ansiblePlayItems = new ArrayList<>();
      AnsiblePlayItem lastPlayItem = null;
      AnsibleTaskItem lastTaskItem = null;
      while (scanner.hasNextLine()) {
        String line = scanner.nextLine();
        if (StringUtils.isBlank(line)) {
          continue;
        }
        Matcher playMatcher = PLAY_PATTERN.matcher(line);
        // Play lines are tested first and with find(), so any line containing "PLAY" starts a new
        // play, even a task line.
        if (playMatcher.find()) {
          String name = Optional.ofNullable(playMatcher.group(1)).orElseGet(() -> playMatcher.group(2));
          lastPlayItem = createAnsiblePlayItem(name);
          addAnsiblePlayItem(ansiblePlayItems, lastPlayItem);

        } else {
          Matcher taskMatcher = TASK_PATTERN.matcher(line);
          if (taskMatcher.find()) {
            // Tasks or states seen before any PLAY header are collected under a dummy play, not
            // dropped.
            if (lastPlayItem == null) {
              lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
            }
            // Only the first task lifts a play out of SKIPPED. DONE and FAILED are left untouched.
            if (lastPlayItem.getState() == AnsibleItemState.SKIPPED) {
              lastPlayItem.setState(AnsibleItemState.NONE);
            }
            lastTaskItem = createAnsibleTaskItem(taskMatcher.group(1));
            addAnsibleTaskItem(lastPlayItem, lastTaskItem);

          } else {
            Matcher stateMatcher = STATE_PATTERN.matcher(line);
            if (stateMatcher.find()) {
              if (lastPlayItem == null) {
                lastPlayItem = addDummyAnsiblePlayItem(ansiblePlayItems);
              }
              if (lastTaskItem == null) {
                lastTaskItem = addDummyAnsibleTaskItem(lastPlayItem);
              }

              String state = stateMatcher.group(1);
              boolean failed = CollectionUtils.contains(FAILED_STATES.listIterator(), state);
              boolean skipped = "skipping".equals(state);
              boolean done = CollectionUtils.contains(DONE_STATES.listIterator(), state);

              // Task precedence is FAILED over DONE over SKIPPED. For example, "ok: [host1]" then
              // "skipping: [host2]" gives DONE, and "ok" then "fatal" gives FAILED.
              if (lastTaskItem.getState() != AnsibleItemState.FAILED) {
                // if task item state is Failed then it should not be
                // overwritten by Ignored or OK or any state
                if (failed) {
                  lastTaskItem.setState(AnsibleItemState.FAILED);
                } else if (done) {
                  lastTaskItem.setState(AnsibleItemState.DONE);
                } else if (skipped && lastTaskItem.getState() == AnsibleItemState.NONE) {
                  // once first state arrives the task should not be skipped
                  // we set here to skipped only if it is the first state which arrives
                  lastTaskItem.setState(AnsibleItemState.SKIPPED);
                }
              }

              // Skipping lines never change the play. A play whose tasks are all skipped stays
              // NONE, and one DONE task marks it DONE unless a failure came first.
              if (lastPlayItem.getState() == AnsibleItemState.FAILED) {
                // if play is Failed then it should not be
                // overwritten by Ignored or OK or any state
              } else {
                if (failed) {
                  lastPlayItem.setState(AnsibleItemState.FAILED);
                } else if (done) {
                  lastPlayItem.setState(AnsibleItemState.DONE);
                }
              }
            }
          }
        }
      }
      return ansiblePlayItems;
    } catch (Exception e) {
      LOGGER.error("An error occurred when parsing the ansible output!", e);
      // Items parsed before the error are discarded, not returned partially.
      return Collections.emptyList();
    }
  }

  private AnsiblePlayItem createAnsiblePlayItem(String groupMatch) {
    return AnsiblePlayItem.builder()
            .name(groupMatch)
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

  private AnsibleTaskItem createAnsibleTaskItem(String groupMatch) {
    return AnsibleTaskItem.builder()
            .name(groupMatch)
            .build();
  }

  private void addAnsibleTaskItem(AnsiblePlayItem lastPlayItem, AnsibleTaskItem ansibleTaskItem) {
    if (lastPlayItem == null) {
      throw new IllegalArgumentException("lastPlayItem must be specified!");
    }
    // The task list stays null until the play's first task, so plays without tasks keep a null
    // list.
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
