package com.wellerix.migration.preupgrade.validators.hdfs_site;

import java.util.Map;

/**
 * Throws warning if the configuration HDFS Blockreport Split Threshold (dfs.blockreport.split.threshold)
 * is set to a value other than 0.
 * See docs: https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450
 */
public class DfsBlockreportSplitThresholdValidator extends HdfsSiteValidator {
  static final String WARNING_MESSAGE = "The HDFS Blockreport Split Threshold (dfs.blockreport.split.threshold) is set to\n" +
      "a value greater than 0 (Set to [ %s ] in this cluster). Cloudera recommends setting this config to 0 because this will split Block\n" +
      "Report by Volume instead of number of blocks as defined by default value.\n" +
      "Please refer to the documentation %s for more details on this issue.";
  static final String DOCUMENTATION_LINK = "https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450";

  public DfsBlockreportSplitThresholdValidator() {
    super("dfs.blockreport.split.threshold");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // Integer.parseInt throws NumberFormatException on a non-integer value, and that propagates
    // out of validate.
    int valueThatIsValidated = Integer.parseInt(blueprint.get(configurationGroup).get(this.configurationKey));

    // Return False if dfs.blockreport.split.threshold is set to anything other than 0
    if (valueThatIsValidated != 0) {
      // Any nonzero value warns, negatives included. For example, 1000000 is shown in the message
      // as [ 1000000 ].
      warningMessage = String.format(WARNING_MESSAGE, valueThatIsValidated, DOCUMENTATION_LINK);
      return false;
    }

    // if everything goes fine, return True
    return true;
  }
}
