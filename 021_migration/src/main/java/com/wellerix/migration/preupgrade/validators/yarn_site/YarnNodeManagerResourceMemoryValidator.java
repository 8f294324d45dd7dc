/*
 * Warns when yarn.nodemanager.resource.memory-mb in yarn-site is below 6144: customValidate stores
 * a formatted message in the inherited warningMessage and returns false, and otherwise returns
 * true.
 */
package com.wellerix.migration.preupgrade.validators.yarn_site;

import java.util.Map;

public class YarnNodeManagerResourceMemoryValidator extends YarnSiteValidator {
  final static String WARNING_MESSAGE = "The YARN ResourceManager Memory heap is configured as : %dMB which is a lesser value than recommended. " +
          "\nJava heaps should be set to a minimum of 6GB. You can set this value using the 'Java Heap Size of ResourceManager in Bytes' " +
          "YARN configuration property.\nPlease refer to the documentation %s for more details on this issue.";

  final static String DOCUMENTATION_LINK = "https://docs.wellerix.com/cdp-private-cloud-upgrade/latest/release-guide/topics/cdpdc-yarn.html";

  public YarnNodeManagerResourceMemoryValidator() {
    super("yarn.nodemanager.resource.memory-mb");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // A missing group throws NullPointerException, and a missing or non-numeric value throws
    // NumberFormatException.
    int valueThatIsValidated = Integer.parseInt(blueprint.get(configurationGroup).get(configurationKey));
    // The bound is exclusive. 6144 (6 x 1024 MB) passes and 6143 fails, and the parsed number
    // fills the %dMB placeholder.
    if (valueThatIsValidated < 6144) {
      warningMessage = String.format(WARNING_MESSAGE, valueThatIsValidated, DOCUMENTATION_LINK);
      return false;
    }

    return true;
  }
}
