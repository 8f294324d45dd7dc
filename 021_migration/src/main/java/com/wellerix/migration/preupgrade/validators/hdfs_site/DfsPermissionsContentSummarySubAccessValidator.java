package com.wellerix.migration.preupgrade.validators.hdfs_site;

import java.util.Map;

/**
 * Throws warning if the configuration HDFS Content Summary SubAccess (dfs.permissions.ContentSummary.subAccess)
 * is set to False.
 * See documentation: https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450
 */
public class DfsPermissionsContentSummarySubAccessValidator extends HdfsSiteValidator {
  static final String WARNING_MESSAGE = "The HDFS Content Summary SubAccess configuration \n" +
      "(dfs.permissions.ContentSummary.subAccess) is not set, or, is set to False. Cloudera recommends setting \n" +
      "this property to True for better performance on hdfs commands such as disk usage, checking quota usage, etc. \n" +
      "Please refer to the documentation %s for more details on this issue.";
  static final String DOCUMENTATION_LINK = "https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-5/ta-p/327450";

  public DfsPermissionsContentSummarySubAccessValidator() {
    super("dfs.permissions.ContentSummary.subAccess");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // Boolean.parseBoolean yields false for anything except a case-insensitive "true", and also
    // for null.
    boolean valueThatIsValidated = Boolean.parseBoolean(blueprint.get(configurationGroup).get(this.configurationKey));

    // Return False if dfs.permissions.ContentSummary.subAccess is not set to True
    if (!valueThatIsValidated) {
      // Every value other than a case-insensitive "true" reaches this branch and warns.
      warningMessage = String.format(WARNING_MESSAGE, DOCUMENTATION_LINK);
      return false;
    }

    // if everything goes fine, return True
    return true;
  }
}
