// Stand-in for the Ambari server's upgrade Direction.
package org.apache.ambari.server.state.stack.upgrade;

public enum Direction {
  UPGRADE, DOWNGRADE
}
