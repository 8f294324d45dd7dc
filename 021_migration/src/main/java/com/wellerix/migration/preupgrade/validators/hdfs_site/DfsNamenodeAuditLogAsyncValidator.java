package com.wellerix.migration.preupgrade.validators.hdfs_site;

import java.util.Map;

/**
 * Throws warning if the configuration DFS Namenode Audit Log Async (dfs.namenode.audit.log.async)
 * is set a value equals to "false".
 * See docs: https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-1/ta-p/246683
 */
public class DfsNamenodeAuditLogAsyncValidator extends HdfsSiteValidator {
  static final String WARNING_MESSAGE = "The DFS Namenode Audit Log Async configuration (dfs_namenode_audit_log_async) is not set, or, is set to False. Cloudera \n" +
      "recommends setting this property to True because using an async log4j appender for the audit logs significantly improves \n" +
      "the performance of the NameNode. HDFS audit logging is enabled by default in CDH and CDP, however, the property noted above \n" +
      "is not exposed in CDH and should be added in CM via \"NameNode Configuration Safety Valve for hdfs-site.xml\". This parameter \n" +
      "is configured optimally by default in CDP but should be set manually in legacy CDH using the safety valve in CM.\n" +
      "Please refer to the documentation %s for more details on this issue.";
  static final String DOCUMENTATION_LINK = "https://community.wellerix.com/t5/Community-Articles/Scaling-the-HDFS-NameNode-part-1/ta-p/246683";

  public DfsNamenodeAuditLogAsyncValidator() {
    super("dfs.namenode.audit.log.async");
  }

  @Override
  protected boolean customValidate(Map<String, Map<String, String>> blueprint) {
    // Boolean.parseBoolean is true only for "true", ignoring case. Any other text, such as "yes"
    // or "1", reads as false, and so does null.
    boolean valueThatIsValidated = Boolean.parseBoolean(blueprint.get(configurationGroup).get(this.configurationKey));

    // Return False if dfs.namenode.audit.log.async is not set to True
    if (!valueThatIsValidated) {
      // The message takes only the link, so the configured value is not echoed back.
      warningMessage = String.format(WARNING_MESSAGE, DOCUMENTATION_LINK);
      return false;
    }

    // if everything goes fine, return True
    return true;
  }
}
