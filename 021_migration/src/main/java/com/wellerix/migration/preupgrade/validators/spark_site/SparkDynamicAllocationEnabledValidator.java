/*
 * Checks that Spark dynamic allocation in the spark2-thrift-sparkconf group has a maxExecutors cap
 * that suits the cluster's YARN cores. When allocation is enabled, total cores are the NodeManager
 * host count from the shared Cache times the per-host vcores in yarn-site. A missing cap stores a
 * warning and fails validation, while a cap that differs from the total is only printed to the
 * console. When allocation is disabled, nothing else is read and validation passes.
 */
package com.wellerix.migration.preupgrade.validators.spark_site;

import com.wellerix.migration.Utils;
import com.wellerix.migration.common.Cache;

import java.util.HashSet;
import java.util.Map;

public class SparkDynamicAllocationEnabledValidator extends SparkSiteValidator {

  final static String WARNING_MESSAGE_FALSE = "There is no default spark.dynamicAllocation.maxExecutors configured in this CDP Private Cloud Base cluster for the Spark 2 service which may result in excessive logging." +
          "\nBased on this cluster configuration we recommend to configure the spark.dynamicAllocation.maxExecutors property to %s, which is the total number of cores available for containers." +
          "\nPlease consult the following KB Article for more details: %s\nalong with the official product documentation here: %s";

  final static String WARNING_MESSAGE_TRUE = "SUGGESTION:" +
          "\nThe default spark.dynamicAllocation.maxExecutors configured in this CDP Private Cloud Base cluster for the Spark 2 service is not set to the recommended value." +
          "\nBased on this cluster configuration we recommend to configure the spark.dynamicAllocation.maxExecutors property to %s, which is the total number of cores available for containers." +
          "\nPlease consult the following KB Article for more details: %s\nalong with the official product documentation here: %s";

  final static String DOCUMENTATION_LINK = "https://docs.wellerix.com/cdp-private-cloud-base/7.1.6/running-spark-applications/topics/spark-yarn-dynamic-allocation.html";
  final static String KB_LINK = "https://my.wellerix.com/knowledge/Extensive-logging-in-Spark-driver-with-Dynamic-allocation?id=75288";

  public SparkDynamicAllocationEnabledValidator() {
    super("spark.dynamicAllocation.enabled");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // parseBoolean yields true only for "true" in any letter case. A missing key or any other text
    // counts as disabled and passes.
    boolean valueThatIsValidated = Boolean.parseBoolean(blueprint.get(configurationGroup).get(configurationKey));

    if (valueThatIsValidated) {
      // The total is computed before the cap check because both the warning and the console
      // suggestion quote it.
      int total_cores = getTotalCores(blueprint);
      if (!blueprint.get(configurationGroup).containsKey("spark.dynamicAllocation.maxExecutors")) {
        warningMessage = String.format(WARNING_MESSAGE_FALSE,total_cores,KB_LINK,DOCUMENTATION_LINK);
        return false;
      }
      else {
        int maxExecutors = Integer.parseInt(blueprint.get(configurationGroup).get("spark.dynamicAllocation.maxExecutors"));
        // For example, 4 NodeManager hosts with 8 vcores each give 32, so a cap of 20 prints the
        // suggestion and a cap of 32 prints nothing.
        if (maxExecutors != total_cores) {
          Utils.logToConsole(String.format(WARNING_MESSAGE_TRUE,total_cores,KB_LINK,DOCUMENTATION_LINK));
        }
      }
    }
    // A differing maxExecutors is only a suggestion and does not fail validation.
    return true;
  }

  private int getTotalCores(Map<String, Map<String, String>> blueprint) {
    // Needs the Cache to hold a host-group map whose NODEMANAGER entry is a HashSet of hosts. A
    // missing entry throws NullPointerException on size(), and another collection type fails the
    // raw cast.
    int number_of_hosts= ((HashSet)Cache.getInstance().getHostGroupsMap().get("NODEMANAGER")).size();
    // Reads vcores from the yarn-site group, not the Spark group, so the blueprint must carry
    // both.
    int cpu_vcores = Integer.parseInt(blueprint.get("yarn-site").get("yarn.nodemanager.resource.cpu-vcores"));
    return number_of_hosts*cpu_vcores;
  }

}
