/*
 * Writes the Hive policy definition file for a transition as a PRE_ACTION step. It asks
 * RMPolicyGenerator for the file path and returns early if a file already exists there. Otherwise
 * it has RMPolicyGenerator build Hive policy views for the transition's policies in state NEW and
 * write them to that path.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies.generators;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.master.core.replicationmanager.policies.RMPolicyGenerator;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HivePolicyGenerator implements TransitionServerAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(HivePolicyGenerator.class);
    private final RMPolicyGenerator rmPolicyGenerator;


    public HivePolicyGenerator(RMPolicyGenerator rmPolicyGenerator) {
        this.rmPolicyGenerator = rmPolicyGenerator;
    }

    public ServerActionType getServerActionType() {
        return ServerActionType.PRE_ACTION;
    }

    @Override
    public void performServerAction(Long transitionId, Long transitionStepId) {
        String hivePolicyDefinitionFile = rmPolicyGenerator.getHivePolicyDefinitionFile(transitionId);
        // The existence check turns a rerun into a no-op: an existing file is left untouched even
        // if the set of NEW policies has changed since it was written.
        if (Path.of(hivePolicyDefinitionFile).toFile().exists()) {
            LOGGER.debug("generation of hive policy definitions is skipped because it is already generated! ");
            return;
        }
        LOGGER.info("generating hive policy definitions..");
        // Only policies in state NEW are included. The raw List cast discards the views' generic
        // element type for this call.
        rmPolicyGenerator.generatePolicyDefinitions(hivePolicyDefinitionFile,
                (List) rmPolicyGenerator.getHiveRMPolicyViews(transitionId, List.of(RMPolicyState.NEW)));
    }
}
