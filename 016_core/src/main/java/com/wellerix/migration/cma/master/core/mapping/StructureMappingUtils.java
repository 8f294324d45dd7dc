/*
 * Reads the permission string from a data location path by matching its concrete type against
 * Ozone, HDFS or node paths. Any other DataLocationPath implementation, such as
 * CdeGitHubLocationPath, is rejected with an IllegalArgumentException.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;

public class StructureMappingUtils {

  /**
   * The private constructor stops instances from being created, since the class only has a static
   * method.
   */
  private StructureMappingUtils() {
  }

  public static String getPermission(DataLocationPath dataLocationPath) {
    String permission;
    if (dataLocationPath instanceof OzoneLocationPath ozoneLocationPath) {
      permission = ozoneLocationPath.permission();
    } else if (dataLocationPath instanceof HdfsLocationPath hdfsLocationPath) {
      permission = hdfsLocationPath.permission();
    } else if (dataLocationPath instanceof NodeLocationPath nodeLocationPath) {
      permission = nodeLocationPath.permission();
    } else {
      // A null argument fails every instanceof test and reaches this branch, where getClass throws
      // a NullPointerException before the IllegalArgumentException can be built.
      throw new IllegalArgumentException(
          "Unsupported StructureLocationPath type: " + dataLocationPath.getClass().getName()
      );
    }
    return permission;
  }
}
