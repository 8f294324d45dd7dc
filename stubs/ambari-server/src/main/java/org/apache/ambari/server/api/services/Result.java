// Stand-in for the Ambari server's Result: a resource tree with a status.
package org.apache.ambari.server.api.services;

import org.apache.ambari.server.api.util.TreeNode;
import org.apache.ambari.server.controller.spi.Resource;

public interface Result {
  TreeNode<Resource> getResultTree();

  ResultStatus getStatus();

  void setResultStatus(ResultStatus status);
}
