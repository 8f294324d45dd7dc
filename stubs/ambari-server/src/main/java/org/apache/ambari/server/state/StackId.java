// Stand-in for the Ambari server's StackId: "NAME-VERSION", e.g. HDP-3.1.
package org.apache.ambari.server.state;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class StackId {
  private final String stackName;
  private final String stackVersion;

  public StackId(String stackName, String stackVersion) {
    this.stackName = stackName;
    this.stackVersion = stackVersion;
  }

  /**
   * Splits at the first "-": "HDP-3.1" gives HDP and 3.1.
   */
  public StackId(String stackId) {
    int index = stackId.indexOf('-');
    if (index <= 0) {
      throw new IllegalArgumentException("Stack id must be NAME-VERSION: " + stackId);
    }
    this.stackName = stackId.substring(0, index);
    this.stackVersion = stackId.substring(index + 1);
  }

  public String getStackName() {
    return stackName;
  }

  public String getStackVersion() {
    return stackVersion;
  }

  @JsonValue
  @Override
  public String toString() {
    return stackName + "-" + stackVersion;
  }

  @Override
  public boolean equals(Object o) {
    // Compares the joined text, so ("A-B", "1") equals ("A", "B-1"); Ambari's StackId compares
    // name and version apart.
    return o instanceof StackId && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return Objects.hash(stackName, stackVersion);
  }
}
