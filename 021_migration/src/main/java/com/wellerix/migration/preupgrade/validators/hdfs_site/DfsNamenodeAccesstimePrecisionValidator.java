package com.wellerix.migration.preupgrade.validators.hdfs_site;

import java.util.Map;

/**
 * Throws warning if the configuration NameNode Access Time Precision (dfs.namenode.accesstime.precision)
 * is set to a value other than 0.
 * See documentation: https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-4-Avoiding-Performance/ta-p/246726
 */
public class DfsNamenodeAccesstimePrecisionValidator extends HdfsSiteValidator {
  static final String WARNING_MESSAGE = "The NameNode Access Time Precision configuration \n" +
      "(dfs_namenode_accesstime_precision) is set to a value greater than 0 (Set to [ %s ] in this cluster). \n" +
      "Cloudera recommends setting this config to 0 if the customer's use case doesn't require storing the last accessed time \n" +
      "of a file in HDFS. Setting this configuration to a value greater than 0 will cause the NameNode to write an entry into \n" +
      "the EDIT logs each and every time the last access time of a file changes, which can result in a large performance hit. \n" +
      "Please refer to this documentation %s for more details on this issue.";
  static final String DOCUMENTATION_LINK = "https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-4-Avoiding-Performance/ta-p/246726";

  public DfsNamenodeAccesstimePrecisionValidator() {
    super("dfs.namenode.accesstime.precision");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // Parsed as int, so a value above 2147483647 or one with a unit suffix throws
    // NumberFormatException out of validate.
    int valueThatIsValidated = Integer.parseInt(blueprint.get(configurationGroup).get(this.configurationKey));

    // Return False if dfs.namenode.accesstime.precision is set to anything other than 0
    if (valueThatIsValidated != 0) {
      // Only exactly 0 passes. Both positive and negative values produce the warning, with the
      // value inserted through %s.
      warningMessage = String.format(WARNING_MESSAGE, valueThatIsValidated, DOCUMENTATION_LINK);
      return false;
    }

    // if everything goes fine, return True
    return true;
  }
}
