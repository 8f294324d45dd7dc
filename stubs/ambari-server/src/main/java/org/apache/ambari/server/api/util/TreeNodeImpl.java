// Stand-in for the Ambari server's TreeNodeImpl.
package org.apache.ambari.server.api.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeNodeImpl<T> implements TreeNode<T> {
  private TreeNode<T> parent;
  private final T object;
  private final String name;
  private final List<TreeNode<T>> children = new ArrayList<>();
  private final Map<String, Object> properties = new HashMap<>();

  public TreeNodeImpl(TreeNode<T> parent, T object, String name) {
    this.parent = parent;
    this.object = object;
    this.name = name;
  }

  @Override
  public TreeNode<T> getParent() {
    return parent;
  }

  @Override
  public Collection<TreeNode<T>> getChildren() {
    return children;
  }

  @Override
  public T getObject() {
    return object;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public TreeNode<T> addChild(TreeNode<T> child) {
    if (child instanceof TreeNodeImpl) {
      ((TreeNodeImpl<T>) child).parent = this;
    }
    children.add(child);
    return child;
  }

  @Override
  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  @Override
  public Object getProperty(String name) {
    return properties.get(name);
  }

  @Override
  public TreeNode<T> getChild(String name) {
    // A name holding "/" is matched whole here, while Ambari's TreeNodeImpl follows it as a path
    // of child names.
    return children.stream().filter(child -> name.equals(child.getName())).findFirst().orElse(null);
  }
}
