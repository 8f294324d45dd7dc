/*
 * Flags a hive-site blueprint whose hive.privilege.synchronize.interval is 1800 or lower:
 * customValidate reads the value through the inherited group and key, stores a formatted warning
 * in the inherited warningMessage and returns false, and otherwise returns true.
 */
package com.wellerix.migration.preupgrade.validators.hive_site;

import java.util.Map;

public class HivePrivilegeSynchronizerIntervalValidator extends HiveSiteValidator {
  final static String WARNING_MESSAGE = "The Hive Privilege Synchronize Interval (hive.privilege.synchronize.interval) is set " +
          "to : %d which is a lesser value than recommended. \nPrivilegeSynchronizer will fetch all the ranger privileges " +
          "on hive tables and insert them into a hive backend table \"TBL_COL_PRIVS\". It\u2019s a new feature which allows " +
          "users to check hive privileges via beeline sql but it will consume a lot of heap. If you need the feature, you can " +
          "try leaving it set at true but set hive.privilege.synchronize.interval to a value greater than 1800 to reduce the " +
          "entries on TBL_COL_PRIVS table. Please refer to the documentation %s for more details on this issue.";

  final static String DOCUMENTATION_LINK = "https://docs.wellerix.com/HDPDocuments/HDP3/HDP-3.1.4/using-hiveql/content/hive_query_information_schema.html";

  public HivePrivilegeSynchronizerIntervalValidator() {
    super("hive.privilege.synchronize.interval");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // The value is parsed as an int. A missing hive-site group throws NullPointerException, and a
    // missing or non-numeric value throws NumberFormatException from parseInt.
    int valueThatIsValidated = Integer.parseInt(blueprint.get(configurationGroup).get(configurationKey));
    // The bound is inclusive, so 1800 itself warns, which matches the advice to go above 1800. For
    // example, 1800 returns false and 1801 returns true.
    if (valueThatIsValidated <= 1800) {
      // The parsed value fills %d and the link fills %s.
      warningMessage = String.format(WARNING_MESSAGE, valueThatIsValidated, DOCUMENTATION_LINK);
      return false;
    }

    return true;
  }
}
