package com.wellerix.migration.preupgrade.validators.hdfs_site;

import java.util.Map;

/**
 * Throws warning if the configuration Hdfs Blockreport Interval (dfs.blockreport.intervalMsec)
 * is set to a value less than 43200000 (milliseconds). 
 * See docs: https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450
 */
public class DfsBlockreportIntervalMsecValidator extends HdfsSiteValidator {
  static final String WARNING_MESSAGE = "DataNodes are configured to send the full block report in every [ %d ] milliseconds.\n" +
      "We recommend setting dfs.blockreport.intervalMsec to 43200000 milliseconds (12 hours) which will reduce the frequency of sending the full block report to the NameNode and result in increased performance.\n" +
      "Please refer to the documentation %s for more details on this issue.";
  static final String DOCUMENTATION_LINK = "https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450";

  public DfsBlockreportIntervalMsecValidator() {
    super("dfs.blockreport.intervalMsec");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // Integer.parseInt throws NumberFormatException on a non-numeric value or one outside int
    // range, and that propagates out of validate.
    int valueThatIsValidated = Integer.parseInt(blueprint.get(configurationGroup).get(this.configurationKey));

    // Return False if dfs.blockreport.intervalMsec is set to less than 43200000
    if (valueThatIsValidated < 43200000) {
      // 43200000 ms is 12 hours. For example, 21600000 (6 hours) warns, while 43200000 itself
      // passes.
      warningMessage = String.format(WARNING_MESSAGE, valueThatIsValidated, DOCUMENTATION_LINK);
      return false;
    }

    // if everything goes fine, return True
    return true;
  }
}
