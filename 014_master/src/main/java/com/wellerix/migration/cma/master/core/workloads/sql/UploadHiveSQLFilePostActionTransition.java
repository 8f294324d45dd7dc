/*
 * Marks every Hive SQL file attached to the latest version of each label selected for a transition
 * as last processed by that transition. It declares itself a post action. performServerAction
 * loads the transition, asks the additional-param service for its selected labels, flattens the
 * files of each label's latest version into one list, and hands that list with the transition id
 * to the file provider in a single update call.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.core.transitions.extensions.PCTransitionAdditionalParamService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Deprecated(forRemoval = true)
@Component
public class UploadHiveSQLFilePostActionTransition  implements TransitionServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadHiveSQLFilePostActionTransition.class);

    private final TransitionProvider transitionProvider;
    private final HiveSQLFileProvider hiveSQLFileProvider;
    private final PCTransitionAdditionalParamService pcTransitionAdditionalParamService;

    public UploadHiveSQLFilePostActionTransition(TransitionProvider transitionProvider, HiveSQLFileProvider hiveSQLFileProvider, PCTransitionAdditionalParamService pcTransitionAdditionalParamService) {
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
        Transition transition = transitionProvider.getTransition(transitionId);
        // Only each label's latest version contributes files, so files held only by older versions
        // keep their previous transition id. With no selected labels the provider is still called,
        // with an empty list.
        List<HiveSQLFile> hiveSQLFiles = pcTransitionAdditionalParamService.getSelectedLabels(transition).stream()
                .map(Label::getLatestVersion)
                .map(LabelVersion::getHiveSQLFiles)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        hiveSQLFileProvider.updateLastTransitionId(hiveSQLFiles, transitionId);
    }
}
