/*
 * Post-action that links the Hive SQL files of a transition's selected labels to that transition.
 * It loads the Transition and asks PCTransitionAdditionalParamService for the labels selected on
 * it. It then collects the HiveSQLFile lists of those labels into one flat list and passes that
 * list, with the transition id, to HiveSQLFileProvider.updateLastTransitionId.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.plugins.pc.transitions.PCTransitionAdditionalParamService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UploadHiveSQLFilePostActionTransition implements TransitionServerAction {


  private final static Logger LOGGER =
      LoggerFactory.getLogger(UploadHiveSQLFilePostActionTransition.class);

  private final TransitionProvider transitionProvider;
  private final HiveSQLFileProvider hiveSQLFileProvider;
  private final PCTransitionAdditionalParamService pcTransitionAdditionalParamService;

  public UploadHiveSQLFilePostActionTransition(TransitionProvider transitionProvider,
      HiveSQLFileProvider hiveSQLFileProvider,
      PCTransitionAdditionalParamService pcTransitionAdditionalParamService) {
    this.transitionProvider = transitionProvider;
    this.hiveSQLFileProvider = hiveSQLFileProvider;
    this.pcTransitionAdditionalParamService = pcTransitionAdditionalParamService;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.POST_ACTION;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {

    LOGGER.debug("running upload hive sql post action");
    // The transition is passed on without a null check, so how getSelectedLabels handles null
    // decides what happens for an unknown id.
    Transition transition = transitionProvider.getTransition(transitionId);
    // Example: two selected labels holding files [a, b] and [c] give [a, b, c], and a file shared
    // by two labels appears twice. A label whose getHiveSQLFiles returns null makes
    // Collection::stream throw a NullPointerException.
    List<HiveSQLFile> hiveSQLFiles =
        pcTransitionAdditionalParamService.getSelectedLabels(transition).stream()
            .map(Label::getHiveSQLFiles).flatMap(Collection::stream).collect(Collectors.toList());

    // This is called even when no labels are selected, in which case the list is empty.
    hiveSQLFileProvider.updateLastTransitionId(hiveSQLFiles, transitionId);

  }
}
