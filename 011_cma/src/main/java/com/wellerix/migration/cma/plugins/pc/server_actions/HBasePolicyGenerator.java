/*
 * Pre-action that creates the HBase policy definitions for a transition through RMPolicyGenerator,
 * but only if they are not already on disk. It asks the generator for the definition file's path
 * and checks whether a file exists there. If one exists, it logs and returns; otherwise it calls
 * the generator.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyGenerator;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HBasePolicyGenerator implements TransitionServerAction {

  private final Logger LOGGER = LoggerFactory.getLogger(HBasePolicyGenerator.class);
  private final RMPolicyGenerator rmPolicyGenerator;

  public HBasePolicyGenerator(RMPolicyGenerator rmPolicyGenerator) {
    this.rmPolicyGenerator = rmPolicyGenerator;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.PRE_ACTION;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {
    // Any existing file at this path counts as done, whatever it contains, so the file must be
    // deleted to make a later run regenerate it.
    if (Path.of(rmPolicyGenerator.getHBasePolicyDefinitionFile(transitionId)).toFile().exists()) {
      LOGGER.debug("generation of hbase policy definitions is skipped because it is already " +
          "generated! ");
    } else {
      LOGGER.info("generating hbase policy definitions..");
      rmPolicyGenerator.generateHBasePolicyDefinitions(transitionId);
    }
  }
}
