/*
 * Pre-action that exports the Oozie jobs for a transition by passing the transition id to
 * OozieJobsExporter; the step id is not used.
 */
package com.wellerix.migration.cma.plugins.pc.server_actions;

import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.plugins.pc.export.oozie.OozieJobsExporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OozieJobsExportAction implements TransitionServerAction {

  private final Logger LOGGER = LoggerFactory.getLogger(OozieJobsExportAction.class);
  private final OozieJobsExporter oozieJobsExporter;

  public OozieJobsExportAction(OozieJobsExporter oozieJobsExporter) {
    this.oozieJobsExporter = oozieJobsExporter;
  }

  @Override
  public ServerActionType getServerActionType() {
    return ServerActionType.PRE_ACTION;
  }

  @Override
  public void performServerAction(Long transitionId, Long transitionStepId) {
    LOGGER.info("Exporting of oozie jobs");
    // There is no check here for an earlier export, so each run calls the exporter again, and any
    // exception it throws propagates to the caller.
    oozieJobsExporter.exportOozieJobs(transitionId);
  }
}
