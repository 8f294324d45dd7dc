// Stand-in for the Ambari server's ResultImpl.
package org.apache.ambari.server.api.services;

import org.apache.ambari.server.api.util.TreeNode;
import org.apache.ambari.server.api.util.TreeNodeImpl;
import org.apache.ambari.server.controller.spi.Resource;

public class ResultImpl implements Result {
  private final boolean synchronous;
  private final TreeNode<Resource> resultTree = new TreeNodeImpl<>(null, null, null);
  private ResultStatus status;

  public ResultImpl(boolean synchronous) {
    this.synchronous = synchronous;
  }

  public boolean isSynchronous() {
    return synchronous;
  }

  @Override
  public TreeNode<Resource> getResultTree() {
    return resultTree;
  }

  @Override
  public ResultStatus getStatus() {
    return status;
  }

  @Override
  public void setResultStatus(ResultStatus status) {
    this.status = status;
  }
}
