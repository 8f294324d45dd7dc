/*
 * Entry point for the in-place migration from a blueprint to a CM template. The constructor
 * records the arguments through Utils, then picks the template generator by
 * Cache.cmTemplateFormat. generateCMTemplate loads the blueprint, runs pre-upgrade validation
 * unless it is skipped, delegates generation to the base class and can push the result to CM. main
 * maps the outcome to an exit code: 0 on success, 2 for failed validation, the carried code for
 * ExceptionWithExitCode, and 1 otherwise.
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
import com.wellerix.migration.preupgrade.PreUpgradeValidator;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMMigration extends CMMigrationBase {
  static final org.apache.logging.log4j.Logger LOGGERCONF = LogManager.getLogger("configs");
  static final org.apache.logging.log4j.Logger LOGGER = LogManager.getLogger("migration");

  public static void main(String[] args) {

    // Stays 0 only if generateCMTemplate returns normally, including the validation-only early
    // return.
    int exitCode = 0;

    try {
      LOGGER.info("CMMigration Started Using [am2cm-" + Utils.get_Am2CM_Version() + "]");
      Utils.logToConsole("CMMigration Started Using [am2cm-" + Utils.get_Am2CM_Version() + "]");
      CMMigration cmMigration = new CMMigration(args);
      cmMigration.generateCMTemplate();
    } catch (PreUpgradeValidationFailedException e) {
      LOGGER.error(e.getMessage());
      Utils.logToConsole(e.getMessage());
      exitCode = 2;
    } catch (ExceptionWithExitCode e) {
      LOGGER.error(e.getMessage());
      exitCode = e.getExitCode();
    } catch (Exception e) {
      LOGGER.error("Exception ", e);
      exitCode = 1;
    }
    // Called on every path, so the process exits explicitly with 0 on success too.
    System.exit(exitCode);
  }

  public CMMigration(String[] args) {
    // Cache.cmTemplateFormat is read below, after the arguments have been collected for the
    // INPLACE migration type.
    Utils.collectCommandLineArguments(args, MigrationType.INPLACE);
    CMServiceService cmServiceService = new CMServiceService();
    CMClusterFactory cmClusterFactory = new CMClusterFactory(cmServiceService);
    CMBlueprintFactory cmBlueprintFactory = new CMBlueprintFactory(cmServiceService);
    CMDeploymentTemplateFactory cmDeploymentTemplateFactory = new CMDeploymentTemplateFactory();
    ClusterDefService clusterDefService = new ClusterDefService();
    // Only BLUEPRINT selects the blueprint generator; any other format gets the
    // deployment-template generator, which also needs the cluster factory.
    if (Cache.cmTemplateFormat == TemplateFormat.BLUEPRINT) {
      cmTemplateGenerator = new CMBlueprintGenerator(clusterDefService, cmBlueprintFactory);
    }
    else
      cmTemplateGenerator =
          new CMDeploymentTemplateGenerator(cmDeploymentTemplateFactory, cmClusterFactory, clusterDefService);
  }

  @Override
  public void generateCMTemplate() throws ToolException {
    Utils.logToConsole("Starting blueprint to CM Template migration");
    try {

      Map<String, Map<String, String>> bpConfigsTypeMap = loadBlueprint();

      // only_pre_upgrade is consulted only when validation runs, so with both skip_pre_upgrade and
      // only_pre_upgrade set, generation still proceeds.
      if (!Cache.skip_pre_upgrade) {
        preUpgradeValidations(bpConfigsTypeMap);
        // early exit when only the pre-upgrade validation is requested
        if (Cache.only_pre_upgrade)
          return;
      }

      // Receives the same config map the validator checked.
      super.generateCMTemplate(bpConfigsTypeMap);

      if (Cache.shouldAttemptCmUpload) {
        LOGGER.info("Will now try to push Deployment Template to CM...");
        Utils.uploadDeploymentTemplateToClouderaManager();
      }
    } catch (PreUpgradeValidationFailedException e) {
      throw e;
    } catch (Exception e) {
      LOGGER.error("Exception is generating CM Template", e);
      Utils.logToConsole("Failed to generated CM Template, reason: " + e.getMessage());
      throw e;
    }
  }

  private void preUpgradeValidations(Map<String, Map<String, String>> bpConfigsTypeMap) {
    PreUpgradeValidator preUpgradeValidator = new PreUpgradeValidator();
    // A false result from validateBlueprint becomes an exception, which stops generation and leads
    // to exit code 2 in main.
    if (!preUpgradeValidator.validateBlueprint(bpConfigsTypeMap)) {
      throw new PreUpgradeValidationFailedException();
    }
  }

  private int compareConfigGroups(Map<String, String> group1, Map<String, String> group2) {
    if (group1 == null || group2 == null)
      return 1;

    if (group1.size() != group2.size())
      return 1;

    if (group1.equals(group2))
      return 0;

    return 1;
  }

}
