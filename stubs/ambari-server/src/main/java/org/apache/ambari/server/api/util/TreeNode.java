// Stand-in for the Ambari server's TreeNode: a named node of a result tree with properties.
package org.apache.ambari.server.api.util;

import java.util.Collection;

public interface TreeNode<T> {
  TreeNode<T> getParent();

  Collection<TreeNode<T>> getChildren();

  T getObject();

  String getName();

  TreeNode<T> addChild(TreeNode<T> child);

  void setProperty(String name, Object value);

  Object getProperty(String name);

  TreeNode<T> getChild(String name);
}
