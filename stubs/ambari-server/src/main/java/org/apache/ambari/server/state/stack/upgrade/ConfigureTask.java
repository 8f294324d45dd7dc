// Stand-in for the Ambari server's ConfigureTask: applies the change definition with its id.
package org.apache.ambari.server.state.stack.upgrade;

public class ConfigureTask extends Task {
  private String id;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
