/*
 * Command-line entry point for the SAAS migration type. It collects the arguments, picks a
 * template generator from Cache.cmTemplateFormat, then loads the blueprint and runs the shared
 * generation flow in CMMigrationBase. main turns the outcome into a process exit code.
 */
package com.wellerix.migration;

import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.CMBlueprintFactory;
import com.wellerix.migration.cmtemplate.CMBlueprintGenerator;
import com.wellerix.migration.cmtemplate.CMClusterFactory;
import com.wellerix.migration.cmtemplate.CMDeploymentTemplateFactory;
import com.wellerix.migration.cmtemplate.CMDeploymentTemplateGenerator;
import com.wellerix.migration.cmtemplate.CMServiceService;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.MigrationType;
import com.wellerix.migration.common.TemplateFormat;
import com.wellerix.migration.exceptions.ExceptionWithExitCode;
import com.wellerix.migration.preupgrade.PreUpgradeValidationFailedException;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMMigrationSaas extends CMMigrationBase {
  private static final Logger LOGGER = LogManager.getLogger(CMMigrationSaas.class);

  /**
   * Exit status is 0 on success. For ExceptionWithExitCode it is the exception's own code, logged
   * by message only. Anything else exits with 1 after a full stack trace. System.exit runs on
   * every path.
   */
  public static void main(String[] args) {
    int exitCode = 0;
    try {
      CMMigrationSaas cmMigrationSaas = new CMMigrationSaas(args);
      cmMigrationSaas.generateCMTemplate();

    } catch (ExceptionWithExitCode e) {
      LOGGER.error(e.getMessage());
      exitCode = e.getExitCode();

    } catch (Exception e) {
      LOGGER.error("Exception ", e);
      exitCode = 1;
    }

    System.exit(exitCode);
  }

  public CMMigrationSaas(String[] args) {
    // Runs before the format check below, which reads Cache.cmTemplateFormat.
    Utils.collectCommandLineArguments(args, MigrationType.SAAS);

    CMServiceService cmServiceService = new CMServiceService();
    CMClusterFactory cmClusterFactory = new CMClusterFactory(cmServiceService);
    CMBlueprintFactory cmBlueprintFactory = new CMBlueprintFactory(cmServiceService);
    CMDeploymentTemplateFactory cmDeploymentTemplateFactory = new CMDeploymentTemplateFactory();
    ClusterDefService clusterDefService = new ClusterDefService();

    // Only BLUEPRINT selects the blueprint generator; any other value, null included, gets the
    // deployment-template generator, which the DEPLOYMENT cast in CMMigrationBase relies on.
    if(Cache.cmTemplateFormat == TemplateFormat.BLUEPRINT) {
      cmTemplateGenerator = new CMBlueprintGenerator(clusterDefService, cmBlueprintFactory);
    } else {
      cmTemplateGenerator = new CMDeploymentTemplateGenerator(cmDeploymentTemplateFactory, cmClusterFactory,
          clusterDefService);
    }
  }

  @Override
  public void generateCMTemplate() throws ToolException {
    try {
      // Must come before generation because the map it returns is the generator's input.
      Map<String, Map<String, String>> bpConfigsTypeMap = loadBlueprint();
      super.generateCMTemplate(bpConfigsTypeMap);

    } catch (PreUpgradeValidationFailedException e) {
      // Validation failures pass straight through, without the log entry and console message that
      // other failures get.
      throw e;
    } catch (Exception e) {
      LOGGER.error("Exception is generating CM Template", e);
      Utils.logToConsole("Failed to generated CM Template, reason: " + e.getMessage());
      // Rethrowing a catch-all Exception still fits the throws ToolException clause, because
      // Java's precise rethrow lets out only the checked ToolException or unchecked exceptions
      // that the try block can throw.
      throw e;
    }
  }
}
